/*
 * Starts each activity the app's manifest declares and collects those that fail to come up.
 * signInQuitterWithSupporter first stores a signed-in quitter, a linked supporter and one
 * downloaded quit card, because the screens behind sign-in and the content screens read them.
 * intentFor then gives each activity the extras named after its callers. Each activity is built
 * with Robolectric, given time for background work, and torn down; any throwable is kept with its
 * stack trace, so one run reports every failing screen at once.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelletix.recall.AlertIntents;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.ContentDao;
import com.pelletix.us.QuittersCircle.model.content.ContentItem;
import com.pelletix.us.QuittersCircle.model.content.ContentType;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's screens are in the build: every activity of the manifest is created, started and resumed
 * with the extras its callers give it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Fixed ids rather than generated ones, since intentFor names the supporter again for the ID
     * card screen.
     */
    private static final String QUITTER_ID = "screens-quitter";
    private static final String SUPPORTER_ID = "screens-supporter";

    @Test
    public void everyActivityOfTheManifestIsCreatedWithItsCallersExtras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must run before any activity is built, so the stored persons and preferences are in
        // place when each screen starts.
        signInQuitterWithSupporter();

        // GET_ACTIVITIES fills info.activities with the manifest's activity entries.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        List<String> failures = new ArrayList<>();
        int created = 0;
        for (ActivityInfo activity : info.activities) {
            // Outside the try: a manifest entry that is not an Activity subclass makes asSubclass
            // throw ClassCastException and fails the whole test at once.
            Class<? extends Activity> type = Class.forName(activity.name).asSubclass(Activity.class);
            try {
                // setup moves the activity through create, start and resume.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intentFor(app, type)).setup();
                // Background work started by the screen is settled, with 2000 passed as its limit,
                // before the screen is checked and torn down.
                BackgroundWork.settle(2000);
                assertNotNull(controller.get());
                // A screen that finished itself is left alone; the others are paused, stopped and
                // destroyed so they do not stay alive into the next iteration.
                if (!controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                }
                created++;
            } catch (Throwable t) {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                failures.add(activity.name + ": " + trace);
            }
        }
        // The joined traces form the assertion message, one block per failing activity.
        assertTrue(String.join("\n\n", failures), failures.isEmpty());
        assertEquals(info.activities.length, created);
        // Guards against an empty activity list, for which the two checks above would pass with
        // nothing tested.
        assertFalse(created == 0);
    }

    /**
     * The screens after sign-in are reached by a stored, signed-in quitter with a supporter, and
     * the content screens by content already downloaded.
     */
    private static void signInQuitterWithSupporter() {
        Application app = RuntimeEnvironment.getApplication();
        Person supporter = new Person();
        supporter.setJanrainId(SUPPORTER_ID);
        supporter.setFirstName("Sam");
        supporter.setLastName("Supporter");
        supporter.setSupporterFlag(true);
        PersonManager.getInstance().savePerson(supporter);

        Person quitter = new Person();
        quitter.setJanrainId(QUITTER_ID);
        quitter.setFirstName("Quinn");
        quitter.setLastName("Quitter");
        quitter.setEmail("quinn@example.com");
        quitter.setQuitterFlag(true);
        quitter.setRegistrationTimestamp(System.currentTimeMillis());
        PersonManager.getInstance().savePerson(quitter);
        // The quitter is both saved and made current, and its id, registered state and supporter
        // id go into shared preferences for the screens after sign-in.
        PersonManager.getInstance().setCurrentPerson(quitter);
        SharedPreferencesStore.setJanrainId(QUITTER_ID, app);
        SharedPreferencesStore.setUserRegistered(app, true, false);
        new SharedPreferencesStore(app).setSupporterId(SUPPORTER_ID);
        QCApplication.setSessionId(1002);

        // The quit card the feed row names, as the content download stores it.
        new ContentDao(app).save(new ContentItem("card-1", "", "You can do it", 0, "Keep going", 0, 0, 0,
                ContentType.QuitCard, null, System.currentTimeMillis(), "1", 1));
    }

    /** The intent each screen's callers start it with. */
    private static Intent intentFor(Application app, Class<? extends Activity> type) {
        // The default is an explicit intent with no extras, for screens whose callers pass none.
        Intent intent = new Intent(app, type);
        // The switch is on the simple name, so only the class name has to match the case labels.
        switch (type.getSimpleName()) {
            case "AlertActivity":
                // RecallActivity's outcomes.
                return AlertIntents.createVersionConflictIntent(app, type);
            case "ArticleViewDetailedActivity":
                // NotificationIntents.articleIntent
                intent.putExtra("contentID", 1);
                break;
            case "TipViewDetailedActivity":
            case "QuitCardDetailedActivity":
                // InnerCircleAdapter's tip and quit card rows.
                intent.putExtra("contentIDStr", "1");
                break;
            case "SeeAllDetailViewActivity":
                // NotificationIntents.quitCardsIntent
                intent.putExtra("ContentType", ContentType.QuitCard);
                break;
            case "ShareSettings":
                // TipViewDetailedActivity's share button.
                intent.putExtra("contentType", ContentType.Tip);
                intent.putExtra("content", "Drink a glass of water");
                intent.putExtra("contentID", 1);
                intent.putExtra("shareType", "tip");
                break;
            case "CommentsActivity":
                // InnerCircleAdapter's milestone row.
                intent.putExtra("eventId", "event-1");
                intent.putExtra("headerType", 11);
                break;
            case "FriendsActivity":
                // DashboardActivity's quit team menu, for a quitter.
                intent.putExtra("user_type", 1002);
                break;
            case "TermsPrivacyActivity":
                // AgeGatingActivity's continue, for a quitter.
                intent.putExtra("user_type", 1002);
                intent.putExtra("IS_FROM_REG_FLOW", true);
                intent.putExtra("DATE_OF_BIRTH", "January 01, 1990");
                break;
            case "QuitPlanActivity":
                // DashboardActivity turned to landscape.
                intent.putExtra("DisplayMenuItems", true);
                intent.putExtra("m_panel_helper", 1);
                intent.putExtra("com.pelletix.us.QuittersCircle.dashboard_menu_state", true);
                break;
            case "DashboardActivity":
                // RegLoginActivity after sign-in.
                intent.putExtra("LAUNCH_QUITPLAN", true);
                intent.putExtra("FETCH_QUITTER", true);
                break;
            case "InnerCircleIDCardActivity":
                // DialogUtils.startActivity from a feed row.
                intent.putExtra("personId", SUPPORTER_ID);
                break;
            // A VIEW intent carrying a quitterscircle deep-link URI, as a link opened from outside
            // would deliver it.
            case "ParseDeepLinkActivity":
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("quitterscircle://deeplink?screen=dashboard"));
                break;
            default:
                break;
        }
        return intent;
    }
}
