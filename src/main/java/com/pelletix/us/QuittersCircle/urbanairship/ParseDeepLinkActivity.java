package com.pelletix.us.QuittersCircle.urbanairship;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ai;

import com.urbanairship.util.r;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows no UI: it builds the task from the link's data and finishes at once.
 */
public class ParseDeepLinkActivity extends Activity {
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // create a task stack
        ai taskBuilder = ai.a(this);
        Bundle extras = null;
        // Without intent data, extras stay null and the default action is used.
        if (intent != null && intent.getData() != null) {
            extras = parseDeepLinkExtras(intent.getData());
        }
        // Whenever data is present the bundle is non-null, even if empty, so the default branch
        // runs only when there was no data.
        if (extras != null) {
            taskBuilder.a(extras);
        } else { //fall back to default action

            taskBuilder.a();
        }


        finish();
    }

    private Bundle parseDeepLinkExtras(Uri deepLink) {
        Bundle extras = new Bundle();

        Map<String, List<String>> queryParameters = r.a(deepLink);
        if (queryParameters == null) {
            return extras;
        }

        // One value is stored as a String, several as a String ArrayList; a key with an empty list
        // is skipped.
        for (String key : queryParameters.keySet()) {
            List<String> values = queryParameters.get(key);
            if (values.size() == 1) {
                extras.putString(key, values.get(0));
            } else if (values.size() > 1) {
                extras.putStringArrayList(key, new ArrayList<>(values));
            }
        }

        return extras;
    }
}
