/*
 * Represents a week-one event whose description, created timestamp, content and inner-circle text
 * live in this class's own fields, reached through overridden QCEvent accessors. The full
 * constructor copies eventId, timestamp, postedText and shareText into them. fromJson2 takes the
 * timestamp from the reminder timestamp attribute and picks the inner-circle text meant for either
 * the quitter or a supporter, depending on whether the event belongs to the current person.
 */
package com.pelletix.us.QuittersCircle.model.event.week1;

import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class Week1Event extends QCEvent {
    private String description;
    private long timestamp;
    private String content;
    private String subtitle;

    /**
     * Set to false by both constructors.
     */
    private final boolean readOnly;


    public Week1Event() {
        readOnly = false;
        setType(EventType.week1);
    }

    public Week1Event(String personId,
                      long timestamp,
                      String eventId,
                      String recipient,
                      ArrayList<QCEvent> recipientList,
                      String postedText,
                      String attachments,
                      ArrayList<ReminderRecord> reminderList,
                      EventType eventType,
                      String comments,
                      long lmTimeStamp,
                      String shareText,
                      String iCQuitterText,
                      String iCSupportersText) {
        super(personId, timestamp, eventId, recipient, recipientList, postedText,
                attachments, reminderList, eventType, comments, lmTimeStamp,
                shareText, iCQuitterText, iCSupportersText);
        readOnly = false;

        // The description is filled from eventId, and the setters called here write this class's
        // fields.
        setEventDescription(eventId);
        setCreatedTimestamp(timestamp);
        setContent(postedText);
        setInnerCircleText(shareText);
    }

    @Override
    public String getEventDescription() {
        return description;
    }

    @Override
    public void setCreatedTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void setEventDescription(String description) {
        this.description = description;
    }

    @Override
    public void fromJson2(JSONObject json) {
        try {
            super.fromJson2(json);
            setType(EventType.week1);
            // The owner's id comes from the top-level object, while the timestamp and texts come
            // from the nested Attributes object.
            String personId = json.getString(WebServiceAttributes.JanrainId.value);
            JSONObject itemAttr = json.getJSONObject(WebServiceAttributes.Attributes.value);
            long timeStamp = DateUtils.parseUtcTimestamp(itemAttr.getString(WebServiceAttributes.reminderTimestamp.value));
            setCreatedTimestamp(timeStamp);

            // value either from the logged in quitter or supporter:
            String key;
            // Case-insensitive match on the current person's id: the owner gets ICQuitterText,
            // anyone else ICSupportersText. With no current person the call throws, the catch
            // drops it, and the inner-circle text stays unchanged.
            if (personId.equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getJanrainId())) {
                key = WebServiceAttributes.ICQuitterText.value;
            } else {
                key = WebServiceAttributes.ICSupportersText.value;
            }
            // isNull is true for a missing key as well as a JSON null, so in both cases the text
            // from the constructor or an earlier parse is kept.
            if (!itemAttr.isNull(key)) {
                setInnerCircleText(itemAttr.getString(key));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public long getCreatedTimestamp() {
        return timestamp;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setInnerCircleText(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public String getInnerCircleText() {
        return subtitle;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints description, timestamp and content under an ArticleEvent heading; subtitle is
        // left out.
        sb.append(super.toString()).append("\nArticleEvent{");
        sb.append("Desc=")
                .append(description)
                .append(", timestamp=")
                .append(timestamp)
                .append(", Content=")
                .append(content)
                .append("}");
        return sb.toString();
    }
}
