/*
 * Models a child comment as a QCEvent whose type is always forced to EventType.commentChild. The
 * full constructor forwards its fields to QCEvent and counts the recipients. setRecipientList
 * turns database rows read as QCEvent into this type. fromJson2 fills an instance from a
 * web-service JSON object.
 */
package com.pelletix.us.QuittersCircle.model.event.comment;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentChildEvent extends QCEvent {
    /**
     * Number of recipients given to the full constructor; stays 0 for events built with no
     * arguments or filled by fromJson2.
     */
    private int childCount = 0;
    private final boolean synced = false;


    public CommentChildEvent() {
        super();
        setType(EventType.commentChild);
    }

    public CommentChildEvent(String eventId, long eventTimestampMs, String nodeType, String source,
                             ArrayList<QCEvent> allMessageRecipients,  String eventMessage,
                             String userId, ArrayList<ReminderRecord> reminderRecords,
                             EventType eventType, String userName, long deviceCreateTime,
                             String flagCompletionCode, String eventCategory, String flaggedFood) {
        super(eventId, eventTimestampMs, nodeType, source, allMessageRecipients, eventMessage, userId,
                reminderRecords, eventType, userName, deviceCreateTime, flagCompletionCode,
                eventCategory, flaggedFood);
        // The recipient list must be non-null; a list of three entries gives childCount 3.
        childCount = allMessageRecipients.size();
    }

    public static ArrayList<CommentChildEvent> setRecipientList(ArrayList<QCEvent> allMessageRecipients) {
        ArrayList<CommentChildEvent> newList = new ArrayList<>();
        // Each non-null element must already be a CommentChildEvent or the cast throws
        // ClassCastException. A null element becomes a new empty event, so the result keeps the
        // input's size and order.
        for (QCEvent item: allMessageRecipients) {
            CommentChildEvent newItem;
            if (item != null) {
                newItem = (CommentChildEvent)item;
            } else {
                newItem = new CommentChildEvent();
            }
            newList.add(newItem);
        }
        return newList;
    }

    @Override
    public void fromJson2(JSONObject event) {
        try {
            super.fromJson2(event);
            // Set after the base parse so that the type is commentChild whatever QCEvent.fromJson2
            // assigned.
            setType(EventType.commentChild);
            JSONObject eventInfo = event.getJSONObject(WebServiceAttributes.Attributes.value);
            // A missing value object or eventTimestamp throws here. The catch below swallows it,
            // keeping the steps already done and skipping the userName step.
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(eventInfo.getString("eventTimestamp")));
            // isNull is true both for an absent key and for JSON null, so the description changes
            // only when a real userName is present.
            if (!eventInfo.isNull("userName")) {
                setEventDescription(eventInfo.getString("userName"));
            }
        } catch (Exception ignored) {}
    }
}
