/*
 * Shows a blocking recall alert whose title and body depend on the ALERT_TYPE extra. The screen
 * offers Exit and, except for decommissioning, an Update button. Both buttons, and back while
 * RecallManager reports that attention is needed, close the app's task. Update is the only
 * exception: it opens the store page.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelletix.recall.AlertIntents;
import com.pelletix.recall.RecallManager;
import com.pelletix.recall.RecallActivity;
import com.pelletix.us.QuittersCircle.R;

/**
 * Shown for a recall alert, its kind given by the ALERT_TYPE extra. It offers leaving the app and,
 * unless the app is decommissioned, opening the store listing to update.
 */
public class AlertActivity extends RecallActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        setupButtons();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_alert);
        // A decommissioned app cannot be updated; every other alert type asks for the update.
        boolean decommissioned = AlertIntents.INTENT_ALERT_DEC.equals(getIntent().getStringExtra(AlertIntents.INTENT_ALERT_TYPE));
        // Both flags are read from the same extra, so at most one can be true. A missing extra
        // leaves both false.
        boolean recalled = AlertIntents.INTENT_ALERT_RECALLED.equals(getIntent().getStringExtra(AlertIntents.INTENT_ALERT_TYPE));

        if (null != toolbar) {
            // Decommissioned is checked before recalled. Any other value, including no extra,
            // shows the version-conflict title.
            toolbar.setTitle(decommissioned ? R.string.title_decommissioned_conflict : recalled ? R.string.title_recalled_conflict : R.string.title_version_conflict);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        }
        ((TextView) findViewById(R.id.txv_alert_body)).setText(decommissioned ? R.string.body_decommissioned_conflict : recalled ? R.string.body_recalled_conflict : R.string.body_version_conflict);
        findViewById(R.id.btn_update).setVisibility(decommissioned ? View.GONE : View.VISIBLE);
    }

    private void setupButtons() {

        Button exit = (Button) findViewById(R.id.btn_exit);
        Button update = (Button) findViewById(R.id.btn_update);

        // Either button may be absent from the layout, so each listener is attached only if its
        // view was found.
        if (null != exit) {
            exit.setOnClickListener(this);
        }

        if (null != update) {
            update.setOnClickListener(this);
        }
    }

    private void exitApp() {

        // finishAffinity closes this activity and every activity below it in the task with the
        // same affinity, not just this screen.
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        // While the recall condition holds, back leaves the app instead of revealing the screens
        // beneath this alert.
        if (RecallManager.needsAttention()) {
            exitApp();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_exit:
                exitApp();
                break;
            case R.id.btn_update:

                // Opens the app's store page with ACTION_VIEW. This activity stays in place behind
                // it.
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelletix.us.QuittersCircle"));
                startActivity(intent);

                break;
        }

    }
}
