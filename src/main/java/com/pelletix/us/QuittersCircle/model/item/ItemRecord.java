/*
 * Holds one item row and moves it between three forms: JSON mapped by Gson through the
 * SerializedName keys, a database cursor row, and ContentValues for writing back. Loading from a
 * cursor copies each column into a field and parses the attributes text into a typed model whose
 * class is chosen by the description. A record filled from JSON keeps the raw attributes object
 * and parses it only when the model is first needed. Equality and hashing use only the id and the
 * updated time.
 */
package com.pelletix.us.QuittersCircle.model.item;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.PlanTypeRegistry;
import com.pelletix.us.QuittersCircle.model.entity.JsonModel;

import java.lang.reflect.Type;
import java.util.Objects;

public class ItemRecord implements ItemRecordBase
{
    @SerializedName("id")
    private String recordId;
    @SerializedName("createTime")
    private String createTime;
    @SerializedName("description")
    private String description;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("attributes")
    private JsonObject attributes;
    /**
     * Defaults to 1 so a record built without an isActive value counts as active. isActive treats
     * only 1 as true.
     */
    @SerializedName("isActive")
    private int active = 1;
    @SerializedName("orderId")
    private double orderId;
    @SerializedName("updatedTime")
    private String updatedTime;
    /**
     * Typed form of the attributes. It is set by the cursor load or the full constructor, or
     * parsed lazily in getAttributeModel.
     */
    private JsonModel attributeModel;

    public ItemRecord()
    {
    }

    public ItemRecord(Cursor cur)
    {
        loadFromCursor(cur);
    }

    public ItemRecord(String recordId, String createTime, String description, String name, String type, boolean active, JsonModel attributeModel, double orderId, String updatedTime)
    {
        this.recordId = recordId;
        this.createTime = createTime;
        this.description = description;
        this.name = name;
        this.type = type;
        this.attributeModel = attributeModel;
        // The boolean is stored as 1 or 0 to match the is_active column and the JSON int.
        this.active = active ? 1 : 0;
        this.orderId = orderId;
        this.updatedTime = updatedTime;
    }

    private void loadFromCursor(Cursor cur)
    {
        ContentValues contentValues = new ContentValues();
        // Copies the cursor's current row so columns can be read by name. The cursor must already
        // be positioned on a row.
        DatabaseUtils.cursorRowToContentValues(cur, contentValues);
        recordId = contentValues.getAsString("_id");
        createTime = contentValues.getAsString("created_timestamp");
        description = contentValues.getAsString("description");
        name = contentValues.getAsString("name");
        type = contentValues.getAsString("type");
        // The description must already be set, because parseAttributes uses it to look up the
        // model class.
        parseAttributes(contentValues.getAsString("attributes"));
        // The Integer is unboxed into an int field, so the is_active column must be present and
        // non-null.
        active = contentValues.getAsInteger("is_active");
        // Also unboxed, so the order_id column must be present and non-null.
        orderId = contentValues.getAsDouble("order_id");
        updatedTime = contentValues.getAsString("updatedTime");
    }

    // The description selects which model class the attributes JSON maps to
    @SuppressWarnings("unchecked")
    private void parseAttributes(String attributesString)
    {
        // If no class is registered for the description, nothing is parsed and attributeModel
        // keeps its current value.
        if (PlanTypeRegistry.primaryPlanClasses.containsKey(getDescription())) {
            Type type = PlanTypeRegistry.primaryPlanClasses.get(getDescription());
            Gson gson = AppUtils.createGson();
            attributeModel = gson.fromJson(attributesString, type);
        }
    }

    private String getCreateTime()
    {
        return createTime;
    }

    private String getDescription()
    {
        return description;
    }

    private String getName()
    {
        return name;
    }

    private String getType()
    {
        return type;
    }

    private JsonObject getAttributes()
    {
        return attributes;
    }

    private JsonModel getAttributeModel()
    {
        // The lazy parse runs only when there is no model yet and a raw JSON attributes object was
        // set. The object is turned back into text so it goes through the same parsing path as the
        // cursor load.
        if (attributeModel == null && getAttributes() != null) {
            parseAttributes(getAttributes().toString());
        }
        return attributeModel;
    }

    private boolean isActive()
    {
        return active == 1;
    }

    private double getOrderId()
    {
        return orderId;
    }

    @Override
    public String getId()
    {
        return recordId;
    }

    public String getUpdatedTime()
    {
        return updatedTime;
    }

    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("_id", getId());
        values.put("created_timestamp", getCreateTime());
        values.put("description", getDescription());
        values.put("name", getName());
        values.put("type", getType());
        JsonModel model = getAttributeModel();
        // The attribute text comes from the parsed model if there is one, otherwise from the raw
        // JSON object, otherwise it is null. For example, a cursor-loaded record with a registered
        // description writes model.toString(), and a JSON record with an unregistered description
        // writes the raw JSON text.
        values.put("attributes", model != null ? model.toString() : (getAttributes() != null ? getAttributes().toString() : null));
        // The Boolean overload of put is used, so the column receives isActive()'s boolean rather
        // than the int field.
        values.put("is_active", isActive());
        values.put("order_id", getOrderId());
        values.put("updatedTime", getUpdatedTime());
        return values;
    }

    @Override
    public boolean equals(Object object)
    {
        if (object instanceof ItemRecord) {
            // Name, type, attributes and the other fields are ignored, which keeps this consistent
            // with hashCode.
            return Objects.equals(getId(), ((ItemRecord) object).getId()) && Objects.equals(getUpdatedTime(), ((ItemRecord) object).getUpdatedTime());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(getId(), getUpdatedTime());
    }

    @Override
    public String toString()
    {
        // Serializes the whole object with the app's Gson, so the keys follow the SerializedName
        // annotations.
        Gson gson = AppUtils.createGson();
        return gson.toJson(this);
    }

}
