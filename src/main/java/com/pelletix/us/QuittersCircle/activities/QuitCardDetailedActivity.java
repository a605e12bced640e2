/*
 * Shows one quit card image full width and lets the user share it with their quit team. onCreate
 * inflates the layout and caches the image view and current person. setupCheckInFab then resolves
 * the card from an int id in the repository or a string id in the local database, loads its image
 * and sends analytics. setupToolbar starts loading supporters or persons for the user's role. A
 * share button click checks the network, derives a friend type from the stored quitter and
 * supporter ids, and opens ShareSettings with the card's type and id.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.ImageLoader;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.ContentDao;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.googleanalytics.Label;
import com.pelletix.us.QuittersCircle.model.content.ContentItem;
import com.pelletix.us.QuittersCircle.model.content.ContentRepository;
import com.pelletix.us.QuittersCircle.model.content.ContentType;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

public class QuitCardDetailedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate before setupCheckInFab runs, because loadImage attaches its listener to
     * this view.
     */
    private ImageView imageView = null;
    /**
     * Set by setupCheckInFab and reused in analytics labels and screen names when the share button
     * is clicked.
     */
    private String title;
    private ContentType contentType;
    /**
     * Zero means no int id was passed; the card is then looked up by contentIdStr instead.
     */
    private int contentId;
    private String contentIdStr;
    private Person userState;

    /**
     * Waits for the first pre-draw pass, when the view has a measured width, then sets the minimum
     * height to that width so the card is at least square. For example, a width of 720 px gives a
     * minimum height of 720 px before the bitmap arrives.
     */
    private void loadImage(final String imagePath) {

        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            public boolean onPreDraw() {
                // Removing the listener first makes the body run once rather than on every later
                // draw pass.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = imageView.getWidth();

                imageView.setMinimumHeight(width);
                ImageLoader.loadImage(imagePath, imageView, new ImageLoader.OnBitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(View view, Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                });

                // Returning true lets the current draw pass go ahead.
                return true;
            }
        });
    }

    /**
     * Reads the card id from the launching intent and fills title, contentType and the image; the
     * int path also sends analytics, the string path does not.
     */
    private void setupCheckInFab() {

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which selects the local-database branch below.
        contentId = intent.getIntExtra("contentID", 0);
        contentIdStr = intent.getStringExtra("contentIDStr");

        if (contentId != 0) {
            // A null result leaves title and contentType unset and loads no image or analytics.
            ContentItem item = ContentRepository.getInstance().getContent(contentId);
            if (item != null) {
                title = item.getTitle();
                String imagePath = item.getImageUrl();
                contentType = item.getContentType();
                loadImage(imagePath);

                //Send to BI
                GAUtil.getInstance(getApplicationContext()).sendEventToTracker(Category.QUITSPIRATION_QUIT_CARD, Action.APP_ENGAGEMENT, item.getTitle(), GAUtil.TrackerName.GLOBAL_TRACKER);
                // Sends the same category, action and label to the internal tracker, plus a screen
                // name built from the user-type label and the card title.
                GAUtil.getInstance(getApplicationContext()).sendInternalEvent(Category.QUITSPIRATION_QUIT_CARD, Action.APP_ENGAGEMENT, item.getTitle(), AppUtils.getUserTypeLabel() + "Quit Card Details - " + title);

                //Track Screen flow
                GAUtil.getInstance(getApplicationContext()).trackScreenName(AppUtils.getUserTypeLabel() + "Quit Card Details - " + title);
            }
        } else {
            // String ids are resolved through ContentDao by local id rather than through the
            // in-memory repository.
            ContentDao dao = new ContentDao(this);
            ContentItem fromDB = dao.findByLocalId(contentIdStr);
            String imagePath = fromDB.getImageUrl();
            title = fromDB.getTitle();
            contentType = fromDB.getContentType();
            loadImage(imagePath);
        }
    }

    /**
     * Starts loading related people for the current user. A quitter loads supporters; a supporter
     * who is not also a quitter loads persons; a user with neither flag loads nothing.
     */
    private void setupToolbar() {
        if (userState.isQuitterFlag()) {
            PersonManager.getInstance().loadSupporters();
        } else if (userState.isSupporterFlag()) {
            PersonManager.getInstance().loadPersons();
        }
    }

    @Override
    protected Class getParentClass() {
        return DashboardActivity.class;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar_quitcard;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.quitsp_quit_card_detailed_title);
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    public void onPfizerMessage(PfizerMessage message) {

    }

    /**
     * The quitter and supporter ids are read fresh from shared preferences on each click, so
     * changes made elsewhere take effect without recreating the screen.
     */
    @Override
    public void onClick(View v) {

        SharedPreferencesStore store = new SharedPreferencesStore(this);
        String teamID = store.getSupporterId();
        String quitter = store.getQuitterId();

        if (v.getId() == R.id.img_quitcard_imgBtn) {

            if (QCApplication.getInstance().isNetworkConnected()) {

                //Send to BI
                GAUtil.getInstance(getApplicationContext()).sendEventToTracker(Category.QUITSPIRATION_QUIT_CARD, Action.APP_ENGAGEMENT, Label.QUIT_CARD.getText() + title + Label.SHARE_STEP_1.getText(), GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getApplicationContext()).sendInternalEvent(Category.QUITSPIRATION_QUIT_CARD, Action.APP_ENGAGEMENT, Label.QUIT_CARD.getText() + title + Label.SHARE_STEP_1.getText(), AppUtils.getUserTypeLabel() + "Quit Card Details - " + title);

                int friendCount = 0;
                // Encodes who is available as a friend type: 3 when both ids are non-empty, 2 for
                // a supporter id only, 1 for a quitter id only, 0 for neither. For example,
                // quitter "q1" with an empty teamID gives 1.
                if (quitter != null && quitter.length() > 0 && teamID != null && teamID.length() > 0) {
                    friendCount = 3;
                } else if (teamID != null && teamID.length() > 0) {
                    friendCount = 2;
                } else if (quitter != null && quitter.length() > 0) {
                    friendCount = 1;
                }
                // With no team members, sharing is blocked and only a toast is shown.
                if (friendCount == 0) {
                    Toast.makeText(this, getResources().getString(R.string.no_members_in_quitteam), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, ShareSettings.class);
                    intent.putExtra("contentType", contentType);
                    intent.putExtra("content", "");
                    // A non-empty string id is forwarded in preference to the int id, so
                    // ShareSettings receives the same kind of id this screen was opened with.
                    if (contentIdStr != null && contentIdStr.length() != 0) {
                        intent.putExtra("contentIDStr", contentIdStr);
                    } else {
                        intent.putExtra("contentID", contentId);
                    }
                    // ShareSettings receives the 0–3 code computed above as friendType.
                    intent.putExtra("friendType", friendCount);
                    intent.putExtra("shareType", getString(R.string.with_whom_share_quitcard));
                    startActivity(intent);
                }
            } else {
                //No network connection
                NetworkUtility.showNetworkErrorDialog(this);
            }
        }
    }

    /**
     * Order matters: imageView and userState must be set before setupCheckInFab and setupToolbar,
     * which read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quit_card_detailed_view);
        imageView = (ImageView) findViewById(R.id.img_quitcard_imgview);
        userState = PersonManager.getInstance().getCurrentPerson();

        setupCheckInFab();
        setupToolbar();

        Button btn = (Button) findViewById(R.id.img_quitcard_imgBtn);
        // The share button is wired only if the layout contains it.
        if (btn != null) {
            btn.setOnClickListener(this);
        }
    }
}
