package com.pelletix.us.QuittersCircle.urbanairship;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.activities.TakeOverActivity;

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
        // create a task stack: the dashboard, with the screen the link names on top of it
        TaskStackBuilder taskBuilder = TaskStackBuilder.create(this);
        taskBuilder.addNextIntent(new Intent(this, DashboardActivity.class));
        Bundle extras = null;
        // Without intent data, extras stay null and the default action is used.
        if (intent != null && intent.getData() != null) {
            extras = parseDeepLinkExtras(intent.getData());
            addScreen(taskBuilder, intent.getData().getLastPathSegment());
        }
        // Whenever data is present the bundle is non-null, even if empty, so the default branch
        // runs only when there was no data. The link's query values go to the top screen.
        if (extras != null) {
            taskBuilder.editIntentAt(taskBuilder.getIntentCount() - 1).putExtras(extras);
            taskBuilder.startActivities();
        } else { //fall back to default action

            taskBuilder.startActivities();
        }


        finish();
    }

    /**
     * The screens a link can name, as in the push deep links ("^d"): InnerCircleScreen and
     * TakeOverScreen. Any other name leaves the dashboard on top.
     */
    private void addScreen(TaskStackBuilder taskBuilder, String screen) {
        if ("InnerCircleScreen".equals(screen)) {
            taskBuilder.editIntentAt(0).putExtra("LAUNCH_INNER_CIRCLE", true);
        } else if ("TakeOverScreen".equals(screen)) {
            taskBuilder.addNextIntent(new Intent(this, TakeOverActivity.class).putExtra("isFromPush", true));
        }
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
