/*
 * Models a previous check-in event as a QCEvent subclass that keeps its own description, created
 * timestamp, content and inner-circle text in private fields. It overrides the base getters and
 * setters so that reads of these values come from those fields. An instance is filled in one of
 * two ways: by the long constructor, which copies selected arguments into those fields, or by the
 * no-arg constructor followed by fromJson2, which reads timestamps from the attributes object of a
 * JSON record.
 */
package com.pelletix.us.QuittersCircle.model.event.checkin;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;

import java.util.ArrayList;

import org.json.JSONObject;

public class CheckInPreviousEvent extends QCEvent {

    private String desc;
    /**
     * Written only through setCreatedTimestamp and returned by getCreatedTimestamp. It stays 0 on
     * an instance from the no-arg constructor until fromJson2 parses a timestamp.
     */
    private long timestamp;
    private String content7;
    private final boolean enabled;

    //Used below to add inner circle quitters text
    private String text;

    /**
     * Sets the type at construction so the event is tagged as a previous check-in even if
     * fromJson2 is never called or fails early.
     */
    public CheckInPreviousEvent(){
        enabled = false;
        setType(EventType.quitterCheckInPrevious);
    }

    public CheckInPreviousEvent(String jsonID, long updatedTimeStamp, String parentEvent, String messageText,
                          ArrayList<QCEvent> postedMessages, String messageType, String studyID, ArrayList<ReminderRecord> replies,
                          EventType type, String jsonData, long createdTimestamp, String ICQuitterText, String ICSupportersText, String InnerCircleText) {

        super(jsonID, updatedTimeStamp, parentEvent, messageText, postedMessages, messageType, studyID, replies, type, jsonData, createdTimestamp, ICQuitterText, ICSupportersText, InnerCircleText);
        enabled = false;

        setEventDescription(parentEvent);
        // updatedTimeStamp, not the createdTimestamp argument, becomes the value
        // getCreatedTimestamp returns; createdTimestamp is passed only to the super constructor.
        setCreatedTimestamp(updatedTimeStamp);
        setContent(messageType);

        //Add this to show the inner circle quitters text
        setInnerCircleText(ICQuitterText);
    }

    @Override
    public String getEventDescription() {
        return desc;
    }

    @Override
    public void setCreatedTimestamp(long dateTimestamp) {
        timestamp = dateTimestamp;
    }

    @Override
    public void setEventDescription(String eventDescription) {
        desc = eventDescription;
    }

    @Override
    public void fromJson2(JSONObject jsonObject) {
        try {
            // The base parse runs first, and the type is set again afterwards, so the event keeps
            // this type whatever the base parse left.
            super.fromJson2(jsonObject);
            setType(EventType.quitterCheckInPrevious);

            JSONObject attributes = jsonObject.getJSONObject(WebServiceAttributes.Attributes.value);
            String eventTimeStamp = attributes.getString(WebServiceAttributes.EventTimestamp.value);
            // getString throws if the key is missing, which skips the rest of the block; whatever
            // the base parse already set stays in place.
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(eventTimeStamp));

            // The smoked time is optional: isNull is true for both a missing key and a JSON null,
            // and in either case the sent time is left unchanged.
            if (!attributes.isNull(WebServiceAttributes.SmokedTimestamp.value)) {
                String smokedTimeStamp = attributes.getString(WebServiceAttributes.SmokedTimestamp.value);
                setSentTime(DateUtils.parseUtcTimestamp(smokedTimeStamp));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public long getCreatedTimestamp() {
        return timestamp;
    }

    @Override
    public void setContent(String value) {
        content7 = value;
    }

    @Override
    public String getContent() {
        return content7;
    }

    @Override
    public void setInnerCircleText(String value) {
        text = value;
    }

    @Override
    public String getInnerCircleText() {
        return text;
    }

    @Override
    public String toString() {
        return super.toString() + "\nArticleEvent{" +
                "Desc=" + desc +
                ", timestamp=" + timestamp +
                ", Content=" + content7 +
                '}';
    }
}
