/*
 * Models an inner-circle share event built on QCEvent, storing its parsed values through the
 * inherited setters rather than in fields of its own. fromJson2 takes the created time, posted
 * text, user-name text and a yes/no flag from the attributes object. setRecipientList converts a
 * list of QCEvents read elsewhere into this type. Shares implement Comparable but all compare as
 * equal.
 */
package com.pelletix.us.QuittersCircle.model.event.share;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;

import java.util.ArrayList;

import org.json.JSONObject;

public class InnerCircleShareEvent extends QCEvent implements Comparable{
    public InnerCircleShareEvent() {
        setType(EventType.innerCircleShare);
    }

    public InnerCircleShareEvent(String jsonID, long updatedTimeStamp, String parentEvent, String messageText, ArrayList<QCEvent> postedMessages, String messageType, String studyID, ArrayList<ReminderRecord> replies, EventType type, String jsonData, long createdTimestamp, String ICQuitterText, String ICSupportersText, String InnerCircleText) {
        super(jsonID, updatedTimeStamp, parentEvent, messageText, postedMessages, messageType, studyID, replies, type, jsonData, createdTimestamp, ICQuitterText, ICSupportersText, InnerCircleText);
    }

    /**
     * The result has the same size and order as the input. A null entry becomes a new empty share,
     * and an element of another QCEvent subclass throws ClassCastException at the cast.
     */
    public static ArrayList<InnerCircleShareEvent> setRecipientList(ArrayList<QCEvent> list) {
        ArrayList<InnerCircleShareEvent> shares = new ArrayList<>();
        for (QCEvent event : list){
            shares.add(event != null ? (InnerCircleShareEvent) event : new InnerCircleShareEvent());
        }
        return shares;
    }

    @Override
    public void fromJson2(JSONObject jsonObject) {
        try {
            super.fromJson2(jsonObject);
            setType(EventType.innerCircleShare);

            JSONObject attributes = jsonObject.getJSONObject(WebServiceAttributes.Attributes.value);
            String eventTimeStamp = attributes.getString(WebServiceAttributes.EventTimestamp.value);
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(eventTimeStamp));
            // The posted text is stored as the event description, and the userNameText attribute
            // becomes the inner-circle text.
            setEventDescription(attributes.getString(WebServiceAttributes.PostedText.value));
            setInnerCircleText(attributes.getString("userNameText"));
            // The boolean letsDoIt flag is turned into the content string "Yes" for true and "No"
            // for false.
            setContent(attributes.getBoolean("letsDoIt") ? "Yes" : "No");
        } catch (Exception e) {
            // A missing or malformed attribute stops the parse; fields set before it remain, and
            // the exception is only printed.
            e.printStackTrace();
        }
    }

    public int compareShares(InnerCircleShareEvent share) {
        // Shares have no ordering; all compare as equal
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        // Because every pair compares as 0, a stable sort such as Collections.sort leaves a list
        // of shares in its original order.
        return compareShares((InnerCircleShareEvent)o);
    }
}
