/*
 * Shows a completion certificate tile with the person's name, the completion date and up to four
 * sharing icons, each shown only when the screen's sharing options list it. Taps reach onClick,
 * which needs a network connection. It starts the chosen share, highlights that icon through
 * setShareIcons, shows a label built from the shared_on string and sends the matching analytics
 * tag by index. Email builds a certificate file and sends it through a chooser, but needs the
 * storage write permission first; when that must be requested, onRequestPermissionsResult resumes
 * the share. resetShareState returns the icons and label to their idle look, and onActionClick
 * forwards button targets that resolve to a stored asset.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.widget.ShareDialog;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.CertificateGenerator;
import com.pelletix.us.QuittersCircle.Utils.ShareHelper;
import com.pelletix.us.QuittersCircle.activities.BaseActivity;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.quitplan.adapter.PlanActionButton;
import com.pelletix.us.QuittersCircle.quitplan.data.model.GaTag;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.MT4Screen;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.TileButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ShareTileFragment extends TileFragment<MT4Screen> implements
        ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {


    /**
     * Label set by showSharedText and hidden again by resetShareState; it stays hidden after an
     * email share.
     */
    private TextView sharedText;
    private ImageView emailIcon, facebookIcon, twitterIcon, innerCircleIcon;
    /**
     * Cast in inflateContent, so the fragment must run inside a BaseActivity; used for the
     * permission check and request.
     */
    private BaseActivity hostActivity;

    /**
     * The index selects from the screen's social sharing tags, in the order onClick assigns: 0
     * email, 1 Facebook, 2 Twitter, 3 inner circle. A missing list or an index past its end sends
     * nothing; otherwise the tag is sent twice, once alone and once with screenName.
     */
    private void trackItemEvent(int index) {
        ArrayList<GaTag> tagList = getScreen().getSocialSharingTags();
        if (tagList != null && tagList.size() > index) {
            GaTag tag = tagList.get(index);
            GAUtil.getInstance(getContext()).sendGaTag(tag);
            GAUtil.getInstance(getContext()).sendGaTagWithScreen(tag, screenName);
        }
    }

    /**
     * Sets all four icons at once, so a caller passes the highlighted drawable only for the option
     * just used and the idle drawable for the rest.
     */
    private void setShareIcons(int facebookIconRes, int twitterIconRes, int innerCircleIconRes, int emailIconRes) {
        facebookIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), facebookIconRes));
        twitterIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), twitterIconRes));
        innerCircleIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), innerCircleIconRes));
        emailIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), emailIconRes));
    }

    /**
     * An icon whose option is not listed, or any icon when the list is null, keeps its visibility
     * from the layout and gets no click listener.
     */
    private void showShareOption(View iconView, String shareOption) {
        if (getScreen().getSocialSharingOptions() != null) {
            if (getScreen().getSocialSharingOptions().contains(shareOption)) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setOnClickListener(this);
            }
        }
    }

    /**
     * A completion time of 0 means there is no completed state, and today's date is shown instead.
     */
    private void setDateText(TextView descTextView) {
        Date date = new Date();
        if (getRecord() != null && getCompletionTime(getRecord()) != 0) {
            date = new Date(getCompletionTime(getRecord()));
        }
        String formattedDate = new SimpleDateFormat("MMM dd", Locale.US).format(date);

        descTextView.setText(formattedDate);
        if (!TextUtils.isEmpty(getScreen().getSubtitle())) {
            descTextView.setTextColor(Color.WHITE);
        }
    }

    private void showSharedText(int sharedItem) {
        sharedText.setVisibility(View.VISIBLE);
        sharedText.setText(getString(R.string.shared_on, getString(sharedItem)));
    }

    /**
     * The certificate is built from this record's completion time; a null path means generation
     * failed, and the user gets a toast instead of an email.
     */
    private void shareFile(String recordName) {
        String filePath = new CertificateGenerator(getActivity(), getCompletionTime(getRecord())).generateCertificate(recordName);
        if (filePath != null) {
            sendEmail(filePath);
        } else {
            Toast.makeText(getContext(), R.string.unable_to_create_file_msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendEmail(String filePath) {
        // A file: URI may not leave the app (API 24+); the manifest's FileProvider serves it.
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.pelletix.us.QuittersCircle.provider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Without this grant the app that receives the intent could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getActivity().getString(R.string.coc_sendEmail_chooser)));
    }

    @Override
    protected int getHeaderId() {
        return R.id.tv_fragment_tile_m4_title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tile_m4;
    }

    @Override
    protected View inflateContent(View view) {

        hostActivity = (BaseActivity) getActivity();
        TextView cocHeader = (TextView) view.findViewById(R.id.tv_fragment_tile_m4_header_name);
        TextView cocDescription = (TextView) view.findViewById(R.id.tv_fragment_tile_m4_header_date);
        emailIcon = (ImageView) view.findViewById(R.id.iv_fragment_tile_m4_email);
        sharedText = (TextView) view.findViewById(R.id.tv_fragment_tile_m4_shared_text);
        facebookIcon = (ImageView) view.findViewById(R.id.iv_facebook);
        twitterIcon = (ImageView) view.findViewById(R.id.iv_twitter);
        innerCircleIcon = (ImageView) view.findViewById(R.id.iv_inner_circle);
        cocHeader.setText(String.format(getResources().getString(R.string.fname_lname), PersonManager.getInstance().getCurrentPerson().getFirstName(), PersonManager.getInstance().getCurrentPerson().getLastName()));

        setDateText(cocDescription);
        setTitle(getScreen().getTitle());
        showShareOption(emailIcon, "Email");
        showShareOption(facebookIcon, "Facebook");
        showShareOption(twitterIcon, "Twitter");
        showShareOption(innerCircleIcon, "Inner Circle");
        // resetShareState runs last because the override below reads sharedText and the four
        // icons, which are only bound above.
        resetShareState();

        return view;
    }

    @Override
    public void onActionClick(PlanActionButton source) {
        // Only type code 2003 buttons with a target and a listener count. The target is looked up
        // as an asset and the listener gets the asset's stored name, so a target with no asset
        // record does nothing.
        if (source.getDetails().getTypeCode() == 2003 && getListener() != null && source.getDetails().getTarget() != null) {
            AssetDao assetDao = new AssetDao(QCApplication.getInstance());
            Record assetRecord = assetDao.findByName(source.getDetails().getTarget());
            if (assetRecord != null) {
                getListener().onItemUpdated(getRecord(), assetRecord.getName());
            }
        }
    }

    /**
     * Returns the stored event time when the tile's stored state has extra data "1", else 0, which
     * setDateText reads as not completed.
     */
    private Long getCompletionTime(Record record) {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        StoredEvent event = db.getTileState(record.getId());
        // Just want to guard against a bad state.
        return event != null && event.getExtraDataOne().equals(String.valueOf(1)) ? event.getEventTime() : 0L;
    }

    @Override
    public void resetShareState() {
        super.resetShareState();
        setShareIcons(R.drawable.facebook, R.drawable.twitter, R.drawable.inner_circle, R.drawable.email_icon);
        if (sharedText.getVisibility() == View.VISIBLE) {
            sharedText.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean hasButtons() {
        // A non-null but empty list still reports true.
        return getScreen().getButtons() != null;
    }

    @Override
    protected ArrayList<TileButton> getButtonDetails() {
        return getScreen().getButtons();
    }

    @Override
    public void onClick(View v) {
        // Every option needs a connection; without one only the network error dialog shows and
        // nothing is tracked.
        if (QCApplication.getInstance().isNetworkConnected()) {
            int trackItemIndex = 0;
            switch (v.getId()) {
                case R.id.iv_fragment_tile_m4_email:
                    // Without the write permission, the request is made with code 4 and the click
                    // ends here. onRequestPermissionsResult then calls shareFile, but it does not
                    // change icons or send the tracking tag.
                    if (!hostActivity.checkPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        hostActivity.requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4, this, getString(R.string.write_permission), getString(R.string.permenantly_denied_write));
                        return;
                    }
                    shareFile(getRecord().getName());
                    // The email share marks no icon as clicked; it swaps the email icon for its
                    // inactive drawable and shows no label.
                    setShareIcons(R.drawable.facebook, R.drawable.twitter, R.drawable.inner_circle, R.drawable.ic_email_inactive);
                    trackItemIndex = 0;
                    break;
                case R.id.iv_facebook:
                    ShareDialog.show(getActivity(), ShareHelper.getInstance().createShareLinkContent(getTitle()));
                    trackItemIndex = 1;
                    setShareIcons(R.drawable.facebook_click, R.drawable.twitter, R.drawable.inner_circle, R.drawable.email_icon);
                    showSharedText(R.string.facebook);
                    break;
                case R.id.iv_twitter:
                    ShareHelper.getInstance().shareOnTwitter(getContext(), getTitle());
                    trackItemIndex = 2;
                    setShareIcons(R.drawable.facebook, R.drawable.twitter_click, R.drawable.inner_circle, R.drawable.email_icon);
                    showSharedText(R.string.twitter);
                    break;
                case R.id.iv_inner_circle:
                    StringBuilder sb = new StringBuilder(PersonManager.getInstance().getCurrentPerson().getFirstName());
                    sb.append("-^-^");
                    // The message is the first name, the separator "-^-^" and a share text chosen
                    // by record name; a record other than COC_MT4 or COQ_MT4 gets nothing after
                    // the separator.
                    switch (getRecord().getName()) {
                        case "COC_MT4":
                            sb.append(getString(R.string.coc_inner_circle_share));
                            break;
                        case "COQ_MT4":
                            sb.append(getString(R.string.coq_inner_circle_share));
                            break;
                    }
                    AppUtils.getInstance().sendMessage(sb.toString(), "No");
                    trackItemIndex = 3;
                    setShareIcons(R.drawable.facebook, R.drawable.twitter, R.drawable.inner_circle_click, R.drawable.email_icon);
                    showSharedText(R.string.inner_circle);
                    break;
                default:
                    // Any other view id returns without tracking.
                    return;
            }
            trackItemEvent(trackItemIndex);
        } else {
            NetworkUtility.showNetworkErrorDialog(getContext());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 4 matches the request made in onClick; a denial or an empty result does nothing.
        if (requestCode == 4 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareFile(getRecord().getName());
        }
    }
}
