/*
 * Models a mood-and-cigarette-count event on top of QCEvent, redirecting sent time, last-updated
 * time, position and mood to its own fields. getSentTime reads timeStarted, getLastUpdated reads
 * timeEnded and getPosition reads smokeCount. The full constructor derives length as end minus
 * start. fromJson2 fills the fields from the attributes object of a web-service payload, using
 * smokedTimestamp for the created, sent and event times. compareTo sorts instances by start time.
 */
package com.pelletix.us.QuittersCircle.model.event.moodcount;

import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MoodAndCountEvent extends QCEvent implements Comparable{

    private MoodEventType mood;
    private long timeStarted;
    private long timeEnded;
    private long length;
    /**
     * Starts at 0 and changes only through setPosition.
     */
    private int smokeCount = 0;

    public MoodAndCountEvent() {
        super();
        setType(EventType.MoodAndCountUpdate);
    }

    /**
     * For example, start 1000 and end 4000 give timeStarted 1000, timeEnded 4000 and length 3000,
     * and number becomes the smoke count.
     */
    public MoodAndCountEvent(String EventID, long sentTime, String text, String pcid, ArrayList<QCEvent> parent, String eventID2, String createdTimestamp, ArrayList<ReminderRecord> reminders, EventType typ, MoodEventType mt, long start, long end, String reference, long count, String extra, String link, int number, String notification) {
        super(EventID, sentTime, text, pcid, parent, eventID2, createdTimestamp, reminders, typ, reference, count, extra, link, notification);
        setMoodEventType(mt);
        setSentTime(start);
        setLastUpdated(end);
        setLength(end-start);
        setPosition( number); //setPosition sets the smokeCount

    }

    /**
     * A null entry becomes a fresh MoodAndCountEvent of type MoodAndCountUpdate, and any entry of
     * another event class throws ClassCastException.
     */
    public static ArrayList<MoodAndCountEvent> castList(ArrayList<QCEvent> incompleteArrayList) {
        ArrayList<MoodAndCountEvent> formattedArray = new ArrayList<MoodAndCountEvent>();
        for(QCEvent tmp : incompleteArrayList) {
            formattedArray.add(tmp!=null?(MoodAndCountEvent)tmp :new MoodAndCountEvent() );
        }
        return formattedArray;
    }


    private void setLength(long lengthInput) {
        length = lengthInput;

    }

    /**
     * Orders by timeStarted ascending, because getSentTime is overridden to read that field; equal
     * start times return 0.
     */
    public int compareByStart(MoodAndCountEvent otherEvent){
        if (this.getSentTime() < otherEvent.getSentTime()){
            return -1;
        }else if (this.getSentTime() == otherEvent.getSentTime()){
            return 0;
        }else{
            return 1;
        }

    }


    @Override
    public void setPosition(int number) {
    	smokeCount = number;
    }

    @Override
    public void setMoodEventType(MoodEventType moodInput) {
        mood = moodInput;
    }

    @Override
    public void setSentTime(long start) {
        timeStarted = start;
    }

    @Override
    public void setLastUpdated(long end) {
        timeEnded = end;
    }

    /**
     * A raw Comparable: a non-MoodAndCountEvent argument throws ClassCastException, and a null throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Object event) {
        return compareByStart((MoodAndCountEvent) event );
    }

    @Override
    public int getPosition(){
    	return smokeCount;
    }

    @Override
    public MoodEventType getMoodEventType() {
        return mood;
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
		return super.toString()+"\n"+"MoodAndCountEvent" +
                "{moodType=" + mood +
                ", timeStarted=" + timeStarted +
                ", timeEnded=" + timeEnded +
                ", length=" + length +
                ", dbSmokeCount"+smokeCount +
                '}';
	}

    @Override
    public void fromJson2(JSONObject user) {
        // Any failure is swallowed silently, so a payload missing a later key such as moodValue
        // keeps the fields set before it and never reaches the mood lookup.
        try {
            super.fromJson2(user);
            this.setType(EventType.MoodAndCountUpdate);

            JSONObject attributes = user.getJSONObject(WebServiceAttributes.Attributes.value);
            // The same smokedTimestamp string is parsed three times, giving equal created, sent
            // and event times.
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(attributes.getString("smokedTimestamp")));

            setSentTime(DateUtils.parseUtcTimestamp(attributes.getString("smokedTimestamp")));
            setEventTime(DateUtils.parseUtcTimestamp(attributes.getString("smokedTimestamp")));

            setPosition((attributes.getInt("numberOfCigarettes")));
            setEventDescription((attributes.getString("postedText")));

            // Maps moodValue onto MoodEventType in reverse: 3 gives index 0, 2 gives 1, 1 gives 2,
            // and any other value falls back to 0. For example, moodValue 2 selects values()[1].
            // The lookup needs MoodEventType to declare at least three constants.
            int val = attributes.getInt("moodValue");
            int pos;

            if(val == 3) //Backwards order
                pos = 0;
            else if(val == 2)
                pos = 1;
            else if(val == 1)
                pos = 2;
            else
                pos = 0;

            this.setMoodEventType( MoodEventType.values()[pos]) ;

        } catch (Exception e) {
        }
    }


}
