/*
 * Wraps the analytics SDK's Config and Analytics calls behind one lazily created shared instance.
 * loadConfig points the SDK at the app context and an asset config file. trackPage and trackLink
 * build a context-data map whose keys all start with a prefix read from string resources, merge
 * the caller's params over it, and send it as a state or an action.
 */
package com.pelletix.us.QuittersCircle.analytics;

import android.content.Context;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.pelletix.us.QuittersCircle.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker
{
    public static String appName = "Example App";

    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; the private
     * constructor makes this the only way to get one.
     */
    public static AnalyticsTracker getInstance()
    {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    private String getProductName(Context context) {
        return context.getString(R.string.ADOBE_APP_NAME_PROD);
    }

    /**
     * Joins with no escaping, so ("a","b","c") gives "a|b|c", and a null argument appears as the
     * text null.
     */
    public static String joinWithPipes(String tab, String sec, String tri) {
        return tab + "|" + sec + "|" + tri;
    }

    public void loadConfig(Context context, String file) {
        Config.setContext(context);
        try {

            // An IOException while opening the asset is swallowed, so debug logging below is still
            // turned off even when no override was applied.
            Config.overrideConfigStream(context.getAssets().open(file));

        } catch (IOException e) {
            // Ignored
        }
        Config.setDebugLogging(false);
    }

    public void trackLink(Context context, String pagenameinput, String linknameinput, String linktypeinput, Map<String, Object> params)
    {
        String appname = getProductName(context);
        String prefix = context.getString(R.string.ADOBE_APP_KEY_PREFIX);
        Map<String, Object> link = new HashMap<>();
        link.put(prefix + ".content.linkname", linknameinput);
        link.put(prefix + ".content.pagename", pagenameinput);
        link.put(prefix + ".content.appname", appname);
        link.put(prefix + ".content.linktype", linktypeinput);

        // putAll runs after the defaults, so a caller key equal to one of them, such as prefix +
        // ".content.pagename", replaces the default value; null or empty params add nothing.
        if (null != params && params.size() > 0) {
            link.putAll(params);
        }
        Analytics.trackAction(linknameinput,link);
    }

    public void trackPage(Context context, String pagenameinput, Map<String, Object> params)
    {
        String appName = getProductName(context);
        String country = context.getString(R.string.ADOBE_APP_COUNTRY);
        String language = context.getString(R.string.ADOBE_APP_LANGUAGE);
        String prefix = context.getString(R.string.ADOBE_APP_KEY_PREFIX);
        Map<String, Object> page = new HashMap<>();
        page.put(prefix + ".content.pagename", pagenameinput);
        page.put(prefix + ".content.appname", appName);
        page.put(prefix + ".content.language", language);
        page.put(prefix + ".content.platform", "Android");
        page.put(prefix + ".content.country", country);

        // Same merge rule as trackLink: caller entries override the page defaults, including the
        // fixed platform value.
        if (null != params && params.size() > 0) {
            page.putAll(params);
        }
        Analytics.trackState(pagenameinput, page);
    }
}
