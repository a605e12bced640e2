package com.pelletix.us.QuittersCircle.people;

import com.janrain.android.Jump;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.SignedIn;
import com.pelletix.testing.StandIn;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.model.person.Person;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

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
        StandIn.call("POST", "/person", new JSONObject().put("janrainId", id).put("firstName", firstName).put("lastName", "Team")
                .put("email", id + "@example.com")
                .put("attributes", new JSONObject().put("isQuitter", quitter).put("isSupporter", !quitter)
                        .put("registrationTimestamp", iso.format(new Date()))));
        return id;
    }

    /** The person's quitter code, as the web service gives it. */
    static String codeOf(String janrainId) throws Exception {
        return new JSONObject(StandIn.call("GET", "/person/" + janrainId + "/quittercode", null)).getString("registrationCode");
    }

    /** Signs this device in as the person: Janrain account, the person stored and current, the preferences. */
    static Person signIn(String janrainId, String firstName, boolean quitter) throws Exception {
        String role = quitter ? "Quitter" : "Supporter";
        JSONObject quittersCircle = new JSONObject().put("accept" + role + "Age", true).put("accept" + role + "Terms", true)
                .put("role", new JSONObject().put(role.toLowerCase(Locale.US), true));
        SignedIn.janrain(new JSONObject().put("email", janrainId + "@example.com").put("password", "Secret#123")
                .put("givenName", firstName).put("familyName", "Team").put("quittersCircle", quittersCircle));
        Person me = SignedIn.person(janrainId, firstName, "Team", quitter);
        me.setPassword("Secret#123");
        SignedIn.store(me);
        SharedPreferencesStore prefs = new SharedPreferencesStore(RuntimeEnvironment.getApplication());
        prefs.setUserSupporter(!quitter);
        prefs.setQuitterId("");
        prefs.setSupporterId("");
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
}
