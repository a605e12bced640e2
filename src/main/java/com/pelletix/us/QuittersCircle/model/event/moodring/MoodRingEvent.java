/*
 * Holds a shared mood-ring event. The overridden getters and setters keep the description, created
 * timestamp, content, inner circle text and mood in this class's own fields. The constructor or
 * fromJson2 fills them. fromJson2 first lets QCEvent read the common JSON fields, then forces the
 * type to moodRingShare and reads the timestamp and an optional mood value from the nested
 * attributes object. The no-argument constructor sets only the type, so those fields stay null or
 * zero until fromJson2 or the setters run.
 */
package com.pelletix.us.QuittersCircle.model.event.moodring;

import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class MoodRingEvent extends QCEvent
{
    private long timestamp;
    private String description;
    private MoodEventType mood;
    private String shareUrl;

    private String content10;

    private final boolean initialized;

    public MoodRingEvent()
    {
        initialized = false;

        setType(EventType.moodRingShare);
    }

    public MoodRingEvent(String ID, long sharedTime, String title, String content1, ArrayList<QCEvent> myList, String content2, String content3, ArrayList<ReminderRecord> rs, EventType type, String url, long sentTime, String quitterName, String notifTitle, String contentExtra, MoodEventType moodType)

    {
        // The parent receives every argument. The calls below then copy title, sharedTime,
        // content2, quitterName and moodType into this class's fields, which the overridden
        // getters read.
        super(ID, sharedTime, title, content1, myList, content2, content3, rs, type, url, sentTime, quitterName, notifTitle, contentExtra);

        initialized = false;

        setEventDescription(title);
        setCreatedTimestamp(sharedTime);
        setContent(content2);
        // quitterName is kept as the inner circle text, in the field named shareUrl.
        setInnerCircleText(quitterName);
        setMoodEventType(moodType);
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
    public void setMoodEventType(MoodEventType m) {
        mood = m;
    }

    @Override
    public void setEventDescription(String s) {
        this.description = s;
    }

    @Override
    public void fromJson2(JSONObject json){

        try {
            super.fromJson2(json);

            // Set after the parent parse, so the type is moodRingShare whatever the parent read
            // from the JSON.
            setType(EventType.moodRingShare);

            JSONObject att = json.getJSONObject(WebServiceAttributes.Attributes.value);

            // The timestamp is read with getString, so a missing key throws here, before the mood
            // is read, and the mood keeps its earlier value.
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(att.getString(WebServiceAttributes.EventTimestamp.value)));

            // isNull is true both for a missing key and for JSON null, and in either case the
            // current mood is kept.
            if (!att.isNull(WebServiceAttributes.MoodValue.value))
            {
                // server mood values 3, 2, 1 map to MoodEventType ordinals 0, 1, 2
                int m = 0;
                // Any value other than 3, 2 or 1 leaves m at 0, the same as 3; for example, a
                // server value of 5 selects MoodEventType.values()[0].
                switch(att.getInt(WebServiceAttributes.MoodValue.value)){
                    case 3:
                        m = 0;
                        break;
                    case 2:
                        m = 1;
                        break;

                    case 1:
                        m = 2;
                        break;
                }
                // Indexing by position needs MoodEventType to declare at least three constants, in
                // the order the mapping above assumes.
                setMoodEventType(MoodEventType.values()[m]);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public long getCreatedTimestamp() {
        return timestamp;
    }

    @Override
    public void setContent(String json) { content10 = json; }

    @Override
    public String getContent() { return content10; }

    @Override
    public void setInnerCircleText(String url) { shareUrl = url; }

    @Override
    public String getInnerCircleText() { return shareUrl; }

    @Override
    public MoodEventType getMoodEventType() {return mood;}

    @Override
    public String toString() {
        return super.toString() + "\nArticleEvent{" +
                "Desc=" + description +
                ", timestamp=" + timestamp +
                ", Content=" + content10 +
                '}';
    }


}
