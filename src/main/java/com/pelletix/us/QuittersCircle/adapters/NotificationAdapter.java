/*
 * Renders the notification feed. Each QCEvent becomes a row with the sender's name, avatar,
 * message and formatted time, and tapping a row opens CommentsActivity for an event id. bindView
 * picks a binding by event class: plain text rows, mood rows with an emoticon image, or comment
 * rows whose click can target a parent event found in EventDatabase. Read state is a string set in
 * SharedPreferences. A row whose id is absent from the set is shown highlighted, fades to the read
 * look, and has its id saved at once, so the next bind of that event shows it as read.
 */
package com.pelletix.us.QuittersCircle.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.activities.CommentsActivity;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.article.ArticleEvent;
import com.pelletix.us.QuittersCircle.model.event.checkin.CheckInPreviousEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.CommentChildEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.CommentEvent;
import com.pelletix.us.QuittersCircle.model.event.goal.CompletedGoalEvent;
import com.pelletix.us.QuittersCircle.model.event.doctor.DoctorVisitEvent;
import com.pelletix.us.QuittersCircle.model.event.goal2.GoalEvent;
import com.pelletix.us.QuittersCircle.model.event.share.InnerCircleShareEvent;
import com.pelletix.us.QuittersCircle.model.event.moodring.MoodRingEvent;
import com.pelletix.us.QuittersCircle.model.event.mood2.MoodEvent;
import com.pelletix.us.QuittersCircle.model.event.quitcard.QuitCardEvent;
import com.pelletix.us.QuittersCircle.model.event.quitfund.CreateQuitFundEvent;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipEvent;
import com.pelletix.us.QuittersCircle.model.event.smokefree.SmokeFreeEvent;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEvent;
import com.pelletix.us.QuittersCircle.model.event.supporterquitteam.SupporterQuitTeamEvent;
import com.pelletix.us.pfizerdefaultmodule.adapter.BaseArrayAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NotificationAdapter extends BaseArrayAdapter<QCEvent> {

    /**
     * Holds the row's child views, filled by initView. The animation field keeps the highlight
     * animation of the last unread bind so that a recycled row can drop it.
     */
    static class NotificationHolder extends BaseArrayAdapter.ViewHolder {
        TextView profileName, message, time;
        RelativeLayout mainLayout;
        BetterCircleImageView profileImage;
        View viewedIndicator;
        Animation animation;
    }

    /**
     * Starts CommentsActivity from row clicks and supplies the resources the mood icons are
     * decoded from.
     */
    private final Activity activity;

    public NotificationAdapter(Activity act, ArrayList<QCEvent> list) {
        super(act, R.layout.notification_row_item, list);
        activity = act;
    }

    /**
     * Works like bindRow, but the click opens the comments of parentEventId while read state is
     * still tracked by the row's own eventId. The message is shown as given, with no "-^-^"
     * splitting.
     */
    private NotificationHolder bindRowWithSubtitle(final String profileName, String message, final String parentEventId, final String eventId, long time, boolean read, NotificationHolder holder) {
        // Clearing any old animation first stops a highlight started for an earlier event on this
        // recycled row from carrying over to the new one.
        holder.animation = null;
        holder.viewedIndicator.setAnimation(null);
        holder.profileName.setText(profileName);

        holder.message.setText(message);
        holder.time.setText(formatTime(time));

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableTemporarily(v);
                Intent commentsIntent = new Intent(activity, CommentsActivity.class);
                commentsIntent.putExtra("eventId", parentEventId);
                activity.startActivity(commentsIntent);
            }
        });

        // Unread rows get the visible indicator and the purple background; playHighlightAnimation
        // then fades both toward the read look.
        holder.viewedIndicator.setVisibility(read ? View.INVISIBLE : View.VISIBLE);
        holder.mainLayout.setBackgroundResource(read ? R.drawable.white_button :
                R.drawable.pale_light_purple_button);

        if (!read) {
            playHighlightAnimation(holder);
            // The id is saved as soon as the unread row is bound, so the highlight plays only on
            // the first bind and scrolling back shows the row as read.
            saveRedEvent(eventId);
        }

        loadProfileImage(profileName, holder);

        return holder;
    }

    /**
     * Follows the same flow as bindRow, but the message goes through setMoodIcon so the mood
     * emoticon is drawn after the text. There is no "-^-^" splitting here.
     */
    private NotificationHolder bindMoodRow(final String profileName, String message, final String eventId, long time, boolean read, NotificationHolder holder, MoodEventType emoticonType) {
        holder.animation = null;
        holder.viewedIndicator.setAnimation(null);
        holder.profileName.setText(profileName);

        setMoodIcon(holder.message, message, emoticonType);

        holder.time.setText(formatTime(time));

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableTemporarily(v);
                Intent commentsIntent = new Intent(activity, CommentsActivity.class);
                commentsIntent.putExtra("eventId", eventId);
                activity.startActivity(commentsIntent);
            }
        });

        holder.viewedIndicator.setVisibility(read ? View.INVISIBLE : View.VISIBLE);
        holder.mainLayout.setBackgroundResource(read ? R.drawable.white_button :
                R.drawable.pale_light_purple_button);

        if (!read) {
            playHighlightAnimation(holder);
            saveRedEvent(eventId);
        }

        loadProfileImage(profileName, holder);

        return holder;
    }

    private NotificationHolder bindRow(final String profileName, String message, final String eventId, long time, boolean read, NotificationHolder holder) {
        holder.animation = null;
        holder.viewedIndicator.setAnimation(null);
        holder.profileName.setText(profileName);

        String content;

        // Messages may carry two parts joined by "-^-^", shown on separate lines
        if (message != null && message.contains("-^-^")) {
            // For example, "Great-^-^day" gives "Great\nday" and "-^-^day" gives "\nday".
            // "Great-^-^" splits to just ["Great"] because String.split drops trailing empty
            // strings, so the result is "Great\n".
            String[] split = message.split("-\\^-\\^");
            // These guards handle a split that yields fewer than two parts.
            String word1 = split.length < 1 || split[0] == null ? "" : split[0];
            String word2 = split.length < 2 || split[1] == null ? "" : split[1];
            content = word1 + "\n" + word2;
        } else {
            content = message;
        }

        holder.message.setText(content);
        holder.time.setText(formatTime(time));

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableTemporarily(v);
                Intent commentsIntent = new Intent(activity, CommentsActivity.class);
                commentsIntent.putExtra("eventId", eventId);
                activity.startActivity(commentsIntent);
            }
        });

        holder.viewedIndicator.setVisibility(read ? View.INVISIBLE : View.VISIBLE);
        holder.mainLayout.setBackgroundResource(read ? R.drawable.white_button :
                R.drawable.pale_light_purple_button);

        if (!read) {
            playHighlightAnimation(holder);
            saveRedEvent(eventId);
        }

        loadProfileImage(profileName, holder);

        return holder;
    }

    private String formatTime(long createdTimestamp) {
        // Delegates to DateUtils.formatMessageTime; the display format is decided there.
        return com.pelletix.us.QuittersCircle.Utils.DateUtils.formatMessageTime(createdTimestamp);
    }

    private void setMoodIcon(TextView moodTv, String message, MoodEventType emoticonType) {
        // Two spaces are appended so the last one can be covered by the image span, leaving one
        // space between the text and the icon. For example, "Feeling" becomes "Feeling  " (length
        // 9), and the span covers index 8 to 9.
        String tvMessage = message + "  ";
        SpannableStringBuilder ssb = new SpannableStringBuilder(tvMessage);
        ImageSpan imageSpan;
        switch (emoticonType) {
            case GOOD:
                Bitmap bmG = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.status_great_v3_0);
                imageSpan = new ImageSpan(QCApplication.getInstance(), bmG, ImageSpan.ALIGN_BOTTOM);
                break;
            case OKAY:
                Bitmap bmO = BitmapFactory.decodeResource(activity.getResources(), R.drawable
                        .status_ok_v2_1);
                imageSpan = new ImageSpan(QCApplication.getInstance(), bmO, ImageSpan.ALIGN_BOTTOM);
                break;
            case BAD:
                Bitmap bmB = BitmapFactory.decodeResource(activity.getResources(), R.drawable
                        .status_bad_v3_0);
                imageSpan = new ImageSpan(QCApplication.getInstance(), bmB, ImageSpan.ALIGN_BOTTOM);
                break;
            // Any other mood type returns before setText is called, so this method writes no text
            // to moodTv for that row.
            default:
                return;
        }
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the icon span.
        ssb.setSpan(imageSpan, tvMessage.length() - 1, tvMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        moodTv.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Fills the inherited viewHolder with this row's child views. bindView expects a
     * NotificationHolder carrying these fields as the view's tag.
     */
    @Override
    public View initView(View v) {
        ((NotificationHolder) viewHolder).viewedIndicator = v.findViewById(R.id.v_viewed_circle_indicator);
        ((NotificationHolder) viewHolder).profileImage = (BetterCircleImageView) v.findViewById(R.id.profile_img);
        ((NotificationHolder) viewHolder).profileName = (TextView) v.findViewById(R.id.txv_profile_name);
        ((NotificationHolder) viewHolder).message = (TextView) v.findViewById(R.id.txv_message);
        ((NotificationHolder) viewHolder).time = (TextView) v.findViewById(R.id.txv_time);
        ((NotificationHolder) viewHolder).mainLayout = (RelativeLayout) v.findViewById(R.id.row_main_layout);
        return v;
    }

    @Override
    public View bindView(QCEvent event, View v) {
        NotificationHolder holder = (NotificationHolder) v.getTag();

        // A SmokingEvent binds here only when getPosition() > 0. Events that match no branch are
        // returned with their text and click listener cleared.
        if(event instanceof GoalEvent
                || event instanceof SupporterQuitTeamEvent
                || event instanceof com.pelletix.us.QuittersCircle.model.event.milestonetoday.MilestoneTodayEvent
                || event instanceof QuitCardEvent
                || event instanceof ArticleEvent
                || event instanceof QuitTipEvent
                || event instanceof CompletedGoalEvent
                || event instanceof MilestoneEvent
                || event instanceof SmokeFreeEvent
                || event instanceof InnerCircleShareEvent
                || event instanceof DoctorVisitEvent
                || event instanceof CreateQuitFundEvent
                || event instanceof CheckInPreviousEvent
                || (event instanceof SmokingEvent && event.getPosition() > 0)) {
            // Read state is looked up before binding, so the flag reflects only earlier binds of
            // this event id.
            bindRow(event.getPerson(), event.getNotificationScreenText(), event.getEventId(),
                    event.getCreatedTimestamp(), isRedEvent(event.getEventId()), holder);

        } else if (event instanceof MoodEvent || event instanceof com.pelletix.us.QuittersCircle.model.event.moodcount.MoodAndCountEvent || event instanceof MoodRingEvent) {

            bindMoodRow(event.getPerson(), event.getNotificationScreenText(),
                    event.getEventId(), event.getCreatedTimestamp(), isRedEvent(event.getEventId()),
                    holder, event.getMoodEventType());

        } else if (event instanceof CommentEvent) {

            CommentEvent commentEvent = (CommentEvent) event;

            // The parent is looked up by this comment's own id. An empty or null result makes the
            // click open this comment itself; otherwise it opens the parent.
            String parentEvent = new EventDatabase(QCApplication.getInstance()).getParentEventId(
                    commentEvent.getEventId());

            if (TextUtils.isEmpty(parentEvent)) {
                bindRow(commentEvent.getPerson(),
                        commentEvent.getNotificationScreenText(),
                        event.getEventId(), commentEvent.getCreatedTimestamp(),
                        isRedEvent(event.getEventId()), holder);
            } else {
                bindRowWithSubtitle(commentEvent.getPerson(),
                        commentEvent.getNotificationScreenText(),
                        parentEvent, event.getEventId(), commentEvent.getCreatedTimestamp(),
                        isRedEvent(event.getEventId()), holder);
            }
        } else if(event instanceof CommentChildEvent) {
                CommentChildEvent childEvent = (CommentChildEvent) event;

                // For a child comment, the lookup key is the id returned by getParentEvent(), not
                // the child's own id.
                String parentEvent = new EventDatabase(QCApplication.getInstance()).getParentEventId(
                        childEvent.getParentEvent());

                if (TextUtils.isEmpty(parentEvent)) {
                    bindRow(childEvent.getPerson(),
                            childEvent.getNotificationScreenText(),
                            event.getEventId(), childEvent.getCreatedTimestamp(),
                            isRedEvent(event.getEventId()), holder);
                } else {
                    bindRowWithSubtitle(childEvent.getPerson(),
                            childEvent.getNotificationScreenText(),
                            parentEvent, event.getEventId(), childEvent.getCreatedTimestamp(),
                            isRedEvent(event.getEventId()), holder);
                }
            } else {
                // Clearing the click listener keeps a recycled row from opening a previous event's
                // comments.
                holder.profileName.setText("");
                holder.message.setText("");
                holder.time.setText("");
                holder.mainLayout.setOnClickListener(null);
            }

        return v;
    }

    /**
     * View.setBackground, used below, requires API level 16 (Jelly Bean).
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void playHighlightAnimation(final NotificationHolder holder) {
        // The duration is set to 1500 ms so the indicator fade runs alongside the background
        // transition below.
        holder.animation = AnimationUtils.loadAnimation(QCApplication.getInstance(), R.anim.fade_out);
        holder.animation.setDuration(1500);
        holder.animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The indicator is hidden for good when the fade ends, because a view animation
                // does not change the view's visibility itself.
                holder.viewedIndicator.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Crossfades the row background from the unread purple to the read white over the same
        // 1500 ms. This replaces the static background that was set just before the call.
        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{ContextCompat.getDrawable(QCApplication.getInstance(), R.drawable.pale_light_purple_button), ContextCompat.getDrawable(QCApplication.getInstance(), R.drawable.white_button)});
        holder.mainLayout.setBackground(drawable);
        drawable.startTransition(1500);

        holder.viewedIndicator.startAnimation(holder.animation);
    }

    /**
     * Adds eventId to the stored read set. apply writes to disk asynchronously but updates the
     * in-memory preferences at once, so isRedEvent returns true for this id right away.
     */
    private void saveRedEvent(String eventId) {
        SharedPreferences prefs = context.getSharedPreferences("com.pelletix.us.quittercircle.shareprefs", Context.MODE_PRIVATE);
        // Copy the stored set; the instance returned by SharedPreferences must not be modified
        Set<String> eventIds = new HashSet<String>(prefs.getStringSet("SHARED_PREF_RED_EVENT_LIST", new HashSet<String>()));
        eventIds.add(eventId);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("SHARED_PREF_RED_EVENT_LIST", eventIds);
        editor.apply();
    }

    private boolean isRedEvent(String eventId) {
        SharedPreferences prefs = context.getSharedPreferences("com.pelletix.us.quittercircle.shareprefs", Context.MODE_PRIVATE);
        // The set is only read here, so it is used without a copy; a missing key counts as an
        // empty set, meaning every event is unread.
        Set<String> eventIds = prefs.getStringSet("SHARED_PREF_RED_EVENT_LIST", new HashSet<String>());
        return eventIds.contains(eventId);
    }

    private void loadProfileImage(String profileName, NotificationHolder holder) {
        // The value bindView passes as profileName, the event's getPerson(), is the key handed to
        // PersonTable.loadProfileImage.
        PersonTable personTable = new PersonTable(QCApplication.getInstance());
        personTable.loadProfileImage(holder.profileImage, profileName);
    }

    private void disableTemporarily(final View v) {
        // The row stays disabled for 500 ms, so repeated taps do not start CommentsActivity more
        // than once.
        v.setEnabled(false);
        // new Handler() attaches to the calling thread's Looper; click callbacks run on the main
        // thread, so the re-enable also runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 500);
    }

    @Override
    public ViewHolder createViewHolder() {
        // Supplies the holder type that initView casts viewHolder to; any other type would make
        // those casts fail.
        return new NotificationHolder();
    }

}
