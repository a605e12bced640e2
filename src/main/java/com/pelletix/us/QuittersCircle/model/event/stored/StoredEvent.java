/*
 * Converts a tile-state event between a JSON object, a database row read through a Cursor,
 * outgoing JSON built by toString, and ContentValues for storage. QCEvent fields are reused for
 * tile data. supporterText carries the isActive value (column extraDataOne), title carries
 * indexOfTile (column extraDataTwo), and eventDescription carries the asset id. Journal assets
 * also carry a JournalAnswers plan item, parsed from the attributes JSON or the messageText
 * column. Start and due dates are kept in this class.
 */
package com.pelletix.us.QuittersCircle.model.event.stored;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.JournalAnswers;

import org.json.JSONException;
import org.json.JSONObject;

public class StoredEvent extends QCEvent {

    private long startDate = 0, dueDate = 0;
    private JournalAnswers planItem;

    public StoredEvent(JSONObject jSONObject) {
        // Without an attributes object, only the id, person and created time below are set.
        JSONObject attr = jSONObject.optJSONObject("attributes");
        if (attr != null) {
            if (attr.has("isActive")) {
                parseRecipientList(attr.optString("isActive"));
            }
            setNotificationScreenText(attr.optString("indexOfTile"));
            // An asset id equal to IDNEW_JOURNAL_CT2 or containing IDNEW_journal is stored as
            // IDNEW_JOURNAL_CT2. Its activationDate goes through parseIsoTimestamp instead of
            // parseUtcTimestamp, and the whole attributes object is parsed as the plan item.
            if (attr.optString("assetId").equals("IDNEW_JOURNAL_CT2") || attr.optString("assetId").contains("IDNEW_journal")) {
                setEventDescription("IDNEW_JOURNAL_CT2");
                setEventTime(DateUtils.parseIsoTimestamp(attr.optString("activationDate")));
                parsePlanItem(attr.toString());

            } else {
                setEventDescription(attr.optString("assetId"));
                setEventTime(DateUtils.parseUtcTimestamp(attr.optString("activationDate")));
            }

            // Without appointmentDate, the current dueDate, which is 0 at this point, is kept.
            setDueDate(attr.has("appointmentDate") ? DateUtils.parseUtcTimestamp(attr.optString("appointmentDate")) : dueDate);
            if (attr.has("headerDate")) {
                setStartDate(DateUtils.parseUtcTimestamp(attr.optString("headerDate")));
            }
        }
        setEventId(jSONObject.optString("id"));
        setPerson(jSONObject.optString("janrainId"));
        setCreatedTimestamp(DateUtils.parseUtcTimestamp(jSONObject.optString("createTime")));
        // Only the key's presence is checked; its value is never read.
        if (jSONObject.has("eventType")) {
            setType(EventType.setTileState);
        }
    }

    /**
     * Unlike the JSON path, the type is always setTileState here, and the stored type column is
     * not read.
     */
    public StoredEvent(Cursor cursor) {
        setEventId(cursor.getString(cursor.getColumnIndex("eventID")));
        setCreatedTimestamp(cursor.getLong(cursor.getColumnIndex("createdTimestamp")));
        setPerson(cursor.getString(cursor.getColumnIndex("person")));
        parseRecipientList(cursor.getString(cursor.getColumnIndex("extraDataOne")));
        setEventDescription(cursor.getString(cursor.getColumnIndex("eventDescription")));
        setNotificationScreenText(cursor.getString(cursor.getColumnIndex("extraDataTwo")));
        setEventTime(cursor.getLong(cursor.getColumnIndex("eventTime")));
        setType(EventType.setTileState);
        setDueDate(cursor.getLong(cursor.getColumnIndex("dueDate")));
        parsePlanItem(cursor.getString(cursor.getColumnIndex("messageText")));
        setStartDate(cursor.getLong(cursor.getColumnIndex("startDate")));
    }


    private long getEventTimeMillis() {
        return getEventTime();
    }


    /**
     * A null or empty string leaves planItem null. When every answer is present, supporterText is
     * overwritten with "3"; both constructors call this after parseRecipientList, so that value
     * wins.
     */
    private void parsePlanItem(String planItem) {
        if (!TextUtils.isEmpty(planItem)) {
            setPlanItem(AppUtils.createGson().fromJson(planItem, JournalAnswers.class));
            if (getPlanItem() != null && getPlanItem().hasAllAnswers()) {
                parseRecipientList(String.valueOf(3));
            }
        }
    }

    public JournalAnswers getPlanItem() {
        return planItem;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getExtraDataOne() {
        return getSupporterText();
    }

    public String getExtraDataTwo() {
        return getTitle();
    }

    public String getEventDescription2() {
        return getEventDescription();
    }

    public void setPlanItem(JournalAnswers planItem) {
        this.planItem = planItem;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }


    public void parseRecipientList(String string) {
        setSupporterText(string);
    }


    public void setNotificationScreenText(String string) {
        setTitle(string);
    }

    @Override
    public String toString() {
        JSONObject EventJson = new JSONObject();
        try {
            JSONObject AttributesJson = new JSONObject();
            // isActive goes through Integer.parseInt, so a null or non-numeric supporterText
            // throws NumberFormatException, which the JSONException catch does not handle.
            AttributesJson.putOpt("assetId", getEventDescription2())
                    .putOpt("isActive", Integer.parseInt(getExtraDataOne()))
                    .putOpt("createTime", DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()))
                    .putOpt("indexOfTile", String.valueOf(getExtraDataTwo()));
            // Both dates come from the current time, not from eventTime; journal tiles use
            // formatCutoffIso, and other tiles use a full UTC timestamp.
            if (getEventDescription2().equals("IDNEW_JOURNAL_CT2")) {
                AttributesJson.putOpt("activationDate", DateUtils.formatCutoffIso(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()));
            } else {
                AttributesJson.putOpt("activationDate", DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()));

            }
            // The person id comes from PersonManager's current person, not from getPerson().
            EventJson.putOpt("janrainId", PersonManager.getInstance().getCurrentPerson().getJanrainId())
                    .putOpt("createTime", DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()))
                    .putOpt("eventType", EventType.setTileState.apiName)
                    .putOpt("attributes", AttributesJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EventJson.toString();
    }


    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("eventID", getEventId());
        values.put("createdTimestamp", getCreatedTimestamp());
        values.put("person", getPerson());
        values.put("extraDataOne", getExtraDataOne());
        values.put("eventDescription", getEventDescription2());
        values.put("extraDataTwo", getExtraDataTwo());
        values.put("eventTime", getEventTimeMillis());
        // The type is saved as its enum ordinal, so reordering EventType changes how existing rows
        // map back.
        values.put("type", getType().ordinal());
        values.put("dueDate", getDueDate());
        values.put("startDate", getStartDate());

        // messageText is left out when there is no plan item, and reading such a row back gives a
        // null planItem.
        if (getPlanItem() != null) {
            values.put("messageText", getPlanItem().toString());
        }
        return values;
    }

    /**
     * 0 means no due date and yields null; any other value is formatted with a literal Z suffix.
     */
    public String getDueDateString() {
        if (getDueDate() != 0) {
            return DateUtils.formatDate(getDueDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        } else {
            return null;
        }
    }

    public long getDueDate() {
        return dueDate;
    }

}
