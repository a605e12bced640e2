// Stand-in for the Urban Airship SDK (push service, not rebuilt): a push message, read from its
// bundle. h() = getAlert(), k() = getPushBundle(), m() = getActionsPayload() (the JSON of the
// push's actions, "^u" open URL and "^d" deep link).
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_ACTIONS = "com.urbanairship.actions";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public String h() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public Bundle k() {
        return pushBundle;
    }

    public String m() {
        return pushBundle.getString(EXTRA_ACTIONS);
    }
}
