/*
 * Holds a shared quit card event. The overridden accessors keep the description, created
 * timestamp, content, inner circle text and extra text in this class's own fields. The image name
 * goes to the parent through setNotificationTitle. Instances come from the constructors, from
 * fromJson2, or from setRecipientList, which turns the QCEvent rows that QuitCardLoader reads into
 * typed cards. fromJson2 runs the parent parse first, then forces the type to quitCardShare and
 * reads content, timestamp and image fields from the nested attributes object.
 */
package com.pelletix.us.QuittersCircle.model.event.quitcard;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class QuitCardEvent extends QCEvent
{
    private long timestamp;
    private String description;
    private String imageUrl;
    private String shareUrl;
    private String content8;

    private final boolean initialized;

    public QuitCardEvent()
    {
        initialized = false;
        setType(EventType.quitCardShare);
    }

    public QuitCardEvent(long sharedTime, String title, String content1, ArrayList<QCEvent> myList, String content2, String content3, ArrayList<ReminderRecord> rs, EventType type, String url, long sentTime, String quitterName, String notifTitle, String imageName, String contentExtra)
    {
        // No ID is passed to the parent here. imageName is set as the notification title below,
        // which is where this class keeps the card's image name.
        super(sharedTime, title, content1, myList, content2, content3, rs, type, url, sentTime, quitterName, notifTitle, imageName, contentExtra);

        initialized = false;

        setEventDescription(title);
        setCreatedTimestamp(sharedTime);
        setContent(content2);
        setInnerCircleText(quitterName);
        setNotificationTitle(imageName);
        setExtraText(contentExtra);
    }

    public QuitCardEvent(String ID, long sharedTime, String title, String content1, ArrayList<QCEvent> myList, String content2, String content3, ArrayList<ReminderRecord> rs, EventType type, String url, long sentTime, String quitterName, String notifTitle, String contentExtra)

    {
        // This variant has no image-name parameter, so it passes an empty string in that position
        // to the parent.
        super(ID, sharedTime, title, content1, myList, content2, content3, rs, type, url, sentTime, quitterName, notifTitle, "", contentExtra);

        initialized = false;

        setEventDescription(title);
        setCreatedTimestamp(sharedTime);
        setContent(content2);
        setInnerCircleText(quitterName);
        setExtraText(contentExtra);

    }

    /**
     * Each non-null element must be a QuitCardEvent, or the cast throws ClassCastException. A null
     * element becomes a new default card, so the result keeps the input's size and order. A null
     * list throws NullPointerException in the loop.
     */
    public static ArrayList<QuitCardEvent> setRecipientList(ArrayList<QCEvent> recipientList) {

        ArrayList<QuitCardEvent> shareList = new ArrayList<>();

        for(QCEvent recipient : recipientList)
            shareList.add(recipient != null ? (QuitCardEvent)recipient : new QuitCardEvent());
        return shareList;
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

            setType(EventType.quitCardShare);

            JSONObject att = json.getJSONObject(WebServiceAttributes.Attributes.value);

            // Content is read with getString, so a missing Content key throws here and the
            // timestamp and image fields after it are not read.
            setContent(att.getString(WebServiceAttributes.Content.value));

            if (!att.isNull(WebServiceAttributes.EventTimestamp.value))
                setCreatedTimestamp(DateUtils.parseUtcTimestamp(att.getString(WebServiceAttributes.EventTimestamp.value)));

            // When a content URL is present, the name derived from it below overwrites this one,
            // so the URL takes precedence.
            if (!att.isNull(WebServiceAttributes.QuitCardImageName.value)) setNotificationTitle(att.getString(WebServiceAttributes.QuitCardImageName.value));

            // This local variable shadows the shareUrl field, so parsing leaves the inner circle
            // text as it was.
            String shareUrl = null;
            if (!att.isNull(WebServiceAttributes.QuitCardContentUrl.value))
            {
                // lastIndexOf gives -1 when there is no slash, so the whole string is used. For
                // example, cards/day7.png yields day7.png, and day7.png stays day7.png; trim then
                // removes surrounding spaces.
                shareUrl = att.getString(WebServiceAttributes.QuitCardContentUrl.value);

                // the image name is the last path segment of the content URL
                setNotificationTitle(shareUrl.substring(shareUrl.lastIndexOf("/") + 1).trim());

            }

        } catch (Exception e) {
        }
    }

    @Override
    public long getCreatedTimestamp() {
        return timestamp;
    }

    @Override
    public void setContent(String s) { content8 = s;}

    @Override
    public String getContent() {
        return content8;
    }

    @Override
    public void setInnerCircleText(String url) { shareUrl = url; }

    @Override
    public String getInnerCircleText() { return shareUrl; }

    /**
     * Extra text is stored in the field named imageUrl, and the constructors fill it from
     * contentExtra.
     */
    @Override
    public void setExtraText(String s) { imageUrl = s; }

    @Override
    public String getExtraText() { return imageUrl; }


    @Override
    public String toString() {
        return super.toString() + "\nQuitCardEvent{" +
                "Desc=" + description +
                ", timestamp=" + timestamp +
                ", Content=" + content8 +
                '}';
    }
}
