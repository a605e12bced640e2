/*
 * Sends analytics hits through two channels from one process-wide instance: a lazily built Google
 * Analytics Tracker, and AnalyticsTracker's trackLink and trackPage, for which category, action
 * and label are joined by AnalyticsTracker.joinWithPipes. Callers get the instance from
 * getInstance, whose first call fixes the Context used for every AnalyticsTracker call. Events
 * arrive as raw Category and Action with a label string, as GAEvents constants or as GaTag
 * objects. Screen views go through trackScreenName to both channels. Every public instance method
 * is synchronized on the instance, so calls from different threads run one at a time over the
 * shared tracker map.
 */
package com.pelletix.us.QuittersCircle.googleanalytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.analytics.AnalyticsTracker;
import com.pelletix.us.QuittersCircle.quitplan.data.model.GaTag;

import java.util.HashMap;

public final class GAUtil {


    public static enum TrackerName {

        /**
         * This is the only constant, and getTracker needs a matching switch case for any constant
         * added here.
         */
        GLOBAL_TRACKER
    }
    private static GAUtil instance;

    /**
     * Set only by the first getInstance call and passed to every AnalyticsTracker call; tracker
     * creation uses QCApplication.getInstance() instead.
     */
    private static Context context;
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    private GAUtil(Context context) {
    }

    private synchronized Tracker getTracker(TrackerName trackerId) {

        // The tracker is built on first request and cached in the map; a TrackerName with no case
        // stores nothing, so get returns null for it.
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(QCApplication.getInstance());

            switch (trackerId) {

                case GLOBAL_TRACKER:
                    trackers.put(trackerId, ga.newTracker(R.xml.global_tracker));
                    break;
                default:
                    break;
            }

        }

        return trackers.get(trackerId);
    }

    /**
     * Later calls return the same instance and ignore c, so the Context of the first caller is the
     * one kept.
     */
    public static synchronized GAUtil getInstance(Context c) {

        if (instance == null) {
            context = c;
            instance = new GAUtil(c);
        }

        return instance;
    }

    private synchronized void trackScreen(String screenName, GAUtil.TrackerName trackerId) {

        Tracker t = getTracker(trackerId);
        // The screen name stays set on the shared tracker, so later hits from it carry this name
        // as well as the screen view sent next.
        t.setScreenName(screenName);

        t.send(new HitBuilders.ScreenViewBuilder().build());
        AnalyticsTracker.getInstance().trackPage(context, screenName, null);
    }

    public synchronized void sendEvent(Category category, Action action, String label) {

        getTracker(TrackerName.GLOBAL_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory(category.getLabel())
                .setAction(action.getLabel())
                .setLabel(label)
                .build());

    }

    public synchronized void sendEventToTracker(Category category, Action action, String label, TrackerName trackerId) {
        getTracker(trackerId).send(new HitBuilders.EventBuilder()
                .setCategory(category.getLabel())
                .setAction(action.getLabel())
                .setLabel(label)
                .build());

    }

    public synchronized void sendInternalEvent(Category category, Action action, String label,String screenName) {

        // TextUtils.isEmpty is true for both null and "", so either falls back to
        // AnalyticsTracker.appName, while "Feed" is passed through as is.
        String screenValue = TextUtils.isEmpty(screenName) ? AnalyticsTracker.appName :  screenName;
        AnalyticsTracker.getInstance().trackLink(context, screenValue, AnalyticsTracker.joinWithPipes(category.getLabel(), action.getLabel(), label), "internal", null);
    }

    public synchronized void sendGAEventToTracker(GAEvents event, TrackerName trackerId) {
        getTracker(trackerId).send(new HitBuilders.EventBuilder()
                .setCategory(event.getCategory())
                .setAction(event.getAction())
                .setLabel(event.getLabel())
                .build());
    }

    public synchronized void sendGAEvent(GAEvents event, String action) {

        // The action argument fills the trackLink slot where the other link methods pass
        // "internal"; the event's own action travels inside the piped string.
        AnalyticsTracker.getInstance().trackLink(context, AnalyticsTracker.appName,AnalyticsTracker.joinWithPipes(event.getCategory(),event.getAction(),event.getLabel()), action, null);
    }

    public synchronized void sendGAEventWithScreen(GAEvents event, String screen, String action ){

        AnalyticsTracker.getInstance().trackLink(context, screen, AnalyticsTracker.joinWithPipes(event.getCategory(),event.getAction(),event.getLabel()), action, null);

    }

    public synchronized void sendGaTag(GaTag tag) {

        // A null tag sends nothing and raises no error.
        if (tag != null) {
            getTracker(TrackerName.GLOBAL_TRACKER).send(new HitBuilders.EventBuilder()
                    .setCategory(tag.getCategory())
                    .setAction(tag.getAction())
                    .setLabel(tag.getLabel())
                    .build());
        }
    }

    public synchronized void sendGaTagWithScreen(GaTag tag, String screenName) {

        if (tag != null) {

            String screenValue = TextUtils.isEmpty(screenName) ? AnalyticsTracker.appName : screenName;
            AnalyticsTracker.getInstance().trackLink(context, screenValue, AnalyticsTracker.joinWithPipes(tag.getCategory(), tag.getAction(), tag.getLabel()), "internal", null);

        }
    }

    public synchronized void trackScreenName(String screenName) {

        trackScreen(screenName, TrackerName.GLOBAL_TRACKER);
    }

    public synchronized void sendInternalGaTag(GaTag tag) {
        if (tag != null) {
            AnalyticsTracker.getInstance().trackLink(context, AnalyticsTracker.appName, AnalyticsTracker.joinWithPipes(tag.getCategory(), tag.getAction(), tag.getLabel()), "internal", null);
        }
    }

}
