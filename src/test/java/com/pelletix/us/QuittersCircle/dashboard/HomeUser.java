package com.pelletix.us.QuittersCircle.dashboard;

import android.app.Application;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import org.robolectric.RuntimeEnvironment;

/** A signed-in quitter as the app leaves one after registration: stored, current, and in the preferences. */
final class HomeUser {

    private HomeUser() {
    }

    static Person signInQuitter() {
        Application app = RuntimeEnvironment.getApplication();
        String id = "home-quitter-" + System.nanoTime();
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
