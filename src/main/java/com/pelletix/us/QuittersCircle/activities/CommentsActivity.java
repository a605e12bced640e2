/*
 * Shows the comment thread of one event and lets the user post comments built only from emoticon
 * and sticker images, either as new top-level comments or as replies to one of them. onCreate
 * reads the event id from the intent, wires the composer and pickers, resolves the event type name
 * and starts LoadCommentsTask, which fills the shared comments list from the comment and reply
 * stores. That list backs CommentListAdapter, so posting appends to it and calls
 * notifyDataSetChanged. The composer keeps two parallel comma-separated strings: the plain tag on
 * commentInput holds record names and commentIds holds record ids; the picker callbacks extend
 * them, the delete button trims them, instance state saves and restores them, and a post clears
 * them. A group click picks the comment to reply to and sets replyMode, isOwnComment and
 * alreadyPosted, which the post handler reads and then resets.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DialogUtils;
import com.pelletix.us.QuittersCircle.Utils.FeedRowBinder;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.adapters.comments.CommentListAdapter;
import com.pelletix.us.QuittersCircle.adapters.comments.EmoticonAdapter;
import com.pelletix.us.QuittersCircle.adapters.comments.EmoticonPagerAdapter;
import com.pelletix.us.QuittersCircle.adapters.comments.StickerAdapter;
import com.pelletix.us.QuittersCircle.adapters.comments.StickerPagerAdapter;
import com.pelletix.us.QuittersCircle.data.ContentItem;
import com.pelletix.us.QuittersCircle.data.ContentOnly;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.AppItem;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.comment.CommentChildEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.CommentEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.ChildCommentRepository;
import com.pelletix.us.QuittersCircle.model.event.comment.item.CommentRepository;
import com.pelletix.us.QuittersCircle.model.event.comment.item.ItemText;
import com.pelletix.us.QuittersCircle.model.event.comment.item.PostDetails;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.survey.scheduler.SurveyLauncher;
import com.pelletix.us.pfizerdefaultmodule.image.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The activity itself handles the post button and receives the picker callbacks from both the
 * emoticon and sticker pagers, so every composer change goes through its methods.
 */
public class CommentsActivity extends FragmentActivity implements View.OnClickListener, EmoticonAdapter.OnEmoticonClickListener, StickerAdapter.OnStickerClickListener {

    private static final String LOG_TAG = "CommentsActivity";
    /**
     * Group rows of the list. LoadCommentsTask fills it on a background thread and the post
     * handler appends to it. The adapter holds this same list object, so changes appear after
     * notifyDataSetChanged.
     */
    private final ArrayList<PostDetails> comments = new ArrayList<>();
    /**
     * Shared store of top-level comment events; both loading and posting iterate its items to find
     * events by id.
     */
    private final CommentRepository commentStore = CommentRepository.getInstance();
    /**
     * Used for the event's type, owner and team id, and for the person of each reply while
     * loading.
     */
    private final EventDatabase commentDatabase = new EventDatabase(QCApplication.getInstance());
    private final FeedRowBinder loaderHelper = new FeedRowBinder();
    private ExpandableListView commentsList = null;
    private LinearLayout emoticonsFooter = null;
    private SharedPreferencesStore sessionHelper = null;
    private EditText commentInput = null;
    private InputMethodManager inputMethodManager = null;
    /**
     * Id of the event whose comments are shown, read from the "eventId" intent extra; new
     * top-level comments take it as their parent.
     */
    private String eventId;
    /**
     * Group the next reply attaches to. -1 means none, and any post that reaches the scroll step
     * sets it back to -1.
     */
    private int selectedGroup = -1;
    /**
     * True after a group click, so the next post becomes a reply; a child click or any post that
     * reaches the reset step turns it off.
     */
    private boolean replyMode = false;
    /**
     * Clicking a reply row only cancels reply mode. Returning false leaves the click to the list's
     * default handling.
     */
    private final ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {
            replyMode = false;
            return false;
        }
    };
    /**
     * Comma-separated record ids of the images in the composer, in the same order as the record
     * names in commentInput's tag; entry i of one matches entry i of the other.
     */
    private String commentIds;
    private CommentListAdapter commentsAdapter = null;
    private LayoutInflater layoutInflater = null;
    /**
     * True when the last clicked group was written by the current person; replies to one's own
     * comment are refused.
     */
    private boolean isOwnComment = false;
    /**
     * Remembers which picker was last chosen, so tapping the input keeps the sticker pager instead
     * of switching back to emoticons.
     */
    private boolean stickerMode = false;
    /**
     * Whether the selected group already has at least one reply; a comment that already has a
     * reply takes no further reply.
     */
    private boolean alreadyPosted = false;
    /**
     * Selects a group as the reply target. Returning true marks the click as handled, so the group
     * does not collapse or expand on tap.
     */
    private final ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {

            selectedGroup = groupPosition;
            replyMode = true;
            // Set afresh on every group click, so it reflects the group clicked last.
            isOwnComment = comments.get(selectedGroup).getSummary().equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getJanrainId());
            // The group title holds the comment's event id, set in loadComments, and that id is
            // what the reply count is looked up by.
            checkAlreadyPosted(comments.get(selectedGroup).getTitle());
            // Converts the group position to its flat row index so the row stays shown as checked
            // while a reply is being written.
            int index = parent.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
            parent.setItemChecked(index, true);
            v.setSelected(true);
            return true;
        }
    };
    /**
     * Maps an image content name to its path in the local image cache; bitmaps are decoded from
     * that path.
     */
    private ImageLoader imagePathResolver;
    /**
     * Person who owns the event, loaded in loadComments; only this person may reply to comments.
     */
    private String eventOwnerId = null;
    /**
     * Team id of the event from getQuitTeamId. Rows whose author id equals it are marked expanded,
     * and the others are marked selected.
     */
    private String eventLevel = null;
    /**
     * Name of the event's EventType constant, passed to the header row binder before the comments
     * load.
     */
    private String eventTypeName = null;

    /**
     * Flat row index of a group, assuming every group is expanded: the position plus the children
     * of all earlier groups. For groups with 2, 0 and 3 replies, position 2 gives 2 + (2 + 0) = 4,
     * and position 3, one past the last group, gives 3 + 5 = 8, the total row count.
     */
    private int getFlatPosition(int position) {
        int placeholder = 0;

        if (position > 0) {
            for (int index = 0; index < position; index++) {
                placeholder += commentsAdapter.getChildrenCount(index);
            }
        }

        return position + placeholder;
    }

    /**
     * Needs commentsList to have been found already by readEventIntent, because the click
     * listeners are set on it here; onCreate keeps that order.
     */
    private void initViews() {
        emoticonsFooter = (LinearLayout) findViewById(R.id.footer_for_emoticons);

        RadioButton stickerButton = (RadioButton) findViewById(R.id.sticker_btn);
        RadioButton emoticonsButton = (RadioButton) findViewById(R.id.emoticonsButton);
        Button postButton = (Button) findViewById(R.id.post_button);
        postButton.setOnClickListener(this);
        RadioButton btnShare = (RadioButton) findViewById(R.id.btnShare);

        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onShareButtonClicked(v);

            }
        });

        commentInput = (EditText) findViewById(R.id.chat_content);
        commentsList.setOnChildClickListener(childClickListener);
        commentsList.setOnGroupClickListener(groupClickListener);

        // set null group indicator
        commentsList.setGroupIndicator(null);

        // The field cannot take focus, so tapping it does not open the keyboard; its content comes
        // only from the pickers.
        commentInput.setFocusable(false);
        commentInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The keyboard is hidden both before and after the picker footer is shown, so it
                // does not cover the pager.
                inputMethodManager = (InputMethodManager) CommentsActivity.this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

                // Rebuilds the emoticon pager unless the sticker pager was last chosen, in which
                // case the pager is left as it is.
                if (!stickerMode) {
                    showEmoticonPager();
                }
                emoticonsFooter.setVisibility(View.VISIBLE);
                inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

            }
        });

        emoticonsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerMode = false;
                showEmoticonPager();

            }
        });

        stickerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerMode = true;
                showStickerPager();

            }
        });

        // The emoticon panel is the one shown first.
        showDefaultPanel();

        // Delete button for the composer: it removes an image from the field and the last entry
        // from both tag strings.
        ImageView btn_back = (ImageView) findViewById(R.id.back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the last image and drops its path and id from the stored tags
                KeyEvent deleteKey = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.KEYCODE_ENDCALL);
                // Sends a delete key-down into the field, which removes the character or image
                // span before the cursor.
                commentInput.dispatchKeyEvent(deleteKey);
                String tag;
                try {
                    // If no tag is set, toString throws and the catch below skips the bookkeeping,
                    // leaving commentIds as it was.
                    tag = commentInput.getTag().toString();
                    String[] imgTag = tag.split(",");
                    StringBuilder oldTag = new StringBuilder();
                    String[] imgIds = commentIds.split(",");
                    StringBuilder oldImgId = new StringBuilder();
                    List<String> imgTagList = new ArrayList<>(Arrays.asList(imgTag));
                    List<String> imgIDList = new ArrayList<>(Arrays.asList(imgIds));

                    // Splitting an empty string yields one empty element, so an empty tag still
                    // takes this branch. Tag "a,b,c" with ids "1,2,3" becomes "a,b" and "1,2", and
                    // a single entry becomes an empty tag and empty ids.
                    if (imgTagList.size() > 0) {
                        imgTagList.remove(imgTagList.size() - 1);
                        imgIDList.remove(imgIDList.size() - 1);

                        for (int i = 0; i < imgTagList.size(); i++) {

                            String imgT = imgTagList.get(i);
                            String imgId = imgIDList.get(i);
                            if (i == imgTagList.size() - 1) {
                                oldTag.append(imgT);
                                oldImgId.append(imgId);
                            } else {
                                oldTag.append(imgT).append(",");
                                oldImgId.append(imgId).append(",");
                            }
                        }

                        commentInput.setTag(oldTag.toString());
                        commentIds = oldImgId.toString();
                        // Clears the sticker flag so new images can be added after a deletion; the
                        // flag is cleared whichever kind of entry was removed.
                        if (isStickerAdded()) {
                            clearStickerFlag();
                        }
                    }

                } catch (Exception e) {
                    // ignore
                }

            }

        });

    }

    /**
     * Rebuilds the composer from the saved names tag and ids. Each id is looked up first among
     * emoticon record ids and then among sticker record ids, and the content name at the same
     * index gives the cached file, whose bitmap is inserted as an image span at the cursor. Ids
     * that match nothing, or whose file cannot be decoded, add nothing to the text, but the saved
     * tag and ids are put back unchanged at the end.
     */
    private void restoreComment(String tag, String images) {
        // No saved ids means onSaveInstanceState stored nothing, so the composer is left as it is.
        if (images == null) {
            return;
        }
        String[] imgIds = images.split(",");
        List<String> imgIDList = new ArrayList<>(Arrays.asList(imgIds));
        if (imgIDList.size() > 0) {
            // Starts from an empty field and tag, so only the images rebuilt below are in it.
            commentInput.setTag("");
            commentInput.setText("");
            for (int i = 0; i < imgIDList.size(); i++) {
                String imgPathName = null;

                // Every lookup call re-reads and re-sorts the assets, so an id's index here
                // matches the index into getEmoticonNames.
                if (getSortedCodes().contains(imgIDList.get(i))) {
                    imgPathName = getEmoticonNames().get(getSortedCodes().indexOf(imgIDList.get(i)));
                } else if (getStickerCodes().contains(imgIDList.get(i))) {
                    imgPathName = getStickerNames().get(getStickerCodes().indexOf(imgIDList.get(i)));
                }
                if (imgPathName != null) {
                    final String bitmapFile = imagePathResolver.getCachePath(imgPathName);
                    final Bitmap bitmap = decodeBitmap(bitmapFile);
                    if (bitmap != null) {

                        final Html.ImageGetter imageGetter = new Html.ImageGetter() {
                            public Drawable getDrawable(String source) {
                                Drawable drawable = new BitmapDrawable(CommentsActivity.this.getResources(), bitmap);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                return drawable;
                            }
                        };

                        // Html.fromHtml hands the src to the image getter, which returns the
                        // already decoded bitmap and ignores the source. The result is one image
                        // span over a single placeholder character, so the field's text length
                        // equals its number of images.
                        final String imagePath = "<img src ='" + bitmapFile + "'/>";
                        final Spanned spanned = Html.fromHtml(imagePath, imageGetter, null);

                        int cursorLocation = commentInput.getSelectionStart();
                        commentInput.getText().insert(cursorLocation, spanned);
                    }

                }

            }

            // Restores the exact saved strings so that later appends and deletes keep working on
            // them.
            commentInput.setTag(tag);
            commentIds = images;
        }

    }

    /**
     * Sets alreadyPosted to whether the event has any child events. The post handler also
     * returns it to false.
     */
    private boolean checkAlreadyPosted(String eventId) {
        // Uses a fresh database helper bound to the activity; any count above zero blocks a
        // further reply.
        alreadyPosted = new EventDatabase(this).countChildEvents(eventId) > 0;
        return alreadyPosted;
    }

    /**
     * Returns null for a null path or a missing file, and decodeStream also returns null when the
     * file is not a decodable image. Callers skip the insert when null comes back.
     */
    private Bitmap decodeBitmap(String filePath) {

        try {
            if (filePath != null) {
                File f = new File(filePath, "");
                FileInputStream in = new FileInputStream(f);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    closeQuietly(in);
                }
            }
        } catch (FileNotFoundException e) {
            return null;
        }

        return null;
    }

    /**
     * A failed close is ignored; by then the bitmap has already been read or the read has failed.
     */
    private void closeQuietly(FileInputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Schedules the morning reminder, then opens the default SMS app with no recipient. Any
     * failure, such as no app handling the intent, is ignored.
     */
    private void openSms() {
        try {
            AppSyncManager.scheduleMorningReminder();
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:"));
            startActivity(smsIntent);
        } catch (Exception localException) {

        }
    }

    /**
     * Resolves the src of a stored image element to a bitmap for the loader's image getter. A src
     * that is a record id is first replaced by that record's name. A name found among the emoticon
     * or sticker names is mapped, through the content name at the same index, to its cache path.
     * Anything else is used as a file path as it stands. Every error is swallowed and gives null.
     */
    private Bitmap loadStickerBitmap(String imgId) {
        final AssetDao stickerProvider = new AssetDao(getApplicationContext());
        Record sticker = stickerProvider.findById(imgId);
        if (sticker != null) {
            imgId = sticker.getName();

        }
        ArrayList<String> ids = getSortedIds();
        ArrayList<String> stickerIds = getStickerIds();
        String imgName = null;
        if (imgId != null) {
            imgName = imgId;
            if (ids.contains(imgId)) {
                imgName = imagePathResolver.getCachePath(getEmoticonNames().get(ids.indexOf(imgId)));
            } else if (stickerIds.contains(imgId)) {
                imgName = imagePathResolver.getCachePath(getStickerNames().get(stickerIds.indexOf(imgId)));
            }
        }

        Bitmap bmp = null;
        try {

            File f = new File(imgName, "");
            FileInputStream in = new FileInputStream(f);
            try {
                bmp = BitmapFactory.decodeStream(in);
            } finally {
                closeQuietly(in);
            }
        } catch (Exception localException) {
        }
        return bmp;

    }

    /**
     * Opens an email composer with no recipient after scheduling the morning reminder; any failure
     * is ignored.
     */
    private void openEmail() {
        try {
            AppSyncManager.scheduleMorningReminder();
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setType("text/plain");
            emailIntent.setData(Uri.parse("mailto:"));
            startActivity(emailIntent);

        } catch (Exception lexp) {

        }
    }

    /**
     * Also finds the list view, which initViews needs next. eventId is null when the extra is
     * absent.
     */
    private void readEventIntent() {
        commentsList = (ExpandableListView) findViewById(R.id.listview_comments);
        Intent callingIntent = getIntent();
        eventId = callingIntent.getStringExtra("eventId");
    }

    private void showDefaultPanel() {
        showEmoticonPager();
    }

    /**
     * Builds a new emoticon adapter on each call from the content names in display order, passes
     * this activity as its click listener and attaches the page indicator. Any exception is
     * swallowed, so the panel stays as it was.
     */
    private void showEmoticonPager() {
        try {
            ViewPager pager = (ViewPager) findViewById(R.id.emoticons_pager);
            // Keeps three pages on each side of the current one alive, so swiping does not rebuild
            // them.
            pager.setOffscreenPageLimit(3);

            ArrayList<String> imagePaths = getEmoticonNames();

            EmoticonPagerAdapter adapter = new EmoticonPagerAdapter(CommentsActivity.this,
                    imagePaths, CommentsActivity.this, 21);
            pager.setAdapter(adapter);

            CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.circles);
            titleIndicator.setViewPager(pager);

        } catch (Exception localException) {
            // ignore

        }

    }

    /**
     * Works like the emoticon pager, but uses the sticker content names in query order and this
     * activity as the sticker click listener; errors are swallowed.
     */
    private void showStickerPager() {

        try {
            ViewPager pager = (ViewPager) findViewById(R.id.emoticons_pager);
            pager.setOffscreenPageLimit(2);

            ArrayList<String> imagePaths = getStickerNames();
            StickerPagerAdapter adapter = new StickerPagerAdapter(CommentsActivity.this,
                    imagePaths, CommentsActivity.this, 3);
            pager.setAdapter(adapter);

            CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.circles);
            titleIndicator.setViewPager(pager);

        } catch (Exception localException) {
            // ignore
        }

    }

    /**
     * The sticker flag is stored under its own tag key, separate from the plain tag that holds the
     * names; a missing value counts as false.
     */
    private boolean isStickerAdded() {
        return commentInput.getTag(R.id.is_sticker_added) != null
                && (Boolean) commentInput.getTag(R.id.is_sticker_added);

    }

    /**
     * Stores false instead of removing the key; isStickerAdded treats the two the same way.
     */
    private void clearStickerFlag() {
        commentInput.setTag(R.id.is_sticker_added, Boolean.valueOf(false));
    }

    /**
     * Keeps every group open, which getFlatPosition relies on when it turns group positions into
     * row indices.
     */
    private void expandAllGroups() {
        for (int i = 0; i < commentsAdapter.getGroupCount(); i++) {
            commentsList.expandGroup(i);
        }
    }

    /**
     * The navigation icon finishes the activity directly, unlike the back key, which first hides
     * an open picker footer.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_comments);
        toolbar.setTitle(getString(R.string.posts));
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * Queries the emoticon assets again on each call and sorts them by ascending display order.
     * Collections.sort is stable, so entries with equal order keep their query order. This sorted
     * order is what keeps the name, id and content lists below aligned.
     */
    private ArrayList<Record> getSortedEntries() {
        AssetDao assetDao = new AssetDao(getApplicationContext());
        ArrayList<Record> emoticonEntries = assetDao.findFixedAssetTwo();
        if (!emoticonEntries.isEmpty()) {
            Collections.sort(emoticonEntries, new Comparator<Record>() {
                public int compare(Record emoticon1, Record emoticon2) {
                    ContentItem object1 = (ContentItem) emoticon1.getContent();
                    ContentItem object2 = (ContentItem) emoticon2.getContent();
                    Integer left = Integer.valueOf(object1.getDisplayOrder());
                    Integer right = Integer.valueOf(object2.getDisplayOrder());
                    return left.compareTo(right);

                }
            });
        }
        return emoticonEntries;

    }

    /**
     * Content names in display order; the image cache resolves them to files.
     */
    private ArrayList<String> getEmoticonNames() {
        ArrayList<String> emoticonNames = new ArrayList<>();
        ArrayList<Record> emoticonEntries = getSortedEntries();

        for (Record emoticonEntry : emoticonEntries) {
            emoticonNames.add(((ContentItem) emoticonEntry.getContent()).getContent());
        }

        return emoticonNames;

    }

    /**
     * Record names in display order; these are what the composer tag and the stored comment text
     * hold.
     */
    private ArrayList<String> getSortedIds() {
        ArrayList<String> emoticonIDs = new ArrayList<>();
        ArrayList<Record> emoticonEntries = getSortedEntries();

        for (Record emoticonEntry : emoticonEntries) {
            emoticonIDs.add(emoticonEntry.getName());
        }

        return emoticonIDs;

    }

    /**
     * Record ids in display order; these go into commentIds and are what restoreComment looks up.
     */
    private ArrayList<String> getSortedCodes() {
        ArrayList<String> emoticonCodes = new ArrayList<>();
        ArrayList<Record> emoticonEntries = getSortedEntries();

        for (Record emoticonEntry : emoticonEntries) {
            emoticonCodes.add(emoticonEntry.getId());
        }

        return emoticonCodes;

    }

    /**
     * Sticker assets in query order, with no sorting. The three sticker lists below line up
     * because each one is built from this same query.
     */
    private ArrayList<Record> loadStickers() {
        final AssetDao stickerProvider = new AssetDao(getApplicationContext());
        ArrayList<Record> stickerEntries = stickerProvider.findFixedAssetThree();
        return stickerEntries;

    }

    private ArrayList<String> getStickerNames() {
        ArrayList<String> stickerNames = new ArrayList<>();
        ArrayList<Record> stickerEntries = loadStickers();
        for (Record stickerEntry : stickerEntries) {
            stickerNames.add(((ContentOnly) stickerEntry.getContent()).getContent());
        }
        return stickerNames;

    }

    private ArrayList<String> getStickerIds() {
        ArrayList<String> stickerIDs = new ArrayList<>();
        ArrayList<Record> stickerEntries = loadStickers();

        for (Record stickerEntry : stickerEntries) {
            stickerIDs.add(stickerEntry.getName());
        }

        return stickerIDs;

    }

    private ArrayList<String> getStickerCodes() {
        ArrayList<String> stickerCodes = new ArrayList<>();
        ArrayList<Record> stickerEntries = loadStickers();

        for (Record stickerEntry : stickerEntries) {
            stickerCodes.add(stickerEntry.getId());
        }

        return stickerCodes;

    }

    /**
     * Adds one emoticon to the composer. The picked index is rootIndex + itemIndex into the sorted
     * lists: with rootIndex 21 and itemIndex 3, entry 24 supplies the name for the tag, the id for
     * commentIds and the content name for the bitmap. The new tag strings are built first but are
     * stored only if the image is inserted.
     */
    @Override
    public void onEmoticonClick(int rootIndex, int itemIndex) {
        ArrayList<String> ids = getSortedIds();
        ArrayList<String> codes = getSortedCodes();

        String dataTag = "";
        String dataTagId = "";
        // A nonempty tag means images are already present, so the name and id are appended after a
        // comma; otherwise they start the lists.
        if (commentInput.getTag() != null && !TextUtils.isEmpty(commentInput.getTag().toString())) {

            dataTag = commentInput.getTag().toString();
            dataTag = dataTag + "," + ids.get(rootIndex + itemIndex);
            dataTagId = commentIds + "," + codes.get(rootIndex + itemIndex);
        } else {
            int index = rootIndex + itemIndex;

            dataTag = ids.get(index);
            dataTagId = codes.get(index);
        }

        String imagePathName = getEmoticonNames().get(rootIndex + itemIndex);

        final String bitmapFile = imagePathResolver.getCachePath(imagePathName);
        final Bitmap bitmap = decodeBitmap(bitmapFile);
        // An image that cannot be decoded is dropped silently, leaving the text and the tags
        // unchanged.
        if (bitmap != null) {

            final Html.ImageGetter imageGetter = new Html.ImageGetter() {
                public Drawable getDrawable(String source) {
                    Drawable drawable = new BitmapDrawable(CommentsActivity.this.getResources(), bitmap);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                }
            };

            final String imagePath = "<img src ='" + bitmapFile + "'/>";
            final Spanned spanned = Html.fromHtml(imagePath, imageGetter, null);

            int cursorLocation = commentInput.getSelectionStart();

            // Each image is one character, so a length of five means five images are present and
            // this one is refused.
            if (commentInput.getText().toString().length() == 5) {
                DialogUtils.showAlert(CommentsActivity.this, getString(R.string.comment_error_title),
                        getString(R.string.comment_error_more_than_five_items));
            } else if (!isStickerAdded()) {
                commentInput.setTag(dataTag);
                commentIds = dataTagId;
                commentInput.getText().insert(cursorLocation, spanned);

            } else {
                DialogUtils.showAlert(CommentsActivity.this, getString(R.string.comment_error_title),
                        getString(R.string.comment_error_cannot_more_than_one_item));
            }

        }

    }

    /**
     * Adds a sticker, which must be the only image in a comment. The index lookup works as in
     * onEmoticonClick, but against the unsorted sticker lists.
     */
    @Override
    public void onStickerClick(int rootIndex, int itemIndex) {
        ArrayList<String> ids = getStickerIds();
        ArrayList<String> codes = getStickerCodes();

        String dataTag = "";
        String dataTagId = "";
        if (commentInput.getTag() != null && !TextUtils.isEmpty(commentInput.getTag().toString())) {

            dataTag = commentInput.getTag().toString();
            dataTag = dataTag + "," + ids.get(rootIndex + itemIndex);
            dataTagId = commentIds + "," + codes.get(rootIndex + itemIndex);
        } else {
            int index = rootIndex + itemIndex;
            dataTag = ids.get(index);

            dataTagId = codes.get(index);
        }

        String imagePathName = getStickerNames().get(rootIndex + itemIndex);

        final String bitmapFile = imagePathResolver.getCachePath(imagePathName);
        final Bitmap bitmap = decodeBitmap(bitmapFile);
        // Unlike the emoticon path, this returns before any limit check when the bitmap cannot be
        // decoded.
        if (bitmap == null) {
            return;
        }
        final Html.ImageGetter imageGetter = new Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                Drawable drawable = new BitmapDrawable(CommentsActivity.this.getResources(), bitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        };

        final String imagePath = "<img src ='" + bitmapFile + "'/>";
        final Spanned spanned = Html.fromHtml(imagePath, imageGetter, null);

        int cursorLocation = commentInput.getSelectionStart();

        // Any existing content, emoticon or sticker, blocks a sticker.
        if (commentInput.getText().toString().length() >= 1) {
            DialogUtils.showAlert(CommentsActivity.this, getString(R.string.comment_error_title),
                    getString(R.string.comment_error_cannot_more_than_one_item));
        } else {
            commentInput.setTag(dataTag);
            commentIds = dataTagId;
            commentInput.getText().insert(cursorLocation, spanned);
            // Marks the composer as holding a sticker, so later emoticon clicks are refused until
            // a deletion or a post clears the flag.
            commentInput.setTag(R.id.is_sticker_added, Boolean.valueOf(true));
        }

    }

    /**
     * The first back press closes the open picker footer, and a second one leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (emoticonsFooter.getVisibility() == View.VISIBLE) {
            emoticonsFooter.setVisibility(View.GONE);

        } else {
            finish();

        }

    }

    /**
     * Posts the composed images. After logging analytics and checking the network, it refuses
     * empty input, a tag that mixes emoticon and sticker names, a sticker with more than one
     * character, and more than five images. Otherwise it adds either a reply under selectedGroup,
     * subject to the reply rules, or a new top-level comment under eventId, then updates the list
     * and clears the composer. Any exception inside is swallowed without a dialog.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.post_button) {
            GAUtil.getInstance(getApplicationContext()).sendGAEventToTracker(GAEvents.POST_BUTTON,
                    GAUtil.TrackerName.GLOBAL_TRACKER);
            GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.POST_BUTTON,
                    "Comments Posting Screen", "internal");
            if (QCApplication.getInstance().isNetworkConnected()) {
                try {
                    Person person = PersonManager.getInstance().getCurrentPerson();
                    String errorMessage = "";
                    String errorTitle = "";
                    // Empty text means nothing was picked, and that case falls to the
                    // select-one-item error.
                    if (commentInput.getText().toString().length() > 0) {
                        GAUtil.getInstance(this).sendGAEventToTracker(GAEvents.COMMENT_POST_BUTTON,
                                GAUtil.TrackerName.GLOBAL_TRACKER);
                        GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(GAEvents.COMMENT_POST_BUTTON,
                                "Comments Posting Screen", "internal");

                        // getTag() on a composer that was never given a tag returns null, and
                        // toString then throws; the outer catch ends the post silently.
                        String localCommenttag = commentInput.getTag().toString();

                        Spanned currentSpan = new SpannedString(commentInput.getText());
                        // Emoticon and sticker record names are told apart by these substrings,
                        // and a tag holding both kinds is refused.
                        if (localCommenttag.contains("EmoticonsDir") && localCommenttag.contains("StickersDir")) {
                            errorTitle = getString(R.string.comment_error_title);
                            errorMessage = getString(R.string.comment_error_cannot_more_than_one_item);

                        } else if (localCommenttag.contains("StickersDir") && currentSpan.length() > 1) {
                            errorTitle = getString(R.string.comment_error_title);
                            errorMessage = getString(R.string.comment_error_cannot_more_than_one_item);

                        } else {
                            // Captures the text, names and ids, then clears the tag and commentIds
                            // before the event is built.
                            Spanned spanned = new SpannedString(commentInput.getText());

                            String dataTag = commentInput.getTag().toString();
                            String imgIdTag = commentIds;
                            commentInput.setTag("");
                            commentIds = "";

                            // Five characters means at most five image spans.
                            if (spanned.length() <= 5) {

                                // Copy used for the new top-level row; the reply path uses spanned
                                // instead.
                                final SpannedString chatSpan = new SpannedString(commentInput.getText());

                                // A reply needs three things: the selected comment is not the
                                // current person's, the current person owns the event, and the
                                // comment has no reply yet. Each failing check shows its own
                                // dialog.
                                if (replyMode) {
                                    if (!isOwnComment) {

                                        if (eventOwnerId.equalsIgnoreCase(PersonManager.getInstance().
                                                getCurrentPerson().getJanrainId())) {

                                            if (!alreadyPosted) {
                                                final ItemText details = new ItemText();
                                                details.setSpanned(spanned);
                                                final CommentChildEvent event = new CommentChildEvent();
                                                // The reply stores the names tag as its text and the
                                                // ids in the notification-read field, as top-level
                                                // comments do.
                                                event.setInnerCircleText(dataTag);
                                                event.setNotificationRead(imgIdTag);
                                                event.setEventDescription(person.getFirstName());
                                                event.setPerson(person.getJanrainId());
                                                event.setCreatedTimestamp(DateUtils.getCurrentTimeMillis());

                                                details.setLabel(DateUtils.formatMessageTime(event.getCreatedTimestamp()));
                                                details.setTag(person.getFirstName());
                                                details.setSummary(person.getJanrainId());

                                                // Same marking rule as in loadComments: a row by the
                                                // person whose id equals eventLevel is marked
                                                // expanded, and any other row is marked selected.
                                                if (!TextUtils.isEmpty(person.getJanrainId())) {
                                                    if (person.getJanrainId().equalsIgnoreCase(eventLevel)) {
                                                        details.setExpanded(true);
                                                    } else {
                                                        details.setSelected(true);
                                                    }
                                                }

                                                // Finds the stored comment whose id equals the group
                                                // title. For each match, the reply is linked to it,
                                                // added to the group's rows, saved and attached to
                                                // the comment's child list. With no match nothing is
                                                // saved, yet the composer is still cleared below.
                                                PostDetails postDetails = comments.get(selectedGroup);
                                                Iterator<CommentEvent> iterator = commentStore.getItems().iterator();
                                                while (iterator.hasNext()) {
                                                    CommentEvent placeholder = iterator.next();

                                                    if (placeholder.getEventId().equalsIgnoreCase(comments.
                                                            get(selectedGroup).getTitle())) {
                                                        event.setParentEvent(placeholder.getEventId());
                                                        event.setPerson(person.getJanrainId());
                                                        postDetails.getChildren().add(details);
                                                        ChildCommentRepository.getInstance().saveEvent(event);
                                                        placeholder.getChildEvents().add(event);

                                                    }

                                                }
                                                // Clears the sticker flag so the next comment can
                                                // start with any image.
                                                clearStickerFlag();
                                            } else {

                                                errorTitle = getString(R.string.comment_error_title);
                                                errorMessage = getString(R.string.comment_error_quitter_sublevel);
                                                DialogUtils.showAlert(CommentsActivity.this, errorTitle, errorMessage);

                                            }
                                        } else {
                                            errorTitle = getString(R.string.comment_error_title);
                                            errorMessage = getString(R.string.comment_error_supporter_sublevel);
                                            DialogUtils.showAlert(CommentsActivity.this, errorTitle, errorMessage);
                                        }
                                    } else {
                                        errorTitle = getString(R.string.comment_error_title);
                                        errorMessage = getString(R.string.comment_error_same_user);
                                        DialogUtils.showAlert(CommentsActivity.this, errorTitle, errorMessage);

                                    }
                                } else {

                                    // New top-level comment: the event is saved with eventId as
                                    // its parent, and the row is appended as a new group.
                                    final PostDetails details = new PostDetails();
                                    final CommentEvent event = new CommentEvent();
                                    event.setInnerCircleText(dataTag);
                                    event.setNotificationRead(imgIdTag);
                                    Person user = PersonManager.getInstance().getCurrentPerson();
                                    details.setSpanned(chatSpan);

                                    details.setSubtitle(user.getFirstName());

                                    details.setNote(DateUtils.formatMessageTime(System.currentTimeMillis()));
                                    details.setSummary(user.getJanrainId());

                                    if (!TextUtils.isEmpty(user.getJanrainId())) {
                                        if (user.getJanrainId().equalsIgnoreCase(eventLevel)) {
                                            details.setExpanded(true);
                                        } else {
                                            details.setSelected(true);
                                        }
                                    }

                                    event.setParentEvent(eventId);
                                    event.setEventDescription(user.getFirstName());
                                    event.setCreatedTimestamp(DateUtils.getCurrentTimeMillis());
                                    event.setPerson(user.getJanrainId());
                                    commentStore.saveEvent(event);

                                    // Every pass overwrites the same row fields, so the row ends
                                    // up with the id and parent of the last item the store
                                    // returns; with an empty store the title stays unset.
                                    Iterator<CommentEvent> iterator = commentStore.getItems().
                                            iterator();
                                    while (iterator.hasNext()) {
                                        CommentEvent entry = iterator.next();
                                        if (PersonManager.getInstance() != null) {
                                            user = PersonManager.getInstance().getCurrentPerson();
                                            details.setSubtitle(user.getFirstName());
                                        }
                                        details.setTitle(entry.getEventId());
                                        details.setPlaceholder(entry.getParentEvent());

                                        details.setSpanned(spanned);
                                        details.setSummary(user.getJanrainId());
                                        details.setNote(DateUtils.formatMessageTime(System.currentTimeMillis()));
                                        if (!TextUtils.isEmpty(user.getJanrainId())) {
                                            if (user.getJanrainId().equalsIgnoreCase(eventLevel)) {
                                                details.setExpanded(true);
                                            } else {
                                                details.setSelected(true);
                                            }
                                        }
                                    }
                                    // Appended to the list the adapter holds, so the new group's
                                    // position equals the old size.
                                    comments.add(details);
                                    clearStickerFlag();

                                }
                                // These flags are reset here and on each group click. A failed reply attempt leaves
                                // isOwnComment and alreadyPosted as the last group click set them.
                                isOwnComment = false;
                                replyMode = false;
                                alreadyPosted = false;
                                // Refreshes the list with the new group or reply before scrolling.
                                commentsAdapter.notifyDataSetChanged();
                                if (selectedGroup != -1) {
                                    // After a reply, scrolls to the row just after the selected
                                    // group's replies. With groups holding 2 replies each and
                                    // selectedGroup 1, getFlatPosition(2) = 2 + 4 = 6. Refused
                                    // replies take this path too.
                                    commentsList.smoothScrollToPosition(getFlatPosition(selectedGroup + 1));
                                    selectedGroup = -1;
                                } else {
                                    // After a new comment, scrolls to the total row count, one
                                    // past the last row index.
                                    commentsList.smoothScrollToPosition(getFlatPosition(comments.size()));
                                }
                                // Expands the new group so its rows show and the flat positions
                                // stay as getFlatPosition computes them.
                                expandAllGroups();
                                // Runs after refused replies as well, so the field is emptied
                                // whichever reply check failed.
                                commentInput.setText("");
                                commentIds = "";
                                // Skips the error dialog below.
                                return;
                            }
                            // Reached only when more than five images are present.
                            errorTitle = getString(R.string.comment_error_title);
                            errorMessage = getString(R.string.comment_error_more_than_five_items);

                        }
                    } else {
                        errorTitle = getString(R.string.comment_error_title);
                        errorMessage = getString(R.string.comment_error_select_one_item);

                    }

                    // Shows the error picked above. Reply refusals never get here, because they
                    // show their own dialog and then take the return.
                    DialogUtils.showAlert(CommentsActivity.this, errorTitle, errorMessage);

                } catch (Exception localException) {
                    // ignore

                }
            } else {
                // Without a connection nothing is posted and the composer stays as it is.
                NetworkUtility.showNetworkErrorDialog(this);
            }
        }

    }

    /**
     * Below API 26 the screen is locked to portrait before super.onCreate. The order of the later
     * steps matters: readEventIntent finds the list that initViews wires, the image loader must
     * exist before the pickers and restoreComment decode bitmaps, and eventTypeName must be set
     * before the task starts.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        if (android.os.Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_comments);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        readEventIntent();
        layoutInflater = (LayoutInflater) getApplicationContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        imagePathResolver = new ImageLoader(getApplicationContext());
        setupToolbar();
        initViews();

        int eventType = commentDatabase.getEventType(eventId);
        // The stored type is used as an ordinal of EventType, so it must lie within the enum's
        // range or this line throws.
        EventType eventElement = EventType.values()[eventType];
        eventTypeName = eventElement.name();

        // execute runs onPreExecute at once on this thread, and onPreExecute binds the header row
        // with eventTypeName, so that value has to be set first.
        new LoadCommentsTask().execute(eventId);

        // The picker footer starts open.
        emoticonsFooter.setVisibility(View.VISIBLE);

        GAUtil.getInstance(QCApplication.getInstance()).trackScreenName("Comments Posting Screen");

    }

    /**
     * The keys exist only if onSaveInstanceState found a nonempty tag and nonempty ids. Otherwise
     * getString gives null and restoreComment returns without change.
     */
    @Override
    protected void onRestoreInstanceState(Bundle restoredInstance) {
        super.onRestoreInstanceState(restoredInstance);
        restoreComment(restoredInstance.getString("comment_path"), restoredInstance.getString("comment_id"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preferences store is created once and kept across resumes.
        if (sessionHelper == null) {
            sessionHelper = new SharedPreferencesStore(this);
        }

        // Pending surveys get a chance to show each time the screen resumes.
        SurveyLauncher.showPendingSurvey();
    }

    /**
     * Saves only the names tag and the ids, and only when both are nonempty; restoreComment
     * rebuilds the image spans from them.
     */
    @Override
    protected void onSaveInstanceState(Bundle onSaveInstance) {
        if (commentInput.getTag() != null && !TextUtils.isEmpty(commentInput.getTag().
                toString()) && !TextUtils.isEmpty(commentIds)) {
            onSaveInstance.putString("comment_path", commentInput.getTag().toString());
            onSaveInstance.putString("comment_id", commentIds);
        }
        super.onSaveInstanceState(onSaveInstance);
    }

    /**
     * Shows a drop-down with call, SMS and email. The items are added in that order, so positions
     * 0, 1 and 2 in the click handler match them. Each choice logs analytics before opening the
     * matching app.
     */
    public void onShareButtonClicked(View v) {
        AppItem phoneItem = new AppItem();

        phoneItem.setLabel(getString(R.string.call));

        phoneItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.call_button));
        AppItem smsITem = new AppItem();
        smsITem.setLabel(getString(R.string.sms_title));
        smsITem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_sms_unselected));
        AppItem emailItem = new AppItem();
        emailItem.setLabel(getString(R.string.email_title));
        emailItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_mail_unselected));
        PopDownMenu menu = new PopDownMenu(this);
        menu.addActionItem(phoneItem);
        menu.addActionItem(smsITem);
        menu.addActionItem(emailItem);

        menu.setOnItemClickListener(new PopDownMenu.OnItemClickListener() {

            @Override
            public void onItemClick(int pos) {
                if (pos == 0) {
                    GAUtil.getInstance(getApplicationContext()).sendGAEventToTracker(
                            GAEvents.INNER_ID_CARD_CALL, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(
                            GAEvents.INNER_ID_CARD_CALL, "Comments Posting Screen",
                            "internal");
                    // Opens the dialer with no number filled in.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, null);
                    startActivity(callIntent);
                } else if (pos == 1) {
                    GAUtil.getInstance(getApplicationContext()).sendGAEventToTracker(
                            GAEvents.INNER_ID_CARD_TEXT, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(
                            GAEvents.INNER_ID_CARD_TEXT, "Comments Posting Screen",
                            "internal");
                    openSms();
                } else if (pos == 2) {
                    GAUtil.getInstance(getApplicationContext()).sendGAEventToTracker(
                            GAEvents.INNER_ID_CARD_EMAIL, GAUtil.TrackerName.GLOBAL_TRACKER);
                    GAUtil.getInstance(getApplicationContext()).sendGAEventWithScreen(
                            GAEvents.INNER_ID_CARD_EMAIL, "Comments Posting Screen",
                            "internal");
                    openEmail();
                }

            }
        });

        menu.show(v);
        menu.setPosition(3);

    }

    /**
     * Loads the thread for eventId. onPreExecute shows a progress dialog and binds the header row.
     * doInBackground builds the rows into the activity's comments list and sets eventOwnerId and
     * eventLevel. onPostExecute, back on the main thread, creates the adapter over that list and
     * expands it.
     */
    private class LoadCommentsTask extends AsyncTask<String, Void, ArrayList<PostDetails>> {

        private ProgressDialog progressDialog;

        /**
         * Turns stored image markup into spans. The image getter runs during fromHtml on the
         * background thread and loads each src through loadStickerBitmap.
         */
        private Spanned toSpanned(String aString) {

            Html.ImageGetter imageGetter = new Html.ImageGetter() {
                public Drawable getDrawable(String source) {
                    Drawable drawable = new BitmapDrawable(CommentsActivity.this.getResources(), loadStickerBitmap(source));
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                }
            };

            return Html.fromHtml(aString, imageGetter, null);
        }

        /**
         * Wraps one stored name as an img element, which loadStickerBitmap later resolves.
         */
        private String buildImageTag(String image) {
            return "<img src ='" + image + "'/>";
        }

        /**
         * Builds one group per stored comment whose parent equals eventId, compared ignoring case,
         * with a reply row for every stored child event whose parent equals that comment's id. The
         * params are not read; eventId comes from the field. A stored text "a,b" becomes two img
         * elements and so two image spans.
         */
        protected ArrayList<PostDetails> loadComments(String... params) {
            eventOwnerId = commentDatabase.getEventPerson(eventId);
            eventLevel = commentDatabase.getQuitTeamId(eventId);
            ArrayList<CommentEvent> events = commentStore.getItems();
            final ArrayList<CommentChildEvent> list = ChildCommentRepository.getInstance().getItems();
            Iterator<CommentEvent> iterator = events.iterator();
            while (iterator.hasNext()) {
                CommentEvent object = iterator.next();
                PostDetails details = new PostDetails();
                details.setSubtitle(object.getEventDescription());
                details.setTitle(object.getEventId());
                final String parentEvent = object.getParentEvent();
                details.setPlaceholder(parentEvent);

                details.setNote(DateUtils.formatMessageTime(object.getCreatedTimestamp()));
                details.setSummary(object.getPerson());
                // Rows with an empty author get neither flag.
                if (!TextUtils.isEmpty(object.getPerson())) {
                    if (object.getPerson().equalsIgnoreCase(eventLevel)) {
                        details.setExpanded(true);
                    } else {
                        details.setSelected(true);
                    }
                }

                StringBuilder imagePaths = new StringBuilder();
                StringTokenizer tokenizer = new StringTokenizer(object.getInnerCircleText(), ",");
                while (tokenizer.hasMoreTokens()) {
                    imagePaths.append(buildImageTag(tokenizer.nextToken()));
                }
                Spanned span = toSpanned(imagePaths.toString());

                if (span != null) {
                    details.setSpanned(span);
                }

                EventDatabase db = new EventDatabase(QCApplication.getInstance());

                // Comments of other events are built but not added.
                if (parentEvent.equalsIgnoreCase(eventId)) {

                    int listSize = list.size();

                    for (int index = 0; index < listSize; index++) {
                        if (object.getEventId().equalsIgnoreCase(list.get(index).getParentEvent())) {
                            final ItemText text = new ItemText();
                            text.setNote(list.get(index).getEventId());
                            text.setTitle(list.get(index).getParentEvent());
                            text.setSummary(list.get(index).getPerson());

                            imagePaths = new StringBuilder();
                            tokenizer = new StringTokenizer(list.get(index).getInnerCircleText(), ",");
                            while (tokenizer.hasMoreTokens()) {
                                imagePaths.append(buildImageTag(tokenizer.nextToken()));
                            }
                            span = toSpanned(imagePaths.toString());

                            if (span != null) {
                                text.setSpanned(span);
                            }

                            text.setLabel(DateUtils.formatMessageTime(list.get(index).getCreatedTimestamp()));
                            text.setTag(list.get(index).getEventDescription());

                            // For the expanded or selected mark, the reply's author is read from
                            // the database by the reply's id, not taken from the event's person
                            // field.
                            String person = db.getEventPerson(list.get(index).getEventId());
                            if (!TextUtils.isEmpty(person)) {
                                if (person.equalsIgnoreCase(eventLevel)) {
                                    text.setExpanded(true);
                                } else {
                                    text.setSelected(true);
                                }
                            }

                            details.getChildren().add(text);
                        }

                    }
                    // Adds to the activity's list, which is also what this method returns.
                    comments.add(details);
                }

            }

            return comments;

        }

        /**
         * Uses the activity's list, the same object loadComments returned. The selection goes to
         * the last row: two groups with 1 and 2 replies give getFlatPosition(2) - 1 = 2 + 3 - 1 =
         * 4.
         */
        protected void showComments(ArrayList<PostDetails> comments) {

            if (progressDialog != null) {
                // The null check covers a task whose onPreExecute never created the dialog.
                progressDialog.dismiss();
            }
            commentsAdapter = new CommentListAdapter(CommentsActivity.this, CommentsActivity.this.comments);
            commentsList.setAdapter(commentsAdapter);
            if (CommentsActivity.this.comments.size() > 0) {
                commentsList.setSelection(getFlatPosition(CommentsActivity.this.comments.size()) -
                        1);
            }
            expandAllGroups();
        }

        @Override
        protected ArrayList<PostDetails> doInBackground(String... params) {
            return loadComments(params);
        }

        @Override
        protected void onPostExecute(ArrayList<PostDetails> comments) {
            showComments(comments);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CommentsActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            // The dialog cannot be dismissed by the user; showComments dismisses it once the rows
            // are ready.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Binds the header row for this event on the main thread before the background load
            // starts.
            loaderHelper.bindRow(CommentsActivity.this, eventTypeName, layoutInflater, eventId, commentsList);

        }
    }
}
