/*
 * Shows a bundled telehealth HTML page in a WebView, choosing the page and the analytics screen
 * name from the current person's organisation record. The WebViewClient keeps most links out of
 * the WebView. The guide PDF goes straight to an outside viewer, and other web links go through a
 * confirmation dialog that opens them only on Continue, logging step events for a few known URLs
 * along the way. A script bridge logs video plays. The chrome client swaps the WebView for a
 * full-screen container during video and tells the host when full screen starts and ends.
 */
package com.pelletix.us.QuittersCircle.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.googleanalytics.Label;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.organisedcustomers.model.OrganisationInfo;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.fragment.BaseFragment;

public class TelehealthFragment extends BaseFragment {

    private WebView webView;
    private FrameLayout fullScreenContainer;
    /**
     * Non-null exactly while a full-screen view is shown; both the chrome client and
     * isCustomViewShowing test it.
     */
    private View customView;
    /**
     * Kept from onShowCustomView so the WebView can be told when the full-screen view is
     * dismissed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FullscreenChromeClient chromeClient;
    /**
     * Default label; createView replaces it with the label that matches the loaded page, and the
     * link, dialog and video events all use it.
     */
    private String screenName = "HCP Connect";

    public static TelehealthFragment newInstance() {
        return new TelehealthFragment();
    }

    private class TelehealthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Starting at true means the WebView loads nothing itself unless a branch below clears
            // it.
            boolean shouldOverride = true;
            // mailto: and tel: links are consumed without being loaded
            if (!url.contains("mailto:") && !url.contains("tel:")) {
                // Only the privacy page loads inside the WebView; the test is a substring match,
                // so any URL containing that file name qualifies.
                if (url.contains("privacy_english.html")) {
                    shouldOverride = false;

                } else if ((url.equalsIgnoreCase("https://www.app.example/sites/default/files/Doctor%20Discussion%20Guide%20Final%20Sample.pdf"))) {

                    // An exact case-insensitive match on the guide PDF URL logs the download event
                    // and the guide event, each to the global tracker and with this screen's
                    // label. The URL is then handed to an outside app via ACTION_VIEW with no
                    // dialog.
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventToTracker((GAEvents.DOWNLOAD_PDF), GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventWithScreen((GAEvents.DOWNLOAD_PDF), screenName, "download");

                    GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventToTracker((GAEvents.DR_DISCUSSION_GUIDE_PDF_DOWNLOAD), GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventWithScreen((GAEvents.DR_DISCUSSION_GUIDE_PDF_DOWNLOAD), screenName, "exit");

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);

                } else {
                    // The three partner checks compare whole URLs ignoring case, so only an exact
                    // match logs step-1 events; a URL that matches none still gets the dialog.
                    if ((url.equalsIgnoreCase("http://go.onelink.me/doctorondemand?pid=QCapp"))) {

                        GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventToTracker((GAEvents.DOCTOR_ON_DEMAND_STEP_1), GAUtil.TrackerName.GLOBAL_TRACKER);
                        GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventWithScreen((GAEvents.DOCTOR_ON_DEMAND_STEP_1), screenName, "exit");
                    }
                    if ((url.equalsIgnoreCase("https://amwell.com/"))) {
                        GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventToTracker((GAEvents.AMERICAN_WELL_STEP_1), GAUtil.TrackerName.GLOBAL_TRACKER);
                        GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventWithScreen((GAEvents.AMERICAN_WELL_STEP_1), screenName, "exit");
                    }
                    if ((url.equalsIgnoreCase("http://www.vitals.com/?utm_source=qcapp&utm_medium=logo&utm_campaign=chantix"))) {
                        GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventToTracker((GAEvents.VITALS_STEP_1), GAUtil.TrackerName.GLOBAL_TRACKER);
                        GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventWithScreen((GAEvents.VITALS_STEP_1), screenName, "exit");
                    }
                    // The URL isn't opened here; it leaves the app only if the user taps Continue
                    // in the dialog.
                    showHcpConnectAlert(getActivity(),url);
                }
            }

            return shouldOverride;
        }
    }

    private class JsBridge {
        @JavascriptInterface
        public void onVideoPlayback() {
                GAUtil.getInstance(getContext()).sendEvent(Category.HCP_CONNECT,
                        Action.APP_ENGAGEMENT,
                        Label.PLAY_TELEMEDICINE_VIDEO.getText());

                GAUtil.getInstance(getContext()).sendInternalEvent(Category.HCP_CONNECT,
                        Action.APP_ENGAGEMENT,
                        Label.PLAY_TELEMEDICINE_VIDEO.getText(),screenName);
        }
    }

    private class FullscreenChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one full-screen view is allowed at a time: a second request is refused by
            // signalling hidden to its callback straight away.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            customView = view;
            // The WebView is hidden and the container shown, so the video view takes the space the
            // page used.
            webView.setVisibility(View.GONE);
            fullScreenContainer.setVisibility(View.VISIBLE);
            fullScreenContainer.addView(view);
            customViewCallback = callback;
            // The full-screen-on message is sent only when host is set.
            if(host!=null)
                host.onPfizerMessage(PfizerMessage.FullScreenVideoON);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Returning when nothing is shown makes repeated hide calls, such as one from onStop,
            // do nothing.
            if (customView == null)
                return;

            webView.setVisibility(View.VISIBLE);
            fullScreenContainer.setVisibility(View.GONE);
            customView.setVisibility(View.GONE);
            fullScreenContainer.removeView(customView);
            // Tells the WebView the view is gone; clearing customView afterwards lets the next
            // onShowCustomView be accepted.
            if (customViewCallback != null)
                customViewCallback.onCustomViewHidden();

            customView = null;
            if(host!=null)
                host.onPfizerMessage(PfizerMessage.FullScreenVideoOFF);
        }
    }

    /**
     * Builds an untitled dialog for an outbound link. Back only closes it. Continue logs step-2
     * events for the three known partner URLs, closes the dialog and opens the URL in an outside
     * app.
     */
    private void showHcpConnectAlert(Context context, final String url) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View hcpConnectAlertView = inflater.inflate(R.layout.custom_hcp_connect_alert, null);
        dialog.addContentView(hcpConnectAlertView, lp);

        dialog.setContentView(R.layout.custom_hcp_connect_alert);

        // The buttons are looked up after setContentView, so they come from the layout set there.
        final Button btnCancel = (Button) dialog.findViewById(R.id.btn_back);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button btnOk = (Button) dialog.findViewById(R.id.btn_continue);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((url.equalsIgnoreCase("http://go.onelink.me/doctorondemand?pid=QCapp"))) {

                    GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventToTracker((GAEvents.DOCTOR_ON_DEMAND_STEP_2_CONTINUE_BUTTON), GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventWithScreen((GAEvents.DOCTOR_ON_DEMAND_STEP_2_CONTINUE_BUTTON),screenName,"exit");
                }
                if((url.equalsIgnoreCase("https://amwell.com/"))) {

                    GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventToTracker((GAEvents.AMERICAN_WELL_STEP_2_CONTINUE_BUTTON), GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventWithScreen((GAEvents.AMERICAN_WELL_STEP_2_CONTINUE_BUTTON),screenName,"exit");
                }
                if((url.equalsIgnoreCase("http://www.vitals.com/?utm_source=qcapp&utm_medium=logo&utm_campaign=chantix"))) {

                    GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventToTracker((GAEvents.VITALS_STEP_2_CONTINUE_BUTTON), GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendGAEventWithScreen((GAEvents.VITALS_STEP_2_CONTINUE_BUTTON),screenName,"exit");
                }

                dialog.dismiss();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        dialog.show();
    }

    private boolean isCustomViewShowing() {
        return customView!=null;
    }

    /**
     * Reuses the chrome client's teardown, so the views, callback and host message are restored
     * exactly as when the WebView itself ends full screen.
     */
    private void hideCustomView() {
        chromeClient.onHideCustomView();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hcp_connect;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected View createView(View view, ViewGroup container, Bundle savedInstanceState) {
        webView = (WebView) view.findViewById(R.id.wbv_telehealth);
        // Configure the web view
        webView.setWebViewClient(new TelehealthWebViewClient());
        chromeClient = new FullscreenChromeClient();
        webView.setWebChromeClient(chromeClient);
        // Scripts must be enabled for the page to run and for the bridge object below to be
        // callable.
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge appears to page script as a global object named YouTube, so the page calls
        // YouTube.onVideoPlayback().
        webView.addJavascriptInterface(new JsBridge(), "YouTube");

        AssetDao assetDao = new AssetDao(getContext());
        // Looks up the asset record keyed by the current person's organisation id; its content is
        // treated as OrganisationInfo.
        Record assetRecord = (Record) assetDao.findById(PersonManager.getInstance().getCurrentPerson().getOrganizationId());

        // A missing record, or a provider id other than 1, loads the default page; only provider
        // id 1 loads the alternative page.
        webView.loadUrl(assetRecord == null || ((OrganisationInfo)assetRecord.getContent()).getProviderId() != 1 ? "file:///android_asset/telehealth.html" : "file:///android_asset/telehealthAlternative.html");
        fullScreenContainer = (FrameLayout) view.findViewById(R.id.fullScreenVideoContainer);

        // The same condition picks the screen name tracked here and stored in screenName, so the
        // label matches the page loaded above.
        GAUtil.getInstance(getActivity().getApplicationContext()).trackScreenName(assetRecord == null || ((OrganisationInfo)assetRecord.getContent()).getProviderId() != 1? "HCP Connect": "HCP Connect - Custom");
        screenName = assetRecord == null || ((OrganisationInfo)assetRecord.getContent()).getProviderId() != 1? "HCP Connect": "HCP Connect - Custom";
        return  view;
    }

    @Override
    protected void onPfizerError(PfizerError pfizerError) {

    }
    @Override
    protected void onPfizerMessage(PfizerMessage pfizerMessage, Intent messageIntent) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the WebView halt and restart its own processing, such
        // as video, along with the fragment.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving full screen on stop restores the WebView and sends the host the full-screen-off
        // message before the fragment stops.
        if (isCustomViewShowing()) {
            hideCustomView();
        }
    }

}
