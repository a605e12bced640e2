package com.pelletix.us.QuittersCircle.social;

import android.app.Application;

import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.SignedIn;
import com.pelletix.testing.StandIn;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.DatabaseConnection;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.person.Person;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * People of a circle on the web service stand-in, and the signed-in user as the app leaves one after
 * registration: a Janrain session, the person stored and current, the preferences set and the tips
 * loaded.
 */
final class Circle {

    private Circle() {
    }

    /** A person on the web service (as their own device registered them). */
    static String person(String firstName, boolean quitter) throws Exception {
        String id = firstName.toLowerCase() + "-" + System.nanoTime();
        StandIn.call("POST", "/person", new JSONObject().put("janrainId", id).put("firstName", firstName).put("lastName", "Circle")
                .put("email", id + "@example.com")
                .put("attributes", new JSONObject().put("isQuitter", quitter).put("isSupporter", !quitter)));
        return id;
    }

    static Person signIn(String janrainId, String firstName, boolean quitter) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh install: the app's database helper is static, so it would outlive the test's
        // application (and its data directory) and keep an earlier test's rows.
        Field helper = DatabaseConnection.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        SignedIn.janrain(new JSONObject().put("email", janrainId + "@example.com").put("password", "Secret#123"));
        Person me = SignedIn.store(SignedIn.person(janrainId, firstName, "Circle", quitter));
        AppUtils.syncPendingData(app);
        BackgroundWork.waitFor(() -> SharedPreferencesStore.getLastTipInsertId(app) >= 0);
        return me;
    }

    /**
     * The signed-in person and another joined on the web service, and on this device as the app's
     * friend sync leaves them: the other person stored and their id in the preferences.
     */
    static void join(Person me, String otherId, String firstName, boolean otherIsQuitter) throws Exception {
        String mine = otherIsQuitter ? "quitters" : "supporters";
        String theirs = otherIsQuitter ? "supporters" : "quitters";
        StandIn.call("POST", "/person/" + me.getJanrainId() + "/" + mine, new JSONObject().put("janrainId", otherId));
        StandIn.call("POST", "/person/" + otherId + "/" + theirs, new JSONObject().put("janrainId", me.getJanrainId()));
        Person other = new Person();
        other.setJanrainId(otherId);
        other.setFirstName(firstName);
        other.setLastName("Circle");
        other.setQuitterFlag(otherIsQuitter);
        other.setSupporterFlag(!otherIsQuitter);
        new PersonTable(RuntimeEnvironment.getApplication()).insertPerson(other);
        SharedPreferencesStore prefs = new SharedPreferencesStore(RuntimeEnvironment.getApplication());
        if (otherIsQuitter) {
            prefs.setQuitterId(otherId);
        } else {
            prefs.setSupporterId(otherId);
        }
    }
}
