/*
 * A mood check-in event built on the shared event model. It keeps its own mood type and two times
 * that back the sent-time and last-updated accessors it overrides. fromJson2 parses those values
 * from a server JSON object. compareTo orders moods by sent time, and setRecipientList casts
 * generic events loaded elsewhere into moods. The no-argument constructor and fromJson2 set the
 * type to MoodUpdate.
 */
package com.pelletix.us.QuittersCircle.model.event.mood2;

import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MoodEvent extends QCEvent implements Comparable {

    private MoodEventType moodType;
    /**
     * Backs getSentTime and setSentTime, so compareStartTime orders by this field.
     */
    private long timeStarted;
    /**
     * Backs getLastUpdated and setLastUpdated.
     */
    private long timeEnded;
    /**
     * Set only by the full constructor; fromJson2 leaves it unchanged.
     */
    private long length;
    private final boolean DELETED = false;

    public MoodEvent() {
        super();
        setType(EventType.MoodUpdate);
        
    }

    public MoodEvent(String eventId, long timestamp, String creator, String thumbnailContent, ArrayList<QCEvent> recipients, String content, String eventFileUrl, ArrayList<ReminderRecord> reminders, com.pelletix.us.QuittersCircle.model.event.EventType type, MoodEventType moodType, long timeEnded, long timeStarted, String innerCircleText, long eventTime, String quitterText, String shareText, String eventIconName) {
        super(eventId, timestamp, creator, thumbnailContent, recipients, content, eventFileUrl, reminders, type, innerCircleText, eventTime, quitterText, shareText, eventIconName);
        setMoodEventType(moodType);
        // Through the overrides below, the timeEnded argument lands in the timeStarted field and
        // the timeStarted argument lands in timeEnded; length is the timeStarted argument minus
        // the timeEnded argument, for example 5000 and 2000 give 3000.
        setSentTime(timeEnded);
        setLastUpdated(timeStarted);
        setLength(timeStarted - timeEnded);
    }

    /**
     * Casts each element, so the list must hold only moods; null elements become empty MoodEvent
     * objects, which keeps size and order.
     */
    public static ArrayList<MoodEvent> setRecipientList(ArrayList<QCEvent> events) {
        ArrayList<MoodEvent> resultObj = new ArrayList<MoodEvent>();
        MoodEvent tempObj;
        for (QCEvent event : events) {
            tempObj = event != null ? (MoodEvent) event : new MoodEvent();
            resultObj.add(tempObj);
        }

        return resultObj;
    }

    private void setLength(long length) {
        this.length = length;
    }

    /**
     * Three-way comparison on sent time that returns -1, 0 or 1 without subtracting.
     */
    public int compareStartTime(MoodEvent mi) {
        int retVal = 1;
        if (this.getSentTime() < mi.getSentTime()) {
            retVal = -1;
        } else if (this.getSentTime() == mi.getSentTime()) {
            retVal = 0;
        }
        return retVal;
    }
    
    @Override
    public void setMoodEventType(MoodEventType moodType) {
        this.moodType = moodType;
    }

    @Override
    public void fromJson2(JSONObject event) {
        try {
            super.fromJson2(event);

            setType(EventType.MoodUpdate);
            JSONObject jsonObject = event.getJSONObject(WebServiceAttributes.Attributes.value);
            // The same smoked timestamp sets both the created time and the sent time.
            String eventTimestamp = jsonObject.getString("smokedTimestamp");
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(eventTimestamp));

            eventTimestamp = jsonObject.getString("smokedTimestamp");
            setSentTime(DateUtils.parseUtcTimestamp(eventTimestamp));

            setEventDescription(jsonObject.getString("postedText"));

            // Server values map onto MoodEventType ordinals: 3 to 0, 2 to 1, 1 to 2, and any other
            // value to 0.
            int mood = jsonObject.getInt("moodValue");
            int moodIndex = 0;
            switch (mood) {
                case 3:
                    moodIndex = 0;
                    break;
                case 2:
                    moodIndex = 1;
                    break;
                case 1:
                    moodIndex = 2;
                default:
                    break;
            }
            setMoodEventType(MoodEventType.values()[moodIndex]);            
        } catch (Exception e) {
            // Missing keys or bad timestamps are only logged, leaving the fields set before the
            // failing step in place.
            e.printStackTrace();
        }
    }

    @Override
    public void setSentTime(long sentTime) {
        this.timeStarted = sentTime;
    }

    @Override
    public void setLastUpdated(long lastModifiedTime) {
        this.timeEnded = lastModifiedTime;
    }
    
    @Override
    public int compareTo(Object another) {
        return compareStartTime((MoodEvent) another);
    }
        
    @Override
    public MoodEventType getMoodEventType() {
        return moodType;
    }

    @Override
    public long getSentTime() {
        return timeStarted;
    }

    @Override
    public long getLastUpdated() {
        return timeEnded;
    }

    @Override
    public String toString() {
        return super.toString() + "\nMoodEvent{" + "moodType=" + moodType + ", timeStarted=" + timeStarted + ", timeEnded=" + timeEnded + ", length=" + length + '}';
    }
}
