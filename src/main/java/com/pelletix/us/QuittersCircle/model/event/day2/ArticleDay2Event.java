/*
 * Models a day-2 article event as a QCEvent subclass that keeps its own description, created
 * timestamp, content and inner-circle text in private fields behind overridden accessors.
 * fromJson2 takes the created time from the attributes' reminderTimestamp. It then picks the
 * quitter text when the record's top-level id equals the current person's id ignoring case, and
 * the supporters text otherwise. For example, a record id "XY9" with a current person id "xy9"
 * selects ICQuitterText. Parse failures are logged under the class tag and swallowed, so a caller
 * may receive an event with only some fields set.
 */
package com.pelletix.us.QuittersCircle.model.event.day2;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class ArticleDay2Event extends QCEvent {
    private long timestamp;
    private String desc;
    private String content5;

    //Used below to add inner circle quitters and supporters text
    private String text;

    /**
     * The type is set here and again in fromJson2, so it holds both before and after parsing.
     */
    public ArticleDay2Event() {
        setType(EventType.day2);
    }

    public ArticleDay2Event(String jsonID, long updatedTimeStamp, String parentEvent, String messageText,
                            ArrayList<QCEvent> postedMessages, String messageType, String studyID, ArrayList<ReminderRecord> replies,
                            EventType type, String jsonData, long createdTimestamp, String ICQuitterText, String ICSupportersText, String InnerCircleText) {

        super(jsonID, updatedTimeStamp, parentEvent, messageText, postedMessages, messageType, studyID, replies, type, jsonData, createdTimestamp, ICQuitterText, ICSupportersText, InnerCircleText);

        setEventDescription(parentEvent);
        // updatedTimeStamp becomes the value getCreatedTimestamp returns, so the stored created
        // time reflects the update time passed in.
        setCreatedTimestamp(updatedTimeStamp);
        setContent(messageType);

        //Add this to show the inner circle text
        setInnerCircleText(ICQuitterText);
    }

    @Override
    public String getEventDescription() {
        return desc;
    }

    @Override
    public void setCreatedTimestamp(long dateTimestamp) {
        timestamp = dateTimestamp;
    }

    @Override
    public void setEventDescription(String eventDescription) {
        desc = eventDescription;
    }

    @Override
    public void fromJson2(JSONObject jsonObject) {
        try {
            super.fromJson2(jsonObject);
            setType(EventType.day2);

            // getString throws if the id key is missing, and the parse stops before the timestamp
            // or text are touched.
            String JanrainID = jsonObject.getString(WebServiceAttributes.JanrainId.value);
            JSONObject attributes = jsonObject.getJSONObject(WebServiceAttributes.Attributes.value);
            String timeStamp = attributes.getString(WebServiceAttributes.reminderTimestamp.value);
            // Stored before the text branch, so an early return below still keeps the parsed time.
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(timeStamp));

            // The case-insensitive compare decides the audience: the current person gets the
            // quitter wording, and anyone else gets the supporters wording.
            if (JanrainID.equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getJanrainId())) {
                if (attributes.isNull(WebServiceAttributes.ICQuitterText.value))
                    return;
                setInnerCircleText(attributes.getString(WebServiceAttributes.ICQuitterText.value));
            } else {
                // When the supporters text is null or absent the method returns and the previous
                // inner-circle text is kept.
                if (attributes.isNull(WebServiceAttributes.ICSupportersText.value))
                    return;
                setInnerCircleText(attributes.getString(WebServiceAttributes.ICSupportersText.value));
            }

        } catch (Exception e) {
            // Errors are logged with the stack trace and not rethrown, so fields set before the
            // failure remain.
            Log.e("ArticleDay2Event", "Could not parse day2 event JSON", e);
        }
    }

    @Override
    public long getCreatedTimestamp() {
        return timestamp;
    }

    @Override
    public void setContent(String value) {
        content5 = value;
    }

    @Override
    public String getContent() {
        return content5;
    }

    @Override
    public void setInnerCircleText(String value) {
        text = value;
    }

    @Override
    public String getInnerCircleText() {
        return text;
    }

    @Override
    public String toString() {
        return super.toString() + "\nArticleEvent{" +
                "Desc=" + desc +
                ", timestamp=" + timestamp +
                ", Content=" + content5 +
                '}';
    }
}
