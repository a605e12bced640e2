/*
 * Models a cigarette count update as a QCEvent. position holds the number of cigarettes reported,
 * and SmokingEventCounter and SmokingEventStore treat a negative value as removing earlier ones;
 * sentTime holds when they were smoked. Instances come from the full constructor, from fromJson2
 * reading a JSON object, or from the no-argument constructor, which only sets the CountUpdate
 * type. toSmokingEvents adapts database results, and compareTo orders events by created timestamp.
 */
package com.pelletix.us.QuittersCircle.model.event.smoking;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class SmokingEvent extends QCEvent implements Comparable {

    private long sentTime;
    final private boolean flag = false;
    private int position = 0;

    public SmokingEvent() {
        setType(EventType.CountUpdate);
    }

    /**
     * Passes the shared fields to QCEvent, then sets the count and sentTime, which the super call
     * does not receive.
     */
    public SmokingEvent(String eventId, long createdTimestamp,
                        String person, String parentEventId, ArrayList<QCEvent> children, String supporterText,
                        String journalEntry, ArrayList<ReminderRecord> eventReminderList,
                        EventType eventType, String eventDescription, long eventTime,
                        String extraDataOne, String extraDataTwo, int position, long sentTime, String title) {

        super(eventId, createdTimestamp, person, parentEventId, children, supporterText, journalEntry, eventReminderList, eventType, eventDescription, eventTime, extraDataOne, extraDataTwo, title);

        setPosition(position);
        setSentTime(sentTime);
    }


    @Override public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Each element is cast to SmokingEvent, so the list may hold only SmokingEvent instances or
     * null. A null becomes a fresh empty CountUpdate event, and any other QCEvent subclass throws
     * ClassCastException.
     */
    public static ArrayList<SmokingEvent> toSmokingEvents(ArrayList<QCEvent> events) {
        ArrayList<SmokingEvent> smokingEvents = new ArrayList<SmokingEvent>();
        Iterator SmokingEventItr = events.iterator();
        while (SmokingEventItr.hasNext()) {
            QCEvent QCEvent = (QCEvent) SmokingEventItr.next();
            SmokingEvent event = QCEvent != null ?
                                 (SmokingEvent) QCEvent : new SmokingEvent();
            smokingEvents.add(event);
        }
        return smokingEvents;
    }


    /**
     * Compares with < and == instead of subtracting, so large timestamp gaps cannot overflow an
     * int; for example, 100 against 200 gives -1.
     */
    public int compareByCreatedTimestamp(SmokingEvent other) {
        if (getCreatedTimestamp() < other.getCreatedTimestamp()) {
            return -1;
        } else if (getCreatedTimestamp() == other.getCreatedTimestamp()) {
            return 0;
        }
        return 1;
    }


    /**
     * Any exception, such as a missing key or an unparsable timestamp, is swallowed. Fields set
     * before the failing step keep their new values, and the rest keep their old ones.
     */
    @Override public void fromJson2(JSONObject jSONObject) {
        try {
            super.fromJson2(jSONObject);
            // Set after super.fromJson2 so that CountUpdate wins over whatever type the superclass
            // parse stored.
            setType(EventType.CountUpdate);
            JSONObject attrObj = jSONObject.getJSONObject(WebServiceAttributes.Attributes.value);
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(attrObj.getString(WebServiceAttributes.EventTimestamp.value)));
            setSentTime(DateUtils.parseUtcTimestamp(attrObj.getString(WebServiceAttributes.SmokedTimestamp.value)));
            setEventDescription(attrObj.getString(WebServiceAttributes.PostedText.value));
            setCigaretteCount(attrObj.getInt(WebServiceAttributes.NumberOfCigarettes.value));
            setPosition(attrObj.getInt(WebServiceAttributes.NumberOfCigarettes.value));
        } catch (Exception e) {

        }
    }


    @Override public int getPosition() {
        return position;
    }


    @Override public long getSentTime() {
        return sentTime;
    }


    public void setCigaretteCount(int count) {
        setPosition(count);
    }


    @Override public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }


    /**
     * Raw Comparable: passing anything other than a SmokingEvent throws ClassCastException.
     */
    @Override public int compareTo(Object o) {
        return compareByCreatedTimestamp((SmokingEvent) o);
    }

}
