package com.pelletix.us.QuittersCircle.home;

import android.app.Application;

import com.janrain.android.Jump;
import com.pelletix.testing.BackgroundWork;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** A signed-in quitter as the app leaves one after registration: Janrain session, person stored and current, preferences. */
final class HomeUser {

    private HomeUser() {
    }

    static Person signInQuitter() {
        Application app = RuntimeEnvironment.getApplication();
        String id = "home-quitter-" + System.nanoTime();
        try {
            Jump.a(new JSONObject().put("email", id + "@example.com").put("password", "Secret#123")
                    .put("givenName", "Quinn").put("familyName", "Quitter"), null, new Jump.SignInResultHandler() {
                @Override
                public void a() {
                }

                @Override
                public void a(SignInError error) {
                    throw new AssertionError(String.valueOf(error));
                }
            });
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        BackgroundWork.settle(1000);
        Person quitter = new Person();
        quitter.setJanrainId(id);
        quitter.setFirstName("Quinn");
        quitter.setLastName("Quitter");
        quitter.setEmail(id + "@example.com");
        quitter.setQuitterFlag(true);
        quitter.setRegistrationTimestamp(System.currentTimeMillis());
        PersonManager.getInstance().savePerson(quitter);
        PersonManager.getInstance().setCurrentPerson(quitter);
        SharedPreferencesStore.setJanrainId(id, app);
        SharedPreferencesStore.setUserRegistered(app, true, false);
        SharedPreferencesStore.setUserSignedIn(true);
        new SharedPreferencesStore(app).setUserQuitter(true);
        QCApplication.setSessionId(1002);
        return quitter;
    }
}
