/*
 * Represents a quit-fund creation event: the constructors set the createQuitFund type through
 * QCEvent, and fromJson2 fills the created timestamp and description from a web-service JSON
 * object after QCEvent's own parsing.
 */
package com.pelletix.us.QuittersCircle.model.event.quitfund;

import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;

import org.json.JSONObject;

public class CreateQuitFundEvent extends QCEvent {
    public CreateQuitFundEvent() {
        setType(EventType.createQuitFund);
    }

    public CreateQuitFundEvent(String personId,
                               long timestamp,
                               String eventId,
                               String recipient,
                               String postedText,
                               String attachments,
                               EventType eventType,
                               String comments,
                               String lmTimeStamp,
                               String iCQuitterText,
                               String iCSupportersText) {
        // Uses the QCEvent constructor without recipient or reminder lists and with a String
        // last-modified timestamp.
        super(personId, timestamp, eventId, recipient, postedText,
                attachments, eventType, comments, lmTimeStamp,
                iCQuitterText, iCSupportersText);
    }

    @Override
    public void fromJson2(JSONObject json) {
        // The description comes from the PostedText attribute; any exception is printed and stops
        // parsing, so fields after the failing step keep their previous values.
        try {
            super.fromJson2(json);
            setType(EventType.createQuitFund);
            JSONObject itemAttr = json.getJSONObject(WebServiceAttributes.Attributes.value);
            long timeStamp = DateUtils.parseUtcTimestamp(itemAttr.getString(WebServiceAttributes.EventTimestamp.value));
            setCreatedTimestamp(timeStamp);
            setEventDescription(itemAttr.getString(WebServiceAttributes.PostedText.value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
