/*
 * Shows a badge tile: it sets the title, hides the sharing row when the screen has no sharing
 * options, loads the badge image from its URL, and sizes the header text to fit the title. Three
 * share buttons hand clicks to onClick. Each click first checks the network. It then shares
 * through the share dialog, through ShareHelper for Twitter or as an inner circle message. It
 * highlights only the pressed icon, shows a "shared on" label and sends the analytics tag at index
 * 0, 1 or 2. resetShareState reads the button and label fields, so it must run only after
 * inflateContent has assigned them.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.ShareHelper;
import com.pelletix.us.QuittersCircle.Utils.SocialSharingView;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.quitplan.controller.text.TextSizeFixer;
import com.pelletix.us.QuittersCircle.quitplan.data.model.GaTag;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.CT2Screen;
import com.pelletix.us.pfizerdefaultmodule.image.ImageLoader;
import com.pelletix.us.pfizerdefaultmodule.widget.DynamicImageView;

import java.util.ArrayList;

import loading.ui.drawable.base.LoadingDrawable;
import loading.ui.drawable.base.render.type.basic.LoadingRenderer;

/**
 * The three button fields and sharedText stay null until inflateContent runs, and resetShareState,
 * showSharedLabel and setShareIcons all dereference them.
 */
public class BadgeShareFragment extends TileFragment<CT2Screen> implements View.OnClickListener {

    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView innerCircleButton;
    /**
     * Label that stays hidden until a share succeeds; it then reads "shared on" plus the network
     * name.
     */
    private TextView sharedText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tile_c_2;
    }

    @Override
    protected int getHeaderId() {
        return R.id.txtBadgeHeader;
    }

    @Override
    protected View inflateContent(View view) {
        // Hiding this row does not skip the lookups below, so the buttons are still found and
        // wired when the row is gone.
        SocialSharingView sharingTools = (SocialSharingView) view.findViewById(R.id.sharingView);
        setTitle(getScreen().getTitle());
        sharedText = (TextView) view.findViewById(R.id.sharingTV);
        setTitle(getScreen().getTitle());
        if (TextUtils.isEmpty(getScreen().getSocialSharingOptions())) {
            sharingTools.setVisibility(View.GONE);
        }

        loadBadge(view);

        TextView tv_header = (TextView) view.findViewById(getHeaderId());

        // getTitle must already hold the screen title, which the setTitle calls above provide; the
        // size comes back in pixels, hence COMPLEX_UNIT_PX rather than sp.
        float fixedTextSize = new TextSizeFixer(getContext()).getTextSize(getTitle(), TextSizeFixer.TextSizeRules.CONTENT_TILE_2);
        tv_header.setTextSize(TypedValue.COMPLEX_UNIT_PX, fixedTextSize);

        //Sharing buttons
        facebookButton = (ImageView) view.findViewById(R.id.iv_facebook);
        twitterButton = (ImageView) view.findViewById(R.id.iv_twitter);
        innerCircleButton = (ImageView) view.findViewById(R.id.iv_inner_circle);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        innerCircleButton.setOnClickListener(this);

        // Called last because it dereferences the buttons and sharedText assigned just above; an
        // earlier call would hit null fields.
        resetShareState();

        return view;
    }

    /**
     * Calls the parent's reset first, then puts back the plain icon on all three buttons and hides
     * the "shared on" label, undoing what a click left behind.
     */
    @Override
    public void resetShareState(){
        // clear share state
        super.resetShareState();
        setShareIcons(R.drawable.facebook, R.drawable.twitter, R.drawable.inner_circle);
        if(sharedText.getVisibility() == View.VISIBLE){
            sharedText.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a string resource id for the network name, not text, and puts it into the shared_on
     * format, e.g. R.string.twitter gives the shared_on text with the Twitter name.
     */
    private void showSharedLabel(int socialNetwork){
        sharedText.setVisibility(View.VISIBLE);
        sharedText.setText(getString(R.string.shared_on,getString(socialNetwork)));
    }

    /**
     * Takes drawable resource ids; onClick passes the _click variant for the pressed button and
     * the plain one for the other two, so at most one icon shows as highlighted.
     */
    private void setShareIcons(int facebook, int twitter, int innerCircle){
        facebookButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), facebook));
        twitterButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), twitter));
        innerCircleButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), innerCircle));
    }

    /**
     * With an empty badge URL nothing is loaded and no callback is set, so the badge view keeps
     * whatever it was inflated with.
     */
    private void loadBadge(View view) {
        final DynamicImageView badge = (DynamicImageView) view.findViewById(R.id.imgBadge);
        // Built on the application instance and captured by the callback below, which uses it to
        // set the view's alpha.
        final ImageLoader imageLoader = new ImageLoader(QCApplication.getInstance());

        //Load image
        if (!TextUtils.isEmpty(getScreen().getBadgeImageUrl())) {
            //Setup the callback before loading the image to allow us to customize transition
            DynamicImageView.ImageLoadCallback callback = new DynamicImageView.ImageLoadCallback() {

                @Override
                public void onImageLoaded(DynamicImageView imageView, int loadAction) {

                    switch (loadAction) {
                        case 1:
                            //Show a loading animation for the icon
                            LoadingRenderer transition = new LoadingRenderer(QCApplication.getInstance());
                            // The loading animation runs over 2000 ms.
                            transition.setDuration(2000L);
                            LoadingDrawable drawable = new LoadingDrawable(transition);
                            imageView.setImageDrawable(drawable);
                            drawable.start();

                            break;
                        case 2:
                            //Show the loaded image fully opaque
                            imageLoader.setViewAlpha(imageView, 255);
                            break;
                        case 3:
                            imageView.setImageDrawable(null);
                            break;
                        default:
                            break;
                    }

                }
            };

            //Set the above callback
            badge.setImageLoadCallback(callback);
            // The callback is set before this call so the loader's first notification already
            // reaches it.
            imageLoader.displayImage(getScreen().getBadgeImageUrl(), badge);
        }

    }

    /**
     * Every branch needs a network connection; offline, only the error dialog shows and the icons,
     * label and analytics stay unchanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_facebook:

                if (QCApplication.getInstance().isNetworkConnected()) {
                    // The share content is built from the tile's current title.
                    ShareDialog.show(getActivity(), ShareHelper.getInstance().createShareLinkContent(getTitle()));

                    //Google Analytics
                    ArrayList<GaTag> gaTags = getScreen().getSocialSharingTags();
                    // Each button sends the tag at its own index (Facebook 0, Twitter 1, inner
                    // circle 2), so a list holding one tag reports only Facebook shares; the size
                    // check keeps get from going out of range.
                    if (gaTags != null && gaTags.size() > 0) {
                        GAUtil.getInstance(getContext()).sendGaTag(gaTags.get(0));
                        // The same tag is sent a second time, this time with the fragment's
                        // screenName attached.
                        GAUtil.getInstance(getContext()).sendGaTagWithScreen(gaTags.get(0), screenName);
                    }
                    setShareIcons(R.drawable.facebook_click, R.drawable.twitter, R.drawable.inner_circle);
                    showSharedLabel(R.string.facebook);
                } else {
                    NetworkUtility.showNetworkErrorDialog(getContext());
                }
                break;

            case R.id.iv_twitter:

                if (QCApplication.getInstance().isNetworkConnected()) {

                    // Twitter sharing goes through ShareHelper with the title, unlike the share
                    // dialog used for Facebook.
                    ShareHelper.getInstance().shareOnTwitter(getContext(), getTitle());
                    setShareIcons(R.drawable.facebook, R.drawable.twitter_click, R.drawable.inner_circle);

                    //Google Analytics
                    ArrayList<GaTag> gaTags = getScreen().getSocialSharingTags();
                    if (gaTags != null && gaTags.size() > 1) {
                        GAUtil.getInstance(getContext()).sendGaTag(gaTags.get(1));
                        GAUtil.getInstance(getContext()).sendGaTagWithScreen(gaTags.get(1), screenName);
                    }
                    showSharedLabel(R.string.twitter);
                } else {
                    NetworkUtility.showNetworkErrorDialog(getContext());
                }
                break;
            case R.id.iv_inner_circle:
                if (QCApplication.getInstance().isNetworkConnected()) {

                    // Runs before the message is chosen.
                    setShareIcons(R.drawable.facebook, R.drawable.twitter, R.drawable.inner_circle_click);
                    showSharedLabel(R.string.inner_circle);

                    // The tile name picks the inner circle message and must not be null, because
                    // a String switch on null throws. An unlisted tile sends nothing, yet the icon
                    // and label still show as shared.
                    String dismissTags = getRecord().getName();
                    String message;
                    switch (dismissTags) {
                        case "BDG1_CT2":
                            message = getString(R.string.bdg_1_marked_quit_date_innercircle_text);
                            //Send IC message send back of name -^-^ message
                            AppUtils.getInstance().sendMessage(PersonManager.getInstance().getCurrentPerson().getFirstName() + "-^-^" + message, "No");
                            break;
                        case "BDG6_CT2":
                            //Verify if Quit date is given
                            if (SharedPreferencesStore.getQuitGoalEndDate() != -1L) {
                                // The stored millis are rendered as the full month name and
                                // two-digit day.
                                String quitDate = DateUtils.formatDate(SharedPreferencesStore.getQuitGoalEndDate(), "MMMM dd");
                                message = getString(R.string.bdg_6_today_is_quit_date_innercircle_text, quitDate);
                                AppUtils.getInstance().sendMessage(PersonManager.getInstance().getCurrentPerson().getFirstName() + "-^-^" + message, "No");
                            }
                            break;
                        case "BDG7_CT2":
                            message = getString(R.string.bdg_7_smokefree_innercircle_text);
                            AppUtils.getInstance().sendMessage(PersonManager.getInstance().getCurrentPerson().getFirstName() + "-^-^" + message, "No");
                            break;
                        case "2WS_CT2":
                            message = getString(R.string._2WS_CT2_smokefree_innercircle_text);
                            AppUtils.getInstance().sendMessage(PersonManager.getInstance().getCurrentPerson().getFirstName() + "-^-^" + message, "No");

                            break;
                        case "1MS_CT2":
                            message = getString(R.string._1MS_CT2_smokefree_innercircle_text);
                            AppUtils.getInstance().sendMessage(PersonManager.getInstance().getCurrentPerson().getFirstName() + "-^-^" + message, "No");

                            break;
                        case "2MS_CT2":
                            message = getString(R.string._2MS_CT2_smokefree_innercircle_text);
                            AppUtils.getInstance().sendMessage(PersonManager.getInstance().getCurrentPerson().getFirstName() + "-^-^" + message, "No");

                            break;
                        case "3MS_CT2":
                            message = getString(R.string._3MS_CT2_smokefree_innercircle_text);
                            AppUtils.getInstance().sendMessage(PersonManager.getInstance().getCurrentPerson().getFirstName() + "-^-^" + message, "No");

                            break;
                    }

                    //Google Analytics
                    ArrayList<GaTag> gaTags = getScreen().getSocialSharingTags();
                    // The inner circle uses the third tag, so it is sent only when the list holds
                    // at least three.
                    if (gaTags != null && gaTags.size() > 2) {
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
