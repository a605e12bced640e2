/*
 * Holds one app event, such as a message, comment or notification, together with its text fields,
 * recipients, child events and reminders. An event is either built locally through a constructor,
 * which starts it with a temporary id from SharedPreferencesStore, or filled from a web-service
 * JSON object by fromJson2, which replaces the id and many fields. Identity rests on eventId
 * alone: equals and hashCode both read only that field. Recipients are kept as a list;
 * constructors split a comma-separated string into it and joinRecipientList turns it back into one
 * string. Building an event needs the QCApplication instance, and fromJson2 also needs
 * PersonManager to hold a current person.
 */
package com.pelletix.us.QuittersCircle.model.event;

import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is representative of an event within the QCApplication. Examples of
 * events would be - MessageSend, Medication Add, Mood Update, Comment,
 * Count update.
 */
public class QCEvent {
	/**
	 * Display position, kept only through setPosition and getPosition; no method here derives it.
	 */
	private int position = 0;
	/**
	 * Temporary id until setEventId or fromJson2 replaces it; equals and hashCode depend on it.
	 */
	private String eventId = "";
	private long createdTimestamp = 0;
	private String eventDescription = "";
	private String parentEvent = "";
	/**
	 * Constructors that take a child list store the caller's list itself, and getChildEvents
	 * returns it, so changes made through either reference show in this event.
	 */
	private ArrayList<QCEvent> childEvents = new ArrayList<QCEvent>();
	private String content = "";
	private String person = "";
	private ArrayList<ReminderRecord> reminders = new ArrayList<ReminderRecord>();
	/**
	 * Stays null when an event is built with the no-argument constructor and setType is never
	 * called.
	 */
	private EventType type = null;
	private ArrayList<String> recipientList = new ArrayList<String>();
	private long eventTime = 0;
	private String innerCircleText = "";
	/**
	 * Kept as a String, not a boolean; only the constructor that takes it and setNotificationRead
	 * set it.
	 */
	private String notificationRead = "";
	private String notificationScreenText = "";
	private boolean flagged = false;
	private String quitterText = "";
	private String shareText = "";
	private long sentTime = 0;
	private long lastUpdated = 0;
	private MoodEventType moodEventType;
	private String notificationTitle = "";
	/**
	 * Unlike most text fields these three default to null rather than "", so callers reading them
	 * must handle null.
	 */
	private String supporterText;
	private String title;
	private String extraText;

	/**
	 * Every new event starts with a temporary id from SharedPreferencesStore. fromJson2 or
	 * setEventId replaces it when a server id is given.
	 */
	public QCEvent() {
		eventId = new SharedPreferencesStore(QCApplication.getInstance()).generateTempId();
	}

	/**
	 * The constructors differ only in which optional text fields they set. Each one that lacks an
	 * eventId parameter asks SharedPreferencesStore for a fresh temporary id, so two events built
	 * from the same arguments are still unequal.
	 */
	protected QCEvent(long createdTimestamp, String eventDescription, String parentEvent,
			ArrayList<QCEvent> childEvents, String content, String person, ArrayList<ReminderRecord> reminders,
			EventType type, String recipientList, long eventTime, String innerCircleText,
			String notificationScreenText) {
		super();
		this.eventId = new SharedPreferencesStore(QCApplication.getInstance()).generateTempId();
		this.createdTimestamp = createdTimestamp;
		this.eventDescription = eventDescription;
		this.parentEvent = parentEvent;
		this.childEvents = childEvents;
		this.content = content;
		this.person = person;
		this.reminders = reminders;
		this.type = type;
		// recipientList must not be null, since parseRecipientList calls split on it.
		this.parseRecipientList(recipientList);
		this.eventTime = eventTime;
		this.innerCircleText = innerCircleText;
		this.notificationScreenText = notificationScreenText;
	}

	/**
	 * Same as the constructor above, and also sets notificationTitle.
	 */
	protected QCEvent(long createdTimestamp, String eventDescription, String parentEvent,
			ArrayList<QCEvent> childEvents, String content, String person, ArrayList<ReminderRecord> reminders,
			EventType type, String recipientList, long eventTime, String innerCircleText,
			String notificationScreenText, String notificationTitle) {
		super();
		this.eventId = new SharedPreferencesStore(QCApplication.getInstance()).generateTempId();
		this.createdTimestamp = createdTimestamp;
		this.eventDescription = eventDescription;
		this.parentEvent = parentEvent;
		this.childEvents = childEvents;
		this.content = content;
		this.person = person;
		this.reminders = reminders;
		this.type = type;
		this.parseRecipientList(recipientList);
		this.eventTime = eventTime;
		this.innerCircleText = innerCircleText;
		this.notificationScreenText = notificationScreenText;
		this.notificationTitle = notificationTitle;
	}

	/**
	 * Adds quitterText and shareText; notificationTitle and extraText keep their defaults.
	 */
	protected QCEvent(long createdTimestamp, String eventDescription, String parentEvent,
			ArrayList<QCEvent> childEvents, String content, String person, ArrayList<ReminderRecord> reminders,
			EventType type, String recipientList, long eventTime, String innerCircleText,
			String notificationScreenText, String quitterText, String shareText) {
		super();
		this.eventId = new SharedPreferencesStore(QCApplication.getInstance()).generateTempId();
		this.createdTimestamp = createdTimestamp;
		this.eventDescription = eventDescription;
		this.parentEvent = parentEvent;
		this.childEvents = childEvents;
		this.content = content;
		this.person = person;
		this.reminders = reminders;
		this.type = type;
		this.parseRecipientList(recipientList);
		this.eventTime = eventTime;
		this.innerCircleText = innerCircleText;
		this.notificationScreenText = notificationScreenText;
		this.quitterText = quitterText;
		this.shareText = shareText;
	}

	/**
	 * The widest constructor with a temporary id; it additionally sets extraText.
	 */
	protected QCEvent(long createdTimestamp, String eventDescription, String parentEvent,
			ArrayList<QCEvent> childEvents, String content, String person, ArrayList<ReminderRecord> reminders,
			EventType type, String recipientList, long eventTime, String innerCircleText,
			String notificationScreenText, String quitterText, String shareText, String extraText) {
		super();
		this.eventId = new SharedPreferencesStore(QCApplication.getInstance()).generateTempId();
		this.createdTimestamp = createdTimestamp;
		this.eventDescription = eventDescription;
		this.parentEvent = parentEvent;
		this.childEvents = childEvents;
		this.content = content;
		this.person = person;
		this.reminders = reminders;
		this.type = type;
		this.parseRecipientList(recipientList);
		this.eventTime = eventTime;
		this.innerCircleText = innerCircleText;
		this.notificationScreenText = notificationScreenText;
		this.quitterText = quitterText;
		this.shareText = shareText;
		this.extraText = extraText;
	}

	/**
	 * Takes a known id and has no child, reminder or eventTime parameters, so childEvents and
	 * reminders stay the empty lists from the field initializers and eventTime stays 0.
	 */
	protected QCEvent(String eventId, long createdTimestamp, String eventDescription, String parentEvent, String content,
			String person, EventType type, String recipientList, String innerCircleText,
			String notificationScreenText, String extraText) {
		super();
		this.eventId = eventId;
		this.createdTimestamp = createdTimestamp;
		this.eventDescription = eventDescription;
		this.parentEvent = parentEvent;
		this.content = content;
		this.person = person;
		this.type = type;
		this.parseRecipientList(recipientList);
		this.innerCircleText = innerCircleText;
		this.notificationScreenText = notificationScreenText;
		this.extraText = extraText;
	}

	/**
	 * Like the temporary-id constructors, but keeps the supplied eventId, so the result equals any
	 * other event carrying that id.
	 */
	protected QCEvent(String eventId, long createdTimestamp, String eventDescription, String parentEvent,
			ArrayList<QCEvent> childEvents, String content, String person, ArrayList<ReminderRecord> reminders,
			EventType type, String recipientList, long eventTime, String innerCircleText,
			String notificationScreenText, String extraText) {
		super();
		this.eventId = eventId;
		this.createdTimestamp = createdTimestamp;
		this.eventDescription = eventDescription;
		this.parentEvent = parentEvent;
		this.childEvents = childEvents;
		this.content = content;
		this.person = person;
		this.reminders = reminders;
		this.type = type;
		this.parseRecipientList(recipientList);
		this.eventTime = eventTime;
		this.innerCircleText = innerCircleText;
		this.notificationScreenText = notificationScreenText;
		this.extraText = extraText;
	}

	protected QCEvent(String eventId, long createdTimestamp, String eventDescription, String parentEvent,
			ArrayList<QCEvent> childEvents, String content, String person, ArrayList<ReminderRecord> reminders,
			EventType type, String recipientList, long eventTime, String innerCircleText,
			String notificationScreenText, String quitterText, String shareText) {
		super();
		this.eventId = eventId;
		this.createdTimestamp = createdTimestamp;
		this.eventDescription = eventDescription;
		this.parentEvent = parentEvent;
		this.childEvents = childEvents;
		this.content = content;
		this.person = person;
		this.reminders = reminders;
		this.type = type;
		this.parseRecipientList(recipientList);
		this.eventTime = eventTime;
		this.innerCircleText = innerCircleText;
		this.notificationScreenText = notificationScreenText;
		this.quitterText = quitterText;
		this.shareText = shareText;
	}

	/**
	 * notificationRead comes just before recipientList and both are Strings, so passing them in
	 * swapped order still compiles and silently stores the recipients as the read flag.
	 */
	protected QCEvent(String eventId, long createdTimestamp, String eventDescription, String parentEvent,
			ArrayList<QCEvent> childEvents, String content, String person, ArrayList<ReminderRecord> reminders,
			EventType type, String notificationRead, String recipientList, long eventTime, String innerCircleText,
			String notificationScreenText, String extraText) {
		super();
		this.eventId = eventId;
		this.createdTimestamp = createdTimestamp;
		this.eventDescription = eventDescription;
		this.parentEvent = parentEvent;
		this.childEvents = childEvents;
		this.content = content;
		this.person = person;
		this.reminders = reminders;
		this.type = type;
		this.notificationRead = notificationRead;
		this.parseRecipientList(recipientList);
		this.eventTime = eventTime;
		this.innerCircleText = innerCircleText;
		this.notificationScreenText = notificationScreenText;
		this.extraText = extraText;
	}

	/**
	 * Replaces the list reference outright; fromJson2 uses it to discard whatever recipients a
	 * constructor parsed.
	 */
	private void setRecipientList(ArrayList<String> recipientList) {
		this.recipientList = recipientList;
	}

	/**
	 * Splits on commas with no trimming, following String.split rules: "a,b" gives [a, b], "a, b"
	 * gives [a, " b"], "a,b," gives [a, b] because trailing empty strings are dropped, and ""
	 * gives a single empty entry [""].
	 */
	private void parseRecipientList(String recipientList) {
		this.recipientList = new ArrayList<String>();
		String[] recipientListCSV = recipientList.split(",");
		Collections.addAll(this.recipientList, recipientListCSV);
	}

	/**
	 * Private because only fromJson2 sets this text, and only under its recipient rule.
	 */
	private void setNotificationScreenText(String notificationScreenText) {
		this.notificationScreenText = notificationScreenText;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setCreatedTimestamp(long createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public void setMoodEventType(MoodEventType moodEventType) {
		this.moodEventType = moodEventType;
	}

	public void setType(EventType type) {
		this.type = type;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	/**
	 * Fills this event from a web service JSON object. The notification screen
	 * text is only taken when the current user is among the notification
	 * recipients.
	 */
	public void fromJson2(JSONObject object) throws JSONException {
		// The temporary id is replaced only when the JSON supplies a non-null id; otherwise the
		// event keeps its temporary id.
		if (!object.isNull(WebServiceAttributes.Id.value)) {
			setEventId(object.getString(WebServiceAttributes.Id.value));
		}
		// A top-level JanrainId sets the person first, and a SenderId inside attributes, if
		// present, overwrites it.
		if (!object.isNull(WebServiceAttributes.JanrainId.value)) {
			setPerson(object.getString(WebServiceAttributes.JanrainId.value));
		}
		// getJSONObject throws JSONException when attributes is missing; by then id and person may
		// already be changed, so a failure leaves the event partly filled.
		JSONObject attributes = object.getJSONObject(WebServiceAttributes.Attributes.value);
		if (!attributes.isNull(WebServiceAttributes.ParentId.value)) {
			setParentEvent(attributes.getString(WebServiceAttributes.ParentId.value));
		}
		if (!attributes.isNull(WebServiceAttributes.SenderId.value)) {
			setPerson(attributes.getString(WebServiceAttributes.SenderId.value));
		}
		if (!attributes.isNull(WebServiceAttributes.QuitTeamQuitterId.value)) {
			setExtraText(attributes.getString(WebServiceAttributes.QuitTeamQuitterId.value));
		}
		// When both innerCircleText and CommentText are present, the CommentText value wins
		// because it is applied second.
		if (!attributes.isNull(WebServiceAttributes.innerCircleText.value)) {
			setInnerCircleText(attributes.getString(WebServiceAttributes.innerCircleText.value));
		}
		if (!attributes.isNull(WebServiceAttributes.CommentText.value)) {
			setInnerCircleText(attributes.getString(WebServiceAttributes.CommentText.value));
		}
		if (!attributes.isNull(WebServiceAttributes.NCRecipientList.value)) {
			JSONArray notificationRecipients = attributes.getJSONArray(WebServiceAttributes.NCRecipientList.value);
			for (int index = 0; index < notificationRecipients.length(); index++) {
				// Each recipient matching the current user's id, compared ignoring case, writes
				// the same NCText again, so duplicates are harmless. If nobody matches, the text
				// keeps its earlier value. getCurrentPerson() must not return null here.
				if (PersonManager.getInstance().getCurrentPerson().getJanrainId()
						.equalsIgnoreCase(notificationRecipients.get(index).toString())
						&& !attributes.isNull(WebServiceAttributes.NCText.value)) {
					setNotificationScreenText(attributes.getString(WebServiceAttributes.NCText.value));
				}
			}
		}
		// recipientList is required: getJSONArray throws JSONException when it is absent, after
		// every earlier field has already been applied.
		JSONArray recipients = attributes.getJSONArray(WebServiceAttributes.recipientList.value);
		ArrayList<String> recipientIds = new ArrayList<String>();
		for (int index = 0; index < recipients.length(); index++) {
			recipientIds.add(recipients.getString(index));
		}
		setRecipientList(recipientIds);
	}

	public long getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

    public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

    public void setInnerCircleText(String innerCircleText) {
		this.innerCircleText = innerCircleText;
	}

    public String getInnerCircleText() {
		return innerCircleText;
	}

    public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getExtraText() {
        return extraText;
    }

    /**
     * Changing the id also changes equals and hashCode, so do not change it while the event sits
     * in a HashSet or is used as a HashMap key.
     */
    public void setEventId(String eventId) {
		this.eventId = eventId;
	}

    /**
     * Events with the same id are equal even when their content differs; the comparison uses
     * String.equals and is case-sensitive.
     */
    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object instanceof QCEvent)
        {
            QCEvent that = (QCEvent) object;
            sameSame = (that.getEventId().equals(this.getEventId()));
        }

        return sameSame;
    }

    /**
     * Matches equals by hashing only eventId, and a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return eventId == null ? 0 : eventId.hashCode();
    }


    public int getPosition() {
		return position;
	}

	public void setParentEvent(String parentEvent) {
		this.parentEvent = parentEvent;
	}

	public MoodEventType getMoodEventType() {
		return moodEventType;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public long getSentTime() {
		return sentTime;
	}

    public void setNotificationRead(String notificationRead) {
		this.notificationRead = notificationRead;
	}

    public long getLastUpdated() {
		return lastUpdated;
	}

    protected void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getEventId() {
        return eventId;
    }

    protected void setQuitterText(String quitterText) {
        this.quitterText = quitterText;
    }

    public String getParentEvent() {
        return parentEvent;
    }

    protected void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    /**
     * Returns the internal list, not a copy, as do getReminders and getRecipientList.
     */
    public ArrayList<QCEvent> getChildEvents() {
        return childEvents;
    }

    protected void setSupporterText(String supporterText) {
        this.supporterText = supporterText;
    }

    public String getPerson() {
        return person;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ReminderRecord> getReminders() {
        return reminders;
    }

    public EventType getType() {
        return type;
    }

    public String getNotificationRead() {
        return notificationRead;
    }

    public ArrayList<String> getRecipientList() {
        return recipientList;
    }

    /**
     * Reverses parseRecipientList with a comma after every element but the last: [a, b, c] gives
     * "a,b,c", and an empty list gives "". Parsing "a,b," and joining gives "a,b", so a trailing
     * comma is not kept.
     */
    public String joinRecipientList() {
        StringBuilder recipientListCSV = new StringBuilder();
        for (int i = 0; i < this.recipientList.size(); i++) {
            recipientListCSV.append(i < this.recipientList.size() - 1 ? this.recipientList.get(i) + "," :
                    this.recipientList.get(i));
        }
        return recipientListCSV.toString();
    }

    public long getEventTime() {
        return eventTime;
    }

    public String getNotificationScreenText() {
        return notificationScreenText;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    @Override
    public String toString() {
        // Calls toString on each child event and reminder, so output grows with the depth of
        // nested child events.
        return "QCEvent{" +
                "textEventID='" + "" + '\'' +
                ", eventID=" + eventId +
                ", createdTimestamp=" + createdTimestamp +
                ", eventDescription='" + eventDescription + '\'' +
                ", parentEvent=" + parentEvent +
                ", childEvents=" + childEvents +
                ", content=" + content +
                ", person=" + person +
                ", reminders=" + reminders +
                ", type=" + type +
                ", recipientList=" + recipientList +
                ", eventTime=" + eventTime +
                ", innerCircleText='" + innerCircleText + '\'' +
                ", notificationScreenText='" + notificationScreenText + '\'' +
                ", notificationRead='" + flagged + '\'' +
                '}';
    }

    protected String getSupporterText() {
        return supporterText;
    }

    protected String getTitle() {
        return title;
    }
}
