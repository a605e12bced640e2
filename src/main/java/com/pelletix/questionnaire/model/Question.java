package com.pelletix.questionnaire.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * POJO Object that creates a question item to be inflated within the RecyclerView
 */
public class Question implements Parcelable {
    /**
     * Creates {@link Question} instances from a {@link Parcel}
     */
    public static final Creator<Question> CREATOR = new Creator() {
        // The Creator is raw, so these typed helpers ensure that createFromParcel and newArray
        // still produce Question objects.
        public Question readFromParcel(Parcel source) {
            return new Question(source);
        }

        public Question[] createQuestionArray(int size) {
            return new Question[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createQuestionArray(size);
        }
    };

    /**
     * Attribute is the JSON Object which the attribute keys are informed
     * <p/>
     * The usage of this field is only for when parsing the JSON response
     */
    @SerializedName("attribute")
    private JsonObject attribute;

    /**
     * This class is the raw / POJO representation of the attribute field.
     * <p/>
     * This attribute is initialized lazily once {@link #getQuestionAttribute()} is called
     */
    private QuestionAttribute questionAttribute;

    /**
     * The response of this question
     * <p/>
     * It will be null if there is no response related.
     */
    private Response mResponse;

    /**
     * Question unique ID
     */
    @SerializedName("id")
    private String id;

    /**
     * This field specify if current question is mandatory.
     */
    @SerializedName("isMandatory")
    private boolean isMandatory;

    /**
     * This field specify if current question should express whether is it mandatory or not
     *
     * @see #isMandatoryExpressed()
     * @see #setIsMandatoryExpressed(boolean)
     */
    private boolean isMandatoryExpressed;

    /**
     * This will state which type of question item will be instantiate
     */
    @SerializedName("questionType")
    private int questionType;

    public Question() {
    }

    /**
     * Does the unparcelling process, this method is triggered in the {@link #CREATOR} section.
     *
     * @param source the parcel to read from
     */
    private Question(Parcel source) {
        // Reads must follow writeToParcel's order: id, type, attribute, response, mandatory,
        // expressed. The type must be read before parseAttribute, because it selects the attribute
        // class.
        this.id = source.readString();
        this.questionType = source.readInt();
        final String attribute = source.readString();
        // Only the parsed questionAttribute is restored; the raw attribute JsonObject stays null
        // after unparcelling.
        parseAttribute(attribute);
        final String responseJson = source.readString();
        // The response always comes back as Response<String>. An empty string means no response,
        // so a response whose string form is empty is restored as null.
        this.mResponse = TextUtils.isEmpty(responseJson) ? null : new Response<String>(responseJson);
        // Booleans travel as bytes: any non-zero byte reads as true.
        this.isMandatory = source.readByte() != 0;
        this.isMandatoryExpressed = source.readByte() != 0;
    }

    /**
     * Allows to get the attribute {@link JsonObject} which define each specific question family.
     *
     * @return the raw attribute object
     */
    private JsonObject getAttribute() {
        return attribute;
    }

    /**
     * Parses the attribute json into the {@link QuestionAttribute} subclass matching the question type.
     *
     * @param attribute the full attribute json string
     * @return an instance of the {@link QuestionAttribute} object, or null for an unknown type.
     */
    private QuestionAttribute parseAttribute(String attribute) {
        Class<? extends QuestionAttribute> attributeClass = null;

        // A4, A7 and A8 share the QuestionA4 layout. Any other type leaves the attribute null.
        switch (getQuestionType()) {
            case QuestionType.TYPE_A1:
                attributeClass = QuestionA1.class;
                break;
            case QuestionType.TYPE_A2:
                attributeClass = QuestionA2.class;
                break;
            case QuestionType.TYPE_A3:
                attributeClass = QuestionA3.class;
                break;
            case QuestionType.TYPE_A4:
            case QuestionType.TYPE_A7:
            case QuestionType.TYPE_A8:
                attributeClass = QuestionA4.class;
                break;
            case QuestionType.TYPE_A5:
                attributeClass = QuestionA5.class;
                break;
            case QuestionType.TYPE_A6:
                attributeClass = QuestionA6.class;
                break;
        }

        if (attributeClass != null) {
            questionAttribute = new Gson().fromJson(attribute, attributeClass);
        } else {
            questionAttribute = null;
        }

        return questionAttribute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Getter for the question ID
     *
     * @return the question ID
     */
    public String getId() {
        return id;
    }

    /**
     * Getter for this question's parsed attributes, parsed on first access.
     *
     * @return the QuestionAttribute object
     */
    public QuestionAttribute getQuestionAttribute() {
        // The first call parses the raw JsonObject through its JSON text, and later calls return
        // the cached object. For a type with no attribute class the result stays null, so each
        // call parses again.
        if (questionAttribute == null && getAttribute() != null) {
            questionAttribute = parseAttribute(getAttribute().toString());
        }

        return questionAttribute;
    }

    /**
     * Getter for the question type
     *
     * @return the question type
     */
    public int getQuestionType() {
        return questionType;
    }

    /**
     * Getter for the response of this question
     *
     * @return a Response value, or null if not answered
     */
    public Response getResponse() {
        return mResponse;
    }

    /**
     * Getter for the isMandatory value.
     *
     * @return whether this question is mandatory
     */
    public boolean isMandatory() {
        return isMandatory;
    }

    /**
     * Whether the mandatory error should be expressed; always false for a question that is not mandatory.
     *
     * @return true if this question is mandatory and its mandatory state is expressed
     */
    public boolean isMandatoryExpressed() {
        // A question that is not mandatory never reports the error, whatever flag has been set.
        if (isMandatory())
            return this.isMandatoryExpressed;
        else
            return false;
    }

    /**
     * Allows to get a JSON representation of this object
     *
     * @return a String representation of this object
     */
    @Override
    public String toString() {
        // Gson writes every non-transient field, including mResponse, questionAttribute and
        // isMandatoryExpressed, using field names where there is no SerializedName.
        return new GsonBuilder().create().toJson(this);
    }

    /**
     * Allows to assign a raw {@link JsonObject}
     */
    public void setAttribute(JsonObject attribute) {
        this.attribute = attribute;
    }

    /**
     * Setter for the question unique code
     *
     * @param code the question ID
     */
    public void setId(String code) {
        this.id = code;
    }

    /**
     * Allows to determine that current question should express whether or not it is to be mandatory.
     */
    public void setIsMandatoryExpressed(boolean isMandatoryExpressed) {
        this.isMandatoryExpressed = isMandatoryExpressed;
    }

    /**
     * Setter for the isMandatory element
     *
     * @param isMandatory whether this question is mandatory
     */
    public void setMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    /**
     * Setter for the Question family type
     */
    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    /**
     * Setter for the response of this question
     *
     * @param response the response
     */
    public void setResponse(Response response) {
        this.mResponse = response;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(questionType);
        // The parsed attribute's JSON is written, not the raw JsonObject; this may trigger the
        // first parse.
        dest.writeString(getQuestionAttribute() == null ? null : getQuestionAttribute().toString());
        // A null response is written as "", which the parcel constructor maps back to null.
        dest.writeString(getResponse() == null ? "" : getResponse().getResponseAsString());
        dest.writeByte((byte) (isMandatory ? 1 : 0));
        dest.writeByte((byte) (isMandatoryExpressed ? 1 : 0));
    }
}
