/*
 * Lets the user choose who receives a shared article, quit tip or quit card, then sends the share.
 * When the activity is created, intent extras name the content. The recipient type comes from the
 * stored supporter and quitter ids, the content's type and subtype, or a dialog, and the chosen
 * type starts a person load in PersonManager. When a LoadingPersonsFinished message arrives,
 * loadRecipients fills the list with one of two adapters. Pressing save gathers the selected ids,
 * builds an event of the matching kind, hands it to a background network task and closes the
 * screen, and later share-result messages update or save that event. loadRecipients,
 * buildRecipientIds and showNotifications all pick the adapter with the same test on
 * recipientType, so each reads the selection of the adapter that is actually shown.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pelletix.us.QuittersCircle.adapters.ShareSettingAdapter;
import com.pelletix.us.QuittersCircle.adapters.ShareSettingsAdapter;
import com.pelletix.us.QuittersCircle.friends.FriendSyncManager;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.googleanalytics.Label;
import com.pelletix.us.QuittersCircle.model.content.ContentItem;
import com.pelletix.us.QuittersCircle.model.content.ContentType;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.article.ArticleEvent;
import com.pelletix.us.QuittersCircle.model.event.article.ArticleEventManager;
import com.pelletix.us.QuittersCircle.model.event.quitcard.QuitCardEvent;
import com.pelletix.us.QuittersCircle.model.event.quitcard.QuitCardLoader;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipEvent;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipLoader;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.database.event.ContentDao;
import com.pelletix.us.QuittersCircle.network.ActionCreateTask;
import com.pelletix.us.QuittersCircle.network.ItemCreateTask;
import com.pelletix.us.QuittersCircle.network.MemberCreateTask;
import com.pelletix.us.QuittersCircle.analytics.AnalyticsTracker;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * Sharing settings activity class
 */
public class ShareSettings extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "contentType" extra. It picks the event kind through eventTypeFor, and goBack
     * uses it to choose between the tip rule (setupToolbar) and the general rule
     * (openTermsPrivacy).
     */
    private ContentType contentType;
    /**
     * Local content id from the "contentIDStr" extra; when non-empty it takes precedence over
     * contentId in every database lookup.
     */
    private String contentIdStr;
    /**
     * shareRecipients is rebuilt by each buildRecipientIds call and holds the selected ids before
     * any friend or self id is added; it is the second argument of each network task.
     */
    private String content, shareRecipients;
    private int contentId;
    /**
     * One list view shows whichever group loadRecipients loaded, despite its name.
     */
    private ListView supporterList;
    //  Type of recipients that the content is shared with
    private int recipientType;
    /**
     * recipientType only ever holds 1, 2 or 0 (no stored id); 3 comes back from openTakeOver but
     * is narrowed to 1 or 2, by contentId or by the dialog, before it is stored.
     */
    private final int supporterRecipient = 2, quitterRecipient = 1, bothRecipients = 3;
    private CircularProgressView progressView;
    private String shareType = "";
    /**
     * The three event fields are built in onClick and read again by the message handler when the
     * share result arrives.
     */
    private ArticleEvent articleEvent;
    private QuitCardEvent quitCardEvent;
    private QuitTipEvent tipEvent;
    private SharedPreferencesStore userPreferences;
    /**
     * Index-aligned with the adapter's selection array, since selectedIds and showNotifications
     * read both by position; stays empty until loadRecipients runs, which makes onClick refuse to
     * share.
     */
    private ArrayList<Person> personList = new ArrayList<>();
    /**
     * Set by buildRecipientIds to the selected ids, or to the current person's id on the supporter
     * path, and passed to every event constructor.
     */
    private String recipientNames = "";
    /**
     * Only one adapter is created: quitterAdapter when recipientType is supporterRecipient,
     * supporterAdapter otherwise.
     */
    private ShareSettingsAdapter quitterAdapter;
    private ShareSettingAdapter supporterAdapter;

    /**
     * All message handling happens in the overload that also receives the Intent.
     */
    @Override
    public void onPfizerMessage(PfizerMessage pfizerMessage) {
    }

    @Override
    protected void onPfizerMessage(PfizerMessage pfizerMessage, Intent intent) {
        // Read once for every case; for the share cases an empty or missing result means the event
        // is persisted locally instead of annotated.
        String shareResult = intent.getStringExtra("Result");
        switch (pfizerMessage) {
            case LoadingPersonsFinished:
                progressView.setVisibility(View.GONE);
                supporterList.setVisibility(View.VISIBLE);
                // The progress spinner is swapped for the list before the adapter is attached.
                loadRecipients();

                // The receiver is unregistered and cleared after the first completed load, so that
                // load is handled only once.
                unregisterReceiver(messageReceiver);
                messageReceiver = null;

                break;
            case SharedArticle:
                if (!TextUtils.isEmpty(shareResult)) {
                    // A non-empty result becomes the article event's id; an empty one makes
                    // ArticleEventManager save the event.
                    articleEvent.setEventId(shareResult);
                } else {
                    ArticleEventManager.getInstance().saveArticle(articleEvent);
                }

                break;
            case SharedQuitTip:
                if (!TextUtils.isEmpty(shareResult)) {
                    // For tips and cards, a non-empty result is stored as inner-circle text;
                    // otherwise the matching loader updates the tip or card.
                    tipEvent.setInnerCircleText(shareResult);
                } else {
                    QuitTipLoader.getInstance().updateTip(tipEvent);
                }
                break;
            case SharedQuitCard:
                if (!TextUtils.isEmpty(shareResult)) {
                    quitCardEvent.setInnerCircleText(shareResult);
                } else {
                    QuitCardLoader.getInstance().updateCard(quitCardEvent);
                }
                break;
        }

    }


    @Override
    public void onClick(final View v) {
        String text = "", title = "";
        String recipientString = null;

        // This must run first: besides returning the ids, it sets shareRecipients and
        // recipientNames, which the event constructors below read. An empty string means nothing
        // is selected or the list never loaded, so the toast shows and the screen stays open.
        recipientString = buildRecipientIds();

        if (recipientString.length() == 0) {
            Toast.makeText(ShareSettings.this, getResources().getString(R.string.please_select_recipient), Toast.LENGTH_SHORT).show();

        } else {
            if (v.getId() == R.id.setting_save_button) {
                ContentItem contentItem = null;
                // A non-empty local id string wins over the numeric contentId.
                if (contentIdStr != null && contentIdStr.length() != 0) {
                    contentItem = new ContentDao(ShareSettings.this).findByLocalId(contentIdStr);
                } else {
                    contentItem = new ContentDao(ShareSettings.this).findByContentId(contentId);
                }

                EventType eventType = eventTypeFor(contentType);
                switch (eventType) {
                    case articleShare: {
                        // The message text combines the sender's first name with the joined first
                        // names of the selected people.
                        text = shareText(eventType);


                        String imgUrl = contentItem.getImageUrl();
                        // Only the file name after the last slash of the image URL is kept, e.g.
                        // ".../img/card1.png" gives "card1.png".
                        String imgType = lastPathSegment(imgUrl);

                        // send via quit teams
                        title = getString(R.string.article);
                        if (contentItem != null) {
                            GAUtil.getInstance(getApplicationContext()).sendEventToTracker(Category.QUITSPIRATION_ARTICLE_SHARE_WITH_QUIT_TEAM, Action.APP_ENGAGEMENT, contentItem.getTitle() + Label.SHARE_STEP_2.getText(), GAUtil.TrackerName.GLOBAL_TRACKER);
                            GAUtil.getInstance(getApplicationContext()).sendInternalEvent(Category.QUITSPIRATION_ARTICLE_SHARE_WITH_QUIT_TEAM, Action.APP_ENGAGEMENT, contentItem.getTitle() + Label.SHARE_STEP_2.getText(), AnalyticsTracker.appName);
                        }

                        // Article events use the stored item's local id, the current person's id
                        // as sender, the recipient id string and 0L for the long argument.
                        articleEvent = new ArticleEvent(System.currentTimeMillis(), content, "",
                                null, contentItem.getLocalId(),
                                PersonManager.getInstance().getCurrentPerson().getJanrainId(), null, eventTypeFor(contentType), recipientString, 0L,
                                text, getMenuResId(), contentItem.getTitle(), imgType, recipientNames);

                        ActionCreateTask actionTask = new ActionCreateTask(articleEvent, shareRecipients);
                        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks
                        // instead of in the default serial queue.
                        actionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    }
                    case quitCardShare: {
                        text = shareText(eventType);
                        title = getString(R.string.quit_card);

                        GAUtil.getInstance(getApplicationContext()).sendEventToTracker(Category.QUITSPIRATION_QUIT_CARD, Action.APP_ENGAGEMENT, Label.QUIT_CARD.getText() + contentItem.getTitle() + Label.SHARE_STEP_2.getText(), GAUtil.TrackerName.GLOBAL_TRACKER);
                        GAUtil.getInstance(getApplicationContext()).sendInternalEvent(Category.QUITSPIRATION_QUIT_CARD, Action.APP_ENGAGEMENT, Label.QUIT_CARD.getText() + contentItem.getTitle() + Label.SHARE_STEP_2.getText(), AnalyticsTracker.appName);

                        String imgUrl = contentItem.getImageUrl();
                        String imgType = lastPathSegment(imgUrl);

                        quitCardEvent = new QuitCardEvent(System.currentTimeMillis(), content, "", null, contentItem.getLocalId(),
                                PersonManager.getInstance().getCurrentPerson().getJanrainId(), null, eventTypeFor(contentType), recipientString, 0L, text, getMenuResId(), imgType, recipientNames);

                        ItemCreateTask itemTask = new ItemCreateTask(quitCardEvent, shareRecipients);
                        itemTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        break;
                    }
                    case quitTipShare: {
                        text = shareText(eventType);
                        title = getString(R.string.quit_tip_txt);

                        GAUtil.getInstance(getApplicationContext()).sendEventToTracker(Category.QUIT_TIP_SHARE, Action.APP_ENGAGEMENT, content + Label.SHARE_STEP_2.getText(), GAUtil.TrackerName.GLOBAL_TRACKER);
                        GAUtil.getInstance(getApplicationContext()).sendInternalEvent(Category.QUIT_TIP_SHARE, Action.APP_ENGAGEMENT, content + Label.SHARE_STEP_2.getText(), AnalyticsTracker.appName);

                        // Tip events use the numeric contentId as a string for their id, not a
                        // value from the looked-up item.
                        tipEvent = new QuitTipEvent(System.currentTimeMillis(), content, "", null, "" + contentId,
                                PersonManager.getInstance().getCurrentPerson().getJanrainId(), null, eventTypeFor(contentType), recipientString, 0L, text, getMenuResId(), recipientNames);
                        tipEvent.setExtraText(recipientNames);

                        MemberCreateTask memberTask = new MemberCreateTask(tipEvent, shareRecipients);
                        memberTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                }

                // The confirmation names the content kind through title, which each case sets.
                Toast.makeText(this, String.format(getString(R.string.share_with_friend_list), title), Toast.LENGTH_SHORT).show();
            }

            // Reached for any non-empty selection, so the screen closes without waiting for the
            // background task.
            finish();
        }

    }

    /**
     * Any content type other than the three listed falls back to articleShare.
     */
    private EventType eventTypeFor(ContentType contentType) {
        EventType etype = EventType.articleShare;
        switch (contentType) {
            case Article:
                etype = EventType.articleShare;
                break;
            case Tip:
                etype = EventType.quitTipShare;
                break;
            case QuitCard:
                etype = EventType.quitCardShare;

                break;
        }
        return etype;
    }

    /**
     * Each case formats its own string resource with two arguments, the current person's first
     * name and showNotifications() (e.g. "Sam" and "Ann and Bo"); any other event type gives "".
     */
    private String shareText(EventType eventType) {
        String text = "";

        String quitters;
        String name = PersonManager.getInstance().getCurrentPerson().getFirstName();
        switch (eventType) {
            case articleShare:
                quitters = getString(R.string.share_text_article);
                text = String.format(quitters, name, showNotifications());
                break;
            case quitTipShare:
                quitters = getString(R.string.share_text_tip);
                text = String.format(quitters, name, showNotifications());
                break;
            case quitCardShare:
                quitters = getString(R.string.share_text_quitcard);
                text = String.format(quitters, name, showNotifications());
                break;
        }

        return text;
    }


    /**
     * Builds a comma-separated id list from the positions marked true, e.g. [false, true, true]
     * over p0, p1, p2 gives "p1,p2". The array must have at least personList.size() entries.
     */
    private StringBuffer selectedIds(Boolean[] selected) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < personList.size(); i++) {
            if (selected[i]) {

                // A comma is added only once something is already in the buffer, so an unselected
                // first entry or a null person leaves no leading comma.
                if (i != 0 && stringBuffer.length() > 0) {
                    stringBuffer.append(",");
                }
                // A null person at a selected position adds nothing.
                if (personList.get(i) != null) {
                    stringBuffer.append(personList.get(i).getJanrainId());
                }
            }
        }
        return stringBuffer;
    }

    /**
     * Makes a readable list: [] gives "", [A] gives "A", [A, B] gives "A and B", [A, B, C] gives
     * "A , B and C", using the localized R.string.and.
     */
    private StringBuilder joinNames(ArrayList<String> names) {
        StringBuilder title = new StringBuilder();

        switch (names.size()) {
            case 0:
                break;
            case 1:
                title.append(names.get(0));
                break;
            case 2:
                title.append(names.get(0));
                title.append(" ");
                title.append(getResources().getString(R.string.and));
                title.append(" ");
                title.append(names.get(1));
                break;
            default:
                try {
                    title.append(names.get(0));
                    for (int i = 1; i < names.size() - 1; i++) {
                        title.append(" , ");
                        title.append(names.get(i));
                    }
                    title.append(" ");
                    title.append(getResources().getString(R.string.and));
                    title.append(" ");
                    title.append(names.get(names.size() - 1));
                } catch (Exception e) {

                }
        }
        return title;
    }

    /**
     * Reads the stored supporter or quitter id for the given recipient type and hands it to the PersonManager
     *
     * @param type recipient type
     */
    private void saveRecipientPref(int type) {
        SharedPreferencesStore prefStore = new SharedPreferencesStore(this);
        if (type == supporterRecipient) {
            String supporterId = prefStore.getSupporterId();
            PersonManager.getInstance().loadPersonsByIds(supporterId);
        } else if (type == quitterRecipient) {
            String quitterId = prefStore.getQuitterId();
            PersonManager.getInstance().loadQuittersByIds(quitterId);
        }
    }

    /**
     * Returns the trimmed part of the image path after the last slash
     *
     * @param imgString image path
     * @return last path segment
     */
    private String lastPathSegment(String imgString) {
        // With no slash, lastIndexOf returns -1, so the whole string is kept (trimmed); a null
        // argument throws NullPointerException.
        String imgType = imgString.substring(imgString.lastIndexOf("/") + 1);
        imgType = imgType.trim();

        return imgType;
    }

    /**
     * Displays a popup with two options (Quitters and Supporters).
     * The selected option sets the recipient type.
     */
    private void setupCheckInFab() {
        // Position 0 maps to quitterRecipient and position 1 to supporterRecipient in the click
        // handler below.
        final CharSequence[] items = {getString(R.string.quitters), getString(R.string.supporters)};

        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.please_select_recipient))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos) {
                        // Do action based on mutually exclusive options
                        switch (pos) {
                            case 0:
                                recipientType = quitterRecipient;
                                break;
                            case 1:
                                recipientType = supporterRecipient;
                                break;
                            default:
                                return;
                        }

                        // This runs after openTermsPrivacy has returned 0 and goBack has stored
                        // it, so it overwrites recipientType with the user's choice before the
                        // load starts.
                        saveRecipientPref(recipientType);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                    finish(); // close activity
                }
            }
        });
        // Without cancel, back or an outside tap cannot dismiss the dialog; the user must pick a
        // group or press Cancel, which closes the activity.
        builder.setCancelable(false);
        builder.show();


    }


    /**
     * Returns the recipient type on the basis of user status (Quitter/Supporter/Both)
     */
    private int setupToolbar() {
        // Tip path: if both ids are stored, contentId decides the group, e.g. 10 gives
        // supporterRecipient and 60 gives quitterRecipient. Any exception returns the type found
        // so far, or 0.
        int type = 0;
        try {
            type = openTakeOver();

            if (type == bothRecipients) {

                if (contentId <= 52) {
                    saveRecipientPref(supporterRecipient);
                    type = supporterRecipient;

                } else {
                    saveRecipientPref(quitterRecipient);
                    type = quitterRecipient;

                }

            } else {
                // A single stored group is used directly; type 0 loads nothing and leaves the list
                // empty.
                saveRecipientPref(type);


            }
        } catch (Exception e) {

        }

        return type;


    }

    /**
     * Returns the recipient type on the basis of the content type and subtype; asks the user when both are possible
     */
    private int openTermsPrivacy() {
        // If the lookup throws, the blank ContentItem created here is what the checks in finally
        // examine.
        ContentItem item = new ContentItem();
        int result = 0;
        try {
            if (contentIdStr != null && contentIdStr.length() != 0) {
                item = new ContentDao(this).findByLocalId(contentIdStr);

            } else {
                item = new ContentDao(this).findByContentId(contentId);

            }
        } catch (Exception e) {
            // the lookup failed, the empty item is used below
        } finally {
            // Quit cards and welcome articles may go to either group; the subtype can come from
            // the stored item or the "contentSubType" extra, whose -1 default matches no ordinal.
            if (item.getContentType().ordinal() == ContentType.QuitCard.ordinal() || item.getSubContentType() == ContentType.WelcomeArticles.ordinal() || (getIntent().hasExtra("contentSubType") && getIntent().getIntExtra("contentSubType", -1) == ContentType.WelcomeArticles.ordinal())) {

                int type = openTakeOver();

                if (type == bothRecipients) {

                    // When both groups exist, result stays 0 and the dialog's choice sets
                    // recipientType later.
                    setupCheckInFab();
                } else {
                    saveRecipientPref(type);
                    result = type;
                }
            } else if (item.getSubContentType() == ContentType.ForSupporterArticles.ordinal() || (getIntent().hasExtra("contentSubType") && getIntent().getIntExtra("contentSubType", -1) == ContentType.ForSupporterArticles.ordinal())) {

                // Articles of the supporter subtype are sent to quitters, and those of the quitter
                // subtype to supporters.
                saveRecipientPref(quitterRecipient);
                result = quitterRecipient;


            } else if (item.getSubContentType() == ContentType.ForQuitterArticles.ordinal() || (getIntent().hasExtra("contentSubType") && getIntent().getIntExtra("contentSubType", -1) == ContentType.ForQuitterArticles.ordinal())) {

                saveRecipientPref(supporterRecipient);
                result = supporterRecipient;
            }
        }

        // Returns 0 when no branch matches, which loads no people.
        return result;
    }

    private int openTakeOver() {
        // Depends on userPreferences, so onCreate must set it before goBack runs. Returns 3 when
        // both ids are non-empty, 2 or 1 for only one, and 0 for none.
        String hasSupporter = userPreferences.getSupporterId();
        String hasQuitter = userPreferences.getQuitterId();

        if (hasSupporter != null && hasSupporter.length() > 0 && hasQuitter != null && hasQuitter.length() > 0) {
            return bothRecipients;
        } else if (hasSupporter != null && hasSupporter.length() > 0) {
            return supporterRecipient;
        } else if (hasQuitter != null && hasQuitter.length() > 0) {
            return quitterRecipient;
        } else {
            return 0;
        }

    }

    @Override
    protected Class getParentClass() {
        // No parent class, toolbar id (-1), title or log tag is given to the base activity.
        return null;
    }

    @Override
    protected int getToolbarId() {
        return -1;
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    private void goBack() {
        // Reads every intent extra into fields; a missing "contentID" gives 0. It needs the layout
        // already set, because it looks up views, and it decides the recipient type, which starts
        // the person load.
        Intent intent = getIntent();
        contentType = (ContentType) intent.getSerializableExtra("contentType");
        content = intent.getStringExtra("content");
        contentId = intent.getIntExtra("contentID", 0);
        contentIdStr = intent.getStringExtra("contentIDStr");
        shareType = intent.getStringExtra("shareType");
        supporterList = (ListView) findViewById(R.id.list_shaer_supporter);
        progressView = (CircularProgressView) findViewById(R.id.circular_progress_view);
        Button imgBtnNext = (Button) findViewById(R.id.setting_save_button);
        if (imgBtnNext != null) {
            imgBtnNext.setOnClickListener(this);
        }
        if (contentType == ContentType.Tip) {

            recipientType = setupToolbar();
        } else {
            recipientType = openTermsPrivacy();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before any content view is set, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Portrait is forced only below API 26.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Must come before goBack, because openTakeOver reads these preferences.
        userPreferences = new SharedPreferencesStore(this);
        goBack();

        TextView tv = (TextView) findViewById(R.id.tv_to_whom);

        if (tv != null) {
            // The heading ends with the "shareType" extra and a question mark.
            tv.setText(getString(R.string.share_setting_text) + " " + shareType + "?");
        }




    }


    private String getMenuResId() {
        // This empty string fills the menu resource argument of every event built here.
        return "";
    }

    /**
     * Joins the names of the selected recipients
     *
     * @return names of the selected recipients
     */
    private String showNotifications() {
        // Collects the first names of the selected people, looked up again in PersonManager by id,
        // and joins them with joinNames; an empty personList gives "".
        String name = "";
        Boolean selected[] = new Boolean[0];
        ArrayList<String> names = new ArrayList<String>();
        if (personList.size() != 0) {
            // The same test as buildRecipientIds picks the adapter that loadRecipients created for
            // this recipientType.
            if (recipientType != supporterRecipient) {
                selected = supporterAdapter.getSelected();
            } else {
                selected = quitterAdapter.getSelected();
            }

            for (int i = 0; i < personList.size(); i++) {
                if (selected[i]) {
                    if (personList.get(i) != null) {
                        name = PersonManager.getInstance().getPersonById(personList.get(i).getJanrainId()).getFirstName();
                        names.add(name);
                    }
                }
            }
        }
        StringBuilder title = joinNames(names);
        return title.toString();
    }

    /**
     * Builds the recipient id string. On the non-supporter path it returns the selected ids
     * followed by each one's mapped friend id. On the supporter path it returns only this user's
     * stored supporter id when anything is selected.
     */
    private String buildRecipientIds() {
        String ids = "";
        StringBuffer buffer = new StringBuffer();
        shareRecipients = "";

        HashMap<String, String> supporterList = null;

        if (personList.size() != 0) {
            if (recipientType != supporterRecipient) {
                buffer = selectedIds(supporterAdapter.getSelected());

                String buff = buffer.toString();
                shareRecipients = buff;

                recipientNames = buffer.toString();

                // This map, from FriendSyncManager, translates each selected id into the id
                // appended after the list.
                supporterList = FriendSyncManager.getInstance().getFriendIds();

                if (buffer.length() != 0 && supporterList != null && supporterList.size() != 0) {
                    if (buffer.toString().contains(",")) {
                        // Splitting a copy before appending means the loop sees only the
                        // originally selected ids, e.g. "a,b" with a→x and b→y becomes "a,b,x,y".
                        String recipientId[] = buffer.toString().split(",");

                        for (String recipient : recipientId) {
                            String quitterId = supporterList.get(recipient);

                            buffer.append(",");
                            buffer.append(quitterId);
                        }
                    } else {
                        String quitterId = supporterList.get(buffer.toString());

                        buffer.append(",");
                        buffer.append(quitterId);
                    }
                }

            } else {
                buffer = selectedIds(quitterAdapter.getSelected());

                String buff = buffer.toString();
                shareRecipients = buff;

                if (buffer.length() > 0) {
                    // Here the returned string is replaced by this user's stored supporter id,
                    // while shareRecipients keeps the selected ids.
                    String selfId = new SharedPreferencesStore(this).getSupporterId();
                    buffer = new StringBuffer();
                    buffer.append(selfId);
                }

                recipientNames = PersonManager.getInstance().getCurrentPerson().getJanrainId();
            }
        }

        ids = buffer.toString();

        return ids;

    }

    /**
     * Loads Person list data into share recipient listview
     */
    private void loadRecipients() {
        // Supporters use ShareSettingsAdapter (quitterAdapter); every other type loads persons
        // into ShareSettingAdapter (supporterAdapter).
        if (recipientType == supporterRecipient) {
            personList = PersonManager.getInstance().getSupporters();
            quitterAdapter = new ShareSettingsAdapter(this, personList);
            supporterList.setAdapter(quitterAdapter);

        } else {
            personList = PersonManager.getInstance().getPersons();

            if (personList != null && personList.size() > 0) {
                ListIterator<Person> iterator = personList.listIterator();

                // Null entries are removed through the iterator, which allows removal during
                // iteration, so list positions match the adapter's rows and selection flags.
                while (iterator.hasNext()) {
                    Person person = iterator.next();
                    if (person == null) {
                        iterator.remove();
                    }
                }

                supporterAdapter = new ShareSettingAdapter(this, personList);
                supporterList.setAdapter(supporterAdapter);

            } else {
                // An empty or null result sets no adapter, so the list stays empty.
                return;
            }

        }
    }
}
