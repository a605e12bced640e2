/*
 * Shows a money-saved tile: it reads the latest smoke-free report, writes the amount saved into
 * the total, sets the footer from the screen, and wires three share buttons. footerText serves as
 * both footer and "shared on" label. resetShareState, which inflateContent calls last, hides it
 * whenever it is visible. Each share click checks the network, shares, highlights the pressed
 * icon, shows the label and sends the analytics tag at index 0, 1 or 2. An inner circle click also
 * sends a message for the AUS_CT4 and CYS_CT4 tiles.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.ShareHelper;
import com.pelletix.us.QuittersCircle.Utils.SocialSharingView;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.database.event.SmokeMetricsTable;
import com.pelletix.us.QuittersCircle.model.report.SmokeFreeReport;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.quitplan.data.model.GaTag;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.CT4Screen;

import java.util.ArrayList;

/**
 * The button fields and footerText are null until inflateContent assigns them, and
 * resetShareState, showSharedLabel and setShareIcons all dereference them.
 */
public class SavingsShareFragment extends TileFragment<CT4Screen> implements View.OnClickListener{

    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView innerCircleButton;
    private TextView footerText;

    /**
     * Read once at construction; when it is null the total text is not set and an inner circle
     * share counts the amount as 0.
     */
    private final SmokeFreeReport savingsModel = new SmokeMetricsTable(QCApplication.getInstance()).getLatest();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tile_c_4;
    }

    @Override
    protected int getHeaderId() {
        return R.id.c4_header;
    }

    @Override
    protected View inflateContent(View view) {
        setTitle(getScreen().getTitle());

        TextView totalSaving = (TextView) view.findViewById(R.id.txv_c4_total_saving);

        if (savingsModel != null) {

            // The saved amount is held as a string and parsed here; text that is not a number
            // would throw.
            Float savedValue = Float.valueOf(savingsModel.getMoneySavedCount());
            // Zero is shown as the integer string "0", e.g. "0.00" parses to 0 and intValue gives
            // "0"; any other amount is passed as a Double rounded by AppUtils.roundToTwoDecimals.
            Object savingAmt = savedValue == 0 ? String.valueOf(savedValue.intValue()) : Double.valueOf(AppUtils.roundToTwoDecimals(savedValue));
            totalSaving.setText(String.format(getResources().getString(R.string.money_saved_count), savingAmt));

        }

        footerText = (TextView) view.findViewById(R.id.c4_footer);
        footerText.setText(getScreen().getFooterText());

        SocialSharingView socialSharingView = (SocialSharingView) view.findViewById(R.id.c4_sharing);
        if (TextUtils.isEmpty(getScreen().getSocialSharingOptions())) {
            // INVISIBLE keeps the row's space in the layout, and the buttons are still wired
            // below.
            socialSharingView.setVisibility(View.INVISIBLE);
        }

        facebookButton = (ImageView) view.findViewById(R.id.iv_facebook);
        twitterButton = (ImageView) view.findViewById(R.id.iv_twitter);
        innerCircleButton = (ImageView) view.findViewById(R.id.iv_inner_circle);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        innerCircleButton.setOnClickListener(this);

        resetShareState();
        return view;
    }

    @Override
    public void resetShareState() {
        super.resetShareState();
        setShareIcons(R.drawable.facebook, R.drawable.twitter, R.drawable.inner_circle);
        if(footerText.getVisibility() == View.VISIBLE){
            footerText.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the footer view, replacing the screen's footer text with the shared_on text for the
     * given network name resource.
     */
    private void showSharedLabel(int socialNetwork){
        footerText.setVisibility(View.VISIBLE);
        footerText.setText(getString(R.string.shared_on,getString(socialNetwork)));
    }

    /**
     * Drawable resource ids; each click passes the _click variant for one button only.
     */
    private void setShareIcons(int facebook, int twitter, int innerCircle){
        facebookButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), facebook));
        twitterButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), twitter));
        innerCircleButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), innerCircle));
    }

    @Override
    public void onClick(View v) {
        // Read once before the switch, so it is fetched even when the device is offline.
        ArrayList<GaTag> gaTags = getScreen().getSocialSharingTags();
        switch (v.getId()) {
            case R.id.iv_facebook:

                if (QCApplication.getInstance().isNetworkConnected()) {

                    // The link content is built from the tile title, as in the other share tiles.
                    ShareDialog.show(getActivity(), ShareHelper.getInstance().createShareLinkContent(getTitle()));
                    setShareIcons(R.drawable.facebook_click, R.drawable.twitter, R.drawable.inner_circle);
                    showSharedLabel(R.string.facebook);

                    //Google Analytics
                    if (gaTags != null && gaTags.size() > 0) {
                        GAUtil.getInstance(getContext()).sendGaTag(gaTags.get(0));
                        GAUtil.getInstance(getContext()).sendGaTagWithScreen(gaTags.get(0), screenName);
                    }
                } else {
                    NetworkUtility.showNetworkErrorDialog(getContext());
                }
                break;

            case R.id.iv_twitter:

                if (QCApplication.getInstance().isNetworkConnected()) {

                    ShareHelper.getInstance().shareOnTwitter(getContext(), getTitle());
                    setShareIcons(R.drawable.facebook, R.drawable.twitter_click, R.drawable.inner_circle);
                    showSharedLabel(R.string.twitter);

                    //Google Analytics
                    if (gaTags != null && gaTags.size() > 1) {
                        // Twitter sends the second tag, so it needs at least two tags in the list.
                        GAUtil.getInstance(getContext()).sendGaTag(gaTags.get(1));
                        GAUtil.getInstance(getContext()).sendGaTagWithScreen(gaTags.get(1), screenName);
                    }
                } else {
                    NetworkUtility.showNetworkErrorDialog(getContext());
                }


                break;
            case R.id.iv_inner_circle:
                if (QCApplication.getInstance().isNetworkConnected()) {
                    // Icons and label change before any message is sent, for every tile name.
                    setShareIcons(R.drawable.facebook, R.drawable.twitter, R.drawable.inner_circle_click);
                    showSharedLabel(R.string.inner_circle);
                    // Stays 0 with no report, which sends AUS_CT4 down the second text.
                    float moneySavedCount = 0;
                    if (savingsModel != null) {
                        moneySavedCount = Float.parseFloat(savingsModel.getMoneySavedCount());
                    }

                    // Only AUS_CT4 and CYS_CT4 send an inner circle message. Other tiles still
                    // update the icons, the label and analytics.
                    if (getRecord().getName().contentEquals("AUS_CT4")) {
                        // An exact float comparison: "0.00" parses to 0.0 and picks the second
                        // text, while "5.5" picks the first and fills 5.5 into it.
                        if (0 != moneySavedCount) {
                            AppUtils.getInstance().sendMessage(PersonManager.getInstance().getCurrentPerson().getFirstName() + "-^-^" + getString(R.string.AUS_CT4_smokefree_innercircle_text1, moneySavedCount), "No");
                        } else {
                            AppUtils.getInstance().sendMessage(PersonManager.getInstance().getCurrentPerson().getFirstName() + "-^-^" + getString(R.string.AUS_CT4_smokefree_innercircle_text2), "No");
                        }

                    } else if (getRecord().getName().contentEquals("CYS_CT4")) {
                        // CYS_CT4 sends a fixed message with no amount.
                        AppUtils.getInstance().sendMessage(PersonManager.getInstance().getCurrentPerson().getFirstName() + "-^-^" + getString(R.string.CYS_CT4_smokefree_innercircle_text), "No");
                    }

                    //Google Analytics
                    if (gaTags != null && gaTags.size() > 2) {
                        // Third tag, sent only when the list holds at least three.
                        GAUtil.getInstance(getContext()).sendGaTag(gaTags.get(2));
                        GAUtil.getInstance(getContext()).sendGaTagWithScreen(gaTags.get(2), screenName);
                    }

                } else {
                    NetworkUtility.showNetworkErrorDialog(getContext());
                }

                break;
        }
    }
}
