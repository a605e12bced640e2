/*
 * Represents a supporter quit-team event that keeps its description, created timestamp, content
 * and inner-circle text in its own fields, overriding the matching QCEvent getters and setters to
 * read and write them. The full constructor passes everything to QCEvent, then copies eventId into
 * the description, postedText into the content and shareText into the inner-circle text; fromJson2
 * afterwards replaces only the timestamp.
 */
package com.pelletix.us.QuittersCircle.model.event.supporterquitteam;

import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;

import java.util.ArrayList;

import org.json.JSONObject;

public class SupporterQuitTeamEvent extends QCEvent {
    private String description;
    private long timestamp;
    private String content;
    private String subtitle;
    /**
     * Set to false by both constructors.
     */
    private final boolean readOnly;


    public SupporterQuitTeamEvent() {
        readOnly = false;
        setType(EventType.supporterQuitTeam);
    }

    public SupporterQuitTeamEvent(String personId,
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

        // The description is filled from eventId, not from postedText.
        setEventDescription(eventId);
        // Goes through the overridden setter, so the value lands in this class's timestamp field
        // that getCreatedTimestamp reads.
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
        // After QCEvent's parsing, the type is reset and the created timestamp is read from the
        // EventTimestamp attribute; any exception is dropped and leaves the timestamp as it was.
        try {
            super.fromJson2(json);
            setType(EventType.supporterQuitTeam);
            JSONObject itemAttr = json.getJSONObject(WebServiceAttributes.Attributes.value);
            String unparsedTime = itemAttr.getString(WebServiceAttributes.EventTimestamp.value);
            long timeStamp = DateUtils.parseUtcTimestamp(unparsedTime);
            setCreatedTimestamp(timeStamp);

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
        // Prints description, timestamp and content under an ArticleEvent heading; subtitle and
        // readOnly are left out.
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
