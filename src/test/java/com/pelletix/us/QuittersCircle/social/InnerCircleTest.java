/*
 * Exercises the Inner Circle feed, comment threads, article sharing and notifications against the
 * web service. Each test creates people there through Circle, signs one of them in on this device,
 * joins the two, and posts events with StandIn.call. feedList opens DashboardActivity on the Inner
 * Circle tab and lays out its list again on each poll until every expected text shows. The comment
 * tests open CommentsActivity for a post id and lay out the sticker pager by hand so that its item
 * can be clicked. They then check either the web service's stored events or the thread's adapter.
 * checkIn and milestone build event JSON, with timestamps formatted by iso.
 */
package com.pelletix.us.QuittersCircle.social;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.Switch;

import com.pelletix.testing.AppDriver;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.StandIn;
import com.pelletix.testing.Texts;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.activities.ArticleViewDetailedActivity;
import com.pelletix.us.QuittersCircle.activities.CommentsActivity;
import com.pelletix.us.QuittersCircle.activities.NotificationActivity;
import com.pelletix.us.QuittersCircle.activities.ShareSettings;
import com.pelletix.us.QuittersCircle.database.event.ContentDao;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.model.event.comment.item.PostDetails;
import com.pelletix.us.QuittersCircle.model.person.Person;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Inner Circle feed, comments and notifications against the web service. */
@RunWith(RobolectricTestRunner.class)
public class InnerCircleTest {

    @Test
    public void aCircleOfTwoShowsItsCheckInAndMilestoneWithTheirNames() throws Exception {
        // Quinn exists only on the web service; Sam is created there and then signed in on this
        // device, so the feed is the one Sam sees.
        String quinn = Circle.person("Quinn", true);
        Person sam = Circle.signIn(Circle.person("Sam", false), "Sam", false);
        // Links the two on both sides of the web service, stores Quinn locally and records Quinn's
        // id as Sam's quitter.
        Circle.join(sam, quinn, "Quinn", true);
        // Both events name Sam in their recipientList.
        StandIn.call("POST", "/event", checkIn(quinn, sam.getJanrainId(), "Quinn checked in and shared how they are feeling."));
        StandIn.call("POST", "/event", milestone(quinn, sam.getJanrainId(), "Quinn has set a quit date!"));

        // each row's name line sets the person's name apart at its start
        RecyclerView list = feedList("Quinn checked in and shared how they are feeling.", "Quinn has set a quit date!");
        // The two row types show their text in different views: the check-in in
        // smoked_message_profile_name and the milestone in user_joined_name_with_description.
        // named returns null when no row matches, which fails the equality.
        assertEquals("Quinn", named(list, R.id.smoked_message_profile_name, "Quinn checked in and shared how they are feeling."));
        assertEquals("Quinn", named(list, R.id.user_joined_name_with_description, "Quinn has set a quit date!"));
    }

    /** The name set apart (in its own colour) at the start of the row's name line that shows the text. */
    private static String named(RecyclerView list, int nameLine, String text) {
        // Only the list's current child views are searched, so the row must already be laid out
        // (feedList does this) to be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView line = list.getChildAt(i).findViewById(nameLine);
            // The whole line is matched after trimming, so the name is part of the text itself.
            if (line != null && line.getText().toString().trim().equals(text)) {
                Spanned shown = (Spanned) line.getText();
                for (ForegroundColorSpan span : shown.getSpans(0, shown.length(), ForegroundColorSpan.class)) {
                    // Only a colour span starting at offset 0 counts. For example, a span over
                    // 0..5 of "Quinn has set a quit date!" yields "Quinn".
                    if (shown.getSpanStart(span) == 0) {
                        return shown.subSequence(0, shown.getSpanEnd(span)).toString();
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void anEventOfATypeTheAppDoesNotKnowIsSkippedNotTheWholeFeed() throws Exception {
        String quinn = Circle.person("Quinn", true);
        Person sam = Circle.signIn(Circle.person("Sam", false), "Sam", false);
        Circle.join(sam, quinn, "Quinn", true);
        StandIn.call("POST", "/event", checkIn(quinn, sam.getJanrainId(), "Quinn checked in and shared how they are feeling."));
        // newer, so the feed's page holds it first
        StandIn.call("POST", "/event", new JSONObject().put("eventType", "quitterSentAPostcard").put("janrainId", quinn)
                .put("attributes", new JSONObject().put("postedText", "Quinn sent a postcard").put("recipientList", new JSONArray().put(sam.getJanrainId()))));

        // Waits for the known check-in. If the unknown event type broke the whole feed, feedList
        // times out with the list's text as the message.
        String feed = feed("Quinn checked in and shared how they are feeling.");
        assertFalse(feed, feed.contains("postcard"));
    }

    @Test
    public void aCommentWithAStickerIsOnTheWebServiceAndInTheThread() throws Exception {
        String quinn = Circle.person("Quinn", true);
        Person sam = Circle.signIn(Circle.person("Sam", false), "Sam", false);
        Circle.join(sam, quinn, "Quinn", true);
        // The id in the POST response is the post that the comment will reference as parentId.
        String post = new JSONObject(StandIn.call("POST", "/event",
                checkIn(quinn, sam.getJanrainId(), "Quinn checked in and shared how they are feeling."))).getString("id");
        AppDriver app = commentWithASticker(post, sam);

        String path = "/person/" + sam.getJanrainId() + "/events?eventType=quitterMsgSupporters";
        // Sam's comment is stored as a quitterMsgSupporters event under Sam; the first one
        // returned is taken as the only one.
        JSONObject comment = new JSONArray(StandIn.call("GET", path, null)).getJSONObject(0).getJSONObject("attributes");
        assertEquals(post, comment.getString("parentId"));
        assertEquals("highfive", comment.getString("commentText"));
        ExpandableListView thread = app.view(R.id.listview_comments);
        // The comment shows as a single group in the thread.
        assertEquals(1, thread.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void anArticleSharedWithTheQuitTeamIsInTheSharersFeed() throws Exception {
        // Here the signed-in person is the quitter, and Sam the supporter joined to them.
        Person me = Circle.signIn(Circle.person("Quilla", true), "Quilla", true);
        Circle.join(me, Circle.person("Sam", false), "Sam", false);
        AppUtils.sendRefreshEvent();
        ContentDao content = new ContentDao(RuntimeEnvironment.getApplication());
        // After the refresh, the test waits until the content with local id quitter3 is stored;
        // its content id opens the article screen.
        BackgroundWork.waitFor(() -> content.findByLocalId("quitter3") != null);

        AppDriver app = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), ArticleViewDetailedActivity.class)
                .putExtra("contentID", Integer.parseInt(content.findByLocalId("quitter3").getContentId())));
        app.tap(R.id.btn_Share_TopCorner).assertScreen(ShareSettings.class);
        // The share list should come to hold exactly one row: the one supporter joined above.
        BackgroundWork.waitFor(() -> ((ListView) app.view(R.id.list_shaer_supporter)).getCount() == 1);
        ListView people = app.view(R.id.list_shaer_supporter);
        ((Switch) people.getAdapter().getView(0, null, people).findViewById(R.id.switch_share_setting)).setChecked(true);
        app.tap(R.id.setting_save_button);
        String shares = "/person/" + me.getJanrainId() + "/events?eventType=articleShare";
        // A body longer than 2 characters means more than "[]", so at least one articleShare event
        // is stored.
        BackgroundWork.waitFor(() -> StandIn.call("GET", shares, null).length() > 2);
        app.close();

        // The sharer's own feed must come to show this text, or feedList times out.
        feed("Plan your mornings");
    }

    @Test
    public void aCommentOnAPostIsInItsOwnersNotifications() throws Exception {
        String quinn = Circle.person("Quinn", true);
        Person sam = Circle.signIn(Circle.person("Sam", false), "Sam", false);
        Circle.join(sam, quinn, "Quinn", true);
        String post = new JSONObject(StandIn.call("POST", "/event",
                checkIn(quinn, sam.getJanrainId(), "Quinn checked in and shared how they are feeling."))).getString("id");
        // Sam's comment is posted, and its screen is closed before the test switches to Quinn's
        // device.
        commentWithASticker(post, sam).close();

        // Quinn's phone: the feed brings the comment, and the notifications list it.
        Circle.join(Circle.signIn(quinn, "Quinn", true), sam.getJanrainId(), "Sam", false);
        // signIn clears the static database helper, so Quinn starts with an empty local store and
        // only the fetch brings the post and Sam's comment.
        feed("Quinn checked in");
        AppDriver notices = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
        // settle().describe() is read again on each poll until the notification text appears.
        BackgroundWork.waitFor(() -> notices.settle().describe().contains("Sam commented on your post."));
    }

    @Test
    public void theOwnerRepliesToAnotherCommentAfterTappingTheirOwn() throws Exception {
        String quinn = Circle.person("Quinn", true);
        Person sam = Circle.signIn(Circle.person("Sam", false), "Sam", false);
        Circle.join(sam, quinn, "Quinn", true);
        // Here Sam owns the post: the check-in is from Sam and addressed to Quinn.
        String post = new JSONObject(StandIn.call("POST", "/event",
                checkIn(sam.getJanrainId(), quinn, "Sam checked in and shared how they are feeling."))).getString("id");
        // One comment from each person is posted straight to the web service; each userName is the
        // sender's janrain id.
        for (String from : new String[]{quinn, sam.getJanrainId()}) {
            StandIn.call("POST", "/event", new JSONObject().put("eventType", "quitterMsgSupporters").put("janrainId", from)
                    .put("attributes", new JSONObject().put("parentId", post).put("commentText", "highfive").put("isComment", true)
                            .put("userName", from).put("eventTimestamp", iso(System.currentTimeMillis()))));
        }
        feed("Sam checked in");
        BackgroundWork.waitFor(() -> !new AssetDao(RuntimeEnvironment.getApplication()).findFixedAssetThree().isEmpty());
        AppDriver app = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("eventId", post));
        ExpandableListView thread = app.view(R.id.listview_comments);
        // Laying out the thread gives it child views, which getChildAt and performItemClick need.
        layOut(thread);
        // The group order is not fixed, so mine is the index of the group whose summary is Sam's
        // id (the userName set above), and 1 - mine is Quinn's.
        int mine = sam.getJanrainId().equals(((PostDetails) thread.getExpandableListAdapter().getGroup(0)).getSummary()) ? 0 : 1;
        for (int group : new int[]{mine, 1 - mine}) {
            // The flat position is the row index among all rows, while getChildAt takes an index
            // among visible children, hence the subtraction of getFirstVisiblePosition.
            int at = thread.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
            // Sam's own comment is tapped first and Quinn's second, so the reply targets the last
            // one tapped.
            thread.performItemClick(thread.getChildAt(at - thread.getFirstVisiblePosition()), at, 0);
        }
        app.tap(R.id.sticker_btn);
        View pager = app.view(R.id.emoticons_pager);
        layOut(pager);
        pager.findViewById(R.id.stickers_item).performClick();
        app.settle().tap(R.id.post_button);
        // Exactly one child under Quinn's group: the reply went there, not under Sam's own
        // comment.
        assertEquals(1, thread.getExpandableListAdapter().getChildrenCount(1 - mine));
    }

    /** The person signed in here comments on the post with a sticker, once the feed and the stickers are in; the comment's screen. */
    private static AppDriver commentWithASticker(String post, Person sam) throws Exception {
        feed("Quinn checked in");
        // The sticker pager is opened only once these assets are stored.
        BackgroundWork.waitFor(() -> !new AssetDao(RuntimeEnvironment.getApplication()).findFixedAssetThree().isEmpty());
        AppDriver app = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("eventId", post));
        app.tap(R.id.sticker_btn);
        View pager = app.view(R.id.emoticons_pager);
        // A fixed layout creates the pager's page views, so findViewById can reach the sticker
        // item.
        layOut(pager);
        pager.findViewById(R.id.stickers_item).performClick();
        app.settle().tap(R.id.post_button);
        String comments = "/person/" + sam.getJanrainId() + "/events?eventType=quitterMsgSupporters";
        // Returns only once Sam has at least one comment event on the web service (a body longer
        // than "[]").
        BackgroundWork.waitFor(() -> StandIn.call("GET", comments, null).length() > 2);
        return app;
    }

    private static void layOut(View view) {
        // The measure and layout use an exact 1080 by 1920 pixel size, so the view creates and
        // positions its children without waiting for a layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The Inner Circle tab as the dashboard opens it on the first start after signing in, once its feed is fetched. */
    private static String feed(String... expected) throws Exception {
        return Texts.of(feedList(expected));
    }

    private static RecyclerView feedList(String... expected) throws Exception {
        QCApplication.loggingEnabled = false;
        // The LAUNCH_INNER_CIRCLE extra opens the dashboard on the Inner Circle tab.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("LAUNCH_INNER_CIRCLE", true)).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.innerCircleList);
        // A one-element array lets the lambda keep the last text seen, since a lambda can capture
        // only effectively final locals.
        String[] shown = {""};
        try {
            BackgroundWork.waitFor(() -> {
                // The list is laid out again on each poll, so rows bound since the last pass
                // become children and are included in Texts.of.
                layOut(list);
                shown[0] = Texts.of(list);
                for (String text : expected) {
                    if (!shown[0].contains(text)) {
                        return false;
                    }
                }
                return true;
            });
        } catch (AssertionError timedOut) {
            // On a timeout, the error message is the list's last text, with the original error as
            // its cause.
            throw new AssertionError(shown[0], timedOut);
        }
        return list;
    }

    static JSONObject checkIn(String quitter, String recipient, String text) throws Exception {
        // One timestamp serves as the smoked, event and created time.
        String now = iso(System.currentTimeMillis());
        return new JSONObject().put("eventType", "quitterCheckIn").put("janrainId", quitter)
                .put("attributes", new JSONObject().put("moodValue", "3").put("numberOfCigarettes", 0)
                        .put("smokedTimestamp", now).put("eventTimestamp", now).put("createdTimestamp", now)
                        .put("postedText", text)
                        .put("recipientList", new JSONArray().put(recipient)));
    }

    static JSONObject milestone(String quitter, String recipient, String text) throws Exception {
        // Stamped a minute in the past, so the milestone is older than a check-in made at the same
        // moment; its milestoneDate is 7 × 86400000 ms, a week, ahead.
        String now = iso(System.currentTimeMillis() - 60000);
        return new JSONObject().put("eventType", "addMilestone").put("janrainId", quitter)
                .put("attributes", new JSONObject().put("milestoneType", 3).put("milestoneTypeId", 3)
                        .put("milestoneDate", iso(System.currentTimeMillis() + 7 * 86400000L)).put("isActive", 1)
                        .put("eventTimestamp", now).put("createdTimestamp", now).put("originalCreationDate", now)
                        .put("postedText", text).put("recipientList", new JSONArray().put(recipient)));
    }

    private static String iso(long millis) {
        // The 'Z' is a literal character, so the zone is set to UTC to make the formatted time
        // match it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
