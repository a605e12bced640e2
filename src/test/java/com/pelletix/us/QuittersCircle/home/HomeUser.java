package com.pelletix.us.QuittersCircle.home;

import com.pelletix.testing.BackgroundWork;
import com.pelletix.testing.SignedIn;
import com.pelletix.us.QuittersCircle.model.person.Person;

import org.json.JSONException;
import org.json.JSONObject;

/** A signed-in quitter as the app leaves one after registration: Janrain session, person stored and current, preferences. */
final class HomeUser {

    private HomeUser() {
    }

    static Person signInQuitter() {
        String id = "home-quitter-" + System.nanoTime();
        try {
            SignedIn.janrain(new JSONObject().put("email", id + "@example.com").put("password", "Secret#123")
                    .put("givenName", "Quinn").put("familyName", "Quitter"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        BackgroundWork.settle(1000);
        return SignedIn.store(SignedIn.person(id, "Quinn", "Quitter", true));
    }
}
