package com.pelletix.testing;

import android.app.Application;

import com.janrain.android.Jump;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The signed-in person as the app leaves one after registration: a session with the Janrain
 * stand-in, the person stored (and so current), the preferences and the session id.
 */
public final class SignedIn {

    private SignedIn() {
    }

    /** Registers the account with the Janrain stand-in, which signs it in; fails on an error. */
    public static void janrain(JSONObject account) {
        Jump.a(account, null, new Jump.SignInResultHandler() {
            @Override
            public void a() {
            }

            @Override
            public void a(SignInError error) {
                throw new AssertionError(String.valueOf(error));
            }
        });
    }

    /** A quitter or a supporter with that id and the e-mail address id@example.com, registered now. */
    public static Person person(String janrainId, String firstName, String lastName, boolean quitter) {
        Person me = new Person();
        me.setJanrainId(janrainId);
        me.setFirstName(firstName);
        me.setLastName(lastName);
        me.setEmail(janrainId + "@example.com");
        me.setQuitterFlag(quitter);
        me.setSupporterFlag(!quitter);
        me.setRegistrationTimestamp(System.currentTimeMillis());
        return me;
    }

    /** Stores the person, which makes them current, and sets the preferences and session id of them signed in. */
    public static Person store(Person me) {
        Application app = RuntimeEnvironment.getApplication();
        PersonManager.getInstance().savePerson(me);
        SharedPreferencesStore.setJanrainId(me.getJanrainId(), app);
        SharedPreferencesStore.setUserRegistered(app, true, false);
        SharedPreferencesStore.setUserSignedIn(true);
        new SharedPreferencesStore(app).setUserQuitter(me.isQuitterFlag());
        QCApplication.setSessionId(me.isQuitterFlag() ? 1002 : 1001);
        return me;
    }
}
