/*
 * Holds a quitter's message to supporters. Callers outside the class can build it only through the
 * public constructor, since the no-argument one is private. The constructor passes every argument
 * to QCEvent, then copies title, sharedTime, content2 and quitterName into this class's own
 * fields, which the overridden getters return. fromJson2 is not overridden, so JSON parsing is
 * QCEvent's.
 */
package com.pelletix.us.QuittersCircle.model.event.quittermessage;

import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;

import java.util.ArrayList;

public class QuitterMessageEvent extends QCEvent
{
    private long timestamp;

    private String description;
    private String linkUrl;
    private String content9;

    /**
     * Sets only the type to quitterMsgSupporters, and the other fields stay null or zero.
     */
    private QuitterMessageEvent() { setType(EventType.quitterMsgSupporters); }

    public QuitterMessageEvent(String ID, long sharedTime, String title, String content1, ArrayList<QCEvent> myList, String content2, String content3, ArrayList<ReminderRecord> rs, EventType type, String url, long sentTime, String quitterName, String notifTitle, String contentExtra)

    {
        super(ID, sharedTime, title, content1, myList, content2, content3, rs, type, url, sentTime, quitterName, notifTitle, contentExtra);

        setEventDescription(title);
        setCreatedTimestamp(sharedTime);
        setContent(content2);
        // quitterName ends up in the field named linkUrl, which getInnerCircleText returns.
        setInnerCircleText(quitterName);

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
    public long getCreatedTimestamp() {
        return timestamp;
    }

    @Override
    public void setContent(String json) { content9 = json; }

    @Override
    public String getContent() { return content9; }

    @Override
    public void setInnerCircleText(String url) { linkUrl = url; }

    @Override
    public String getInnerCircleText() { return linkUrl; }

    @Override
    public String toString() {
        return super.toString() + "\nArticleEvent{" +
                "Desc=" + description +
                ", timestamp=" + timestamp +
                ", Content=" + content9 +
                '}';
    }


}
