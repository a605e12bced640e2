/*
 * Gson-mapped record carrying only a content string, filled by deserialization and read through
 * one getter.
 */
package com.pelletix.us.QuittersCircle.data;

import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.model.entity.JsonModel;

public class ContentOnly extends JsonModel {

    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }

}
