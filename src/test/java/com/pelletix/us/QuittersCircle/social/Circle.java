package com.pelletix.us.QuittersCircle.social;

import android.app.Application;

import com.janrain.android.Jump;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.DatabaseConnection;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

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
        call("POST", "/person", new JSONObject().put("janrainId", id).put("firstName", firstName).put("lastName", "Circle")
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
        Jump.a(new JSONObject().put("email", janrainId + "@example.com").put("password", "Secret#123"), null,
                new Jump.SignInResultHandler() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void a(SignInError error) {
                        throw new AssertionError(String.valueOf(error));
                    }
                });
        Person me = new Person();
        me.setJanrainId(janrainId);
        me.setFirstName(firstName);
        me.setLastName("Circle");
        me.setEmail(janrainId + "@example.com");
        me.setQuitterFlag(quitter);
        me.setSupporterFlag(!quitter);
        me.setRegistrationTimestamp(System.currentTimeMillis());
        PersonManager.getInstance().savePerson(me);
        PersonManager.getInstance().setCurrentPerson(me);
        SharedPreferencesStore.setJanrainId(janrainId, app);
        SharedPreferencesStore.setUserRegistered(app, true, false);
        SharedPreferencesStore.setUserSignedIn(true);
        new SharedPreferencesStore(app).setUserQuitter(quitter);
        QCApplication.setSessionId(quitter ? 1002 : 1001);
        AppUtils.syncPendingData(app);
        waitFor(() -> SharedPreferencesStore.getLastTipInsertId(app) >= 0);
        return me;
    }

    /**
     * The signed-in person and another joined on the web service, and on this device as the app's
     * friend sync leaves them: the other person stored and their id in the preferences.
     */
    static void join(Person me, String otherId, String firstName, boolean otherIsQuitter) throws Exception {
        String mine = otherIsQuitter ? "quitters" : "supporters";
        String theirs = otherIsQuitter ? "supporters" : "quitters";
        call("POST", "/person/" + me.getJanrainId() + "/" + mine, new JSONObject().put("janrainId", otherId));
        call("POST", "/person/" + otherId + "/" + theirs, new JSONObject().put("janrainId", me.getJanrainId()));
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

    /** A call to the web service stand-in with the app's client credentials; the reply's body. */
    static String call(String method, String path, JSONObject body) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:8443/api" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString("stand-in-account:stand-in-secret".getBytes(StandardCharsets.UTF_8)));
        connection.setRequestProperty("X-JANRAIN-TOKEN-ID", "test");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            in.transferTo(out);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /** Lets the app's work run (its task runner's threads too) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            BackgroundWork.settle(200);
        }
    }
}
