/*
 * Holds a shared quit tip, keeping the description, created timestamp, content, inner circle text
 * and extra text in its own fields through overridden accessors. The constructor builds an
 * instance, or fromJson2 does, or setRecipientList, which QuitTipLoader uses to type database
 * rows. fromJson2 runs the parent parse, forces the type to quitTipShare and then reads the
 * timestamp, posted text and content from the nested attributes object. Sorting a list of these
 * tips orders them by ascending sent time through compareTo.
 */
package com.pelletix.us.QuittersCircle.model.event.quittip;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class QuitTipEvent extends QCEvent implements Comparable
{
    private long timestamp;
    private String description;
    private String imageUrl;
    private String shareUrl;
    private String content11;

    private final boolean initialized;

    public QuitTipEvent()
    {
        initialized = false;

        setType(EventType.quitTipShare);
    }


    public QuitTipEvent(long sharedTime, String title, String content1, ArrayList<QCEvent> myList, String content2, String content3, ArrayList<ReminderRecord> rs, EventType type, String url, long sentTime, String quitterName, String notifTitle, String contentExtra)
    {
        // contentExtra reaches the parent here and is also kept in imageUrl through setExtraText
        // below.
        super(sharedTime, title, content1, myList, content2, content3, rs, type, url, sentTime, quitterName, notifTitle, contentExtra);

        initialized = false;

        setEventDescription(title);
        setCreatedTimestamp(sharedTime);
        setInnerCircleText(quitterName);
        setContent(content2);
        // contentExtra goes to the parent through the constructor, and to imageUrl through this
        // class's setExtraText.
        setExtraText(contentExtra);

    }

    /**
     * Each non-null element must be a QuitTipEvent, or the cast throws ClassCastException. A null
     * element becomes a new default tip, so size and order match the input.
     */
    public static ArrayList<QuitTipEvent> setRecipientList(ArrayList<QCEvent> recipientList) {

        ArrayList<QuitTipEvent> tipList = new ArrayList<>();

        for(QCEvent recipient : recipientList)
            tipList.add(recipient != null ? (QuitTipEvent)recipient : new QuitTipEvent());
        return tipList;
    }

    /**
     * Returns -1, 0 or 1 from sent time alone; for example, sent times 100 and 200 give -1.
     * Comparing rather than subtracting avoids the overflow that casting a long difference to int
     * could cause.
     */
    public int compareByRank(QuitTipEvent e) {
        if(this.getSentTime() < e.getSentTime())
            return -1;
        else if(this.getSentTime() == e.getSentTime())
            return 0;
        else
            return 1;
    }

    @Override
    public String getEventDescription() {

        return description;
    }

    @Override
    public void setCreatedTimestamp(long timestamp) {

        this.timestamp = timestamp;

    }

    @Override
    public void setEventDescription(String s) {

        description = s;
    }

    @Override
    public void fromJson2(JSONObject json) {

        try {
            super.fromJson2(json);

            setType(EventType.quitTipShare);

            JSONObject att = json.getJSONObject(WebServiceAttributes.Attributes.value);

            // The three keys are read in order with getString, so if one is missing it throws and
            // the fields after it keep their earlier values.
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(att.getString(WebServiceAttributes.EventTimestamp.value)));
            setEventDescription(att.getString(WebServiceAttributes.PostedText.value));
            setContent(att.getString(WebServiceAttributes.Content.value));

        } catch (Exception e) {
        }
    }

    @Override
    public long getCreatedTimestamp() {
        return timestamp;
    }

    @Override
    public void setContent(String s) { content11 = s;}

    @Override
    public String getContent() {
        return content11;
    }

    @Override
    public void setInnerCircleText(String url) { shareUrl = url; }


    /**
     * Through the raw Comparable any object can arrive here, and one that is not a QuitTipEvent
     * throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) { return  compareByRank((QuitTipEvent)o); }

    @Override
    public String getInnerCircleText() { return shareUrl; }

    @Override
    public void setExtraText(String s) { imageUrl = s; }

    @Override
    public String getExtraText() { return imageUrl; }

    @Override
    public String toString() {
        return super.toString() + "\nTipEvent{" +
                "Desc=" + description +
                ", timestamp=" + timestamp +
                ", Content=" + content11 +
                '}';
    }


}
