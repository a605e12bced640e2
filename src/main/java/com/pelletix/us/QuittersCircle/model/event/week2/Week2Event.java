/*
 * Represents a week-two event, built like the week-one event but without a read-only flag:
 * description, created timestamp, content and inner-circle text are kept in this class's fields
 * behind overridden QCEvent accessors. The full constructor fills them from eventId, timestamp,
 * postedText and shareText; fromJson2 replaces the timestamp with the reminder timestamp attribute
 * and chooses the quitter's or the supporters' inner-circle text by comparing the event owner with
 * the current person.
 */
package com.pelletix.us.QuittersCircle.model.event.week2;

import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class Week2Event extends QCEvent {
    private String description;
    private long timestamp;
    private String content;
    private String subtitle;

    public Week2Event() {
        setType(EventType.week2);
    }

    public Week2Event(String personId,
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

        // These setters are the overridden ones, so the values go into this class's fields rather
        // than QCEvent's.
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
            setType(EventType.week2);
            // The owner's id is read from the top-level object; timestamp and texts are read from
            // the nested Attributes object.
            String personId = json.getString(WebServiceAttributes.JanrainId.value);
            JSONObject itemAttr = json.getJSONObject(WebServiceAttributes.Attributes.value);
            long timeStamp = DateUtils.parseUtcTimestamp(itemAttr.getString(WebServiceAttributes.reminderTimestamp.value));
            setCreatedTimestamp(timeStamp);

            // value either from the logged in quitter or supporter:
            String key;
            // A case-insensitive id match picks ICQuitterText for the owner and ICSupportersText
            // otherwise; if there is no current person the call throws and the catch leaves the
            // inner-circle text as it was.
            if (personId.equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getJanrainId())) {
                key = WebServiceAttributes.ICQuitterText.value;
            } else {
                key = WebServiceAttributes.ICSupportersText.value;
            }
            // A missing key and a JSON null both count as null here, so the earlier inner-circle
            // text is kept in either case.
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
