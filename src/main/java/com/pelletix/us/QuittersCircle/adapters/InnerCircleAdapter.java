/*
 * Turns a list of feed items into RecyclerView rows, with one row layout and one holder type for
 * each integer event code. getItemViewType returns each item's own event code. The nested factory
 * inflates the layout and holder for that code, and onBindViewHolder switches on the same code to
 * a bind method that casts the item to its concrete type and fills the views. Each bind method
 * stores the item's key as a view tag. The holders' click listeners read those tags to open a
 * comments screen or a detail screen, or to open a profile card after a background database lookup
 * in openProfile.
 */
package com.pelletix.us.QuittersCircle.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DialogUtils;
import com.pelletix.us.QuittersCircle.Utils.ImageLoader;
import com.pelletix.us.QuittersCircle.Utils.PhotoLoader;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.activities.ArticleViewDetailedActivity;
import com.pelletix.us.QuittersCircle.activities.CommentsActivity;
import com.pelletix.us.QuittersCircle.activities.InnerCircleIDCardActivity;
import com.pelletix.us.QuittersCircle.activities.QuitCardDetailedActivity;
import com.pelletix.us.QuittersCircle.activities.TipViewDetailedActivity;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.fragments.InnerCircleFragment.DataWindow;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.ActivityEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.CheckInEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.CountedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.DetailedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.GoalEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.JournalEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.LabelledItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.LinkedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.MarkedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.MoodEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.NamedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.RatedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.ReminderEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.ScoredItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.SimpleItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.SpannedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.SymptomEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.TimedCountItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.TimedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.TitledItem;
import com.pelletix.us.QuittersCircle.model.event.moodevents.types.EventKind;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Rows are bound by position into the item list, so getItemViewType, onCreateViewHolder and
 * onBindViewHolder must agree on every code. The factory builds the holder for a code, and the
 * bind switch casts both the holder and the item to the types it expects for that same code. A new
 * row type needs a case in both switches, a holder that finds its views in the inflated layout,
 * and a bind method. If these disagree, the cast fails with a ClassCastException when the row is
 * bound.
 */
public class InnerCircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only for string and drawable lookups inside bind methods. Screens are launched from the
     * application instance with FLAG_ACTIVITY_NEW_TASK instead, because the static holder classes
     * have no reference to this activity or to the adapter.
     */
    private final android.support.v4.app.FragmentActivity activity;
    /**
     * The list returned by the data window's getItems when the adapter was built. Every position
     * RecyclerView hands to this adapter indexes it, and getItemCount reports its size, so a
     * position must still be inside the list when a bind runs.
     */
    private final ArrayList<EventKind> items;
    /**
     * The static fields below hold one value each, shared by every adapter instance and every
     * holder. A bind method sets its field to the key of the row bound most recently. A click
     * listener overwrites the field from the tapped row's tag just before using it, so the row a
     * tap acts on comes from the tag and not from whichever row was bound last.
     */
    private static String smokedHeader;
    private static String smokedUserName;
    private static String smokedEventId;
    private static String articleEventId;
    private static String articleContentId;
    private static String articleAuthorName;
    private static String quitTipEventId;
    private static String quitTipContentId;
    private static String quitCardEventId;
    private static String quitCardContentId;
    private static String profileJoinedEventId;
    private static String moodRingEventId;
    private static String supporterEventId;
    private static String completeGoalEventId;
    private static String tipPostEventId;
    /**
     * These mood strings are compared with equalsIgnoreCase against a note or an enum constant
     * name. "good", "Good" and "GOOD" all pick the same icon, and any other value picks none.
     */
    private final String goodStatus = "Good";
    private final String badStatus = "Bad";
    private final String okayStatus = "Okay";
    private static String userJoinedEventId;
    private static String milestoneEventId;
    private static String goalAddEventId;
    private static String milestoneAddEventId;
    private static String friendJoinedEventId;
    private static String smokeFreeEventId;
    private static String smokeFreeNamedEventId;
    private static String smokeFreeCountEventId;
    private static String friendJoinedTimeEventId;
    private static String friendJoinedCountEventId;
    private static String friendJoinedPlainEventId;
    private static String shareSmokeEventId;

    /**
     * Maps a view type to a layout and a holder. Several codes share a layout: user_joined_item
     * backs 9, 17, 22, 23, 24 and 25, smoke_free_row backs 34, 35 and 36, and milestone_add_xml
     * backs 19 and 21. Those holders therefore all look up the same view ids. A code with no case
     * leaves viewHolder null, and null is what gets returned.
     */
    private static class ViewHolderFactory {
        static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view = null;
            switch (viewType) {
                // Code 1 pairs with bindSmokedList, which casts the item to SymptomEvent. The
                // holder built here must be the one that cast expects.
                case 1:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.inner_circle_smoked_list_item, parent, false);
                    viewHolder = new SmokedListHolder(view);
                    break;
                case 6:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.inner_circle_quit_article_item, parent, false);
                    viewHolder = new QuitArticleHolder(view);
                    break;
                case 4:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.inner_circle_quit_card_item, parent, false);
                    viewHolder = new QuitCardHolder(view);
                    break;
                case 5:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.inner_circle_quit_tip_item, parent, false);
                    viewHolder = new QuitTipHolder(view);
                    break;
                // Code 17 has no case in onBindViewHolder. Its row keeps the inflated layout's own
                // text, and only the listeners set up in the holder's constructor are attached.
                case 17:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_joined_item, parent, false);
                    viewHolder = new ProfileJoinedHolder(view);
                    break;
                case 16:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.shared_mood_ring, parent, false);
                    viewHolder = new SharedMoodRingHolder(view);
                    break;
                case 7:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tip_post_item_xml, parent, false);
                    viewHolder = new TipPostHolder(view);
                    break;
                case 8:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.supporter_joined, parent, false);
                    viewHolder = new SupporterJoinedHolder(view);
                    break;
                case 9:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.user_joined_item, parent, false);
                    viewHolder = new UserJoinedHolder(view);
                    break;
                case 18:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.complete_goal_item, parent, false);
                    viewHolder = new CompleteGoalHolder(view);
                    break;
                case 19:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.milestone_add_xml, parent, false);
                    viewHolder = new MilestoneHolder(view);
                    break;
                case 20:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.goal_add, parent, false);
                    viewHolder = new GoalAddHolder(view);
                    break;
                case 21:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.milestone_add_xml, parent, false);
                    viewHolder = new MilestoneAddHolder(view);
                    break;
                case 22:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.user_joined_item, parent, false);
                    viewHolder = new FriendJoinedHolder(view);
                    break;
                case 34:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.smoke_free_row, parent, false);
                    viewHolder = new SmokeFreeHolder(view);
                    break;
                case 35:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.smoke_free_row, parent, false);
                    viewHolder = new SmokeFreeNamedHolder(view);
                    break;
                case 36:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.smoke_free_row, parent, false);
                    viewHolder = new SmokeFreeCountHolder(view);
                    break;
                case 23:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.user_joined_item, parent, false);
                    viewHolder = new FriendJoinedTimeHolder(view);
                    break;
                case 24:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.user_joined_item, parent, false);
                    viewHolder = new FriendJoinedCountHolder(view);
                    break;
                case 25:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.user_joined_item, parent, false);
                    viewHolder = new FriendJoinedPlainHolder(view);
                    break;
                // Code 32 is not bound either. LoadingHolder looks up no views and attaches no
                // listeners, so the row shows its layout unchanged.
                case 32:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.inner_circle_loading_list_item, parent, false);
                    viewHolder = new LoadingHolder(view);
                    break;
                case 33:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.share_smoke_item, parent, false);
                    viewHolder = new ShareSmokeHolder(view);
                    break;
            }
            return viewHolder;
        }
    }

    /**
     * Keeps the exact list object that getItems returned rather than copying it, so the adapter
     * reads the same list that the data window handed over.
     */
    public InnerCircleAdapter(android.support.v4.app.FragmentActivity activity, DataWindow dataWindow) {
        items = dataWindow.getItems();
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types arrive as event codes from getItemViewType, so the factory switch must list
        // every code the data can contain.
        return ViewHolderFactory.createViewHolder(parent, viewType);
    }

    /**
     * Fills a SymptomEvent row. The title keys the profile image, the subtitle is the display name
     * and the note is the mood status. With a current person and a status of Good, Okay or Bad,
     * the name gets a mood icon. With any other status, or a null one, it falls back to a dark
     * first word and a light remainder. Example: subtitle "Ann Lee" with note "okay" gives "Ann
     * Lee" plus two spaces, with the ok icon over the last space and "Ann" in bold black.
     */
    private void bindSmokedList(SmokedListHolder holder, int position) {
        SymptomEvent event = (SymptomEvent) items.get(position);
        smokedEventId = event.getKey();
        PersonTable personTable = new PersonTable(QCApplication.getInstance());
        personTable.loadProfileImage(holder.profileImage, event.getTitle());
        String status = "";
        // Without a current person none of the name branches run, and the name view is not written
        // by this method.
        if (PersonManager.getInstance().getCurrentPerson() != null) {
            status = event.getNote();
            String name = event.getSubtitle();
            // A limit of 2 splits at the first space only. "Ann Marie Lee" gives ["Ann", "Marie
            // Lee"], and a name without spaces gives a one-element array.
            String[] parts = name.split(" ", 2);
            parts[0] = parts[0] == null ? "" : parts[0];
            if (status != null) {
                // There are two trailing spaces. The image span covers the last one, and the other
                // separates the icon from the name.
                String profileName = name + "  ";
                int firstNameLength = parts[0].length();
                SpannableStringBuilder infoBuilder = new SpannableStringBuilder(profileName);
                Bitmap mood = null;
                if (status.equalsIgnoreCase(goodStatus)) {
                    mood = BitmapFactory.decodeResource(activity.getResources(), R.drawable.status_great_v3_0);
                } else if (status.equalsIgnoreCase(okayStatus)) {
                    mood = BitmapFactory.decodeResource(activity.getResources(), R.drawable.status_ok_v2_1);
                } else if (status.equalsIgnoreCase(badStatus)) {
                    mood = BitmapFactory.decodeResource(activity.getResources(), R.drawable.status_bad_v3_0);
                }
                infoBuilder.setSpan(new ImageSpan(holder.mainLayout.getContext(), mood, ImageSpan.ALIGN_BOTTOM),
                        profileName.length() - 1, profileName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                infoBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, firstNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                infoBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, parts[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The icon text is shown only when one of the three statuses matched. Otherwise
                // the name is shown as the plain two-colour pair built from the same subtitle.
                if (mood != null) {
                    holder.smokedMessageName.setText(infoBuilder, TextView.BufferType.SPANNABLE);
                    smokedUserName = event.getSubtitle();
                } else {
                    smokedUserName = event.getSubtitle();
                    // Names of length 0 or 1 are neither split nor written to the view.
                    if (!TextUtils.isEmpty(smokedUserName) && smokedUserName.length() > 1) {
                        parts = smokedUserName.split(" ", 2);
                        parts[0] = parts[0] == null ? "" : parts[0];
                        // Only the remainder gets its leading space back. "Ann Lee" yields "Ann"
                        // and " Lee", while "Ann" yields "Ann" and "", so no trailing space is
                        // added.
                        String rest = parts.length > 1 ? " " + parts[1] : "";
                        appendColoredPair(holder.smokedMessageName, parts[0], rest, R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
                    }
                }
            } else {
                smokedUserName = event.getSubtitle();
                if (!TextUtils.isEmpty(smokedUserName) && smokedUserName.length() > 1) {
                    parts = smokedUserName.split(" ", 2);
                    parts[0] = parts[0] == null ? "" : parts[0];
                    String rest = parts.length > 1 ? " " + parts[1] : "";
                    appendColoredPair(holder.smokedMessageName, parts[0], rest, R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
                } else {
                    // With no usable name, an empty parsed HTML string clears the text, so a
                    // recycled row does not show an earlier name.
                    holder.smokedMessageName.setText(Html.fromHtml(""));
                }
            }
        }
        // Relative time from the event timestamp, formatted with the application context.
        holder.smokedTime.setText(DateUtils.getRelativeTimeString(event.getTimestamp(), QCApplication.getInstance()));
        // The singular label is used only for a count of exactly 1. A count of 0 and every other
        // count use the plural string, so 0 shows as "0", a space, the plural label and two
        // trailing spaces. The same rule appears in every bind method below.
        if (event.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(event.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(event.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        // The row key goes on mainLayout and the full name on the name view. SmokedListHolder's
        // listeners read both tags when tapped.
        holder.mainLayout.setTag(event.getKey());
        holder.smokedMessageName.setTag(event.getSubtitle());
    }

    /**
     * Fills an article row from a DetailedItem. The key is the event, the summary is the content
     * id for the detail screen, and the owner is the author name. The code is the image URL, the
     * headline is the value compared with the team id, the note is the HTML body and the label is
     * the heading. When the owner equals the author string from resources, the row shows a logo,
     * hides the elapsed time, blanks the comment count and bolds the owner. Other owners get the
     * status colour, a two-colour name, the comment count and their profile image.
     */
    private void bindQuitArticle(QuitArticleHolder holder, int position) {
        DetailedItem itemType = (DetailedItem) items.get(position);
        articleEventId = itemType.getKey();
        articleContentId = itemType.getSummary();
        articleAuthorName = itemType.getOwner();
        // The image is fetched at the ImageView's next pre-draw pass; see loadImage.
        holder.loadImage(itemType.getCode());
        // Visibility is reset to VISIBLE first, because a recycled holder may still carry GONE
        // from an earlier row whose owner was the author string.
        holder.timeElapsed.setVisibility(View.VISIBLE);
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getCreatedAt(), QCApplication.getInstance()));
        // The author string is read from application resources and compared ignoring case, here
        // and in the holder's listeners.
        if (itemType.getOwner().equalsIgnoreCase(QCApplication.getInstance().getResources().getString(R.string.quitter_circle_says))) {
            holder.timeElapsed.setVisibility(View.GONE);
            holder.highlightLayout.setBackgroundResource(R.color.transparent);
            holder.profileImage.setCircleImage(R.drawable.logo_qc);
            holder.commentsCount.setText("");
            holder.personName.setText(Html.fromHtml("<b>" + itemType.getOwner() + "</b>"));
            // This formatter comes from a different DateUtils class and takes the pattern before
            // the date. That is the reverse of the local DateUtils.formatDate used in the other
            // branch.
            holder.date.setText(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.formatDate("MMMM dd, yyyy", itemType.getUpdatedAt()));
        } else {
            holder.date.setText(String.valueOf(DateUtils.formatDate(itemType.getUpdatedAt(), "MMMM dd, yyyy")));
            // Starts a background lookup, so the highlight colour is applied later, after this
            // method has returned.
            setStatusBackground(holder.highlightLayout, itemType.getKey(), itemType.getHeadline());
            if (!TextUtils.isEmpty(itemType.getOwner()) && itemType.getOwner().length() > 1) {
                String[] parts = itemType.getOwner().split(" ", 2);
                parts[0] = parts[0] == null ? "" : parts[0];
                // Pads a one-word owner to two elements so that parts[1] exists. "Ann" becomes
                // ["Ann", ""] and shows as a dark "Ann" followed by a single light space.
                parts = parts.length > 1 ? parts : new String[]{parts[0], ""};
                appendColoredPair(holder.personName, parts[0], " " + parts[1], R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
            }
            if (itemType.getCount() != 1)
                holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
            else
                holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
            // The profile image is keyed by the headline, the same value setStatusBackground
            // compares with the team id.
            if (!itemType.getOwner().equalsIgnoreCase(QCApplication.getInstance().getResources().getString(R.string.quitter_circle_says)))
                new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage, itemType.getHeadline());
            else if (itemType.getOwner().equalsIgnoreCase(QCApplication.getInstance().getResources().getString(R.string.quitter_circle_says))) {
                holder.highlightLayout.setBackgroundResource(R.color.transparent);
                holder.profileImage.setCircleImage(R.drawable.logo_qc);
            } else
                holder.profileImage.setCircleImage(R.drawable.default_profile_image);
        }
        // Strips inline images and line breaks before the HTML is parsed. The pattern matches
        // each "<img ...>" tag with its "</img>", if any.
        // Example: "<p>Hi</p><img src=a/>\n<p>More</p>" becomes "<p>Hi</p><p>More</p>".
        holder.description.setText(Html.fromHtml(itemType.getNote().replaceAll("<img[^>]*>(</img>)?|\n", "")));

        holder.heading.setText(itemType.getLabel());

        // The card keeps the event key, the sub-layout keeps the content id and the heading keeps
        // the author name. QuitArticleHolder's listeners read all three, and the author tag
        // decides whether comment taps do anything.
        holder.cardLayout.setTag(articleEventId);
        holder.subLayout.setTag(articleContentId);
        holder.heading.setTag(articleAuthorName);
    }

    /**
     * Fills a quit-card row from a RatedItem. The note is the picture URL, the title is the name
     * text, and the headline is both the profile key and the value compared with the team id. The
     * rating fills the comment count. The key and summary go into tags for the comments screen and
     * the detailed card screen.
     */
    private void bindQuitCard(QuitCardHolder holder, int position) {
        RatedItem itemType = (RatedItem) items.get(position);
        quitCardEventId = itemType.getKey();
        quitCardContentId = itemType.getSummary();
        // The callback casts the view it receives back to ImageView. A null bitmap leaves the
        // picture as it was.
        ImageLoader.loadImage(itemType.getNote(), holder.picture, new ImageLoader.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(View view, Bitmap bitmap) {
                if (bitmap != null)
                    ((ImageView) view).setImageBitmap(bitmap);
            }
        });
        // Uses the same split as the other rows: a dark first word and a light rest, with a single
        // word padded by an empty remainder.
        if (!TextUtils.isEmpty(itemType.getTitle()) && itemType.getTitle().length() > 1) {
            String[] parts = itemType.getTitle().split(" ", 2);
            parts[0] = parts[0] == null ? "" : parts[0];
            parts = parts.length > 1 ? parts : new String[]{parts[0], ""};
            appendColoredPair(holder.personName, parts[0], " " + parts[1], R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
        }
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        // The rating is used as the count here, with the same singular-at-1 rule as the other
        // rows.
        if (itemType.getRating() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getRating() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getRating() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage, itemType.getHeadline());

        setStatusBackground(holder.highlightLayout, itemType.getKey(), itemType.getHeadline());

        // cardLayout carries the event key for comment, card and profile taps. The picture carries
        // the content id for the detailed card screen.
        holder.cardLayout.setTag(quitCardEventId);
        holder.picture.setTag(quitCardContentId);
    }

    /**
     * Fills a tip-post row from a ReminderEvent. The text is the display name, the title is the
     * profile key and the count fills the comment count. Only the key is stored, on mainLayout,
     * because every TipPostHolder listener needs just the event key.
     */
    private void bindTipPost(TipPostHolder holder, int position) {
        ReminderEvent itemType = (ReminderEvent) items.get(position);
        tipPostEventId = itemType.getKey();
        String person = itemType.getText();
        if (!TextUtils.isEmpty(person) && person.length() > 1) {
            String[] parts = person.split(" ", 2);
            parts[0] = parts[0] == null ? "" : parts[0];
            parts = parts.length > 1 ? parts : new String[]{parts[0], ""};
            appendColoredPair(holder.personName, parts[0], " " + parts[1], R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
        }
        if (itemType.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage, itemType.getTitle());
        holder.mainLayout.setTag(tipPostEventId);
    }

    /**
     * Fills a tip row from a SpannedItem. The title is the name text, the subtitle is both the
     * value compared with the team id and the profile key, and the caption is the content id. The
     * description is set from the item's prepared spannable rather than parsed from HTML as in the
     * article row. The card and sub-layout tags give the listeners the event key and the content
     * id.
     */
    private void bindQuitTip(QuitTipHolder holder, int position) {
        SpannedItem itemType = (SpannedItem) items.get(position);
        quitTipEventId = itemType.getKey();
        quitTipContentId = itemType.getCaption();
        if (!TextUtils.isEmpty(itemType.getTitle()) && itemType.getTitle().length() > 1) {
            String[] parts = itemType.getTitle().split(" ", 2);
            parts[0] = parts[0] == null ? "" : parts[0];
            parts = parts.length > 1 ? parts : new String[]{parts[0], ""};
            appendColoredPair(holder.personName, parts[0], " " + parts[1], R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
        }
        if (itemType.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));

        // The colour is applied asynchronously, once the team id for this key has been loaded.
        setStatusBackground(holder.highlightLayout, itemType.getKey(), itemType.getSubtitle());

        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        holder.description.setText(itemType.getSpannable());
        // Shows the absolute date of the last update alongside the relative time of the timestamp.
        holder.date.setText(String.valueOf(DateUtils.formatDate(itemType.getUpdatedAt(), "MMMM dd, yyyy")));
        new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage, itemType.getSubtitle());

        holder.cardLayout.setTag(quitTipEventId);
        holder.subLayout.setTag(quitTipContentId);
    }

    /**
     * Fills a joined row from a SimpleItem. The description is the name text split into a dark
     * first word and light rest, and the label is the profile key.
     */
    private void bindUserJoined(UserJoinedHolder holder, int position) {
        SimpleItem itemType= (SimpleItem) items.get(position);
        userJoinedEventId = itemType.getKey();
        if (!TextUtils.isEmpty(itemType.getDescription())&&itemType.getDescription().length()>1) {
            String[] parts = itemType.getDescription().split(" ", 2);
            parts[0] = parts[0] == null ? "" : parts[0];
            parts = parts.length > 1 ? parts : new String[]{parts[0], ""};
            appendColoredPair(holder.personName, parts[0], " " + parts[1], R.color.qc_text_dark_gray, R.color.qc_text_light_gray );
        }
        if (itemType.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage, itemType.getLabel());
        holder.mainLayout.setTag(userJoinedEventId);
    }

    /**
     * Fills a goal-completed row from a TitledItem. The title is the name text and the subtitle is
     * the profile key. The elapsed time uses createdAt rather than a timestamp.
     */
    private void bindCompleteGoal(CompleteGoalHolder holder, int position) {
        TitledItem itemType= (TitledItem) items.get(position);
        completeGoalEventId = itemType.getKey();

        if (!TextUtils.isEmpty(itemType.getTitle())&&itemType.getTitle().length()>1) {
            String[] parts=itemType.getTitle().split(" ",2);
            parts[0] = parts[0] == null ? "" : parts[0];
            parts = parts.length > 1 ? parts : new String[]{parts[0], ""};
            appendColoredPair(holder.personName, parts[0], " " + parts[1], R.color.qc_text_dark_gray, R.color.qc_text_light_gray );
        }
        if (itemType.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getCreatedAt(), QCApplication.getInstance()));
        new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage, itemType.getSubtitle());
        holder.mainLayout.setTag(completeGoalEventId);
    }

    /**
     * Fills a supporter row from an ActivityEvent. The text is split for colouring and the title
     * is the profile key. When the first word contains the welcome string from resources, the rest
     * is split again and shown in three pieces, light, dark and light, so the word after the
     * welcome stands out. Otherwise the usual dark-then-light pair is used.
     */
    private void bindSupporterJoined(SupporterJoinedHolder holder, int position) {
       ActivityEvent itemType=(ActivityEvent) items.get(position);
        supporterEventId = itemType.getKey();
        if (!TextUtils.isEmpty(itemType.getText()) && itemType.getText().length() > 1) {
            String[] parts = itemType.getText().split(" ", 2);
            parts[0] = parts[0] == null ? "" : parts[0];
            parts = parts.length > 1 ? parts : new String[]{parts[0], ""};
            // Example: a text of W followed by " Ann Lee", where W contains the welcome string,
            // gives parts ["W", "Ann Lee"] and then parts2 ["Ann", "Lee"]. The view shows W light,
            // " Ann" dark and " Lee" light. With only "W", parts[1] is "", so the second and third
            // pieces are " " and "".
            if (parts[0].contains(activity.getString(R.string.welcome_to_quitters_circle))) {
                String[] parts2 = parts[1].split(" ", 2);
                parts2[0] = parts2[0] == null ? "" : parts2[0];
                String rest2 = parts2.length > 1 ? " " + parts2[1] : "";
                appendColoredTriple(holder.personName, parts[0], " " + parts2[0], rest2, R.color.qc_text_dark_gray, R.color.qc_text_light_gray );
            } else {
                appendColoredPair(holder.personName, parts[0], " " + parts[1], R.color.qc_text_dark_gray, R.color.qc_text_light_gray );
            }
        }
        if (itemType.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage, itemType.getTitle());
        holder.mainLayout.setTag(supporterEventId);
    }

    /**
     * Fills a smoke-free row from a GoalEvent. The text is the name text and the title is the
     * profile key, and the comment count follows the singular-at-1 rule.
     */
    private void bindSmokeFreeNamed(SmokeFreeNamedHolder holder, int position) {
        GoalEvent itemType= (GoalEvent) items.get(position);
        smokeFreeNamedEventId = itemType.getKey();
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        if (itemType.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        if (!TextUtils.isEmpty(itemType.getText())&&itemType.getText().length()>1){
            String[] parts=itemType.getText().split(" ",2);
            parts[0] = parts[0] == null ? "" : parts[0];
            parts = parts.length > 1 ? parts : new String[]{parts[0], ""};
            appendColoredPair(holder.personName, parts[0], " " + parts[1], R.color.qc_text_dark_gray, R.color.qc_text_light_gray );
        }
        new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage, itemType.getTitle());
        holder.mainLayout.setTag(smokeFreeNamedEventId);
    }

    /**
     * Fills a smoke-free row from a JournalEvent, with the text as the name and the title as the
     * profile key. Its holder opens comments without a headerType extra.
     */
    private void bindSmokeFree(SmokeFreeHolder holder, int position) {
        JournalEvent itemType=(JournalEvent) items.get(position);
        smokeFreeEventId = itemType.getKey();
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        if (itemType.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));

        if (!TextUtils.isEmpty(itemType.getText()) && itemType.getText().length() > 1) {
            String[] parts = itemType.getText().split(" ", 2);
            parts[0] = parts[0] == null ? "" : parts[0];
            parts = parts.length > 1 ? parts : new String[]{parts[0], ""};
            appendColoredPair(holder.personName, parts[0], " " + parts[1], R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
        }
        new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage, itemType.getTitle());
        holder.mainLayout.setTag(smokeFreeEventId);
    }

    /**
     * Fills a shared-smoke row from a NamedItem. The rank fills the comment count and the subtitle
     * keys the profile image. A title that contains the separator is shown in two views, name and
     * description. Otherwise the caption is cut from the title and the two pieces are coloured.
     */
    private void bindShareSmoke(ShareSmokeHolder holder, int position) {
        NamedItem itemType=(NamedItem) items.get(position);
        shareSmokeEventId = itemType.getKey();
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        if (itemType.getRank() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getRank() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getRank() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        // A title may hold a user name and a description separated by "-^-^"
        if (itemType.getTitle() != null && itemType.getTitle().contains("-^-^")) {
            // split takes a regex, so each caret is escaped. "-Sam-^-^shared a smoke" gives
            // ["-Sam", "shared a smoke"].
            String[] parts = itemType.getTitle().split("-\\^-\\^");
            parts[0] = parts[0] == null ? "" : parts[0];
            parts[1] = parts[1] == null ? "" : parts[1];
            // userName is made visible here and hidden in the other branch, because a recycled
            // holder may come from either kind of title.
            holder.userName.setVisibility(View.VISIBLE);
            // Removes the first hyphen, plus, dot, caret, colon or comma wherever it occurs, so
            // "-Sam" shows as "Sam" and "Sam.B" as "SamB".
            holder.userName.setText(parts[0].replaceFirst("[\\-\\+\\.\\^:,]", ""));
            holder.personName.setText(parts[1]);
        } else {
            holder.userName.setVisibility(View.GONE);
            // The caption is quoted before replaceFirst, so characters such as '.', '(' or '+' in
            // it match as literal text. Example: title "Sam
            // smoked" with caption "Sam" leaves " smoked", and the caption and the remainder are
            // then coloured separately.
            String person = itemType.getTitle().replaceFirst(Pattern.quote(itemType.getCaption()), "");
            // The caption is shown dark and the rest of the title light. The combined text reads
            // as the original title only when the caption is the title's prefix.
            appendColoredPair(holder.personName, itemType.getCaption(), person, R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
        }
        new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage, itemType.getSubtitle());
        holder.mainLayout.setTag(shareSmokeEventId);
    }

    /**
     * Fills a smoke-free count row from a ScoredItem. The score fills the comment count, createdAt
     * gives the elapsed time, the subtitle is the name text and the title is the profile key.
     */
    private void bindSmokeFreeCount(SmokeFreeCountHolder holder, int position) {
        ScoredItem itemType= (ScoredItem) items.get(position);
        smokeFreeCountEventId = itemType.getKey();
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getCreatedAt(), QCApplication.getInstance()));
        if (itemType.getScore() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getScore() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getScore() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));

        if (!TextUtils.isEmpty(itemType.getSubtitle()) && itemType.getSubtitle().length() > 1) {
            String[] parts = itemType.getSubtitle().split(" ", 2);
            parts[0] = parts[0] == null ? "" : parts[0];
            parts = parts.length > 1 ? parts : new String[]{parts[0], ""};
            appendColoredPair(holder.personName, parts[0], " " + parts[1], R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
        }
        new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage, itemType.getTitle());
        holder.mainLayout.setTag(smokeFreeCountEventId);
    }

    /**
     * Fills a friend-joined row from a TimedItem. The name is set as plain text with no colour
     * split, and no profile image is loaded because FriendJoinedHolder has no image view.
     */
    private void bindFriendJoined(FriendJoinedHolder holder, int position) {
        TimedItem itemType= (TimedItem) items.get(position);
        friendJoinedEventId = itemType.getKey();
        holder.personName.setText(itemType.getName());
        if (itemType.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        holder.mainLayout.setTag(friendJoinedEventId);
    }

    /**
     * Follows the same pattern as bindFriendJoined but reads a TimedCountItem. Its holder sends
     * headerType 15.
     */
    private void bindFriendJoinedTime(FriendJoinedTimeHolder holder, int position) {
        TimedCountItem itemType= (TimedCountItem) items.get(position);
        friendJoinedTimeEventId = itemType.getKey();
        holder.personName.setText(itemType.getName());
        if (itemType.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        holder.mainLayout.setTag(friendJoinedTimeEventId);
    }

    /**
     * Follows the same pattern with a CheckInEvent, whose text is shown as it is. Its holder sends
     * headerType 16.
     */
    private void bindFriendJoinedCount(FriendJoinedCountHolder holder, int position) {
        CheckInEvent itemType= (CheckInEvent)  items.get(position);
        friendJoinedCountEventId = itemType.getKey();
        holder.personName.setText(itemType.getText());
        if (itemType.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        holder.mainLayout.setTag(friendJoinedCountEventId);
    }

    /**
     * Follows the same pattern with a CountedItem. Its holder sends headerType 17.
     */
    private void bindFriendJoinedPlain(FriendJoinedPlainHolder holder, int position) {
        CountedItem itemType =(CountedItem) items.get(position);
        friendJoinedPlainEventId = itemType.getKey();
        holder.personName.setText(itemType.getName());
        if (itemType.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        holder.mainLayout.setTag(friendJoinedPlainEventId);
    }

    /**
     * Fills a milestone row from a LinkedItem. The url field supplies the name text that is split
     * and coloured, and the link field is the profile key.
     */
    private void bindMilestone (MilestoneHolder holder, int position){
        LinkedItem itemType= (LinkedItem)items.get(position);
        milestoneEventId = itemType.getKey();
        if (!TextUtils.isEmpty(itemType.getUrl())&& itemType.getUrl().length()>1){
            String[] parts=itemType.getUrl().split(" ",2);
            parts[0] = parts[0] == null ? "" : parts[0];
            parts = parts.length > 1 ? parts : new String[]{parts[0], ""};
            appendColoredPair(holder.personName, parts[0], " " + parts[1], R.color.qc_text_dark_gray, R.color.qc_text_light_gray );
        }
        if (itemType.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage, itemType.getLink());
        holder.mainLayout.setTag(milestoneEventId);
    }

    /**
     * Fills a goal-added row from a LabelledItem. The title is the name text and the label is the
     * profile key.
     */
    private void bindGoalAdd (GoalAddHolder holder, int position){
        LabelledItem itemType=(LabelledItem)items.get(position);
        goalAddEventId = itemType.getKey();
        if (!TextUtils.isEmpty(itemType.getTitle())&& itemType.getTitle().length()>1){
            String[] parts=itemType.getTitle().split(" ",2);
            parts[0] = parts[0] == null ? "" : parts[0];
            parts = parts.length > 1 ? parts : new String[]{parts[0], ""};
            appendColoredPair(holder.personName, parts[0], " " + parts[1], R.color.qc_text_dark_gray, R.color.qc_text_light_gray );
        }
        if (itemType.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage, itemType.getLabel());
        holder.mainLayout.setTag(goalAddEventId);
    }

    /**
     * Fills a milestone-added row from a MarkedItem. The text is the name text and the marker is
     * the profile key.
     */
    private void bindMilestoneAdd (MilestoneAddHolder holder, int position){
        MarkedItem itemType = (MarkedItem)items.get(position);
        milestoneAddEventId = itemType.getKey();
        if (!TextUtils.isEmpty(itemType.getText())&& itemType.getText().length()>1){
            String[] parts=itemType.getText().split(" ",2);
            parts[0] = parts[0] == null ? "" : parts[0];
            parts = parts.length > 1 ? parts : new String[]{parts[0], ""};
            appendColoredPair(holder.personName, parts[0], " " + parts[1], R.color.qc_text_dark_gray, R.color.qc_text_light_gray );
        }
        if (itemType.getCount() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getCount() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));
        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp(), QCApplication.getInstance()));
        new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage,itemType.getMarker());
        holder.mainLayout.setTag(milestoneAddEventId);
    }

    /**
     * Fills a shared-mood row from a MoodEvent. The mood enum constant's name is compared with the
     * three status strings, ignoring case. When one matches, the note gets the icon over its last
     * trailing space, and its first word is made bold and black. Example: note "Ann Lee" with a
     * constant whose name is GOOD gives "Ann Lee" plus two spaces, the great icon over the final
     * space, and characters 0 to 3 bold.
     */
    private void bindSharedMoodRing(SharedMoodRingHolder holder, int position) {
        MoodEvent itemType= (MoodEvent) items.get(position);
        moodRingEventId = itemType.getKey();
        String status = itemType.getMoodType().name();
        int firstNameLength=0;
        // Notes of length 0 or 1 leave firstNameLength at 0, so the bold and colour spans are
        // empty and only the icon is added.
        if (itemType.getNote() != null && itemType.getNote().length()>1) {
            String[] parts=itemType.getNote().split(" ",2);
            parts[0] = parts[0] == null ? "" : parts[0];
            firstNameLength=parts[0].length();
        }
        String profileName = itemType.getNote() + "  ";
        SpannableStringBuilder infoBuilder = new SpannableStringBuilder(profileName);
        Bitmap mood = null;
        if (status != null) {
            if (status.equalsIgnoreCase(goodStatus)) {
                mood = BitmapFactory.decodeResource(QCApplication.getInstance().getResources(), R.drawable.status_great_v3_0);
            } else if (status.equalsIgnoreCase(okayStatus)) {
                mood = BitmapFactory.decodeResource(QCApplication.getInstance().getResources(), R.drawable.status_ok_v2_1);
            } else if (status.equalsIgnoreCase(badStatus)) {
                mood = BitmapFactory.decodeResource(QCApplication.getInstance().getResources(), R.drawable.status_bad_v3_0);
            }
            if (mood != null) {
                // Unlike the smoked row, the icon span is set here only once a bitmap exists, and
                // the span is inclusive at both ends.
                infoBuilder.setSpan(new ImageSpan(QCApplication.getInstance(), mood, ImageSpan.ALIGN_BOTTOM),
                        profileName.length() - 1, profileName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                infoBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, firstNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                infoBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, firstNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // personName is written only when a mood icon was found. With any other mood name,
                // this method does not touch the view.
                holder.personName.setText(infoBuilder, TextView.BufferType.SPANNABLE);
            }
        }
        // The intensity fills the comment count for this row.
        if (itemType.getIntensity() != 1)
            holder.commentsCount.setText(String.valueOf(itemType.getIntensity() + " " + activity.getString(R.string.str_comments) + "  "));
        else
            holder.commentsCount.setText(String.valueOf(itemType.getIntensity() + " " + activity.getString(R.string.str_comment_innercircle) + "  "));

        holder.timeElapsed.setText(DateUtils.getRelativeTimeString(itemType.getTimestamp() , QCApplication.getInstance()));
        new PersonTable(QCApplication.getInstance()).loadProfileImage(holder.profileImage, itemType.getLabel());
        holder.mainLayout.setTag(moodRingEventId);
    }

    /**
     * The item's event code is the view type, so RecyclerView only reuses a holder for items that
     * share the same code.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getEventCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the code again from the item rather than from the holder. The two agree as long as
        // the item at this position has not changed code since its holder was created.
        int mode = items.get(position).getEventCode();
        // Codes 17 and 32 have no case and there is no default, so those rows and any unknown code
        // are left unbound.
        switch (mode) {
            case 1:
                bindSmokedList((SmokedListHolder) holder, position);
                break;
            case 6:
                bindQuitArticle((QuitArticleHolder) holder, position);
                break;
            case 4:
                bindQuitCard((QuitCardHolder) holder, position);
                break;
            case 7:
                bindTipPost((TipPostHolder) holder, position);
                break;
            case 5:
                bindQuitTip((QuitTipHolder) holder, position);
                break;
            case 16:
                bindSharedMoodRing((SharedMoodRingHolder) holder, position);
                break;
            case 8:
                bindSupporterJoined((SupporterJoinedHolder) holder, position);
                break;
            case 9:
                bindUserJoined((UserJoinedHolder) holder, position);
                break;
            case 18:
                bindCompleteGoal((CompleteGoalHolder) holder, position);
                break;
            case 19:
                bindMilestone((MilestoneHolder) holder, position);
                break;
            case 20:
                bindGoalAdd((GoalAddHolder) holder, position);
                break;
            case 21:
                bindMilestoneAdd((MilestoneAddHolder) holder, position);
                break;
            case 22:
                bindFriendJoined((FriendJoinedHolder) holder, position);
                break;
            case 34:
                bindSmokeFree((SmokeFreeHolder) holder, position);
                break;
            case 35:
                bindSmokeFreeNamed((SmokeFreeNamedHolder) holder, position);
                break;
            case 36:
                bindSmokeFreeCount((SmokeFreeCountHolder) holder, position);
                break;
            case 23:
                bindFriendJoinedTime((FriendJoinedTimeHolder) holder, position);
                break;
            case 24:
                bindFriendJoinedCount((FriendJoinedCountHolder) holder, position);
                break;
            case 25:
                bindFriendJoinedPlain((FriendJoinedPlainHolder) holder, position);
                break;
            case 33:
                bindShareSmoke((ShareSmokeHolder) holder, position);
        }
    }

    /**
     * Returns the list size. Every index below it must hold an item whose event code the factory
     * knows.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holder for code 19. Comment-count and row taps open the comments screen with headerType 11,
     * and a profile-image tap runs openProfile. Each listener reads the key from mainLayout's tag
     * at tap time, so it follows whichever item the recycled view is bound to now.
     */
    static class MilestoneHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView personName;
        private TextView commentsCount;
        private final BetterCircleImageView profileImage;
        private final RelativeLayout mainLayout;
        MilestoneHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.profile_img);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            // Listeners are attached once, when the holder is created, and are not replaced on
            // bind. Reading the tag inside onClick is what ties a tap to the current item.
            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    milestoneEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", milestoneEventId);
                    intent.putExtra("headerType", 11);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    milestoneEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", milestoneEventId);
                    intent.putExtra("headerType", 11);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    milestoneEventId = (String) mainLayout.getTag();
                    openProfile(milestoneEventId);
                }
            });
        }
    }

    /**
     * Holder for code 21, on the same layout as code 19. Its taps send headerType 13 instead of 11
     * and use the key from mainLayout's tag.
     */
    static class MilestoneAddHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView personName;
        private TextView commentsCount;
        private final BetterCircleImageView profileImage;
        private final RelativeLayout mainLayout;
        MilestoneAddHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.profile_img);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    milestoneAddEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", milestoneAddEventId);
                    intent.putExtra("headerType", 13);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    milestoneAddEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", milestoneAddEventId);
                    intent.putExtra("headerType", 13);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    milestoneAddEventId = (String) mainLayout.getTag();
                    openProfile(milestoneAddEventId);
                }
            });
        }
    }

    /**
     * Holder for code 20. Comment and row taps send headerType 12, and the image tap opens the
     * profile for the tagged key.
     */
    static class GoalAddHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView personName;
        private TextView commentsCount;
        private final BetterCircleImageView profileImage;
        private final RelativeLayout mainLayout;
        GoalAddHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.profile_img);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goalAddEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", goalAddEventId);
                    intent.putExtra("headerType", 12);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goalAddEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", goalAddEventId);
                    intent.putExtra("headerType", 12);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goalAddEventId = (String) mainLayout.getTag();
                    openProfile(goalAddEventId);
                }
            });
        }
    }

    /**
     * Holder for code 9 on the shared joined layout. Comment and row taps send headerType 6, and
     * the image tap opens the profile for the tagged key.
     */
    static class UserJoinedHolder extends EventViewHolder {
        TextView timeElapsed;
        TextView personName;
        TextView commentsCount;
        final BetterCircleImageView profileImage;
        final RelativeLayout mainLayout;
        UserJoinedHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.profile_img);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userJoinedEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", userJoinedEventId);
                    intent.putExtra("headerType", 6);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userJoinedEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", userJoinedEventId);
                    intent.putExtra("headerType", 6);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userJoinedEventId = (String) mainLayout.getTag();
                    openProfile(userJoinedEventId);
                }
            });
        }
    }

    /**
     * Holder for code 7, whose layout uses the smoked-row ids for name and time. Comment and row
     * taps send headerType 10, and the image tap opens the profile.
     */
    static class TipPostHolder extends EventViewHolder {
        private final TextView personName;
        private final TextView timeElapsed;
        private final TextView commentsCount;
        private final RelativeLayout mainLayout;
        private final BetterCircleImageView profileImage;
        TipPostHolder(View itemView) {
            super(itemView);
            personName = (TextView)itemView.findViewById(R.id.smoked_message_profile_name);
            timeElapsed = (TextView) itemView.findViewById(R.id.smoked_time_duration);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.profile_img);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipPostEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", tipPostEventId);
                    intent.putExtra("headerType", 10);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipPostEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", tipPostEventId);
                    intent.putExtra("headerType", 10);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipPostEventId = (String) mainLayout.getTag();
                    tipPostEventId = (String) mainLayout.getTag();
                    openProfile(tipPostEventId);
                }
            });
        }
    }

    /**
     * Holder for code 18. Comment and row taps send headerType 9, and the image tap opens the
     * profile for the tagged key.
     */
    static class CompleteGoalHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView personName;
        private TextView commentsCount;
        private final BetterCircleImageView profileImage;
        private final RelativeLayout mainLayout;
        CompleteGoalHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.profile_img);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    completeGoalEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", completeGoalEventId);
                    intent.putExtra("headerType", 9);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    completeGoalEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", completeGoalEventId);
                    intent.putExtra("headerType", 9);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    completeGoalEventId = (String) mainLayout.getTag();
                    openProfile(completeGoalEventId);
                }
            });
        }
    }

    /**
     * Holder for code 8. Comment and row taps send headerType 5, and the image tap opens the
     * profile for the tagged key.
     */
    static class SupporterJoinedHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView commentsCount;
        private TextView personName;
        private final BetterCircleImageView profileImage;
        private final RelativeLayout mainLayout;
        SupporterJoinedHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.profile_img);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    supporterEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", supporterEventId);
                    intent.putExtra("headerType", 5);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    supporterEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", supporterEventId);
                    intent.putExtra("headerType", 5);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    supporterEventId = (String) mainLayout.getTag();
                    openProfile(supporterEventId);
                }
            });
        }
    }

    /**
     * Holder for code 4. Comment and card taps open comments with headerType 3, using the event
     * key on cardLayout. A picture tap opens the detailed card screen, and a profile-image tap
     * runs openProfile.
     */
    static class QuitCardHolder extends EventViewHolder {
        private final ImageView picture;
        private final BetterCircleImageView profileImage;
        private TextView timeElapsed;
        private TextView commentsCount;
        private TextView personName;
        private final CardView cardLayout;
        private final RelativeLayout highlightLayout;

        QuitCardHolder(View itemView) {
            super(itemView);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.quitCard_profile_img);
            picture = (ImageView) itemView.findViewById(R.id.quitCard_picture);
            personName = (TextView) itemView.findViewById(R.id.quitCard_person_name);
            timeElapsed = (TextView) itemView.findViewById(R.id.quitCard_time_elapsed);
            commentsCount = (TextView) itemView.findViewById(R.id.quitCard_comments_number);
            cardLayout = (CardView) itemView.findViewById(R.id.main_relative_quit_card);
            highlightLayout = (RelativeLayout) itemView.findViewById(R.id.highlight_quitcard);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitCardEventId = (String) cardLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", quitCardEventId);
                    intent.putExtra("headerType", 3);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitCardEventId = (String) cardLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", quitCardEventId);
                    intent.putExtra("headerType", 3);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            // A picture tap opens the detailed card screen rather than comments, keyed by the
            // content id.
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitCardEventId = (String) cardLayout.getTag();
                    // The detailed card screen receives only the content id, under contentIDStr.
                    // The event key read just above is not passed on.
                    quitCardContentId = (String) picture.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), QuitCardDetailedActivity.class);
                    intent.putExtra("contentIDStr", quitCardContentId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitCardEventId = (String) cardLayout.getTag();
                    openProfile(quitCardEventId);
                }
            });
        }
    }

    /**
     * Holder for code 32. It looks up no views, so binding has nothing to fill.
     */
    static class LoadingHolder extends EventViewHolder {
        LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for code 17. Taps open comments with headerType 8 and the key from mainLayout's tag.
     * It keeps no profile image, so it has no profile tap.
     */
    static class ProfileJoinedHolder extends EventViewHolder {
        private TextView commentsCount;
        private final RelativeLayout mainLayout;

        ProfileJoinedHolder(View itemView) {
            super(itemView);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    profileJoinedEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", profileJoinedEventId);
                    intent.putExtra("headerType", 8);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    profileJoinedEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", profileJoinedEventId);
                    intent.putExtra("headerType", 8);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
        }
    }

    /**
     * Holder for code 16. Comment and row taps send headerType 7, and the image tap opens the
     * profile for the tagged key.
     */
    static class SharedMoodRingHolder extends EventViewHolder {
        private final BetterCircleImageView profileImage;
        private final RelativeLayout mainLayout;
        private TextView timeElapsed;
        private TextView commentsCount;
        private TextView personName;

        SharedMoodRingHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.profile_img);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moodRingEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", moodRingEventId);
                    intent.putExtra("headerType", 7);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moodRingEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", moodRingEventId);
                    intent.putExtra("headerType", 7);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moodRingEventId = (String) mainLayout.getTag();
                    openProfile(moodRingEventId);
                }
            });
        }
    }

    /**
     * Holder for code 1. Comment and row taps go through DialogUtils.startActivity with the
     * header, the user name from the name view's tag and the event key from mainLayout's tag. The
     * image tap opens the profile.
     */
    static class SmokedListHolder extends EventViewHolder {
        TextView smokedMessageName;
        private TextView smokedTime;
        private TextView commentsCount;
        private final RelativeLayout mainLayout;
        final BetterCircleImageView profileImage;

        SmokedListHolder(View itemView) {
            super(itemView);
            smokedMessageName = (TextView) itemView.findViewById(R.id.smoked_message_profile_name);
            smokedTime = (TextView) itemView.findViewById(R.id.smoked_time_duration);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.profile_img);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smokedEventId = (String) mainLayout.getTag();
                    smokedUserName = (String) smokedMessageName.getTag();
                    // The event key and user name come from the tags. The header is whatever the
                    // static field holds when the tap happens.
                    DialogUtils.startActivity(QCApplication.getInstance(), CommentsActivity.class, smokedHeader, smokedUserName, smokedEventId);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smokedEventId = (String) mainLayout.getTag();
                    smokedUserName = (String) smokedMessageName.getTag();
                    DialogUtils.startActivity(QCApplication.getInstance(), CommentsActivity.class, smokedHeader, smokedUserName, smokedEventId);
                }
            });
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smokedEventId = (String) mainLayout.getTag();
                    openProfile(smokedEventId);
                }
            });
        }
    }

    /**
     * Holder for code 5. Comment and card taps open comments with headerType 4, using the key on
     * cardLayout. A sub-layout tap opens the tip detail screen, and a profile-image tap runs
     * openProfile.
     */
    static class QuitTipHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView personName;
        private TextView commentsCount;
        private final BetterCircleImageView profileImage;
        private final TextView description;
        private final TextView date;
        private final CardView cardLayout;
        private final RelativeLayout subLayout;
        private final RelativeLayout highlightLayout;
        QuitTipHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.quitTip_time_elapsed);
            personName = (TextView) itemView.findViewById(R.id.quitTip_person_name);
            commentsCount = (TextView) itemView.findViewById(R.id.quitTip_comments_number);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.quitTip_profile_img);
            description = (TextView) itemView.findViewById(R.id.quitTip_article_description);
            date = (TextView) itemView.findViewById(R.id.quitTip_article_date);
            cardLayout = (CardView) itemView.findViewById(R.id.main_layout_quit_tip);
            subLayout = (RelativeLayout) itemView.findViewById(R.id.main_sub_layout_quit_tip);
            highlightLayout = (RelativeLayout) itemView.findViewById(R.id.highlight_tip);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitTipEventId = (String) cardLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", quitTipEventId);
                    intent.putExtra("headerType", 4);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitTipEventId = (String) cardLayout.getTag();
                    openProfile(quitTipEventId);
                }
            });
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitTipEventId = (String) cardLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", quitTipEventId);
                    intent.putExtra("headerType", 4);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            // A sub-layout tap opens the tip detail screen keyed by the content id from the
            // sub-layout's own tag, not the comments screen.
            subLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitTipEventId = (String) cardLayout.getTag();
                    quitTipContentId = (String) subLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), TipViewDetailedActivity.class);
                    intent.putExtra("contentIDStr", quitTipContentId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
        }
    }

    /**
     * Holder for code 6. Comment and card taps open comments with headerType 2, but only when the
     * heading's author tag is set and differs from the author string. A profile tap looks up the
     * latest article-share event itself instead of calling openProfile. A sub-layout tap opens the
     * article detail screen.
     */
    static class QuitArticleHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView personName;
        private TextView commentsCount;
        private final BetterCircleImageView profileImage;
        private final ImageView image;
        private final TextView description;
        private final TextView date;
        private final TextView heading;
        private final CardView cardLayout;
        private final RelativeLayout subLayout;
        private final RelativeLayout highlightLayout;

        QuitArticleHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.quitarticle_time_elapsed);
            personName = (TextView) itemView.findViewById(R.id.quitarticle_person_name);
            commentsCount = (TextView) itemView.findViewById(R.id.quitarticle_comments_number);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.quitarticle_profile_img);
            image = (ImageView) itemView.findViewById(R.id.quitarticle_image);
            description = (TextView) itemView.findViewById(R.id.quitarticle_post_description);
            date = (TextView) itemView.findViewById(R.id.quitarticle_date);
            heading = (TextView) itemView.findViewById(R.id.quitarticle_post_heading);
            cardLayout = (CardView) itemView.findViewById(R.id.article_main_layout);
            subLayout = (RelativeLayout) itemView.findViewById(R.id.article_sub_main_layout);
            highlightLayout = (RelativeLayout) itemView.findViewById(R.id.highlight_article);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    articleAuthorName = (String) heading.getTag();
                    // A null tag or the author string makes the tap do nothing, so rows bound with
                    // that author never open a comments screen.
                    if (articleAuthorName != null && !articleAuthorName.equalsIgnoreCase(QCApplication.getInstance().getResources().getString(R.string.quitter_circle_says))) {
                        articleEventId = (String) cardLayout.getTag();
                        Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                        intent.putExtra("eventId", articleEventId);
                        intent.putExtra("headerType", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        QCApplication.getInstance().startActivity(intent);
                    }
                }
            });
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    articleAuthorName = (String) heading.getTag();
                    if (articleAuthorName != null && !articleAuthorName.equalsIgnoreCase(QCApplication.getInstance().getResources().getString(R.string.quitter_circle_says))) {
                        articleEventId = (String) cardLayout.getTag();
                        Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                        intent.putExtra("eventId", articleEventId);
                        intent.putExtra("headerType", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        QCApplication.getInstance().startActivity(intent);
                    }
                }
            });
            // A profile tap uses the event key from cardLayout's tag, which it copies into the
            // static field that the background task reads.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    articleEventId = (String) cardLayout.getTag();
                    // The database read runs in doInBackground, and the result is checked in
                    // onPostExecute on the main thread. The event is held in a field of the task
                    // between the two steps.
                    new AsyncTask<Void, Void,Void>() {
                        QCEvent event = null;

                        @Override
                        protected Void doInBackground(Void... params) {
                            EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
                            // Looks up the newest event of type articleShare for the key, whereas
                            // openProfile asks for the event's person directly.
                            event = eventDatabase.getLatestEvent(articleEventId, EventType.articleShare);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // Continues only when an event was found and its inner circle text is
                            // not the author string. Then, as in openProfile, the current person's
                            // own id does nothing, a known person opens the id card, and an
                            // unknown one shows the friend_delete toast.
                            if (event != null && !event.getInnerCircleText().equalsIgnoreCase(QCApplication.getInstance().getResources().getString(R.string.quitter_circle_says))) {
                                String personId = event.getPerson();
                                boolean friendExists = new PersonTable(QCApplication.getInstance()).personExists(personId);
                                if (!TextUtils.isEmpty(personId) && !personId.equals(PersonManager.getInstance().getCurrentPerson().getJanrainId())) {
                                    if (friendExists) {
                                        DialogUtils.startActivity(QCApplication.getInstance(), InnerCircleIDCardActivity.class, personId);
                                    } else {
                                        Toast.makeText(QCApplication.getInstance(), QCApplication.getInstance().getResources().getString(R.string.friend_delete), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }.execute();
                }
            });
            // A sub-layout tap opens the article detail screen with the content id from the
            // sub-layout's tag.
            subLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    articleEventId = (String) cardLayout.getTag();
                    articleContentId = (String) subLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), ArticleViewDetailedActivity.class);
                    intent.putExtra("contentIDStr", articleContentId);
                    // When the content id equals the fixed id in this check, the detail screen
                    // also receives the SHARED_FROM extra set to 1. Any other id sends only
                    // contentIDStr.
                    if(TextUtils.equals(articleContentId, "0251fef6-62b7-4d2d-bf7c-99347a033ca8")){
                        intent.putExtra("com.pelletix.us.QuittersCircle.SHARED_FROM", 1);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
        }

        /**
         * Defers the load to the image view's next pre-draw pass, which comes after layout has
         * sized the view. The listener removes itself first, so the load runs once per call.
         * Returning true lets that frame draw. Each bind adds a new listener, so there is one load
         * per bind.
         */
        void loadImage(final String imageUrl) {
            image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    image.getViewTreeObserver().removeOnPreDrawListener(this);
                    PhotoLoader loader = new PhotoLoader();
                    loader.loadImage(image, imageUrl, QCApplication.getInstance().getResources());
                    return true;
                }
            });
        }
    }

    /**
     * Base class for every holder in this adapter. It adds openProfile, which holders with a
     * profile image call from their image tap.
     */
    abstract static class EventViewHolder extends RecyclerView.ViewHolder {
        EventViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the event's person off the main thread. Any exception is printed and the id
         * stays null. Back on the main thread, a null or empty id, or the current person's own id,
         * does nothing. An id found in PersonTable opens the id card screen, and an id not found
         * shows the friend_delete toast.
         */
        void openProfile(final String eventId){
            new AsyncTask<Void, Void, String>() {
                // Both tables are built when the task object is created, on the calling thread,
                // before execute is called.
                final EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
                final PersonTable personTable = new PersonTable(QCApplication.getInstance());
                String personId = null;

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        personId = eventDatabase.getEventPerson(eventId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return personId;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    boolean friendExists = personTable.personExists(s);
                    if (!TextUtils.isEmpty(s) && !s.equals(PersonManager.getInstance().getCurrentPerson().getJanrainId())) {
                        if (friendExists) {
                            DialogUtils.startActivity(QCApplication.getInstance(), InnerCircleIDCardActivity.class, s);
                        } else {
                            Toast.makeText(QCApplication.getInstance(), QCApplication.getInstance().getResources().getString(R.string.friend_delete), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Holder for code 34. Comment and row taps open comments with only the eventId extra and no
     * headerType, and the image tap opens the profile.
     */
    static class SmokeFreeHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView commentsCount;
        private TextView personName;
        private final BetterCircleImageView profileImage;
        private final RelativeLayout mainLayout;
        SmokeFreeHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.profile_img);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smokeFreeEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", smokeFreeEventId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smokeFreeEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", smokeFreeEventId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smokeFreeEventId = (String) mainLayout.getTag();
                    openProfile(smokeFreeEventId);
                }
            });
        }
    }

    /**
     * Holder for code 33. Besides the usual views it keeps userName, which bindShareSmoke shows or
     * hides depending on the title. Taps send only the eventId extra.
     */
    static class ShareSmokeHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView personName;
        private TextView commentsCount;
        private final BetterCircleImageView profileImage;
        private final RelativeLayout mainLayout;
        private final TextView userName;
        ShareSmokeHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.profile_img);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);
            userName = (TextView) itemView.findViewById(R.id.user_name);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSmokeEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", shareSmokeEventId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSmokeEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", shareSmokeEventId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });

            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSmokeEventId = (String) mainLayout.getTag();
                    openProfile(shareSmokeEventId);
                }
            });
        }
    }

    /**
     * Holder for code 35. Comment and row taps send only the eventId extra, and the image tap
     * opens the profile for the tagged key.
     */
    static class SmokeFreeNamedHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView commentsCount;
        private TextView personName;
        private final BetterCircleImageView profileImage;
        private final RelativeLayout mainLayout;
        SmokeFreeNamedHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.profile_img);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smokeFreeNamedEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", smokeFreeNamedEventId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smokeFreeNamedEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", smokeFreeNamedEventId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smokeFreeNamedEventId = (String) mainLayout.getTag();
                    openProfile(smokeFreeNamedEventId);
                }
            });
        }
    }

    /**
     * Holder for code 22. Comment and row taps send headerType 14. There is no profile image and
     * no profile tap.
     */
    static class FriendJoinedHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView commentsCount;
        private TextView personName;
        private final RelativeLayout mainLayout;
        FriendJoinedHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    friendJoinedEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", friendJoinedEventId);
                    intent.putExtra("headerType", 14);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    friendJoinedEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", friendJoinedEventId);
                    intent.putExtra("headerType", 14);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
        }
    }

    /**
     * Holder for code 36. Comment and row taps send only the eventId extra, and the image tap
     * opens the profile for the tagged key.
     */
    static class SmokeFreeCountHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView commentsCount;
        private TextView personName;
        private final BetterCircleImageView profileImage;
        private final RelativeLayout mainLayout;

        SmokeFreeCountHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            profileImage = (BetterCircleImageView) itemView.findViewById(R.id.profile_img);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smokeFreeCountEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", smokeFreeCountEventId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smokeFreeCountEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", smokeFreeCountEventId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smokeFreeCountEventId = (String) mainLayout.getTag();
                    openProfile(smokeFreeCountEventId);
                }
            });
        }
    }

    /**
     * Holder for code 23. Comment and row taps send headerType 15, and there is no profile tap.
     */
    static class FriendJoinedTimeHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView personName;
        private TextView commentsCount;
        private final RelativeLayout mainLayout;
        FriendJoinedTimeHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    friendJoinedTimeEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", friendJoinedTimeEventId);
                    intent.putExtra("headerType", 15);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    friendJoinedTimeEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", friendJoinedTimeEventId);
                    intent.putExtra("headerType", 15);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
        }
    }

    /**
     * Holder for code 24. Comment and row taps send headerType 16, and there is no profile tap.
     */
    static class FriendJoinedCountHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView commentsCount;
        private TextView personName;
        private final RelativeLayout mainLayout;
        FriendJoinedCountHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    friendJoinedCountEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", friendJoinedCountEventId);
                    intent.putExtra("headerType", 16);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    friendJoinedCountEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", friendJoinedCountEventId);
                    intent.putExtra("headerType", 16);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
        }
    }

    /**
     * Holder for code 25. Comment and row taps send headerType 17, and there is no profile tap.
     */
    static class FriendJoinedPlainHolder extends EventViewHolder {
        private TextView timeElapsed;
        private TextView personName;
        private TextView commentsCount;
        private final RelativeLayout mainLayout;
        FriendJoinedPlainHolder(View itemView) {
            super(itemView);
            timeElapsed = (TextView) itemView.findViewById(R.id.joined_time_duration);
            personName = (TextView) itemView.findViewById(R.id.user_joined_name_with_description);
            commentsCount = (TextView) itemView.findViewById(R.id.commentsCount_textview);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.row_main_layout);

            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    friendJoinedPlainEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", friendJoinedPlainEventId);
                    intent.putExtra("headerType", 17);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    friendJoinedPlainEventId = (String) mainLayout.getTag();
                    Intent intent = new Intent(QCApplication.getInstance(), CommentsActivity.class);
                    intent.putExtra("eventId", friendJoinedPlainEventId);
                    intent.putExtra("headerType", 17);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QCApplication.getInstance().startActivity(intent);
                }
            });
        }
    }


    // ### =============================  Helper methods ========================== ####

    private void setStatusBackground(final RelativeLayout layout, final String eventId, final String status) {
        // Colours a highlight layout by comparing the caller's status value with the quit team id
        // stored for the event. The lookup runs in the background, and the colour is set on the
        // main thread in onPostExecute.
        new AsyncTask<Void, Void, String>(){
            final EventDatabase database = new EventDatabase(QCApplication.getInstance());
            String teamId = null;

            @Override
            protected String doInBackground(Void... params) {
                // The team id is stored in a field and also returned. onPostExecute reads the
                // field, and its parameter receives the same value.
                teamId = database.getQuitTeamId(eventId);
                return teamId;
            }

            @Override
            protected void onPostExecute(String color) {
                super.onPostExecute(color);
                if (!TextUtils.isEmpty(teamId)) {
                    // Case is ignored, so a status "abc" and a team id "ABC" count as equal and
                    // give the primary colour. Any other non-empty team id gives maroon. A null or
                    // empty team id leaves the background untouched.
                    if (status.equalsIgnoreCase(teamId)) {
                        layout.setBackgroundResource(R.color.primary);
                    } else {
                        layout.setBackgroundResource(R.color.maroon);
                    }
                }
            }
        }.execute();
    }

    /**
     * Builds the text in two steps, setText and then append, with each span covering only its own
     * piece. Example: "Ann" and " Lee" give "Ann Lee", with characters 0 to 3 in the first colour
     * and 3 to 7 in the second. Colours are resolved from resource ids through ContextCompat with
     * the application context.
     */
    private void appendColoredPair(TextView view, String firstWord, String secondWord, int firstWordColor, int secondWordColor) {
        Spannable firstWordSpan = new SpannableString(firstWord);
        firstWordSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(QCApplication.getInstance(), firstWordColor)), 0, firstWordSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(firstWordSpan);
        Spannable secondWordSpan = new SpannableString(secondWord);
        secondWordSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(QCApplication.getInstance(), secondWordColor)), 0, secondWordSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(secondWordSpan);
    }

    /**
     * Colours the first and third pieces with the colour passed last and the middle piece with the
     * colour passed first. bindSupporterJoined passes dark then light, so the result reads light,
     * dark, light.
     */
    private void appendColoredTriple(TextView view, String firstWord, String secondWord, String thirdWord, int firstWordColor, int restWord) {
        Spannable firstWordSpan = new SpannableString(firstWord);
        firstWordSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(QCApplication.getInstance(), restWord)), 0, firstWordSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(firstWordSpan);
        Spannable secondWordSpan = new SpannableString(secondWord);
        secondWordSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(QCApplication.getInstance(), firstWordColor)), 0, secondWordSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(secondWordSpan);
        Spannable thirdWordSpan = new SpannableString(thirdWord);
        thirdWordSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(QCApplication.getInstance(), restWord)), 0, thirdWordSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(thirdWordSpan);
    }
}
