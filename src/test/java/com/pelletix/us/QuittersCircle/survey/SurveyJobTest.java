/*
 * Runs the survey flow through Robolectric against the web service reached by StandIn.call. setUp
 * signs in, registers the person with the service, stores a quitter registered now on version 4.2
 * as current person and clears local survey events. Each test then downloads survey assets with
 * refreshSurveys and resumes a NotificationActivity to see whether it starts SurveyActivity. The
 * tests cover answering and submitting, a survey already answered at the service, and a midnight
 * alarm that starts the survey on a screen already in front. Every built controller goes into
 * shown so closeScreens can take it down, and nextStarted drains Robolectric's started-activity
 * queue looking for one class.
 */
package com.pelletix.us.QuittersCircle.survey;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.adobe.mobile.Analytics;
import com.pelletix.questionnaire.SurveyActivity;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.SignedIn;
import com.pelletix.testing.StandIn;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.activities.NotificationActivity;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.loaders.SurveyNotificationLoader;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.survey.activities.SurveyCompletedActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A quitter registered on 4.2 gets the day-0 survey from the web service stand-in; the
 * next screen resumed offers it, the questionnaire takes the answers, SurveyCompletedReceiver
 * posts them and SurveyCompletedActivity thanks the user. Once answered it is not offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobTest {

    private QCApplication app;
    private String janrainId;
    /**
     * Every controller built by a test or helper, in build order, so closeScreens can take each
     * one down; clearing it afterwards makes a second closeScreens call do nothing.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (QCApplication) RuntimeEnvironment.getApplication();
        // Lets background work begun by creating the application finish before the test writes its
        // own state.
        BackgroundWork.settle(2000);
        // A new id on each run keeps this person's events at the service apart from those of other
        // runs.
        janrainId = "survey-user-" + System.nanoTime();
        String email = janrainId + "@example.com";

        // A signed-in session gives the requests their token, and the person is known to the service.
        SignedIn.janrain(new JSONObject().put("email", email).put("password", "Secret123!"));
        BackgroundWork.settle(2000);
        StandIn.call("POST", "/person", new JSONObject().put("janrainId", janrainId).put("email", email)
                .put("attributes", new JSONObject().put("isQuitter", true)));

        // As the profile download leaves a quitter who registered today on version 4.2.
        Person me = new Person();
        me.setJanrainId(janrainId);
        me.setEmail(email);
        me.setFirstName("Sue");
        me.setQuitterFlag(true);
        // Registered now, so today is the quitter's day 0 when the day-0 survey is checked.
        me.setRegistrationTimestamp(System.currentTimeMillis());
        me.setUserRegisteredOnVersion(4.2);
        PersonManager.getInstance().savePerson(me);
        PersonManager.getInstance().setCurrentPerson(me);
        SharedPreferencesStore.setJanrainId(janrainId, app);
        SharedPreferencesStore.setUserRegistered(app, true, false);
        // The app's database outlives a test (DatabaseConnection keeps it in a static): no survey
        // answers are on this device yet.
        new EventDatabase(app).deleteEventsByType(EventType.SurveyEvent);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : shown) {
            // Takes each screen through the rest of its lifecycle so none stays resumed into the
            // next check or the next test.
            controller.pause().stop().destroy();
        }
        shown.clear();
    }

    @Test
    public void dueSurveyIsOfferedOnResumeAnsweredAndItsAnswersReachTheService() throws Exception {
        // Surveys must be downloaded before any screen can offer one.
        refreshSurveys();

        SurveyActivity survey = surveyOfferedOnResume();
        assertNotNull("the day-0 survey is offered", survey);
        // Presses the first question's option button tagged with this text, then submits.
        answerFirstQuestionAndSubmit(survey, "Somewhat ready");

        // Analytics.getLastAction holds the last action tracked, here the submission tag.
        assertEquals("the submission tag reaches analytics", "Survey|Submit|Quitter day 0", Analytics.getLastAction());
        Intent thanks = nextStarted(SurveyCompletedActivity.class);
        assertNotNull("the thank-you screen follows", thanks);
        // The thank-you screen is built from the recorded intent; main-looper tasks posted for up
        // to one second then run, after which the dashboard must have been started.
        shown.add(Robolectric.buildActivity(SurveyCompletedActivity.class, thanks).setup());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull("and leads on to the dashboard", nextStarted(DashboardActivity.class));
        // Exactly one SurveyEvent reached the service, carrying the survey's type id and the
        // chosen option as the first entry of the first answer's array.
        JSONArray sent = new JSONArray(StandIn.call("GET", "/person/" + janrainId + "/events?eventType=SurveyEvent", null));
        assertEquals(1, sent.length());
        JSONObject attributes = sent.getJSONObject(0).getJSONObject("attributes");
        assertEquals("b1b2b3b4-0007-4f5a-9f51-000000000001", attributes.getString("surveyTypeId"));
        assertEquals("Somewhat ready", attributes.getJSONArray("answers").getJSONObject(0).getJSONArray("answer").getString(0));
        assertEquals("and this device keeps the recorded answers", 1,
                new EventDatabase(app).getEventsByMilestoneType(EventType.SurveyEvent).size());

        // Once the user has left the questionnaire, the next download of the surveys and the next
        // screen leave it answered.
        closeScreens();
        refreshSurveys();
        // Null means the resumed NotificationActivity started no SurveyActivity after the second
        // download.
        assertNull("an answered survey is not offered again", surveyOfferedOnResume());
    }

    @Test
    public void surveyAnsweredOnAnotherDeviceIsNotOffered() throws Exception {
        refreshSurveys();
        // The survey is offered before the other device's answer exists, so the later null comes
        // from that answer alone.
        assertNotNull("the day-0 survey is offered", surveyOfferedOnResume());
        closeScreens();
        // The answers sent from another device, as SurveyCompletedReceiver sends them.
        StandIn.call("POST", "/event", new JSONObject().put("eventType", "SurveyEvent").put("janrainId", janrainId)
                .put("attributes", new JSONObject().put("subType", "0")
                        .put("eventTimestamp", "2026-01-01T08:00:00.000Z")
                        .put("surveyType", "01ddfe73-4a0a-4607-991c-d3027c96e576")
                        .put("surveyTypeId", "b1b2b3b4-0007-4f5a-9f51-000000000001")
                        .put("answers", new JSONArray())));

        // This download sees the answer stored at the service, so no resumed screen offers the
        // survey.
        refreshSurveys();

        assertNull(surveyOfferedOnResume());
    }

    @Test
    public void surveyDaysMidnightAlarmOffersItToTheScreenInFront() throws Exception {
        // A screen is resumed before any download, so the alarm later has a screen in front to
        // reach.
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class).setup();
        shown.add(screen);
        BackgroundWork.settleWithTasks(10000);
        // With no survey stored yet, resuming starts nothing.
        assertNull("no survey downloaded yet", nextStarted(SurveyActivity.class));

        refreshSurveys();
        // Downloading alone starts no survey on the screen already resumed; the survey day's alarm
        // checked next must have been scheduled instead.
        assertNull(nextStarted(SurveyActivity.class));
        PendingIntent midnight = null;
        // Scans every scheduled alarm for the PendingIntent carrying the MIDNIGHT_TRIGGER action;
        // if several match, the last one is kept.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fires = shadowOf(alarm.operation).getSavedIntent();
            if ("com.pelletix.us.QuittersCircle.survey.MIDNIGHT_TRIGGER".equals(fires.getAction())) {
                assertEquals("addressed to the app, so that its manifest receiver gets it", app.getPackageName(), fires.getPackage());
                midnight = alarm.operation;
            }
        }
        assertNotNull("the survey day has its alarm", midnight);

        // Firing the PendingIntent delivers the broadcast as the alarm would; after background
        // work settles, the screen in front must have started SurveyActivity.
        midnight.send();
        BackgroundWork.settleWithTasks(10000);
        assertNotNull(nextStarted(SurveyActivity.class));
    }

    /** What the app runs after sign-in (SurveyNotificationLoader): the survey assets are downloaded and stored. */
    private void refreshSurveys() {
        // loadInBackground is called directly on the test thread without a loader manager, and the
        // settle lets the tasks it posts finish.
        new SurveyNotificationLoader(app).loadInBackground();
        BackgroundWork.settleWithTasks(10000);
    }

    /** Resumes a screen and returns the survey screen it started, if any. */
    private SurveyActivity surveyOfferedOnResume() {
        // Clears earlier started intents so one left from a previous screen is not taken as this
        // screen's offer.
        shadowOf(app).clearNextStartedActivities();
        shown.add(Robolectric.buildActivity(NotificationActivity.class).setup());
        BackgroundWork.settleWithTasks(10000);
        Intent started = nextStarted(SurveyActivity.class);
        if (started == null) {
            return null;
        }
        // On a device the intent crosses to the system and back as a parcel; Robolectric hands on the
        // object itself, so the hop is made here (an empty answer comes back as no answer).
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        // Rewinds so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool once the copy is made.
        parcel.recycle();
        // The survey screen is built from the parcelled copy, so it sees the extras as a device
        // would deliver them.
        ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class, delivered).setup();
        shown.add(controller);
        BackgroundWork.settle(1000);
        return controller.get();
    }

    private void answerFirstQuestionAndSubmit(SurveyActivity survey, String option) {
        // The questionnaire's own R class supplies these ids, since the views come from its
        // layouts; option buttons are then found by the tag holding the option text.
        RecyclerView list = survey.findViewById(com.pelletix.questionnaire.R.id.rv_main_questions_list);
        LinearLayout options = list.getLayoutManager().findViewByPosition(0)
                .findViewById(com.pelletix.questionnaire.R.id.linear_btn_holder);
        ((Button) options.findViewWithTag(option)).performClick();
        survey.findViewById(com.pelletix.questionnaire.R.id.submit).performClick();
        // Settling lets the submission's background work and the next screen's start happen before
        // the test checks them.
        BackgroundWork.settleWithTasks(10000);
    }

    private Intent nextStarted(Class<?> type) {
        Intent intent;
        // Drains the queue until a match, discarding intents for other classes and those with no
        // component; later calls see only starts made after that.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
