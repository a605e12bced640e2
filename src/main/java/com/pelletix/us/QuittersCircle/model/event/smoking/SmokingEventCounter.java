/*
 * Counts the cigarettes smoked on one day. countSmokes loads that day's count updates from
 * EventDatabase. expandToIds replays them into one unit event per cigarette in the events field.
 * sumCountsOnDay then adds up the unit events whose sentTime falls on the same day as timeSlot, so
 * expandToIds must run before it.
 */
package com.pelletix.us.QuittersCircle.model.event.smoking;

import android.content.Context;

import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.util.ArrayList;

public class SmokingEventCounter {

    /**
     * Overwritten by every expandToIds call; countSmokes reads the expanded events from here, not
     * from the returned list.
     */
    private ArrayList<QCEvent> events;


    /**
     * Returns 0 for a null list; otherwise sums getPosition over the events on the timestamp's
     * day, which after expansion is 1 per event.
     */
    private int sumCountsOnDay(long timestamp, ArrayList<QCEvent> qcEvents) {
        int counts = 0;
        if (qcEvents == null) {
            return 0;
        }
        for (int index = 0; index < qcEvents.size(); ++index) {
            if (DateUtils.isSameDay(qcEvents.get(index).getSentTime(), timestamp)) {
                counts += qcEvents.get(index).getPosition();
            }
        }
        return counts;
    }


    // Expands count updates into single events; negative counts drop the most recent entries.
    private ArrayList<Long> expandToIds(ArrayList<SmokingEvent> smokingEvents) {
        ArrayList<Long> array = new ArrayList<Long>();
        events = new ArrayList<QCEvent>();
        for (int index = 0; index < smokingEvents.size(); ++index) {
            if (smokingEvents.get(index).getPosition() > 0) {
                for (int updateCtr = 0;
                     updateCtr < smokingEvents.get(index).getPosition();
                     ++updateCtr) {
                    QCEvent newQCEvent = new QCEvent();
                    newQCEvent.setSentTime(smokingEvents.get(index).getSentTime());
                    newQCEvent.setPosition(1);
                    array.add(newQCEvent.getSentTime());
                    events.add(newQCEvent);
                }
            } else {
                // A zero count also lands in this branch, but its loop runs no times.
                for (int updateCtr = 0;
                     updateCtr < -smokingEvents.get(index).getPosition();
                     ++updateCtr) {
                    // Removing from array and events at the same index keeps the two lists
                    // aligned, and removals on an empty list are ignored. For example, updates +3,
                    // -1, +2 leave 4 entries, while a leading -2 leaves none.
                    if (array.size() > 0) {
                        int last = array.size() - 1;
                        array.remove(last);
                        events.remove(last);
                    }
                }
            }
        }
        return array;
    }


    public int countSmokes(Context context, Long timeSlot) {
        EventDatabase db = new EventDatabase(context);
        ArrayList<SmokingEvent> qcEvents = db.getCountUpdatesBetween(EventType.CountUpdate, DateUtils.startOfDay(timeSlot), DateUtils.endOfDay(timeSlot));
        expandToIds(qcEvents);
        int counts = sumCountsOnDay(timeSlot, events);
        return counts;
    }


}
