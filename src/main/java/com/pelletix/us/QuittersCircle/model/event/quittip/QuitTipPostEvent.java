/*
 * Holds a quit tip the user posts. It has no fields of its own, so the description, created
 * timestamp, inner circle text and extra text all go through QCEvent's accessors. fromJson2 runs
 * the parent parse, then replaces the created timestamp with the one in the nested attributes
 * object, and it lets JSONException reach the caller. compareTo orders posts by ascending sent
 * time.
 */
package com.pelletix.us.QuittersCircle.model.event.quittip;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitTipPostEvent extends QCEvent implements Comparable
{

    public QuitTipPostEvent()
    {

        setType(EventType.quitTipPost);
    }

    public QuitTipPostEvent(long sharedTime, String title, String content1, ArrayList<QCEvent> myList, String content2, String content3, ArrayList<ReminderRecord> rs, EventType type, String url, long sentTime, String quitterName, String notifTitle, String contentExtra)
    {
        // contentExtra is not passed to the parent constructor. It is set just below through
        // super.setExtraText, which calls QCEvent's version even if a subclass overrides
        // setExtraText.
        super(sharedTime, title, content1, myList, content2, content3, rs, type, url, sentTime, quitterName, notifTitle);

        setEventDescription(title);
        setCreatedTimestamp(sharedTime);
        setInnerCircleText(quitterName);
        super.setExtraText(contentExtra);

    }

    /**
     * Returns -1, 0 or 1 by sent time, and equal sent times give 0.
     */
    public int compareByRank(QuitTipPostEvent e) {
        if(this.getSentTime() < e.getSentTime())
            return -1;
        else if(this.getSentTime() == e.getSentTime())
            return 0;
        else
            return 1;
    }

    @Override
    public void fromJson2(JSONObject json) throws JSONException{
        super.fromJson2(json);
        JSONObject att = json.getJSONObject(WebServiceAttributes.Attributes.value);
        setCreatedTimestamp(DateUtils.parseUtcTimestamp(att.getString(WebServiceAttributes.EventTimestamp.value)));

    }

    @Override
    public int compareTo(Object o) { return  compareByRank((QuitTipPostEvent)o); }



}
