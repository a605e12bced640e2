/*
 * Base for parsed content; toString gives its JSON form through AppUtils' Gson.
 */
package com.pelletix.us.QuittersCircle.model.entity;

import com.pelletix.us.QuittersCircle.Utils.AppUtils;

public class JsonModel {

    @Override
    public String toString() {
        return AppUtils.createGson().toJson(this);
    }
}
