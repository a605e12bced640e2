/*
 * Models an article-share event on top of QCEvent, keeping its own copies of description, created
 * timestamp, content, inner-circle text and extra text in private fields. Only the overridden
 * getters and setters read and write these fields. The constructors pass every argument to the
 * base constructor and then re-apply some of them through these overrides. fromJson2 fills the
 * same fields from a web-service JSON object after the base parse, and castList converts the
 * generic event lists the database returns.
 */
package com.pelletix.us.QuittersCircle.model.event.article;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.WebServiceAttributes;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;

import java.util.ArrayList;

import org.json.JSONObject;

public class ArticleEvent extends QCEvent {

    /**
     * Builds a new list with the same size and order; a null entry becomes a fresh ArticleEvent of
     * type articleShare, and any entry that is not an ArticleEvent throws ClassCastException.
     */
    public static ArrayList<ArticleEvent> castList(ArrayList<QCEvent> incompleteArrayList) {
        ArrayList<ArticleEvent> formattedArray = new ArrayList<ArticleEvent>();
        for(QCEvent tmp : incompleteArrayList) {
            formattedArray.add(tmp!=null?(ArticleEvent)tmp :new ArticleEvent() );
        }
        return formattedArray;
    }

    public ArticleEvent(){
        super();
        setType(EventType.articleShare);
    }

    /**
     * Runs the base constructor first, then re-applies text, sentTime, link and innerCircleText
     * through this class's overrides so the local fields hold them; shareText lands in the
     * extra-text field.
     */
    public ArticleEvent(String eid, long sentTime, String text, String qid, ArrayList<QCEvent> childrenEid, String link, String summary, ArrayList<ReminderRecord> repeatDates, EventType type, String pcidArray, long parent, String innerCircleText, String notificationText, String quitterText, String shareText) {
        super(eid, sentTime, text, qid, childrenEid, link, summary, repeatDates, type, pcidArray, parent, innerCircleText, notificationText, quitterText, shareText);
        setEventDescription(text);
        setCreatedTimestamp(sentTime);
        setContent(link);
        setInnerCircleText(innerCircleText);
        setExtraText(shareText);
    }


    /**
     * Unlike the other constructor, this one keeps shareText and extraText apart: quitterText and
     * shareText go through the inherited setters, and extraText fills the local extra-text field.
     */
    public ArticleEvent(long sentTime, String text, String qid, ArrayList<QCEvent> childrenEid, String link, String summary, ArrayList<ReminderRecord> repeatDates, EventType type, String pcidArray, long parent, String innerCircleText, String notificationText, String quitterText, String shareText, String extraText) {
        super(sentTime, text, qid, childrenEid, link, summary, repeatDates, type, pcidArray, parent, innerCircleText, notificationText, quitterText, shareText, extraText);

        setEventDescription(text);
        setCreatedTimestamp(sentTime);
        setContent(link);
        setInnerCircleText(innerCircleText);
        setQuitterText(quitterText);
        setShareText(shareText);
        setExtraText(extraText);

    }

    private String description;
    @Override
    public String getEventDescription() {
        return description;
    }

    @Override
    public void setCreatedTimestamp(long createdTimestamp2) {
        createdTimestamp = createdTimestamp2;
    }
    @Override
    public void setEventDescription(String arg0) {
        description = arg0;
    }

    @Override
    public void fromJson2(JSONObject json) {
        // Any exception, such as a missing attributes object or an unparsable timestamp, is
        // swallowed with no report, so the event keeps whatever fields were set before the
        // failure.
        try {
            super.fromJson2(json);
            // Forces the type to articleShare whatever the base parse read from the JSON.
            this.setType(EventType.articleShare);
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(json.getJSONObject(WebServiceAttributes.Attributes.value).getString(WebServiceAttributes.EventTimestamp.value)));
            
            JSONObject attributes = json.getJSONObject(WebServiceAttributes.Attributes.value);
            setCreatedTimestamp(DateUtils.parseUtcTimestamp(attributes.getString(WebServiceAttributes.EventTimestamp.value)));
            
            // Copies content only when the key is present and non-null; otherwise any content set
            // earlier stays.
            if(!attributes.isNull("content")){
            	setContent(attributes.getString("content"));                
            }
        } catch (Exception e) {    
            
        }
    }

    private long createdTimestamp;
    @Override
    public long getCreatedTimestamp() {
        return createdTimestamp;
    }
    private String content2;
    @Override
    public void setContent(String arg0) {
        content2 = arg0;
    }
    @Override
    public String getContent() {
        return content2;
    }
    /**
     * Backs setInnerCircleText and getInnerCircleText.
     */
    private String summary;
    @Override
    public void setInnerCircleText(String arg0) {
        summary = arg0;
    }
    @Override
    public String getInnerCircleText() {
        return summary;
    }
    /**
     * Backs setExtraText and getExtraText.
     */
    private String link;
    @Override
    public void setExtraText(String arg0) {
        link = arg0;
    }
    @Override
    public String getExtraText() {
        return link;
    }

    @Override
    public String toString() {

        return super.toString()+"\n"+"ArticleEvent{" +
                "Desc=" + description +
                ", timestamp=" + createdTimestamp +
                ", Content=" + content2 +
                '}';
    }



}
