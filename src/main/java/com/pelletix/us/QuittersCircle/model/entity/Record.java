/*
 * Represents one stored entity whose typed content comes from a JSON attributes string, and moves
 * it between a database cursor, a Parcel, Gson and ContentValues. Each path that reads attributes
 * text (cursor, parcel or the lazy getContent) goes through parseContent. That method uses type,
 * and for some types the description, to choose the JsonModel subclass Gson fills. Writing
 * reverses this: toContentValues and writeToParcel turn content back into JSON with its toString,
 * and equality and hashing use only id and updatedTime.
 */
package com.pelletix.us.QuittersCircle.model.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.PlanTypeRegistry;
import com.pelletix.us.QuittersCircle.data.ContentItem;
import com.pelletix.us.QuittersCircle.data.ContentOnly;
import com.pelletix.us.QuittersCircle.organisedcustomers.model.OrganisationInfo;
import com.pelletix.us.QuittersCircle.quitplan.data.model.EmptyPlanTile;
import com.pelletix.us.QuittersCircle.survey.model.SurveyDefinition;

import java.util.Objects;

public class Record implements Parcelable, Item {

    @SerializedName("id")
    private String id;

    @SerializedName("createTime")
    private String createTime;

    @SerializedName("description")
    private String description;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    /**
     * Kept as 1 or 0 in the database, parcel and JSON; isActive() treats only 1 as true, and
     * records start active.
     */
    @SerializedName("isActive")
    private int isActive = 1;

    @SerializedName("updatedTime")
    private String updatedTime;

    /**
     * Nothing here assigns it, so it is set only by Gson; getContent parses it into content on
     * first access.
     */
    @SerializedName("attributes")
    private JsonObject attributes;

    private JsonModel content;

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    public Record() {

    }

    /**
     * attributes stays null here, so content must be passed in; isActive is stored as 1 or 0.
     */
    public Record(String id, String createTime, String description, String name, String type, boolean isActive, JsonModel content, String updatedTime) {
        this.id = id;
        this.createTime = createTime;
        this.description = description;
        this.name = name;
        this.type = type;
        this.content = content;
        this.isActive = isActive ? 1 : 0;
        this.updatedTime = updatedTime;
    }

    public Record(Cursor cursor) {
        loadFromCursor(cursor);
    }

    /**
     * Reads the same column keys that toContentValues writes, so a stored record reads back.
     */
    private void loadFromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);

        id = values.getAsString("_id");
        createTime = values.getAsString("created_timestamp");
        description = values.getAsString("description");
        name = values.getAsString("name");
        type = values.getAsString("type");
        // type and description are read first because parseContent switches on them.
        parseContent(values.getAsString("attributes"));
        isActive = values.getAsInteger("is_active");
        updatedTime = values.getAsString("updatedTime");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; content arrives as JSON text
     * and is parsed again.
     */
    private Record(Parcel in) {
        id = in.readString();
        createTime = in.readString();
        description = in.readString();
        name = in.readString();
        type = in.readString();
        parseContent(in.readString());
        isActive = in.readInt();
        updatedTime = in.readString();
    }

    /**
     * Picks the Gson target class from the type id and stores the result in content; any unlisted
     * type falls to plain JsonModel. A null type makes the string switch throw
     * NullPointerException.
     */
    private void parseContent(String attributes) {
        Gson gson;
        Class classToUse;

        switch (getType()) {
            case "a3da98ef-c58c-426a-8fcc-6408904ddfbb":
            case "cad63d7d-cb56-4b44-9f32-217f0cf0efcc":
                gson = AppUtils.createGson();
                classToUse = EmptyPlanTile.class;
                break;
            case "01ddfe73-4a0a-4607-991c-d3027c96e576":
                gson = AppUtils.createGson();
                classToUse = SurveyDefinition.class;
                break;
            case "d731fd61-70b6-400f-93b4-ab975848f462":
                gson = AppUtils.createGson();
                classToUse = ContentItem.class;
                break;
            case "e091710c-0599-417d-aa30-c1e09b037515":
                gson = AppUtils.createGson();
                classToUse = ContentOnly.class;
                break;
            case "8ef17050-1ca9-4839-b09e-f70fbc46386b":
                gson = AppUtils.createGson();
                classToUse = OrganisationInfo.class;
                break;
            case "1fd5816a-8584-45c8-8cb2-f83d2c8b0558":
            case "cefe514f-864e-4dca-b531-21328c4bc331":
                // The content class is looked up by the description; unknown ones are left unparsed
                if (PlanTypeRegistry.primaryPlanClasses.containsKey(getDescription())) {
                    gson = AppUtils.createGson();
                    classToUse = PlanTypeRegistry.primaryPlanClasses.get(getDescription());
                    break;
                }
                // content keeps its current value, so getContent retries this parse on every call
                // while attributes is set.
                return;
            default:
                gson = AppUtils.createGson();
                classToUse = JsonModel.class;
                break;
        }

        // Gson returns null for a null attributes string, leaving content null.
        content = (JsonModel) gson.fromJson(attributes, classToUse);
    }

    /**
     * Only the id is set, to "-1"; other fields stay null and the record counts as active.
     */
    public static Record createEmpty() {
        Record empty = new Record();
        empty.id = "-1";

        return empty;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    private JsonObject getAttributes() {
        return attributes;
    }

    /**
     * Casts the lazily parsed content; null passes through, and a class other than the one
     * parseContent chose throws ClassCastException.
     */
    public <T extends JsonModel> T contentAs(Class<T> type) {
        return type.cast(getContent());
    }

    @Override
    public String getId() {
        return id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public JsonModel getContent() {
        // Skipped once content is non-null, so after a successful parse this runs no more; the
        // JsonObject goes back to text to reuse the same parse path.
        if (content == null && getAttributes() != null) {
            parseContent(getAttributes().toString());
        }

        return content;
    }

    public boolean isActive() {
        return isActive == 1 ? true : false;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", getId());
        values.put("created_timestamp", getCreateTime());
        values.put("description", getDescription());
        values.put("name", getName());
        values.put("type", getType());
        // Requires getContent to return non-null, unlike writeToParcel, which writes null instead.
        values.put("attributes", getContent().toString());
        // Put as a Boolean, which SQLite stores as 1 or 0 for loadFromCursor to read back as an
        // int.
        values.put("is_active", isActive());
        values.put("updatedTime", getUpdatedTime());

        return values;
    }

    @Override
    public String toString() {
        return AppUtils.createGson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getCreateTime());
        dest.writeString(getDescription());
        dest.writeString(getName());
        dest.writeString(getType());
        if (getContent() != null) {
            dest.writeString(getContent().toString());
        } else {
            // Keeps the parcel layout aligned with the reading constructor
            dest.writeString(null);
        }
        // The raw int, matching readInt in the parcel constructor.
        dest.writeInt(isActive);
        dest.writeString(updatedTime);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Record) {
            Record other = (Record) o;
            // Needs a non-null id on this record; updatedTime is compared null-safely.
            if (getId().equals(other.getId())) {
                if (Objects.equals(getUpdatedTime(), other.getUpdatedTime())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId(), getUpdatedTime());
    }
}
