/*
 * Models a top-level comment as a QCEvent whose type is always forced to EventType.Comment. The
 * full constructor forwards its fields to QCEvent and stores the recipient count. setRecipientList
 * converts QCEvent rows from the database into this type. fromJson2 fills an instance from a
 * web-service JSON object, printing rather than throwing on failure.
 */
package com.pelletix.us.QuittersCircle.model.event.comment;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentEvent extends QCEvent {

    private int childCount = 0;

    public CommentEvent() {
        super();
        setType(EventType.Comment);
    }

    public CommentEvent(String eventId, long eventTimestampMs, String nodeType, String source,
                        ArrayList<QCEvent> allMessageRecipients, String eventMessage,
                        String userId, ArrayList<ReminderRecord> reminderRecords,
                        EventType eventType, String userName, String flaggedFood,
                        long deviceCreateTime, String flagCompletionCode,
                        String eventCategory, String eventCode) {
        super(eventId, eventTimestampMs, nodeType, source, allMessageRecipients, eventMessage,
                userId, reminderRecords, eventType, userName, flaggedFood, deviceCreateTime,
                flagCompletionCode, eventCategory, eventCode);

        // The recipient list must be non-null; its size, such as 2 for two recipients, becomes
        // childCount.
        childCount = allMessageRecipients.size();
    }

    public static ArrayList<CommentEvent> setRecipientList(ArrayList<QCEvent> allMessageRecipients) {
        ArrayList<CommentEvent> newList = new ArrayList<>();
        // Any non-null element that is not a CommentEvent makes the cast throw ClassCastException.
        // A null element is replaced by a new empty CommentEvent, so size and order are kept.
        for (QCEvent item: allMessageRecipients) {
            CommentEvent newItem;
            if (item != null) {
                newItem = (CommentEvent)item;
            } else {
                newItem = new CommentEvent();
            }
            newList.add(newItem);
        }
        return newList;
    }

    @Override
    public void fromJson2(JSONObject event) {
        try {
            super.fromJson2(event);
            // Re-applied after the base parse so the type is Comment regardless of what
            // QCEvent.fromJson2 set.
            setType(EventType.Comment);
            JSONObject eventInfo = event.getJSONObject(WebServiceAttributes.Attributes.value);
            // If the value object or eventTimestamp is missing, this throws and the catch prints
            // it. The description step is then skipped, but everything set before stays in place.
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(eventInfo.getString("eventTimestamp")));
            if (!eventInfo.isNull("userName")) {
                setEventDescription(eventInfo.getString("userName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
