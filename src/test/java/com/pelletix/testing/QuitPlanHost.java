package com.pelletix.testing;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.janrain.android.Jump;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.database.DatabaseConnection;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.quitplan.adapter.QuitPlanListener;
import com.pelletix.us.QuittersCircle.quitplan.adapter.QuitPlanPagerAdapter;
import com.pelletix.us.QuittersCircle.quitplan.pagers.QuitPlanPager;
import com.pelletix.us.QuittersCircle.quitplan.dialog.QuitPlanFragment;
import com.pelletix.us.QuittersCircle.quitplan.dialog.TileFactory;
import com.pelletix.us.QuittersCircle.quitplan.dialog.TileFragment;
import com.pelletix.us.QuittersCircle.regex.model.ProfileSnapshot;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertNotNull;

/**
 * A quitter signed in (registered on the web service stand-in and with the sign-in stand-in), the
 * dashboard open on the Quit Plan tab with the tiles downloaded, and one quit-plan tile shown on it
 * as the carousel builds it (TileFactory, with the Quit Plan tab as its listener).
 */
public final class QuitPlanHost {

    public final String janrainId;
    public final DashboardActivity dashboard;
    private final ActivityController<DashboardActivity> controller;

    private QuitPlanHost(String janrainId, ActivityController<DashboardActivity> controller) {
        this.janrainId = janrainId;
        this.controller = controller;
        this.dashboard = controller.get();
    }

    /** A new quitter, registered on the web service (with extra profile attributes) and signed in, on the dashboard. */
    public static QuitPlanHost newQuitter(JSONObject attributes) throws Exception {
        return newQuitter(attributes, 0);
    }

    /** As newQuitter, registered that many days ago, with these events of theirs on the web service. */
    public static QuitPlanHost newQuitter(JSONObject attributes, int registeredDaysAgo, JSONObject... events) throws Exception {
        // A new process on a fresh install: the app's database helper and the values its tile rules
        // read are statics, which would keep an earlier test's data (a quit date among them).
        for (Field kept : new Field[] {DatabaseConnection.class.getDeclaredField("helper"), ProfileSnapshot.class.getDeclaredField("instance")}) {
            kept.setAccessible(true);
            kept.set(null, null);
        }
        long registered = System.currentTimeMillis() - registeredDaysAgo * 86400000L;
        Application app = RuntimeEnvironment.getApplication();
        String id = "qp-" + System.nanoTime();
        String email = id + "@example.com";
        SignedIn.janrain(new JSONObject().put("email", email).put("password", "Secret#123").put("givenName", "Quinn")
                .put("familyName", "Plan").put("displayName", "Quinn"));
        id = Jump.o().getString("uuid");
        attributes.put("isQuitter", true).put("isSupporter", false)
                .put("registrationTimestamp", DateUtils.formatIsoTimestampUtc(registered));
        JSONObject person = new JSONObject().put("janrainId", id).put("firstName", "Quinn").put("lastName", "Plan")
                .put("email", email).put("attributes", attributes);
        StandIn.call("POST", "/person", person);
        for (JSONObject event : events) {
            StandIn.call("POST", "/event", event.put("janrainId", id));
        }
        Person me = SignedIn.person(id, "Quinn", "Plan", true);
        me.setEmail(email);
        me.setRegistrationTimestamp(registered);
        SignedIn.store(me);
        BackgroundWork.settle(1000);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("LAUNCH_QUITPLAN", true)).setup();
        long end = System.currentTimeMillis() + 30000;
        while (new AssetDao(app).findByName("SQD_MT1") == null && System.currentTimeMillis() < end) {
            BackgroundWork.settle(200);
        }
        return new QuitPlanHost(id, controller);
    }

    /**
     * Closes the dashboard, as when the app's task is removed, so that its screens stop
     * listening to the app's broadcasts (the static LocalBroadcastManager outlives a test).
     */
    public void close() {
        if (!dashboard.isDestroyed()) {
            controller.pause().stop().destroy();
            BackgroundWork.settle(1000);
        }
    }

    /** The profile attribute on the web service, waiting for it to be sent; null when it never is. */
    public String awaitProfile(String attribute) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        JSONObject attributes;
        do {
            BackgroundWork.settle(200);
            attributes = ((JSONObject) AppDriver.webService("/person/" + janrainId)).getJSONObject("attributes");
        } while (!attributes.has(attribute) && System.currentTimeMillis() < end);
        return attributes.optString(attribute, null);
    }

    /** The person's latest event of that type on the web service, waiting for it to be sent. */
    public JSONObject awaitEvent(String eventType) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            BackgroundWork.settle(200);
            Object found = AppDriver.webService("/person/" + janrainId + "/events?eventType=" + eventType);
            if (found instanceof JSONArray && ((JSONArray) found).length() > 0) {
                return ((JSONArray) found).getJSONObject(((JSONArray) found).length() - 1);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no " + eventType + " event on the web service");
    }

    /** The person's event of that type on the web service that holds the text, waiting for it to be sent. */
    public JSONObject awaitEvent(String eventType, String holding) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            BackgroundWork.settle(200);
            JSONArray found = (JSONArray) AppDriver.webService("/person/" + janrainId + "/events?eventType=" + eventType);
            for (int i = 0; found != null && i < found.length(); i++) {
                if (found.getJSONObject(i).toString().contains(holding)) {
                    return found.getJSONObject(i);
                }
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no " + eventType + " event with " + holding + " on the web service");
    }

    /**
     * The record of the carousel's tile of that name (as the carousel built it), waiting for it to
     * appear and for the quit plan's loader to have no load running or waiting: each load it
     * delivers rebuilds every tile, and a tile rebuilt under its open dialog takes no input.
     */
    public Record inCarousel(String name) {
        long end = System.currentTimeMillis() + 30000;
        do {
            BackgroundWork.settle(200);
            QuitPlanPagerAdapter adapter = (QuitPlanPagerAdapter) ((QuitPlanPager) dashboard.findViewById(R.id.tilesHolder)).getAdapter();
            for (int i = 0, n = adapter != null && carouselLoaded() ? adapter.getCount() : 0; i < n; i++) {
                Record record = ((TileFragment) adapter.getItem(i)).getRecord();
                if (record.getName().equals(name)) {
                    return record;
                }
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no " + name + " in the carousel");
    }

    private boolean carouselLoaded() {
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuitPlanFragment) {
                try {
                    Loader<?> loader = f.getLoaderManager().getLoader(4);
                    Field task = AsyncTaskLoader.class.getDeclaredField("mTask");
                    Field cancelling = AsyncTaskLoader.class.getDeclaredField("mCancellingTask");
                    task.setAccessible(true);
                    cancelling.setAccessible(true);
                    return task.get(loader) == null && cancelling.get(loader) == null;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return false;
    }

    /** Shows the downloaded tile of that name on the dashboard, as the carousel builds it. */
    @SuppressWarnings("unchecked")
    public <T extends TileFragment> T show(String name) {
        Record record = new AssetDao(dashboard).findByName(name);
        assertNotNull(name, record);
        return show(record);
    }

    /** Shows the tile of that record on the dashboard, as the carousel builds it. */
    @SuppressWarnings("unchecked")
    public <T extends TileFragment> T show(Record record) {
        String name = record.getName();
        TileFragment tile = TileFactory.getInstance().createTile(record);
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuitPlanListener) {
                tile.setTileListener((QuitPlanListener) f);
            }
        }
        dashboard.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tile, name).commit();
        BackgroundWork.settle(500);
        return (T) tile;
    }
}
