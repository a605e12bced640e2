/*
 * Shows a paged, pull-to-refresh feed of team events read from a local event database, with a tip
 * banner above it. createView counts the matching events and builds a DataWindow of at most 50
 * rows, which the adapter reads directly. onResume and host messages reload the page at the
 * window's top, and the scroll listener fetches 20 more rows below or above it. PageLoadTask runs
 * the count and page queries off the main thread and turns events into rows through convertEvents.
 * Back on the main thread it merges them into the window, with canLoadMore and loadingPrevious as
 * shared flags between it and the listener. TipLoadTask fills the banner a second after each
 * resume, unless the banner was dismissed earlier that day.
 */
package com.pelletix.us.QuittersCircle.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.TipScheduler;
import com.pelletix.us.QuittersCircle.adapters.InnerCircleAdapter;
import com.pelletix.us.QuittersCircle.database.event.ContentDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.database.event.TipsTable;
import com.pelletix.us.QuittersCircle.model.content.ContentItem;
import com.pelletix.us.QuittersCircle.model.content.QuitTip;
import com.pelletix.us.QuittersCircle.model.content.TipContent;
import com.pelletix.us.QuittersCircle.model.content.TipContentManager;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.LabelledItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.MarkedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.DetailedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.SimpleItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.TitledItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.TimedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.TimedCountItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.NamedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.ListItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.LoadingItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.PlainItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.LinkedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.MoodEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.SymptomEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.RatedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.ScoredItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.ReminderEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.SpannedItem;
import com.pelletix.us.QuittersCircle.model.event.comment.item.JournalEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.ActivityEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.CheckInEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.item.CountedItem;
import com.pelletix.us.QuittersCircle.model.event.moodevents.types.EventKind;
import com.pelletix.us.QuittersCircle.model.event.goal2.GoalEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.fragment.BaseFragment;
import com.pelletix.us.pfizerdefaultmodule.callback.MessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InnerCircleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in createView over dataWindow; every DataWindow update calls notifyDataSetChanged on
     * it, so it must exist before any page result is applied.
     */
    private InnerCircleAdapter adapter;
    private RecyclerView recyclerView;
    private final static String CLASS_NAME = "com.pelletix.us.QuittersCircle.d.b";
    /**
     * Static, so it is shared by every instance of this fragment; it holds seconds from
     * System.nanoTime, and 0 means no refresh has been requested yet.
     */
    private static long lastRefreshTime;
    /**
     * Used only for the per-row comment counts in convertEvents; it is built with the application
     * context when the fragment is constructed.
     */
    private final EventDatabase eventDb = new EventDatabase(QCApplication.getInstance());
    /**
     * Set in onAttach; refreshTip reads the banner dismissal time through it.
     */
    private android.support.v4.app.FragmentActivity hostActivity;
    private CardView quitTipCard;
    private TextView quitTipText;
    /**
     * Set in onAttach and replaced by each TipLoadTask on its background thread; convertEvents
     * uses it to turn a shared tip into a QuitTip.
     */
    private TipScheduler tipFormatter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView progressText;
    /**
     * Created in createView; PageLoadTask writes totalCount into it from a background thread, and
     * the scroll listener reads its positions to choose the next page.
     */
    private DataWindow dataWindow;


    /**
     * True only while an upward page load started by the scroll listener is pending; applyResult
     * reads it to choose prependItems and then clears it.
     */
    private boolean loadingPrevious = false;
    /**
     * Stays false until the first page arrives, and is cleared whenever a page load
     * starts, so the scroll listener never has two page loads running at once.
     */
    private boolean canLoadMore = false;

    /**
     * Returns the number of related team events for one event id, which convertEvents passes to
     * each row as its comment count.
     */
    private int countEventsFor(String eventid){
        return eventDb.countTeamEvents(eventid);
    }


    /**
     * Forces a 500 ms duration and linear timing onto the loaded resource, so the banner's
     * slide-out and slide-in take equal time and run at an even speed.
     */
    private Animation createAnimation(int id){
        Animation newAnimation = AnimationUtils.loadAnimation(QCApplication.getInstance(), id);
        newAnimation.setDuration(500);
        newAnimation.setInterpolator(new LinearInterpolator());
        return newAnimation;
    }

    /**
     * Maps each event to one list row by comparing its type's apiName case-insensitively, in the
     * order of the if chain. An event is skipped with continue when its type is null, its type is
     * not in the chain, or it fails that type's own check, so the result can be shorter than the
     * input. The rows keep the input order. Each kept row costs one database query for its comment
     * count.
     */
    private List<EventKind> convertEvents(ArrayList<QCEvent> events){
        final List<EventKind> result = new ArrayList<EventKind>();
        for(QCEvent e : events){
            if(e.getType() != null) {
                int numComments;
                ListItem item;

                if (e.getType().apiName.equalsIgnoreCase(EventType.quitTipPost.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    item = new ReminderEvent(e.getPerson(), e.getInnerCircleText(), e.getEventId(), e.getCreatedTimestamp(), numComments);
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.MoodUpdate.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    item = new SymptomEvent(e.getPerson(), e.getEventDescription(), e.getEventId(), e.getCreatedTimestamp(), numComments, e.getMoodEventType().name(), false, true);
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.MoodAndCountUpdate.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    item = new SymptomEvent(e.getPerson(), e.getEventDescription(), e.getEventId(), e.getCreatedTimestamp(), numComments, e.getMoodEventType().name(), false, true);
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.CountUpdate.apiName)) {
                    // Count updates with a position of zero or below are left out of the feed.
                    if (e.getPosition() <= 0) {
                        continue;
                    }
                    numComments = countEventsFor(e.getEventId());
                    item = new SymptomEvent(e.getPerson(), e.getEventDescription(), e.getEventId(), e.getCreatedTimestamp(), numComments, null, false, true);
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.articleShare.apiName)) {
                    // The event content holds the local id of the shared article. The share is
                    // dropped when no ContentItem matches that id, although its comment count has
                    // already been queried.
                    String articleId = e.getContent();
                    ContentItem articlesForShare = new ContentDao(getActivity()).findByLocalId(articleId);
                    numComments = countEventsFor(e.getEventId());
                    if (articlesForShare == null) {
                        continue;
                    }
                    item = new DetailedItem(e.getPerson(), e.getInnerCircleText(), e.getEventId(), articleId, e.getCreatedTimestamp(), numComments, articlesForShare.getTitle(), articlesForShare.getText(), articlesForShare.getTimestamp(), "", articlesForShare.getImageUrl());
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.quitCardShare.apiName)) {
                    String articleId = e.getContent();
                    ContentItem articlesForShare = new ContentDao(getActivity()).findByLocalId(articleId);
                    numComments = countEventsFor(e.getEventId());
                    // This branch adds its own row and continues, so it skips the shared
                    // result.add at the end of the loop; a missing article drops the row.
                    if (articlesForShare != null) {
                        item = new RatedItem(e.getPerson(), e.getInnerCircleText(), e.getEventId(), e.getContent(), e.getCreatedTimestamp(), numComments, "", articlesForShare.getImageUrl());
                        result.add(item);
                    }
                    continue;

                } else if (e.getType().apiName.equalsIgnoreCase(EventType.quitTipShare.apiName)) {
                    String tipID = e.getContent();
                    // The content is trimmed and parsed as the tip's integer id. A value that is
                    // not an integer makes parseInt throw NumberFormatException, which this method
                    // does not catch. A tip missing from the table drops the row.
                    TipContent database_tip = new TipsTable(QCApplication.getInstance()).getTip(Integer.parseInt(tipID.trim()));
                    if(database_tip == null){
                        continue;
                    }
                    // Relies on tipFormatter having been set, which onAttach does before any page
                    // can load.
                    QuitTip tip = tipFormatter.toTip(database_tip);
                    numComments = countEventsFor(e.getEventId());
                    Spannable s = TipScheduler.buildTipSpannable(tip);
                    if (e.getInnerCircleText() == null) {
                        continue;
                    }
                    item = new SpannedItem(e.getPerson(), e.getInnerCircleText(), e.getEventId(), tipID, e.getCreatedTimestamp(), numComments, s,e.getCreatedTimestamp(),"", "");
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.supporterQuitTeam.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    if (e.getInnerCircleText() == null) {
                        continue;
                    }
                    item = new ActivityEvent(e.getPerson(), e.getInnerCircleText(), e.getEventId(), e.getCreatedTimestamp(), numComments, "");
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.quitterCheckInPrevious.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    if (e.getInnerCircleText() == null) {
                        continue;
                    }
                    item = new SimpleItem(e.getPerson(), e.getInnerCircleText(), e.getEventId(), e.getCreatedTimestamp(), numComments, "");
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.moodRingShare.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    if (e.getInnerCircleText() == null) {
                        continue;
                    }
                    item = new MoodEvent(e.getPerson(), e.getInnerCircleText(), e.getEventId(), e.getMoodEventType(), e.getCreatedTimestamp(), numComments, "");
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.quitterMsgSupporters.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    if (e.getInnerCircleText() == null) {
                        continue;
                    }
                    item = new PlainItem(e.getInnerCircleText(), e.getEventId(), e.getCreatedTimestamp(), numComments, "");
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.completedGoal.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    if (e.getInnerCircleText() == null) {
                        continue;
                    }
                    item = new TitledItem(e.getPerson(), e.getInnerCircleText(), e.getEventId(), e.getCreatedTimestamp(), numComments, "");
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.addMilestone.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    if (e.getInnerCircleText() == null) {
                        continue;
                    }
                    item = new MarkedItem(e.getPerson(), e.getInnerCircleText(), e.getEventId(), e.getCreatedTimestamp(), numComments, "");
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.addGoal.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    // Goal events whose end date is already past are left out. The cast relies on
                    // every addGoal event being a GoalEvent instance.
                    if (e.getInnerCircleText() == null || DateUtils.isInPast(((GoalEvent) e).getEndDate())) {
                        continue;
                    }
                    item = new LabelledItem(e.getPerson(), e.getInnerCircleText(), e.getEventId(), e.getCreatedTimestamp(), numComments, "");
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.milestoneToday.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    if (e.getInnerCircleText() == null) {
                        continue;
                    }
                    item = new LinkedItem(e.getPerson(), e.getInnerCircleText(), e.getEventId(), e.getCreatedTimestamp(), numComments, "");
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.day1.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    if (e.getInnerCircleText() == null) {
                        continue;
                    }
                    item = new TimedItem(e.getInnerCircleText(), e.getEventId(), e.getCreatedTimestamp(), numComments, "");
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.day2.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    if (e.getInnerCircleText() == null) {
                        continue;
                    }
                    item = new TimedCountItem(e.getInnerCircleText(), e.getEventId(), e.getCreatedTimestamp(), numComments, "");
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.week1.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    if (e.getInnerCircleText() == null) {
                        continue;
                    }
                    item = new CheckInEvent(e.getInnerCircleText(), e.getEventId(), e.getCreatedTimestamp(), numComments, "");
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.week2.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    if (e.getInnerCircleText() == null) {
                        continue;
                    }
                    item = new CountedItem(e.getInnerCircleText(), e.getEventId(), e.getCreatedTimestamp(), numComments, "");
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.innerCircleShare.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    // only shares whose content is "No" are listed
                    if (e.getEventDescription() == null || !e.getContent().equalsIgnoreCase("No")) {
                        continue;
                    }
                    // The description is also passed to the row, which is why a null description
                    // drops the event.
                    item = new NamedItem(e.getPerson(), e.getInnerCircleText(), e.getEventDescription(), e.getEventId(), e.getCreatedTimestamp(), numComments, e.getContent());
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.smokeFree.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    item = new JournalEvent(e.getPerson(), e.getEventDescription(), e.getEventId(), e.getCreatedTimestamp(), numComments);


                } else if (e.getType().apiName.equalsIgnoreCase(EventType.visitedDoctor.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    // The fully qualified name is needed because the imported GoalEvent is the
                    // goal model class, while this row type of the same simple name is in the item
                    // package.
                    item = new com.pelletix.us.QuittersCircle.model.event.comment.item.GoalEvent(e.getPerson(), e.getInnerCircleText(), e.getEventDescription(), e.getEventId(), e.getCreatedTimestamp(), numComments);
                } else if (e.getType().apiName.equalsIgnoreCase(EventType.createQuitFund.apiName)) {
                    numComments = countEventsFor(e.getEventId());
                    item = new ScoredItem(e.getPerson(), e.getInnerCircleText(), e.getEventDescription(), e.getEventId(), e.getCreatedTimestamp(), numComments);
                } else {
                    // Types outside the chain produce no row. buildTypeFilterSql already limits
                    // the query to the 23 types handled above.
                    continue;
                }
                result.add(item);

            }
        }
        return result;
    }



    /**
     * The banner is reloaded unless it was dismissed earlier on the same calendar day. A stored
     * time of 0 means it was never dismissed. For example, a dismissal at 09:00 today skips the
     * reload, while one made yesterday lets the task run.
     */
    private void refreshTip(){
        AsyncTask<Void, Void, ArrayList<TipContent>> toundTip;
        long now = com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis();
        long dismissed = SharedPreferencesStore.getTipBannerDismissedTime(hostActivity);

        if (dismissed > 0 && com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isSameDay(now, dismissed)) {
            // Don't refresh.
        } else {
            // A new task is built on every call because an AsyncTask instance can run only once.
            toundTip = new TipLoadTask();
            toundTip.execute();
        }
    }

    /**
     * The link movement method makes the links in the tip's spannable text clickable. The close
     * button is routed to this fragment's onClick.
     */
    private void bindViews(View v){
        quitTipCard = (CardView) v.findViewById(R.id.quit_tip_lay);
        ImageButton quitTipClose = (ImageButton) v.findViewById(R.id.close_btn_quit_tip);
        quitTipText = (TextView) v.findViewById(R.id.center_tips_text);
        quitTipText.setMovementMethod(LinkMovementMethod.getInstance());
        quitTipClose.setOnClickListener(this);
    }

    /**
     * Chooses one tip on a background thread and shows it on the main thread. It animates a swap
     * only when the new tip differs from the one already shown.
     */
    private class TipLoadTask extends AsyncTask<Void, Void, ArrayList<TipContent> > {
        private boolean shouldAnimate = true;

        @Override
        protected ArrayList<TipContent> doInBackground(Void... params) {
            // The request code depends only on whether the current person is a quitter, and the
            // same code feeds both the filter and the milestone arguments.
            final int requestCode;
            if (PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
                requestCode = 1002;
            } else {
                requestCode = 1001;
            }
            // Rebuilds the shared formatter for the current person, so convertEvents uses the same
            // formatter from then on.
            tipFormatter = new TipScheduler(PersonManager.getInstance().getCurrentPerson());
            String tips_filter = tipFormatter.buildFilter(requestCode);
            String[] milestoneArgs = tipFormatter.milestoneArgs(requestCode);

            // A limit of 1 means at most one tip comes back, and only its first element is used.
            return TipContentManager.getInstance().queryTips(tips_filter, milestoneArgs, 1);
        }

        @Override
        protected void onPostExecute(ArrayList<TipContent>  tips) {
            // With no tip, the banner keeps whatever it showed before.
            if(tips == null || tips.isEmpty()){
                return;
            }
            final QuitTip tip = tipFormatter.toTip(tips.get(0));

            // The card's tag holds the tip it last showed. When the ids match, the text is
            // replaced without the slide-out and slide-in pair.
            if(quitTipCard.getTag() != null && ((QuitTip) quitTipCard.getTag()).getTipId() == tip.getTipId()){
                shouldAnimate = false;
            }
            quitTipCard.setTag(tip);
            final Spannable s = TipScheduler.buildTipSpannable(tip);
            // A hidden card gets its text first and then slides in from the top.
            if(quitTipCard.getVisibility() == View.GONE){
                quitTipCard.setVisibility(View.VISIBLE);
                quitTipText.setText(s, TextView.BufferType.SPANNABLE);
                Animation slideINAnim = android.view.animation.AnimationUtils.loadAnimation(QCApplication.getInstance(), R.anim.abc_slide_in_top);
                quitTipCard.startAnimation(slideINAnim);
            }else{
                if(quitTipCard.getVisibility() == View.VISIBLE) {
                    if (shouldAnimate) {
                        final Animation slideINAnim = createAnimation(R.anim.abc_slide_in_top);
                        Animation slideOUTANim = createAnimation(R.anim.abc_slide_out_top);
                        // The text changes only when the slide-out ends, so the old tip leaves
                        // before the new one slides in.
                        slideOUTANim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                quitTipText.setText(s, TextView.BufferType.SPANNABLE);
                                quitTipCard.startAnimation(slideINAnim);
                            }
                        });
                        quitTipCard.startAnimation(slideOUTANim);

                    } else {
                        // For the same tip, the text is set directly and the card is made fully
                        // opaque and visible.
                        quitTipText.setText(s, TextView.BufferType.SPANNABLE);
                        quitTipCard.setAlpha(1f);
                        quitTipCard.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }

    /**
     * Holds a slice of the filtered event list, covering offsets topPosition (inclusive) to
     * bottomPosition (exclusive) out of totalCount. A header LoadingItem sits at index 0 when
     * topPosition is not 0, and a footer LoadingItem sits last when bottomPosition is below
     * totalCount. Each update removes both loading rows, merges the new rows, recomputes the
     * positions, puts the loading rows back and rebinds the adapter.
     */
    public class DataWindow {
        /**
         * The cap on real rows kept in the window; createView sets it to 50.
         */
        final int pageSize;
        /**
         * The number of rows each scroll-triggered load fetches; createView sets it to 20.
         */
        final int prefetchSize;
        private final ArrayList<EventKind> items;
        /**
         * Set at construction and overwritten by every PageLoadTask query, so it follows inserts
         * and deletes in the database.
         */
        int totalCount;
        int topPosition;
        int bottomPosition;
        /**
         * The same two instances are reused for the life of the window, so remove() can always
         * find them before a merge.
         */
        final LoadingItem footerItem;
        final LoadingItem headerItem;

        DataWindow(int pageSize, int prefetchSize, int total) {
            this.pageSize = pageSize;
            this.prefetchSize = prefetchSize;
            bottomPosition = 0;
            topPosition = 0;
            totalCount = total;
            // Sized for one full page plus one prefetch, which is the most the list holds briefly
            // before it is trimmed.
            items = new ArrayList<EventKind>(pageSize+prefetchSize);
            footerItem = new LoadingItem();
            headerItem = new LoadingItem();
        }

        public ArrayList<EventKind> getItems() {
            return items;
        }

        /**
         * Walks the new rows from last to first, inserting each at index 0 so that they end up
         * above the old rows in their original order. A row already in the window, matched through
         * indexOf, is replaced in place and counted as unchanged; each new row lowers topPosition
         * by one.
         */
        void prependItems(List<EventKind> newItems){
            items.remove(footerItem);
            items.remove(headerItem);
            int unchanged = 0;
            for(int i = newItems.size() - 1; i >= 0; i--){
                int idx = items.indexOf(newItems.get(i));
                if(idx >= 0){
                    items.remove(idx);
                    items.add(idx, newItems.get(i));
                    ++unchanged;

                }else{
                    items.add(0, newItems.get(i));
                    --topPosition;
                }
            }
            // If none of the rows was new, the window is taken to start at the top of the list
            // again.
            if(newItems.size() == unchanged){
                topPosition = 0;
            }

            // Trims from the bottom, because the new rows arrived above the old ones. For example,
            // with topPosition 20, adding 20 new rows sets topPosition to 0. The resulting 70 rows
            // are cut to 50, so bottomPosition becomes 50.
            while(items.size() > pageSize){
                items.remove(items.size() - 1);
            }

            bottomPosition = topPosition + items.size();
            if(bottomPosition < totalCount){
                items.add(footerItem);
            }
            if(topPosition != 0) {
                items.add(0, headerItem);
            }
            // The whole list is rebound, since rows may be trimmed and loading rows moved.
            adapter.notifyDataSetChanged();
        }

        /**
         * Adds new rows at the end and replaces rows already present in place. It then trims from
         * the top, raising topPosition once per removed row. For example, with a window of 0 to 50
         * and 20 new rows, 70 rows are cut to 50, topPosition becomes 20 and bottomPosition
         * becomes 70.
         */
        void appendItems(List<EventKind> newItems){
            items.remove(footerItem);
            items.remove(headerItem);
            int unchanged = 0;
            for(int i = 0; i < newItems.size(); i++){
                int idx = items.indexOf(newItems.get(i));
                if(idx >= 0){
                    items.remove(idx);
                    items.add(idx, newItems.get(i));
                    ++unchanged;
                }else{
                    items.add(newItems.get(i));
                }
            }
            while(items.size() > pageSize){
                items.remove(0);
                ++topPosition;
            }
            // If no appended row was new, bottomPosition moves past the reread page, up to
            // totalCount.
            if(newItems.size() == unchanged){
                // For example, with bottomPosition 50, prefetch 20 and totalCount 55,
                // bottomPosition becomes 55. The footer then disappears and no further downward
                // load starts.
                bottomPosition = Math.min(bottomPosition + prefetchSize, totalCount);
            }else{
                bottomPosition = topPosition + items.size();
            }

            if(bottomPosition < totalCount) {
                items.add(footerItem);
            }
            if(topPosition != 0) {
                items.add(0, headerItem);
            }

            // The whole list is rebound, since rows may be appended, trimmed and loading rows moved.
            adapter.notifyDataSetChanged();
        }

        /**
         * Overwrites the window from its first slot with a reload of the same start offset. Any
         * rows past the new list's length are kept, and both loading rows are rebuilt.
         */
        void refreshItems(List<EventKind> newItems){
            items.remove(footerItem);
            items.remove(headerItem);
            // Row i of the reload replaces row i of the window. For example, a 50-row window
            // reloaded with 48 rows after filtering keeps its old rows 48 and 49, and
            // bottomPosition becomes topPosition + 50.
            for(int i = 0; i < newItems.size(); i++){
                if(items.size() > i) {
                    items.remove(i);
                    items.add(i, newItems.get(i));
                }else{
                    items.add(newItems.get(i));
                }
            }
            bottomPosition = topPosition + items.size();
            if(bottomPosition < totalCount) {
                items.add(footerItem);
            }
            if(topPosition != 0) {
                items.add(0, headerItem);
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public String toString(){
            return "totalSize : " + totalCount + " datasize : " + items.size() + ", dataTopPosition : " + topPosition + ", dataBottomPosition : " + bottomPosition;
        }

    }

    /**
     * Loads up to pageLimit events starting at offset pageStart of the filtered list. It converts
     * them in the background, and applyResult then decides how they enter the window.
     */
    class PageLoadTask extends AsyncTask<Integer, Void, List<EventKind> > {
        private final int pageStart;
        private final int pageLimit;

        PageLoadTask(int pageStart, int pageLimit) {
            this.pageStart = pageStart;
            this.pageLimit = pageLimit;
        }

        /**
         * Counts and pages with the same filter, so totalCount matches the list the page came
         * from. It stores the count straight into dataWindow while still on the background thread.
         */
        protected List<EventKind> queryPage(Integer... params) {
            EventDatabase eventDb = new EventDatabase(getActivity());
            dataWindow.totalCount = eventDb.countEvents(buildTypeFilterSql());

            ArrayList<QCEvent> events = eventDb.getEventsPage(buildTypeFilterSql(), pageStart, pageLimit);
            return convertEvents(events);
        }

        /**
         * Chooses the merge from where the page started. A page starting at topPosition is a
         * reload and goes through refreshItems. An upward scroll load goes through prependItems,
         * and anything else goes through appendItems.
         */
        protected void applyResult(List<EventKind> result) {
            super.onPostExecute(result);
            // An empty page changes no rows, but allows scroll loads again and stops the refresh
            // indicator.
            if(result.size() <= 0){
                // A downward page whose rows were all filtered out still moves bottomPosition on.
                if(pageStart != dataWindow.topPosition && !loadingPrevious) {
                    dataWindow.appendItems(result);
                }
                canLoadMore = true;
                loadingPrevious = false;
                stopRefreshing();
                return;
            }
            // An upward load never starts at topPosition, because its start is always below it, so
            // this first branch only catches reloads.
            if(pageStart == dataWindow.topPosition) {
                dataWindow.refreshItems(result);
            }else if(loadingPrevious) {
                loadingPrevious = false;
                dataWindow.prependItems(result);
            }else{
                dataWindow.appendItems(result);
            }

            // Further scroll loads are allowed again once a page has been applied.
            canLoadMore = true;

            stopRefreshing();
            // After the first applied page, the progress text is hidden and the list is shown.
            progressText.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<EventKind> doInBackground(Integer... params) {
            return queryPage(params);
        }

        @Override
        protected void onPostExecute(List<EventKind> items) {
            applyResult(items);
        }
    }

    /**
     * Storing the current time makes refreshTip skip the banner for the rest of that day.
     */
    private void dismissQuitTip() {
        quitTipCard.setVisibility(View.GONE);
        SharedPreferencesStore.setTipBannerDismissedTime(getActivity(), com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis());
    }


    /**
     * Requests a refresh of the inner circle. Requests made within 30 seconds of the
     * last one, or while one is still running, only stop the refresh indicator.
     */
    private void refreshInnerCircle(){
        // Seconds are taken from the monotonic clock, so changing the wall clock does not affect
        // the throttle. For example, with the last refresh at 100 and now at 125, 25 is below 30
        // and only the indicator stops.
        long now = TimeUnit.SECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
        if (lastRefreshTime == 0 || now - lastRefreshTime >= 30) {
            // The shared application flag is set before the batch starts. stopRefreshing clears
            // it, which happens when a page is applied or when RequestFailed arrives.
            if(!QCApplication.tokenRefreshing.get()) {
                lastRefreshTime = now;
                QCApplication.tokenRefreshing.set(true);
                QCApplication.getInstance().runBatch(102, null, 160);
                return;
            }
        }
        stopRefreshing();
    }

    /**
     * Clears the shared refresh flag and hides the pull-to-refresh spinner; every load path and
     * refresh path ends here.
     */
    private void stopRefreshing() {
        QCApplication.tokenRefreshing.set(false);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Runs on the calling thread, which is the main thread during createView, and uses the same
     * filter as the page queries.
     */
    private int countTypedEvents(){
        EventDatabase eventDb = new EventDatabase(getActivity());
        return eventDb.countEvents(buildTypeFilterSql());
    }

    /**
     * Reloads the window from its current topPosition with a full page. Because the start equals
     * topPosition, applyResult treats it as an in-place refresh. It does not check or clear
     * canLoadMore.
     */
    private void loadFirstPage(){
        PageLoadTask loader = new PageLoadTask(dataWindow.topPosition, dataWindow.pageSize);
        loader.execute();
    }

    @Override
    protected View createView(View rootView, final ViewGroup container, final Bundle savedInstanceState) {

        recyclerView = (RecyclerView)rootView.findViewById(R.id.innerCircleList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        progressText = (TextView) rootView.findViewById(R.id.horizontal_progress);
        bindViews(rootView);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.inner_circle_swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.qc_purple);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshInnerCircle();
            }
        });

        // The initial count sizes the window: pages of 50 rows, scroll loads of 20.
        int totalCount = countTypedEvents();
        dataWindow = new DataWindow(50, 20, totalCount);
        // The adapter receives the window itself, so the window has to be created first.
        adapter = new InnerCircleAdapter(getActivity(), dataWindow);


        recyclerView.setAdapter(adapter);
        // The listener's initializer reads recyclerView's layout manager, so it must be added
        // after setLayoutManager.
        recyclerView.addOnScrollListener(new InnerCircleScrollListener());
        return rootView;
    }



    /**
     * Acts only when scrolling comes to rest, then either loads a page below or above the window,
     * reloads the current window, or enables pull-to-refresh.
     */
    private class InnerCircleScrollListener extends RecyclerView.OnScrollListener {
        private final LinearLayoutManager mLayoutManager;
        private int visibleItemCount;
        private int totalItemCount;
        private int firstVisibleItem;
        
        {
            mLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                boolean enableSwipeRefresh = false;
                // The bottom is reached when the first visible position plus the visible count
                // equals the item count, footer included. For example, with 50 rows and a footer
                // there are 51 items; first visible 45 with 6 visible gives 51, so 20 rows load
                // from offset 50.
                if (canLoadMore && (firstVisibleItem + visibleItemCount) == totalItemCount && dataWindow.bottomPosition < dataWindow.totalCount) {
                    PageLoadTask loader;
                    canLoadMore = false;
                    loadingPrevious = false;
                    loader = new PageLoadTask(dataWindow.bottomPosition, dataWindow.prefetchSize);
                    loader.execute();
                } else if (canLoadMore && firstVisibleItem == 0 && dataWindow.topPosition > 0) {
                    int start;
                    int size;


                    canLoadMore = false;
                    loadingPrevious = true;
                    // The upward page ends exactly at topPosition. For example, topPosition 40
                    // gives start 20 and size 20, while topPosition 15 gives start 0 and size 15.
                    if ((dataWindow.topPosition - dataWindow.prefetchSize) >= 0) {
                        start = dataWindow.topPosition - dataWindow.prefetchSize;
                    } else {
                        start = 0;
                    }

                    if (start == 0) {
                        size = dataWindow.topPosition;
                    } else {
                        size = dataWindow.prefetchSize;
                    }
                    PageLoadTask loader = new PageLoadTask(start, size);
                    loader.execute();
                }else if(dataWindow.topPosition == 0){
                    enableSwipeRefresh = true;
                }else if(!recyclerView.canScrollVertically(1)){
                    loadFirstPage();
                }
                swipeRefresh.setEnabled( enableSwipeRefresh );
            }
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_inner_circle;
    }

    @Override
    protected String getLogTag() {
        return CLASS_NAME;
    }

    @Override
    protected void onPfizerError(PfizerError reason) {}

    @Override
    protected void onPfizerMessage(PfizerMessage message, Intent data) {
        switch(message) {
            case CHECKIN:
            case RefreshInnerCircleData:
                loadFirstPage();
                break;
            case RequestFailed:
                stopRefreshing();
                break;
        }
    }

    /**
     * Builds a WHERE clause matching the type column against the quoted ordinals of the 23 types
     * convertEvents handles. Because it uses ordinal(), the filter depends on EventType's
     * declaration order.
     */
    private String buildTypeFilterSql(){
        return " WHERE type" +
                " IN ('" +
                EventType.MoodUpdate.ordinal() +
                "', '" +
                EventType.CountUpdate.ordinal() +
                "', '" +
                EventType.addGoal.ordinal() +
                "', '" +
                EventType.addMilestone.ordinal() +
                "', '" +
                EventType.MoodAndCountUpdate.ordinal() +
                "', '" +
                EventType.articleShare.ordinal() +
                "', '" +
                EventType.quitTipShare.ordinal() +
                "', '" +
                EventType.quitCardShare.ordinal() +
                "', '" +
                EventType.quitTipPost.ordinal() +
                "', '" +
                EventType.supporterQuitTeam.ordinal() +
                "', '" +
                EventType.quitterCheckInPrevious.ordinal() +
                "', '" +
                EventType.moodRingShare.ordinal() +
                "', '" +
                EventType.quitterMsgSupporters.ordinal() +
                "', '" +
                EventType.completedGoal.ordinal() +
                "', '" +
                EventType.milestoneToday.ordinal() +
                "', '" +
                EventType.day1.ordinal() +
                "', '" +
                EventType.day2.ordinal() +
                "', '" +
                EventType.week1.ordinal() +
                "', '" +
                EventType.week2.ordinal() +
                "', '" +
                EventType.smokeFree.ordinal() +
                "', '" +
                EventType.visitedDoctor.ordinal() +
                "', '" +
                EventType.createQuitFund.ordinal() +
                "', '" +
                EventType.innerCircleShare.ordinal() +"') ";
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        hostActivity = (android.support.v4.app.FragmentActivity) activity;
        try {
            host = (MessageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        tipFormatter = new TipScheduler(PersonManager.getInstance().getCurrentPerson());
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if(id == R.id.close_btn_quit_tip){
            dismissQuitTip();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onResume(){
        super.onResume();
        loadFirstPage();
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTip();
            }
        }, 1000);
    }

}
