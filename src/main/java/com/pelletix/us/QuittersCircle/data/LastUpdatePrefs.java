/*
 * Stores and reads last-update timestamp strings per content type in the app's default shared
 * preferences, reached through the application instance. Each setter writes one fixed key.
 * getLastUpdate maps a numeric content id to that same key, so a value saved by
 * setStickersLastUpdate is read back by getLastUpdate(330).
 */
package com.pelletix.us.QuittersCircle.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelletix.us.QuittersCircle.QCApplication;

public class LastUpdatePrefs {

   private static SharedPreferences getPrefs() {
      return PreferenceManager.getDefaultSharedPreferences(QCApplication.getInstance());
   }

   /**
    * Each listed id selects the key that its matching setter writes; for example, 691 reads the
    * badge asset key. Any other id returns the empty string at once without touching preferences.
    * Callers therefore can't tell an unknown id from a key that was never set.
    */
   public static String getLastUpdate(int ContentId) {

      String pref = "";

      switch (ContentId) {
         case 320:
            pref = "com.pelletix.us.QuittersCircle.emojis_last_update_date";
            break;

         case 280:
            pref = "com.pelletix.us.QuittersCircle.survey_last_update_date";
            break;

         case 330:
            pref = "com.pelletix.us.QuittersCircle.stickers_last_update_date";
            break;

         case 340:
            pref = "com.pelletix.us.QuittersCircle.quit_card_last_update_date";
            break;

         case 350:
            pref = "com.pelletix.us.QuittersCircle.welcome_article_last_update_date";
            break;

         case 360:
            pref = "com.pelletix.us.QuittersCircle.quitter_article_last_update_date";
            break;

         case 370:
            pref = "com.pelletix.us.QuittersCircle.supporter_article_last_update_date";
            break;

         case 380:
            pref = "com.pelletix.us.QuittersCircle.quitter_tiles_last_update_date";
            break;

         case 390:
            pref = "com.pelletix.us.QuittersCircle.supporter_tiles_last_update_date";
            break;

         case 691:
            pref = "com.pelletix.us.QuittersCircle.badge_asset_last_update_date";
            break;

         default:
            return "";
      }

      return getPref(pref);
   }


   /**
    * The key strings in these setters must stay identical to those in getLastUpdate, or stored
    * values will never be found by id.
    */
   public static void setEmojisLastUpdate(String lastUpdate) {
      putPref("com.pelletix.us.QuittersCircle.emojis_last_update_date", lastUpdate);
   }

   public static void setStickersLastUpdate(String lastUpdate) {
      putPref("com.pelletix.us.QuittersCircle.stickers_last_update_date", lastUpdate);
   }

   public static void setQuitCardLastUpdate(String lastUpdate) {
      putPref("com.pelletix.us.QuittersCircle.quit_card_last_update_date", lastUpdate);
   }

   public static void setWelcomeArticleLastUpdate(String lastUpdate) {
      putPref("com.pelletix.us.QuittersCircle.welcome_article_last_update_date", lastUpdate);
   }

   public static void setQuitterArticleLastUpdate(String lastUpdate) {
      putPref("com.pelletix.us.QuittersCircle.quitter_article_last_update_date", lastUpdate);
   }

   public static void setSupporterArticleLastUpdate(String lastUpdate) {
      putPref("com.pelletix.us.QuittersCircle.supporter_article_last_update_date", lastUpdate);
   }

   public static void setSurveyLastUpdate(String lastUpdate) {
      putPref("com.pelletix.us.QuittersCircle.survey_last_update_date", lastUpdate);
   }

   public static void setQuitterTilesLastUpdate(String lastUpdate) {
      putPref("com.pelletix.us.QuittersCircle.quitter_tiles_last_update_date", lastUpdate);
   }

   public static void setSupporterTilesLastUpdate(String lastUpdate) {
      putPref("com.pelletix.us.QuittersCircle.supporter_tiles_last_update_date", lastUpdate);
   }

   public static void setBadgeAssetLastUpdate(String lastUpdate) {
      putPref("com.pelletix.us.QuittersCircle.badge_asset_last_update_date", lastUpdate);
   }


   /**
    * apply updates the in-memory preferences right away and writes to disk in the background. A
    * read straight after sees the new value, but a failed disk write is not reported.
    */
   private static void putPref(String key, String value) {
      SharedPreferences.Editor editor = getPrefs().edit();
      editor.putString(key, value);
      editor.apply();
   }

   private static String getPref(String key) {
      // A key that was never written yields the empty string rather than null.
      return getPrefs().getString(key, "");
   }

}
