/*
 * Drives the Quitspiration tab through Robolectric after a signed-in quitter's content download.
 * The first test opens the dashboard on that tab and waits until its three TwoWayGridView grids
 * are bound. It then taps an article and the sixth "see all" cell, following each started intent.
 * The second test shares a quit card with one supporter through ShareSettings and reads the posted
 * event back from the web service. The third checks that a second download leaves a locally
 * deleted article absent. The helpers grid, count and titles read grids by view id and list item
 * titles, and sync starts a download and waits until four last-update keys are all set.
 */
package com.pelletix.us.QuittersCircle.social;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.jess.ui.TwoWayGridView;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.StandIn;
import com.pelletix.testing.Texts;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.activities.ArticleViewDetailedActivity;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.testing.AppDriver;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.activities.QuitCardDetailedActivity;
import com.pelletix.us.QuittersCircle.activities.SeeAllDetailViewActivity;
import com.pelletix.us.QuittersCircle.activities.ShareSettings;
import com.pelletix.us.QuittersCircle.data.LastUpdatePrefs;
import com.pelletix.us.QuittersCircle.database.event.ContentDao;
import com.pelletix.us.QuittersCircle.model.content.ContentItem;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.content.Labeled;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quitspiration, its content downloaded from the web service. */
@RunWith(RobolectricTestRunner.class)
public class QuitspirationTest {

    @Test
    public void afterASyncTheTabShowsArticlesTipsAndCardsAndAnArticleOpens() throws Exception {
        Circle.signIn(Circle.person("Quinn", true), "Quinn", true);
        // The LAUNCH_QUITSPIRATION extra asks the dashboard to start on this tab; setup runs
        // create, start and resume before any grid is looked up.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("LAUNCH_QUITSPIRATION", true)).setup().get();
        // the grids are bound again as each kind of content arrives
        BackgroundWork.waitFor(() -> count(dashboard, R.id.view_quitter_supporter) == 6 && count(dashboard, R.id.view_quit_card) == 3
                && count(dashboard, R.id.view_quit_tips) > 0
                && titles(grid(dashboard, R.id.view_quitter_supporter).getAdapter()).contains("Welcome to the circle"));

        // The adapters are read only after the wait, because each arrival of content can bind the
        // grids again and an earlier read could hold a replaced adapter.
        ListAdapter articles = grid(dashboard, R.id.view_quitter_supporter).getAdapter();
        ListAdapter cards = grid(dashboard, R.id.view_quit_card).getAdapter();
        // a quitter on the first day has the first quitter tip
        ListAdapter tips = grid(dashboard, R.id.view_quit_tips).getAdapter();
        // A day-one quitter gets exactly one tip, so the tips grid holds a single Labeled item
        // whose label's opening words are checked.
        assertEquals(1, tips.getCount());
        assertTrue(((Labeled) tips.getItem(0)).getLabel().startsWith("Welcome! Start by looking through your"));
        // All three expected card titles must appear, in any order, among the three cards the wait
        // counted.
        assertTrue(titles(cards).containsAll(java.util.Arrays.asList("One day at a time", "Stronger than a craving", "Proud of you")));

        // The article is found by its title, so the test does not depend on where the grid places
        // it.
        int first = titles(articles).indexOf("Welcome to the circle");
        // The TwoWayGridView holds its inner GridView as its first child; the click goes through
        // it with the adapter's own view for that position, as a tap would.
        GridView cells = (GridView) grid(dashboard, R.id.view_quitter_supporter).getChildAt(0);
        cells.performItemClick(articles.getView(first, null, cells), first, first);
        // Robolectric records started intents instead of launching them, so the next started
        // activity is the one the tap asked for.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleViewDetailedActivity.class.getName(), opened.getComponent().getClassName());
        // AppDriver opens the recorded intent as a screen so its title and web body can be
        // inspected.
        AppDriver article = AppDriver.open(opened).assertScreen(ArticleViewDetailedActivity.class);
        assertTrue(article.describe(), article.describe().contains("Welcome to the circle"));
        android.webkit.WebView body = article.view(R.id.wv_quitscontent_xml_title);
        // The article body is loaded into the WebView as data, so the shadow's last loaded data
        // holds the article text.
        assertTrue(shadowOf(body).getLastLoadData().data.contains("This is your place to plan your quit"));

        // Six quitter articles: the sixth cell is "see all", which lists every one of them.
        assertNull(articles.getItem(5));
        // Clicking position 5, whose item is null, starts the list screen rather than an article.
        cells.performItemClick(articles.getView(5, null, cells), 5, 5);
        Intent seeAll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SeeAllDetailViewActivity.class.getName(), seeAll.getComponent().getClassName());
        SeeAllDetailViewActivity list = Robolectric.buildActivity(SeeAllDetailViewActivity.class, seeAll).setup().get();
        // The list screen fills its ListView in the background, hence the wait for all six rows.
        BackgroundWork.waitFor(() -> ((ListView) list.findViewById(R.id.lv_seeall_list_activity)).getCount() == 6);
    }

    @Test
    public void sharingAQuitCardWithOneSupporterPostsTheShare() throws Exception {
        // A signed-in quitter with exactly one supporter joined, so ShareSettings should list one
        // person.
        Person me = Circle.signIn(Circle.person("Quilla", true), "Quilla", true);
        String supporter = Circle.person("Sam", false);
        Circle.join(me, supporter, "Sam", false);
        sync();
        // The sync stores quit cards locally; the first stored card is the one shared.
        ContentItem card = new ContentDao(RuntimeEnvironment.getApplication()).findQuitCards().get(0);

        // The activity takes contentID as an int, so the stored string id is parsed; a non-numeric
        // id would throw NumberFormatException here.
        AppDriver app = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), QuitCardDetailedActivity.class)
                .putExtra("contentID", Integer.parseInt(card.getContentId())));
        // Tapping the card's share button moves the driver's screen to ShareSettings.
        app.tap(R.id.img_quitcard_imgBtn);
        assertEquals(ShareSettings.class, app.screen().getClass());
        // Supporters load in the background; the list is read only once its single row is there.
        BackgroundWork.waitFor(() -> ((ListView) app.view(R.id.list_shaer_supporter)).getCount() == 1);
        ListView people = app.view(R.id.list_shaer_supporter);
        View row = people.getAdapter().getView(0, null, people);
        assertTrue(Texts.of(row).contains("Sam"));
        ((Switch) row.findViewById(R.id.switch_share_setting)).setChecked(true);
        app.tap(R.id.setting_save_button);

        // Polls the web service's quitCardShare events for this person until the JSON array text
        // is longer than "[]", that is, until at least one event is stored.
        BackgroundWork.waitFor(() -> StandIn.call("GET", "/person/" + me.getJanrainId() + "/events?eventType=quitCardShare", null).length() > 2);
        JSONObject share = new JSONArray(StandIn.call("GET", "/person/" + me.getJanrainId() + "/events?eventType=quitCardShare", null)).getJSONObject(0);
        // The supporter's id appears somewhere in the posted event, so the share named that
        // supporter.
        assertTrue(share.toString(), share.toString().contains(supporter));
    }

    @Test
    public void aSecondSyncFetchesOnlyWhatChangedSinceTheFirst() throws Exception {
        Circle.signIn(Circle.person("Quade", true), "Quade", true);
        sync();
        String first = LastUpdatePrefs.getLastUpdate(360);
        assertFalse(first.isEmpty());
        ContentDao content = new ContentDao(RuntimeEnvironment.getApplication());
        assertNotNull(content.findByLocalId("quitter1"));
        // Removing the local row lets the next sync show whether the article is fetched again: it
        // comes back only if downloaded anew.
        content.deleteWhere("localId", "quitter1");

        // Over a second separates the two syncs before the wait below, which needs the value
        // stored under key 360 to change.
        Thread.sleep(1100);
        AppUtils.sendRefreshEvent();
        // The changed value under key 360 marks that the second sync has stored its results.
        BackgroundWork.waitFor(() -> !first.equals(LastUpdatePrefs.getLastUpdate(360)));
        // the web service's article has not changed since the first sync, so it is not fetched again
        assertNull(content.findByLocalId("quitter1"));
    }

    /** The app's content download (AppUtils.sendRefreshEvent), until the last kind is stored. */
    private static void sync() throws Exception {
        // sendRefreshEvent starts the download without blocking, so sync polls until all four
        // last-update keys hold a non-empty value.
        AppUtils.sendRefreshEvent();
        BackgroundWork.waitFor(() -> !LastUpdatePrefs.getLastUpdate(340).isEmpty() && !LastUpdatePrefs.getLastUpdate(350).isEmpty()
                && !LastUpdatePrefs.getLastUpdate(360).isEmpty() && !LastUpdatePrefs.getLastUpdate(370).isEmpty());
    }

    private static TwoWayGridView grid(DashboardActivity dashboard, int id) {
        TwoWayGridView grid = dashboard.findViewById(id);
        // Fails the test at once if the dashboard has no view with that id, rather than with a
        // later NullPointerException.
        assertNotNull(grid);
        return grid;
    }

    private static int count(DashboardActivity dashboard, int id) {
        ListAdapter adapter = grid(dashboard, id).getAdapter();
        // A grid with no adapter yet counts as empty, so the polling condition can run before the
        // first binding.
        return adapter == null ? 0 : adapter.getCount();
    }

    private static java.util.List<String> titles(ListAdapter adapter) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not ContentItem, such as the null see-all slot, add a null title, so
            // list indexes match adapter positions.
            titles.add(item instanceof ContentItem ? ((ContentItem) item).getTitle() : null);
        }
        return titles;
    }
}
