/*
 * An event that adds only ordering by creation time to QCEvent. The constructor passes every
 * argument to QCEvent unchanged and in the same order. compareTo hands off to compareByTime, which
 * can also be called directly with another SortableEvent.
 */
package com.pelletix.us.QuittersCircle.model.event.sorted;

import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;

import java.util.ArrayList;

public class SortableEvent extends QCEvent implements Comparable {
    public SortableEvent(String eventId, long eventTime, String parentPfizerEventId, String guid, ArrayList<QCEvent> listRecipients,
                         String message, String senderUserId, ArrayList<ReminderRecord> listRecipientUserIds,
                         EventType eventType, String eventDescription, long childCount, String parentUserId,
                         String eventCategory, String flagCompletionCode) {
        super(eventId, eventTime, parentPfizerEventId, guid, listRecipients, message, senderUserId, listRecipientUserIds, eventType,
                eventDescription, childCount, parentUserId, eventCategory, flagCompletionCode);
    }

    @Override
    public int compareTo(Object o) {
        // The raw Comparable accepts any Object. A non-SortableEvent makes this cast throw
        // ClassCastException, and null fails with NullPointerException inside compareByTime.
        SortableEvent compareEvent = (SortableEvent)o;
        /*
        * allows for ascending order by created timestamp.
        Returns: a negative integer, zero, or a positive integer as this object is less than,
        equal to, or greater than the specified object.
        */
        return compareByTime(compareEvent);
    }

    public int compareByTime(SortableEvent compareEvent) {
        // Uses comparisons instead of subtracting, since a long difference narrowed to int could
        // overflow. Timestamps 1000 and 2000 give -1, and equal timestamps give 0.
        if (this.getCreatedTimestamp() < compareEvent.getCreatedTimestamp()) {
            return -1;
        } else if (this.getCreatedTimestamp() == compareEvent.getCreatedTimestamp()) {
            return 0;
        } else {
            return 1;
        }
    }

}
