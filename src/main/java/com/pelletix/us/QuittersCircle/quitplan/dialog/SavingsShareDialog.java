/*
 * Shows the latest money-saved amount in a dialog and lets the user share it to Facebook, Twitter
 * or the in-app inner circle. The report is read once from SmokeMetricsTable when the fragment is
 * constructed. initButtons shows its amount and wires the close button and the three share icons.
 * Each share click checks connectivity and performs the share. setIcons then highlights the chosen
 * icon and setSharedText shows the "shared on" label.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.CurrencyTextView;
import com.pelletix.us.QuittersCircle.Utils.ShareHelper;
import com.pelletix.us.QuittersCircle.database.event.SmokeMetricsTable;
import com.pelletix.us.QuittersCircle.model.report.SmokeFreeReport;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;

public class SavingsShareDialog extends BaseDialogFragment implements View.OnClickListener{
    private ImageView facebookButton, twitterButton,innerCircleButton;
    /**
     * Label for the "shared on" text; bindContent assigns it after initButtons, before any click
     * can reach setSharedText.
     */
    private TextView bindViews;
    /**
     * Read in the field initializer, so the figure reflects the metrics at construction time
     * rather than when the dialog is shown; it may be null.
     */
    private final SmokeFreeReport smokeFreeReport = new SmokeMetricsTable(QCApplication.getInstance()).getLatest();
    public static  SavingsShareDialog newInstance(String title) {
        SavingsShareDialog fragment = new SavingsShareDialog();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setSharedText(int resID){
        bindViews.setVisibility(View.VISIBLE);
        // Fills the shared_on string with the chosen network's name, for example the Twitter
        // string after a Twitter share.
        bindViews.setText(getString(R.string.shared_on,getString(resID)));

    }

    /**
     * All three icons are reset on each call, so only the icon passed in its clicked variant stays
     * highlighted; a Twitter share passes twitter_click with the plain Facebook and inner circle
     * icons.
     */
    private void setIcons(int facebookID,int twitterID,int innerCircleID){
        facebookButton.setImageDrawable(ContextCompat.getDrawable(getActivity(),facebookID));
        twitterButton.setImageDrawable(ContextCompat.getDrawable(getActivity(),twitterID));
        innerCircleButton.setImageDrawable(ContextCompat.getDrawable(getActivity(),innerCircleID));

    }
    private void initButtons(View v) {

        ImageView imgCloseButton =(ImageView)v.findViewById(R.id.imgCloseButton);
        imgCloseButton.setOnClickListener(this);
        CurrencyTextView layoutSavings = (CurrencyTextView)v.findViewById(R.id.layoutSavings);
        // With no report, the amount view keeps whatever its layout shows by default.
        if(smokeFreeReport != null){
            layoutSavings.setAmount(smokeFreeReport.getMoneySavedCount());
        }
        facebookButton = (ImageView)v.findViewById(R.id.iv_facebook);
        twitterButton = (ImageView)v.findViewById(R.id.iv_twitter);
        innerCircleButton = (ImageView) v.findViewById(R.id.iv_inner_circle);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        innerCircleButton.setOnClickListener(this);

    }

    public int getLayoutId() {
        return R.layout.savings_popup;
    }

    public View bindContent(View view) {
        initButtons(view);
        bindViews = (TextView) view.findViewById(R.id.tvSharedSocial);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.imgCloseButton:
                getDialog().dismiss();
                break;
            case R.id.iv_facebook:
                if (QCApplication.getInstance().isNetworkConnected()) {
                    // Opens the Facebook share dialog with the link content built by ShareHelper.
                    ShareDialog.show(getActivity(), (ShareHelper.getInstance().createShareLinkContent()));
                    setIcons(R.drawable.facebook_click,R.drawable.twitter,R.drawable.inner_circle);
                    setSharedText(R.string.facebook);
                } else {
                    NetworkUtility.showNetworkErrorDialog(getContext());
                }
                break;
            case R.id.iv_twitter:
                if(QCApplication.getInstance().isNetworkConnected()) {
                    ShareHelper.getInstance().shareOnTwitter(getContext());
                    setIcons(R.drawable.facebook,R.drawable.twitter_click,R.drawable.inner_circle);
                    setSharedText(R.string.twitter);
                } else {
                    NetworkUtility.showNetworkErrorDialog(getContext());
                }
                break;
            case R.id.iv_inner_circle:
                // A missing report shares nothing. The network error dialog is shown only when
                // the device is offline.
                if(QCApplication.getInstance().isNetworkConnected() && smokeFreeReport != null) {
                    // The saved amount is a string parsed as a float. Zero picks message2, which
                    // has no amount; any other value fills message1 with it. Each message is the
                    // first name, the separator -^-^, then the text; a string that is not a number
                    // makes parseFloat throw NumberFormatException.
                    if(0 == Float.parseFloat(smokeFreeReport.getMoneySavedCount())) {
                        AppUtils.getInstance().sendMessage(PersonManager.getInstance().getCurrentPerson().getFirstName() + "-^-^" + getResources().getString(R.string.dollars_saved_sharing_message2), "No");
                    }
                    else {
                        AppUtils.getInstance().sendMessage(PersonManager.getInstance().getCurrentPerson().getFirstName() + "-^-^" + getResources().getString(R.string.dollars_saved_sharing_message1,smokeFreeReport.getMoneySavedCount()), "No");
                    }
                    setIcons(R.drawable.facebook,R.drawable.twitter,R.drawable.inner_circle_click);
                    setSharedText(R.string.inner_circle);
                } else if (!QCApplication.getInstance().isNetworkConnected()) {
                    NetworkUtility.showNetworkErrorDialog(getContext());
                }
                break;
        }
    }
}
