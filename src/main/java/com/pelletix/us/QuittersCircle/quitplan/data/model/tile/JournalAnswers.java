/*
 * Holds three journal answers: who the user was with, where, and the triggers. Each answer lives
 * under two JSON keys, question1 to question3 and a key spelled as the question itself. The public
 * setters fill both fields, and the getters prefer the questionN value, falling back to the
 * question-text key when that value is null or empty. hasAllAnswers and hasDetails judge
 * completeness from those getters.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model.tile;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;

import java.util.ArrayList;

public class JournalAnswers extends PlanTile {

    /**
     * Second field for the who answer, keyed by the question text; it is read only as the fallback
     * in getWhoWith.
     */
    @SerializedName("Who were you with?")
    private String whoWithText;

    private void setWhoWithText(String key) {
        this.whoWithText = key;
    }

    @SerializedName("Where were you?")
    private String whereText;

    private void setWhereText(String key) {
        this.whereText = key;
    }

    @SerializedName("What were your triggers?")
    private String triggersText;

    private void setTriggersText(String key) {
        this.triggersText = key;
    }

    private String getWhoWithText() {
        return whoWithText;
    }

    private String getWhereText() {
        return whereText;
    }

    private String getTriggersText() {
        return triggersText;
    }

    @SerializedName("question1")
    private String whoAnswer;

    /**
     * Fills both fields, so toJson writes the answer under question3 and under the question-text
     * key.
     */
    public void setTriggersAnswer(String triggersAnswer) {
        this.triggersAnswer = triggersAnswer;
        setTriggersText(triggersAnswer);
    }

    @SerializedName("question2")
    private String whereAnswer;

    public void setWhereAnswer(String whereAnswer) {
        this.whereAnswer = whereAnswer;
        setWhereText(whereAnswer);
    }

    @SerializedName("question3")
    private String triggersAnswer;

    public void setWhoAnswer(String whoAnswer) {
        this.whoAnswer = whoAnswer;
        setWhoWithText(whoAnswer);
    }


    /**
     * TextUtils.isEmpty treats null and "" alike, so an empty question3 falls back to the text-key
     * value, which may itself be null.
     */
    public String getTriggers() {
        return TextUtils.isEmpty(triggersAnswer) ? getTriggersText() : triggersAnswer;
    }

    public String getWhere() {
        return TextUtils.isEmpty(whereAnswer) ? getWhereText() : whereAnswer;
    }

    public String getWhoWith() {
        return TextUtils.isEmpty(whoAnswer) ? getWhoWithText() : whoAnswer;
    }

    /**
     * True only when all three resolved answers are non-empty: who "Friends", where "" and
     * triggers "Stress" gives false.
     */
    public boolean hasAllAnswers() {
        ArrayList<String> allAnswers = new ArrayList<>();
        allAnswers.add(getWhoWith());
        allAnswers.add(getWhere());
        allAnswers.add(getTriggers());
        for (String item : allAnswers) {
            if (TextUtils.isEmpty(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when at least one resolved answer is non-empty; the same example gives true, and all
     * three null or empty gives false.
     */
    public boolean hasDetails() {
        return !(TextUtils.isEmpty(getWhoWith()) && TextUtils.isEmpty(getWhere()) && TextUtils.isEmpty(getTriggers()));
    }

    @Override
    public String toString() {
        return AppUtils.createGson().toJson(this);
    }
}
