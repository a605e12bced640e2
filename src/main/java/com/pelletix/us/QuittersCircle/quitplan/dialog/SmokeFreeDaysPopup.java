/*
 * Dialog that shows the latest smoke-free day count and longest streak, and lets the user share
 * the count on Facebook, Twitter or the inner circle. newInstance builds it with no title bar and
 * stores the title argument. bindContent looks up the views and fills the counts from the newest
 * SmokeMetricsTable report. The smokeFreeDays field it sets feeds every share message in onClick.
 * Each share runs only when the network is connected; it then highlights the chosen icon and shows
 * a shared-on line.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.ShareHelper;
import com.pelletix.us.QuittersCircle.database.event.SmokeMetricsTable;
import com.pelletix.us.QuittersCircle.model.report.SmokeFreeReport;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;

public class SmokeFreeDaysPopup extends BaseDialogFragment implements View.OnClickListener {
    private ImageView facebookIcon;
    private ImageView twitterIcon;
    private ImageView innerCircleIcon;
    private TextView sharedOnText;
    private TextView daysCountText;
    private TextView streakCountText;
    private TextView streakLabelText;
    private TextView smokeFreeDaysText;

    /**
     * Stays 0 when no report exists, so share messages then use the plural form and text for zero
     * days.
     */
    private int smokeFreeDays;

    public static SmokeFreeDaysPopup newInstance(String title) {
        SmokeFreeDaysPopup fragment = new SmokeFreeDaysPopup();
        fragment.setStyle(STYLE_NO_TITLE, 0);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Takes a string resource id for the network name, not the name text itself.
     */
    private void showSharedOn(int socialNetworkName) {
        sharedOnText.setVisibility(View.VISIBLE);
        sharedOnText.setText(getString(R.string.shared_on, getString(socialNetworkName)));
    }

    /**
     * Callers pass the _click drawable for the chosen network and the plain drawable for the
     * others, so an earlier highlight is cleared.
     */
    private void setShareIcons(int facebookResID, int twitterResID, int circleResID) {
        facebookIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), facebookResID));
        twitterIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), twitterResID));
        innerCircleIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), circleResID));
    }

    /**
     * Must run before the counts or icons are touched, since later methods read these fields.
     */
    private void bindViews(View contentView) {
        (contentView.findViewById(R.id.imgCloseButton)).setOnClickListener(this);

        streakLabelText = (TextView) contentView.findViewById(R.id.tvDays);
        daysCountText = (TextView) contentView.findViewById(R.id.tvNumOfDays);
        streakCountText = (TextView) contentView.findViewById(R.id.tvLongestStreakNumber);
        sharedOnText = (TextView) contentView.findViewById(R.id.tvSharedSocial);
        facebookIcon = (ImageView) contentView.findViewById(R.id.iv_facebook);
        twitterIcon = (ImageView) contentView.findViewById(R.id.iv_twitter);
        innerCircleIcon = (ImageView) contentView.findViewById(R.id.iv_inner_circle);
        smokeFreeDaysText = (TextView) contentView.findViewById(R.id.tvSmokeFreeDays);

        facebookIcon.setOnClickListener(this);
        twitterIcon.setOnClickListener(this);
        innerCircleIcon.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.smoke_free_days_popup;
    }

    @Override
    public View bindContent(View contentView) {
        bindViews(contentView);
        SmokeMetricsTable metricsTable = new SmokeMetricsTable(QCApplication.getInstance());
        // With no report, the count views keep the text the layout gave them.
        SmokeFreeReport report = metricsTable.getLatest();
        if (report != null) {
            // The counts are stored as strings; a non-numeric value throws NumberFormatException
            // here.
            smokeFreeDays = Integer.parseInt(report.getDaysSmokeFreeCount());
            int longestStreak = Integer.parseInt(report.getLongestStreak());
            daysCountText.setText(String.valueOf(smokeFreeDays));
            streakCountText.setText(String.valueOf(longestStreak));
            // getQuantityString picks the plural form of each label from its own count.
            smokeFreeDaysText.setText(getResources().getQuantityString(R.plurals.plural_smokefree_days, smokeFreeDays));
            streakLabelText.setText(getResources().getQuantityString(R.plurals.longest_streak_days, longestStreak));
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.imgCloseButton:
                // Closing does not change anything the earlier shares did.
                getDialog().dismiss();
                break;

            case R.id.iv_facebook:
                if (QCApplication.getInstance().isNetworkConnected()) {
                    // The count both chooses the plural message and fills it, so 3 days gives the
                    // plural form with 3 in it.
                    ShareDialog.show(getActivity(), ShareHelper.getInstance().createShareLinkContent(getResources()
                            .getQuantityString(R.plurals.smokefree_sharing_message, smokeFreeDays, smokeFreeDays)));
                    setShareIcons(R.drawable.facebook_click, R.drawable.twitter, R.drawable.inner_circle);
                    showSharedOn(R.string.facebook);
                } else
                    NetworkUtility.showNetworkErrorDialog(getContext());
                break;

            case R.id.iv_twitter:
                if (QCApplication.getInstance().isNetworkConnected()) {
                    ShareHelper.getInstance().shareOnTwitter(getContext(), getResources()
                            .getQuantityString(R.plurals.smokefree_sharing_message, smokeFreeDays, smokeFreeDays));
                    setShareIcons(R.drawable.facebook, R.drawable.twitter_click, R.drawable.inner_circle);
                    showSharedOn(R.string.twitter);
                } else
                    NetworkUtility.showNetworkErrorDialog(getContext());
                break;

            case R.id.iv_inner_circle:
                if (QCApplication.getInstance().isNetworkConnected()) {
                    Person person = PersonManager.getInstance().getCurrentPerson();
                    // The message is prefixed with the person's first name and the -^-^ marker
                    // before being sent to the inner circle.
                    AppUtils.getInstance().sendMessage(person.getFirstName() + "-^-^" + getResources()
                            .getQuantityString(R.plurals.smokefree_sharing_message, smokeFreeDays, smokeFreeDays), "No");
                    setShareIcons(R.drawable.facebook, R.drawable.twitter, R.drawable.inner_circle_click);
                    showSharedOn(R.string.inner_circle);
                } else
                    NetworkUtility.showNetworkErrorDialog(getContext());
                break;
        }
    }
}
