package com.pelletix.us.QuittersCircle.social;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.model.person.Person;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertTrue;

/** Issue 17: the Inner Circle feed, comments and notifications against the web service. */
@RunWith(RobolectricTestRunner.class)
public class InnerCircleTest {

    @Test
    public void aCircleOfTwoShowsItsCheckInAndMilestoneWithTheirNames() throws Exception {
        String quinn = Circle.person("Quinn", true);
        Person sam = Circle.signIn(Circle.person("Sam", false), "Sam", false);
        Circle.join(sam, quinn, "Quinn", true);
        Circle.call("POST", "/event", checkIn(quinn, sam.getJanrainId(), "Feeling strong today"));
        Circle.call("POST", "/event", milestone(quinn, sam.getJanrainId(), "Quinn set a quit date"));

        String feed = feed();
        assertTrue(feed, feed.contains("Feeling strong today"));
        assertTrue(feed, feed.contains("Quinn set a quit date"));
        assertTrue(feed, feed.contains("Quinn"));
    }

    /** The Inner Circle tab as the dashboard opens it on the first start after signing in, once its feed is fetched. */
    private static String feed() throws Exception {
        QCApplication.loggingEnabled = false;
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("LAUNCH_INNER_CIRCLE", true)).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.innerCircleList);
        String[] shown = {""};
        Circle.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 5000);
            shown[0] = Texts.of(list);
            return shown[0].contains("Feeling strong today");
        });
        return shown[0];
    }

    static JSONObject checkIn(String quitter, String recipient, String text) throws Exception {
        String now = iso(System.currentTimeMillis());
        return new JSONObject().put("eventType", "quitterCheckIn").put("janrainId", quitter)
                .put("attributes", new JSONObject().put("moodValue", "3").put("numberOfCigarettes", 0)
                        .put("smokedTimestamp", now).put("eventTimestamp", now).put("createdTimestamp", now)
                        .put("postedText", text).put("innerCircleText", text)
                        .put("recipientList", new JSONArray().put(recipient)));
    }

    static JSONObject milestone(String quitter, String recipient, String text) throws Exception {
        String now = iso(System.currentTimeMillis() - 60000);
        return new JSONObject().put("eventType", "addMilestone").put("janrainId", quitter)
                .put("attributes", new JSONObject().put("milestoneType", 3).put("milestoneTypeId", 3)
                        .put("milestoneDate", iso(System.currentTimeMillis() + 7 * 86400000L)).put("isActive", 1)
                        .put("eventTimestamp", now).put("createdTimestamp", now).put("originalCreationDate", now)
                        .put("innerCircleText", text).put("recipientList", new JSONArray().put(recipient)));
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
