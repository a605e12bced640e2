/*
 * Holds a smoke-free milestone event: the QCEvent fields plus a day count. The full constructor
 * takes the count as d. fromJson2 runs the parent parse, forces the type to smokeFree and reads
 * the timestamp, posted text and days from the nested attributes object. The no-argument
 * constructor starts with zero days and the smokeFree type.
 */
package com.pelletix.us.QuittersCircle.model.event.smokefree;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.share.InnerCircleShareEvent;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class SmokeFreeEvent extends QCEvent implements Comparable
{
    /**
     * Number of days, which stays 0 until the full constructor or fromJson2 sets it.
     */
    private int days;

    public SmokeFreeEvent()
    {
        days = 0;

        setType(EventType.smokeFree);

    }

    public SmokeFreeEvent(String ID, long sharedTime, String title, String content1, ArrayList<QCEvent> myList, String content2, String content3, ArrayList<ReminderRecord> rs, EventType type, String url, long sentTime, String quitterName, String notifTitle, String contentExtra, int d)

    {
        super(ID, sharedTime, title, content1, myList, content2, content3, rs, type, url, sentTime, quitterName, notifTitle, contentExtra);
        days = d;

    }

    private void setDays(int d) {
        days = d;
    }

    public int compareByDays(InnerCircleShareEvent e) {
        return 0;
    }



    @Override
    public void fromJson2(JSONObject json){

        try {
            super.fromJson2(json);

            setType(EventType.smokeFree);

            JSONObject att = json.getJSONObject(WebServiceAttributes.Attributes.value);

            // The timestamp and posted text are read with getString, so a missing key throws here
            // and days is not read.
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(att.getString(WebServiceAttributes.EventTimestamp.value)));
            setEventDescription(att.getString(WebServiceAttributes.PostedText.value));
            // optInt returns 0 when days is missing or not a number, so such input reads as zero
            // days, while a numeric string such as "12" becomes 12.
            setDays(att.optInt("days"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int compareTo(Object o) { return o instanceof InnerCircleShareEvent ? compareByDays((InnerCircleShareEvent)o) : 0; }

    public int getDays() { return days; }


}
