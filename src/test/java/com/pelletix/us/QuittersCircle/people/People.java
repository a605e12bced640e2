package com.pelletix.us.QuittersCircle.people;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.janrain.android.Jump;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

/**
 * People on the web service stand-in as their own devices registered them, and the signed-in user
 * as the app leaves one after registration (Janrain session, person stored and current, preferences).
 */
final class People {

    private People() {
    }

    /** A person registered on the web service by their own device; their id. */
    static String register(String firstName, boolean quitter) throws Exception {
        String id = firstName.toLowerCase(Locale.US) + "-" + System.nanoTime();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        call("POST", "/person", new JSONObject().put("janrainId", id).put("firstName", firstName).put("lastName", "Team")
                .put("email", id + "@example.com")
                .put("attributes", new JSONObject().put("isQuitter", quitter).put("isSupporter", !quitter)
                        .put("registrationTimestamp", iso.format(new Date()))));
        return id;
    }

    /** The person's quitter code, as the web service gives it. */
    static String codeOf(String janrainId) throws Exception {
        return new JSONObject(call("GET", "/person/" + janrainId + "/quittercode", null)).getString("registrationCode");
    }

    /** Signs this device in as the person: Janrain account, the person stored and current, the preferences. */
    static Person signIn(String janrainId, String firstName, boolean quitter) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String role = quitter ? "Quitter" : "Supporter";
        JSONObject quittersCircle = new JSONObject().put("accept" + role + "Age", true).put("accept" + role + "Terms", true)
                .put("role", new JSONObject().put(role.toLowerCase(Locale.US), true));
        Jump.a(new JSONObject().put("email", janrainId + "@example.com").put("password", "Secret#123")
                .put("givenName", firstName).put("familyName", "Team").put("quittersCircle", quittersCircle), null, new Jump.SignInResultHandler() {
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
        me.setLastName("Team");
        me.setEmail(janrainId + "@example.com");
        me.setPassword("Secret#123");
        me.setQuitterFlag(quitter);
        me.setSupporterFlag(!quitter);
        me.setRegistrationTimestamp(System.currentTimeMillis());
        PersonManager.getInstance().savePerson(me);
        SharedPreferencesStore.setJanrainId(janrainId, app);
        SharedPreferencesStore.setUserRegistered(app, true, false);
        SharedPreferencesStore.setUserSignedIn(true);
        SharedPreferencesStore prefs = new SharedPreferencesStore(app);
        prefs.setUserQuitter(quitter);
        prefs.setUserSupporter(!quitter);
        prefs.setQuitterId("");
        prefs.setSupporterId("");
        QCApplication.setSessionId(quitter ? 1002 : 1001);
        BackgroundWork.settle(1000);
        return me;
    }

    /** Whether the Janrain stand-in signs this e-mail address and password in. */
    static boolean janrainSignIn(String email, String password) {
        boolean[] result = new boolean[2];
        Jump.a(email, password, new Jump.SignInResultHandler() {
            @Override
            public void a() {
                result[0] = true;
                result[1] = true;
            }

            @Override
            public void a(SignInError error) {
                result[1] = true;
            }
        }, null);
        long end = System.currentTimeMillis() + 10000;
        while (!result[1] && System.currentTimeMillis() < end) {
            BackgroundWork.settle(100);
        }
        return result[0];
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

    /** Lets the app's work run (AsyncTasks and threads too) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            BackgroundWork.settle(200);
        }
    }

    /** The texts a view shows, one per line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
