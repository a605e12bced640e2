/*
 * Models a completed-goal event on top of QCEvent, storing description, created timestamp, content
 * and inner-circle text in private fields reached only through its overridden accessors. The
 * constructor hands every argument to the base class and then re-applies text, sentTime, link and
 * innerCircleText through those overrides. fromJson2 parses the base fields, forces the
 * completedGoal type and takes the created timestamp from the attributes object.
 */
package com.pelletix.us.QuittersCircle.model.event.goal;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;

import java.util.ArrayList;

import org.json.JSONObject;

public class CompletedGoalEvent extends QCEvent {

    public CompletedGoalEvent(){
        super();
        setType(EventType.completedGoal);
    }
    
    /**
     * sentTime becomes the created timestamp and link becomes the content, both held in this
     * class's own fields.
     */
    public CompletedGoalEvent(String eid, long sentTime, String text, String qid, ArrayList<QCEvent> childrenEid, String link, String summary, ArrayList<ReminderRecord> repeatDates, EventType type, String pcidArray, long parent, String innerCircleText, String notificationText, String quitterText) {
        super(eid, sentTime, text, qid, childrenEid, link, summary, repeatDates, type, pcidArray, parent, innerCircleText, notificationText, quitterText);
        setEventDescription(text);

        setCreatedTimestamp(sentTime);
        setContent(link);
        setInnerCircleText(innerCircleText);
    }



    private String description;
    @Override
    public String getEventDescription() {
        return description;
    }

    @Override
    public void setCreatedTimestamp(long createdTimestamp2) {
        createdTimestamp = createdTimestamp2;
    }
    @Override
    public void setEventDescription(String arg0) {
        description = arg0;
    }

    @Override
    public void fromJson2(JSONObject json) {
        // A parse failure is reported and not rethrown, and the base fields parsed before it stay set.
        try {
            super.fromJson2(json);
            // Replaces any type the base parse read.
            this.setType(EventType.completedGoal);
            
            // Throws if the attributes object or its timestamp key is absent; the catch below then
            // leaves the created timestamp unchanged.
            JSONObject attributes = json.getJSONObject(WebServiceAttributes.Attributes.value);
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(attributes.getString(WebServiceAttributes.EventTimestamp.value)));

            
        } catch (Exception e) {         
            e.printStackTrace();
        }
    }

    private long createdTimestamp;
    @Override
    public long getCreatedTimestamp() {
        return createdTimestamp;
    }
    /**
     * Backs setContent and getContent.
     */
    private String content3;
    @Override
    public void setContent(String arg0) {
        content3 = arg0;
    }
    @Override
    public String getContent() {
        return content3;
    }
    /**
     * Backs setInnerCircleText and getInnerCircleText.
     */
    private String summary;
    @Override
    public void setInnerCircleText(String arg0) {
        summary = arg0;
    }
    @Override
    public String getInnerCircleText() {
        return summary;
    }

    
    @Override
    public String toString() {
        return super.toString()+"\n"+"ArticleEvent{" +
                "Desc=" + description +
                ", timestamp=" + createdTimestamp +
                ", Content=" + content3 +
                '}';
    }

}
