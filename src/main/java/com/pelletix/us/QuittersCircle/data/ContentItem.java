/*
 * Gson-mapped record with a content string and its display order, filled by deserialization and
 * read only through getters.
 */
package com.pelletix.us.QuittersCircle.data;

import com.google.gson.annotations.SerializedName;
import com.pelletix.us.QuittersCircle.model.entity.JsonModel;

public class ContentItem extends JsonModel {

   @SerializedName("content")
   private String content;

   @SerializedName("displayOrder")
   private int displayOrder;


   public String getContent() {
      return content;
   }
   public int getDisplayOrder() {
      return displayOrder;
   }
}
