/*
 * Displays one article from the local content store, found by an int id or a string local id taken
 * from the launching intent. setupCheckInFab resolves the item and fills the title, date, header
 * image and WebView body. It also fixes contentSubType, which later drives the toolbar title, the
 * visibility of the share buttons and the sharing rules. Both share buttons follow one path: when
 * online they log analytics events and call shareIfAllowed. shareIfAllowed checks the stored
 * quitter and supporter ids before putShareExtrasAndStart opens ShareSettings. The header bitmap
 * is recycled in onStop.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.ImageLoader;
import com.pelletix.us.QuittersCircle.Utils.PhotoLoader;
import com.pelletix.us.QuittersCircle.Utils.QuitterTextView;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.ContentDao;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.googleanalytics.Label;
import com.pelletix.us.QuittersCircle.model.content.ContentItem;
import com.pelletix.us.QuittersCircle.model.content.ContentType;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

public class ArticleViewDetailedActivity extends BaseActivity implements View.OnClickListener{

    private String articleTitle = null, articleBody = null;
    private ContentType contentType = null;
    private QuitterTextView titleView = null;
    private TextView dateView = null;
    private ImageView imageView= null;
    private WebView webView = null;
    /**
     * contentId is 0 when the intent has no int id, and 0 switches the lookup to contentIdStr.
     * contentSubType stays 0 until setupCheckInFab assigns it.
     */
    private int contentId,contentSubType;
    private String contentIdStr = null;

    /**
     * Whether sharing is allowed depends on the sub type and on which stored ids are non-empty.
     * Welcome articles need either id, quitter articles need a supporter id, and supporter
     * articles need a quitter id. For example, a ForQuitterArticles item with only a quitter id
     * set shows the toast.
     */
    private void shareIfAllowed(Intent intent){

        SharedPreferencesStore sharedPreferences = new SharedPreferencesStore(ArticleViewDetailedActivity.this);
        String supporterId = sharedPreferences.getSupporterId();
        String quitterId = sharedPreferences.getQuitterId();
        boolean shareArticle = false;
        if (contentSubType == ContentType.WelcomeArticles.ordinal()) {
            if ((quitterId != null && quitterId.length() > 0) && (supporterId != null && supporterId.length() > 0)) {
                shareArticle = true;
            }
            else if (supporterId != null && supporterId.length() > 0)
                shareArticle = true;
            else if (quitterId != null && quitterId.length() > 0)
                shareArticle = true;
        } else if (contentSubType == ContentType.ForQuitterArticles.ordinal()) {
            if (supporterId != null && supporterId.length() > 0)
                shareArticle = true;
        } else if (contentSubType == ContentType.ForSupporterArticles.ordinal()) {
            if (quitterId != null && quitterId.length() > 0)
                shareArticle = true;
        } else {
            // Any other sub type returns with no toast and no navigation.
            return;
        }
        if (shareArticle)
            putShareExtrasAndStart(intent);
        else
            Toast.makeText(ArticleViewDetailedActivity.this, getResources().getString(R.string.no_members_in_quitteam), Toast.LENGTH_SHORT).
                    show();
    }

    private void putShareExtrasAndStart(Intent intent) {
        intent.putExtra("contentType", contentType);
        intent.putExtra("content", articleBody);
        // Without a string id, the int id is sent. The item is looked up again so the sub type can
        // be added only when its local id equals the fixed literal that setupCheckInFab also
        // treats specially.
        if(contentIdStr == null || contentIdStr.length()==0) {
            intent.putExtra("contentID", contentId);
            ContentDao contentDao = new ContentDao(ArticleViewDetailedActivity.this);
            ContentItem contentItem = contentDao.findByContentId(contentId);
            if(contentItem != null && TextUtils.equals(contentItem.getLocalId(), "0251fef6-62b7-4d2d-bf7c-99347a033ca8"))
                intent.putExtra("contentSubType", contentSubType);
        }
        else {
            intent.putExtra("contentIDStr", contentIdStr);
            if(TextUtils.equals(contentIdStr, "0251fef6-62b7-4d2d-bf7c-99347a033ca8"))
                intent.putExtra("contentSubType", contentSubType);
        }
        intent.putExtra("shareType", getString(R.string.with_whom_share_article));
        startActivity(intent);
    }

    private void loadHeaderImage(final String url){

        // Loading waits for the first pre-draw, so it starts once the view has been laid out and
        // is about to draw.
        final ViewTreeObserver observer = imageView.getViewTreeObserver();
        observer.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first, so the image loads only once even
                        // though pre-draw fires on every frame.
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        PhotoLoader imageLoader = new PhotoLoader();
                        imageLoader.loadImage(imageView, url, getResources());
                        // Returning true lets the current draw go ahead.
                        return true;
                    }
                });

    }

    private String wrapInHtml(String articleBodyText) {
        // A null or empty body gives an empty string, so the WebView loads an empty page rather
        // than an empty HTML shell.
        if(TextUtils.isEmpty(articleBodyText)){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The style scales every image to full width with proportional height and applies Roboto
        // to text elements. The viewport meta fixes the scale and turns off zooming.
        sb.append("<!DOCTYPE html>").append("<html>").append("<head>").append("<style>").
        append("img {height: auto !important;width: 100%} ").
        append("body,div,span,p,h1,h2,h3,h4,h5,h6 {font-family:Roboto !important}").append("</style>").
        append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\"/>").append("</head>").
        append("<body>").toString();
        // The body is inserted as raw HTML, without escaping.
        return sb.append(articleBodyText).append("</body>").append("</html>").toString();
    }

    private void setupCheckInFab() {
        String timeStamp = "" ;

        Intent intent = getIntent();
        // A missing int extra defaults to 0, which selects the local-id lookup in the else branch.
        contentId = intent.getIntExtra("contentID", 0);
        contentIdStr = intent.getStringExtra("contentIDStr");
        ContentDao contentDao = null;
        ContentItem contentItem = null;

        if(contentId != 0) {
            contentDao = new ContentDao(ArticleViewDetailedActivity.this);
            contentItem = contentDao.findByContentId(contentId);
            if(contentItem != null ){
                timeStamp = DateUtils.formatDate("MMMM dd, yyyy",contentItem.getTimestamp());
                contentType = contentItem.getContentType();
                // For the fixed literal local id, and only when a SHARED_FROM extra exists, the
                // sub type comes from that extra instead of the stored item. If the extra is
                // present, it maps 1, 2 and 3 to Welcome, ForQuitter and ForSupporter.
                contentSubType = (TextUtils.equals(contentItem.getLocalId(), "0251fef6-62b7-4d2d-bf7c-99347a033ca8")
                        && intent.hasExtra("com.pelletix.us.QuittersCircle.SHARED_FROM")) ?
                        convToSubType(intent.getIntExtra("com.pelletix.us.QuittersCircle.SHARED_FROM", 1)) :
                        contentItem.getSubContentType();
                // If no item is found, articleBody and articleTitle stay null and the views keep
                // their layout text.
                articleBody = contentItem.getText();
                articleTitle = contentItem.getTitle();
                loadHeaderImage(contentItem.getImageUrl());
                titleView.setText(articleTitle);
                dateView.setText(timeStamp);
            }

        }else{
            contentDao = new ContentDao(ArticleViewDetailedActivity.this);
            contentItem = contentDao.findByLocalId(contentIdStr);
            if(contentItem != null ){
                timeStamp = DateUtils.formatDate("MMMM dd, yyyy",contentItem.getTimestamp());
                contentType = contentItem.getContentType();
                contentSubType = (TextUtils.equals(contentIdStr, "0251fef6-62b7-4d2d-bf7c-99347a033ca8")
                        && intent.hasExtra("com.pelletix.us.QuittersCircle.SHARED_FROM")) ?
                        convToSubType(intent.getIntExtra("com.pelletix.us.QuittersCircle.SHARED_FROM", 1)) :
                        contentItem.getSubContentType();
                articleBody = contentItem.getText();
                articleTitle = contentItem.getTitle();
                loadHeaderImage(contentItem.getImageUrl());
                titleView.setText(articleTitle);
                dateView.setText(timeStamp);
            }
        }

        // Runs whether or not an item was found. A null body becomes an empty page.
        webView.loadData(wrapInHtml(articleBody), "text/html; charset=UTF-8", null);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    // An unknown share origin keeps the current sub type
    private int convToSubType(int i) {
        switch(i) {
            case 1:
                return ContentType.WelcomeArticles.ordinal();
            case 2:
                return ContentType.ForQuitterArticles.ordinal();
            case 3:
                return ContentType.ForSupporterArticles.ordinal();
            default:
                // Inside setupCheckInFab this runs before contentSubType is assigned, so an
                // unknown origin on first load returns the field's default 0.
                return contentSubType;
        }
    }

    private String setupToolbar() {

        int title;

        // Sub type 12 selects quitsp_article_title_supporter and 13 selects
        // quitsp_article_title_quitter. Every other value falls back to the welcome title.
        if (contentSubType == 12) {
            title = R.string.quitsp_article_title_supporter;
        } else if (contentSubType == 13) {
            title = R.string.quitsp_article_title_quitter;
        } else {
            title = R.string.quitsp_welcome_to_quitter_circle;
        }

        return getString(title);
    }

    @Override
    public void onPfizerMessage(PfizerMessage message) {

    }

    @Override
    protected Class getParentClass() {
        return DashboardActivity.class;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_article_view;
    }

    @Override
    protected String getToolbarTitle() {

        return setupToolbar();
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    public void onClick(View v) {

        // The ShareSettings intent is built before the id is known. Only the two share ids use it.
        Intent intent = new Intent(ArticleViewDetailedActivity.this, ShareSettings.class);

        switch(v.getId()){
            case  R.id.btn_Share_TopCorner:
                // Both share buttons run the same steps and differ only in the analytics category
                // and label. When offline, a network error dialog is shown and no event is sent.
                if (QCApplication.getInstance().isNetworkConnected()) {
                    GAUtil.getInstance(getApplicationContext()).sendEventToTracker(Category.QUISPIRATION_ARTICLE_SHARE_BUTTON_TOP, Action.APP_ENGAGEMENT, articleTitle + Label.SHARE_STEP_1_1.getText(), GAUtil.TrackerName.GLOBAL_TRACKER);//GA log
                    GAUtil.getInstance(getApplicationContext()).sendInternalEvent(Category.QUISPIRATION_ARTICLE_SHARE_BUTTON_TOP, Action.APP_ENGAGEMENT, articleTitle + Label.SHARE_STEP_1_1.getText(), AppUtils.getUserTypeLabel()+"Article Details -"+articleTitle);//GA log
                    shareIfAllowed(intent);
                } else {
                    NetworkUtility.showNetworkErrorDialog(ArticleViewDetailedActivity.this);
                }
                break;
            case  R.id.qpn_detailed_red_share_btn:
                if (QCApplication.getInstance().isNetworkConnected()) {
                    GAUtil.getInstance(getApplicationContext()).sendEventToTracker(Category.QUISPIRATION_ARTICLE_SHARE_BUTTON_BOTTOM, Action.APP_ENGAGEMENT , articleTitle + Label.SHARE_STEP_1_2.getText(), GAUtil.TrackerName.GLOBAL_TRACKER);//GA log
                    GAUtil.getInstance(getApplicationContext()).sendInternalEvent(Category.QUISPIRATION_ARTICLE_SHARE_BUTTON_BOTTOM, Action.APP_ENGAGEMENT, articleTitle + Label.SHARE_STEP_1_2.getText(), AppUtils.getUserTypeLabel()+"Article Details -"+articleTitle);//GA log
                    shareIfAllowed(intent);
                } else {
                    NetworkUtility.showNetworkErrorDialog(ArticleViewDetailedActivity.this);
                }

                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_detailed_view);
        titleView = (QuitterTextView) findViewById(R.id.tv_quitstitlexml_title);
        dateView = (TextView) findViewById(R.id.timestamp);
        webView = (WebView)findViewById(R.id.wv_quitscontent_xml_title);
        imageView = (ImageView) findViewById(R.id.img_articleview_imgview);

        Button redShareButton = (Button) findViewById(R.id.qpn_detailed_red_share_btn);
        if(null != redShareButton){
            redShareButton.setOnClickListener(this);
        }

        LinearLayout blueShareButton = (LinearLayout) findViewById(R.id.btn_Share_TopCorner);
        if(null != blueShareButton){
            blueShareButton.setOnClickListener(this);
        }
        // Must run after the views are bound, because it writes into them. It must also run before
        // the check below and the screen tracking, which read contentSubType and articleTitle.
        setupCheckInFab();

        // On a sub type 13 article, a person who is a supporter but not a quitter sees neither
        // share button.
        if(contentSubType==13 && PersonManager.getInstance().getCurrentPerson().isSupporterFlag() && !PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
            if (redShareButton != null) {
                redShareButton.setVisibility(View.GONE);
            }
            if (blueShareButton != null) {
                blueShareButton.setVisibility(View.GONE);
            }
        }

        GAUtil.getInstance(getApplicationContext()).trackScreenName(AppUtils.getUserTypeLabel()+"Article Details -"+articleTitle);//GA log
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Frees the header bitmap when the screen is no longer visible.
        ImageLoader.recycleImage(imageView);
    }
}
