/*
 * Holds a rule's expression text and its expression type, filled by Gson from the ruleExpression
 * and expressionType keys.
 */
package com.pelletix.us.QuittersCircle.model.entity;

import com.google.gson.annotations.SerializedName;

public class Rule {
    @SerializedName("ruleExpression")
    private String expression;
    @SerializedName("expressionType")
    private String expressionType;

    public String getExpression() {
        return expression;
    }

    public String getExpressionType() {
        return expressionType;
    }
}
