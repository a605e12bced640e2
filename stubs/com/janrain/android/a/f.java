// Stand-in for the Janrain Jump SDK (sign-in service, not rebuilt): the signed-in user's record
// (obfuscated name f), a JSONObject with the fields the app reads and writes ("uuid", "email",
// "givenName", "familyName", "displayName", "birthday", "quittersCircle", ...). a(a_3) refreshes
// the session's access token.
package com.janrain.android.a;

import org.json.JSONException;
import org.json.JSONObject;

public class f extends JSONObject {

    public f(String json) throws JSONException {
        super(json);
    }

    /** Refreshes the access token; fails when this is not the signed-in user's record any more. */
    public void a(final a_2.a_3 callback) {
        final c error = LocalAccounts.refresh(this);
        LocalAccounts.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.a();
                } else {
                    callback.a(error);
                }
            }
        });
    }
}
