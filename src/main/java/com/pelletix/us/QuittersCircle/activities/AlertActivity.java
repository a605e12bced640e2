package com.pelletix.us.QuittersCircle.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.pelletix.recall.RecallManager;
import com.pelletix.recall.RecallActivity;
import com.pelletix.us.QuittersCircle.R;

/**
 * Shown for a version conflict. It offers either leaving the app or opening the store listing to
 * update.
 */
public class AlertActivity extends RecallActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        setupButtons();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_alert);

        if (null != toolbar) {
            toolbar.setTitle(R.string.title_version_conflict);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    private void setupButtons() {

        Button exit = (Button) findViewById(R.id.btn_exit);
        Button update = (Button) findViewById(R.id.btn_update);

        if (null != exit) {
            exit.setOnClickListener(this);
        }

        if (null != update) {
            update.setOnClickListener(this);
        }
    }

    private void exitApp() {

        // Finishes this activity and those below it in the task that share its affinity, not just
        // this screen.
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        // While the recall still needs attention, back leaves the app instead of revealing the
        // screen underneath.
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

                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelletix.us.QuittersCircle"));
                startActivity(intent);

                break;
        }

    }
}
