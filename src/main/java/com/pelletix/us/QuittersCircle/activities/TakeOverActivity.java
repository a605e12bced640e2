/*
 * Full-screen notice shown in a WebView, whose page depends on whether the user is signed in. The
 * custom WebViewClient intercepts links: URLs containing "tel:" start a call, and URLs containing
 * "http" open a confirmation dialog before going to an external viewer. The close button, the
 * close image and Back all go through setupToolbar. That method records that the notice was shown
 * unless the screen came from a push, starts WelcomeActivity when this is the task root, and
 * finishes.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.Objects;

public class TakeOverActivity extends BaseActivity {

    /**
     * Set from the "isFromPush" intent extra; when true, closing the screen does not store the
     * displayed flag.
     */
    private boolean launchedFromPush = false;

    // WebViewClient to navigate it
    private class TakeOverWebViewClient extends WebViewClient {

        /**
         * Both markers are matched with contains anywhere in the URL, so "http" covers https links
         * as well.
         */
        private String telScheme = "tel:";
        private String httpScheme = "http";

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            boolean overriden = false;
            String url = request.getUrl().toString();

            // The "tel:" check comes first, so a URL containing both markers dials rather than
            // prompting.
            if (url.contains(telScheme)) {
                overriden = true;
                /*Dial phone call*/
                dialPhone(url);
            } else if (url.contains(httpScheme)) {
                overriden = true;
                showLeaveDialog(url);
            }
            // Returning false lets the WebView load URLs with neither marker itself.
            return overriden;
        }

        /**
         * String-based overload used on platform versions before the request-based one; it follows
         * the same rules.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean overriden = false;
            if (url.contains(telScheme)) {
                overriden = true;
                /*Dial phone call*/
                dialPhone(url);
            } else if (url.contains(httpScheme)) {
                overriden = true;
                showLeaveDialog(url);
            }
            return overriden;
        }
    }
    /**
     * Initiate phone call on webView action
     * @param postUrl post dial number
     */
    private void dialPhone(String postUrl) {
        // ACTION_CALL places the call without a dialer prompt. It needs the CALL_PHONE permission,
        // or startActivity throws SecurityException. Without it the dialer opens instead.
        try {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(postUrl)));
        } catch (SecurityException e) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(postUrl)));
        }
    }

    /**
     * Display leaving dialog
     * @param url - Url of new web page
     */
    private void showLeaveDialog(final String url){
        // Untitled custom dialog; its header and body text are set from string resources below.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requireNonNull throws if the dialog has no window instead of failing later on a null.
        WindowManager.LayoutParams wmlp = Objects.requireNonNull(dialog.getWindow()).getAttributes();

        View dialogView = ((LayoutInflater) this.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_hcp_connect_alert, null);
        dialog.addContentView(dialogView, wmlp);

        // The views below are looked up in the dialog's content view, so they come from this
        // layout.
        dialog.setContentView(R.layout.custom_hcp_connect_alert);
        Button btn_back = (Button) dialog.findViewById(R.id.btn_back);
        TextView tv_alert_header = (TextView) dialog.findViewById(R.id.tv_alert_header);
        tv_alert_header.setText(R.string.str_leaving_qc_header);
        TextView tv_alert_content = (TextView) dialog.findViewById(R.id.tv_alert_content);
        tv_alert_content.setText(R.string.str_leaving_qc_text);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btn_continue = (Button) dialog.findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before leaving so the dialog is not left attached when the viewer
                // activity opens.
                dialog.dismiss();

                // The URL is handed to whatever app handles ACTION_VIEW, outside this WebView.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Setup webview and the close buttons
     *
     */

    private void setupCheckInFab(){
        // Setup webview
        WebView wbvTakeover = (WebView) findViewById(R.id.wbv_Takeover);
        // Must be set before loadUrl so that link taps on the first page are intercepted.
        wbvTakeover.setWebViewClient(new TakeOverWebViewClient());

        //Load differentiated content into webview
       wbvTakeover.loadUrl(getString(SharedPreferencesStore.isUserSignedIn() ? R.string.str_notice_logged_in_user : R.string.str_notice_pre_registered));

       //Setup buttons
        Button btnCloseTakeoverScreen = (Button) findViewById(R.id.btnCloseTakeOverScreen);
        // The button and the close image both run the same exit path.
        btnCloseTakeoverScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupToolbar();
            }

        });

        View imgClose = findViewById(R.id.img_close);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupToolbar();
            }

        });
    }

    @Override
    public void onPfizerMessage(PfizerMessage message) {

    }

    @Override
    protected Class getParentClass() {
        return null;
    }

    @Override
    protected int getToolbarId() {
        return 0;
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    /**
     * Close the takeover screen on back press
     *
     */
    @Override
    public void onBackPressed() {
        // After the default back handling, the exit path also records the flag and may start
        // WelcomeActivity.
        super.onBackPressed();
        setupToolbar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeover_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));


        if (getIntent() != null) {
            // Defaults to false when the extra is absent.
            launchedFromPush = getIntent().getBooleanExtra("isFromPush", false);

        }

        // Runs after setContentView, since it looks up the WebView and buttons in that layout.
        setupCheckInFab();

    }

    /**
     * Record the user exit intent and initiate post create flow change as required
     *
     */
    private void setupToolbar(){
        // Pushed launches skip storing the flag, so one of them does not count as the notice
        // having been seen.
        if (!launchedFromPush) {
            SharedPreferencesStore.setTakeoverScreenDisplayed(this, true);
        }

    	// When no other activity is below this one in the task, WelcomeActivity is started so
    	// finishing does not leave the task empty.
    	if (isTaskRoot()) {
            Intent intent = AppUtils.newClearTopIntent(this, WelcomeActivity.class);

            startActivity(intent);
    	}
    	// Finishes in both cases.
    	this.finish();
    }

}
