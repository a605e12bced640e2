/*
 * Shows a crowd-funding screen whose text and analytics depend on whether the current person is a
 * quitter or a supporter. createView reads that flag once into isQuitter, and the click handlers
 * and dialog listeners read it later, so createView must run before any click. The vendor button
 * logs a step-one event and opens a confirmation dialog. Only the dialog's continue button logs
 * step two and opens the external page with ACTION_VIEW. The return button starts
 * DashboardActivity and finishes the host activity.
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
import android.widget.Button;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.analytics.AnalyticsTracker;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.fragment.BaseFragment;

public class QuitFundFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only in createView, so it holds the person's role as it was when the view was built. A
     * later change to the role shows only after the view is rebuilt.
     */
    private boolean isQuitter;

    public static QuitFundFragment newInstance() {
        return new QuitFundFragment();
    }

    /**
     * Builds a dialog with no title that asks the user to confirm before leaving the app for the
     * given url. The url is passed through to the continue listener.
     */
    private void showDialog(final Context context, final String url) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        dialog.addContentView(((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.custom_hcp_connect_alert, null),
                wmlp);

        // setContentView replaces the view added just above, so the buttons looked up below come
        // from this layout.
        dialog.setContentView(R.layout.custom_hcp_connect_alert);

        // The btn_back button only closes the dialog, with no analytics event and no navigation.
        final Button dialogContinueBt = (Button) dialog.findViewById(R.id.btn_back);
        dialogContinueBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The btn_continue button sends the step-two event to both the global tracker and the
        // internal tracker. It then closes the dialog and hands the url to whatever activity
        // handles ACTION_VIEW.
        final Button dialogOkBt = (Button) dialog.findViewById(R.id.btn_continue);
        dialogOkBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isQuitter) {
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendEventToTracker(Category.CROWD_FUND_QUITTER, Action.APP_ENGAGEMENT, "Continue GiveForward Step 2 - Quitter", GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendInternalEvent(Category.CROWD_FUND_QUITTER, Action.APP_ENGAGEMENT, "Continue GiveForward Step 2 - Quitter", AnalyticsTracker.appName);
                } else {
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendEventToTracker(Category.CROWD_FUND_SUPPORTER, Action.APP_ENGAGEMENT, "Continue GiveForward Step 2 - Supporter", GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendInternalEvent(Category.CROWD_FUND_SUPPORTER, Action.APP_ENGAGEMENT, "Continue GiveForward Step 2 - Supporter", AnalyticsTracker.appName);
                }
                // The dialog is closed before the browser starts, so it is gone when the user
                // comes back.
                dialog.dismiss();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });
        dialog.show();
    }

    @Override
    protected View createView(View v, ViewGroup containers, Bundle savedInstanceState) {

        final Button crowdFundingVendorBt = (Button) v.findViewById(R.id.btn_crowfunding_vendor);
        crowdFundingVendorBt.setOnClickListener(this);

        final Button returnInnerCircleBt = (Button) v.findViewById(R.id.btn_return_inner_circle);
        returnInnerCircleBt.setOnClickListener(this);


        final TextView quitFundText = (TextView) v.findViewById(R.id.quit_fund_text);

        // Each time the view is created, the flag is read from the person that PersonManager
        // currently holds.
        isQuitter = PersonManager.getInstance().getCurrentPerson().isQuitterFlag();

        if (isQuitter) {
            quitFundText.setText(getResources().getString(R.string.quit_fund_ans_quitter));
        } else {
            quitFundText.setText(getResources().getString(R.string.quit_fund_ans_supporter));
            // Only supporters get the return button relabeled, so quitters keep the text from the
            // layout.
            returnInnerCircleBt.setText(getString(R.string.btn_return_to_inner_circle));
        }

        return v;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quit_fund;
    }

    /**
     * This screen ignores module messages and errors, so both handlers are left empty.
     */
    @Override
    protected void onPfizerMessage(PfizerMessage p_message, Intent intent) {

    }

    @Override
    protected void onPfizerError(PfizerError p_pfizerError) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_return_inner_circle:
                final Intent intent = new Intent(getActivity(), DashboardActivity.class);
                // The extra key depends on the role and is always set to true. For example, a
                // quitter sends LAUNCH_QUITPLAN=true and a supporter sends
                // LAUNCH_INNER_CIRCLE=true.
                intent.putExtra((isQuitter) ? "LAUNCH_QUITPLAN" : "LAUNCH_INNER_CIRCLE", true);
                startActivity(intent);
                // The host activity is finished after the dashboard starts, so Back does not
                // return to this screen.
                getActivity().finish();
                break;

            case R.id.btn_crowfunding_vendor:
                if (isQuitter) {
                    // Step one is sent to both trackers with a category and label chosen by role,
                    // before the dialog appears. A user who then cancels still counts as step one.
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendEventToTracker(Category.CROWD_FUND_QUITTER,
                            Action.APP_ENGAGEMENT, "Go to GiveForward Step 1 - Quitter", GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendInternalEvent(Category.CROWD_FUND_QUITTER,
                            Action.APP_ENGAGEMENT, "Go to GiveForward Step 1 - Quitter", AnalyticsTracker.appName);
                } else {
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendEventToTracker(Category.CROWD_FUND_SUPPORTER,
                            Action.APP_ENGAGEMENT, "Go to GiveForward Step 1 - Supporter", GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getActivity().getApplicationContext()).sendInternalEvent(Category.CROWD_FUND_SUPPORTER,
                            Action.APP_ENGAGEMENT, "Go to GiveForward Step 1 - Supporter", AnalyticsTracker.appName);
                }
                // The host activity is used as the dialog's context.
                showDialog(getActivity(), "http://www.giveforward.com/quitterscircle");
                break;
        }

    }
}
