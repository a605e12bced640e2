/*
 * Shows the horizontal content strips for the current person: articles, an extra supporter-article
 * strip, tips and quit cards. resolveMode turns the person's quitter and supporter flags into a
 * mode code, and refresh, onResume and queryTips use that code to ask ContentRepository and
 * TipContentManager for data. The grids are bound only when the matching PfizerMessage reaches
 * onPfizerMessage, not when the load is requested. Clicks on any strip lead to openContent, which
 * opens either one item's detail screen or a see-all screen for that content type.
 */
package com.pelletix.us.QuittersCircle.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.TipScheduler;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pelletix.us.QuittersCircle.activities.ArticleViewDetailedActivity;
import com.pelletix.us.QuittersCircle.activities.QuitCardDetailedActivity;
import com.pelletix.us.QuittersCircle.activities.SeeAllDetailViewActivity;
import com.pelletix.us.QuittersCircle.activities.TipViewDetailedActivity;
import com.pelletix.us.QuittersCircle.adapters.ContentGridAdapter;
import com.pelletix.us.QuittersCircle.adapters.QuitspirationGridAdapter;
import com.pelletix.us.QuittersCircle.database.event.ContentDao;
import com.pelletix.us.QuittersCircle.database.event.TipsTable;
import com.pelletix.us.QuittersCircle.googleanalytics.Action;
import com.pelletix.us.QuittersCircle.googleanalytics.Category;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.model.content.ContentItem;
import com.pelletix.us.QuittersCircle.model.content.ContentRepository;
import com.pelletix.us.QuittersCircle.model.content.ContentType;
import com.pelletix.us.QuittersCircle.model.content.Labeled;
import com.pelletix.us.QuittersCircle.model.content.TipContentManager;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.analytics.AnalyticsTracker;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * Fragment provide the image and other section of quitspiration section.
 */
public class QuitsperationFragment extends BaseFragment implements TwoWayAdapterView.OnItemClickListener {

    /**
     * Tag carried by tip cell views; getMode is passed to openContent, where 0 opens the detail
     * screen and 1 opens the see-all screen.
     */
    public interface ItemTag {
        int getMode();

        int getContentId();
    }

    /**
     * Returned by getLogTag as the logging tag.
     */
    private static final String CLASS_NAME = "com.pelletix.us.QuittersCircle.d.e";

    /**
     * Title resources for the quitter and supporter audiences; the two arrays differ only at index
     * 1.
     */
    private static final int[] QUITTER_TITLE_IDS = {
            R.string.quitsp_welcome_to_quitter_circle,
            R.string.quitsp_for_quitter,
            R.string.quitsp_tips,
            R.string.quitsp_quit_card,
    };

    private static final int[] SUPPORTER_TITLE_IDS = {
            R.string.quitsp_welcome_to_quitter_circle,
            R.string.quitsp_for_supporter,
            R.string.quitsp_tips,
            R.string.quitsp_quit_card,
    };

    // when set, used instead of the current person
    private final Person profileOverride = null;

    private TwoWayGridView quitterSupporterGrid = null;
    private TwoWayGridView quitTipsGrid = null;
    private TwoWayGridView quitCardGrid = null;

    private CircularProgressView articleProgress = null;
    private CircularProgressView quitCardsProgress = null;

    private TwoWayGridView forSupporterLastGrid = null;
    private TextView titleText = null;
    private RelativeLayout forSupporterLastLayout = null;

    /**
     * Built from the current person; its currentMilestone and milestoneFromStart values
     * parameterise the tip query, and toTips turns the loaded tip rows into grid items.
     */
    private TipScheduler pager = null;

    // 1001 = supporter, 1002 = quitter, 1003 = both, -1 = none
    private int selectedMode = -1;

    /**
     * Captured in onAttach; bindTips uses it for its adapter, while the other binders call
     * getActivity().
     */
    private Activity activity = null;

    /**
     * Passed to loadTips as its last argument; queryTips sets it on every call.
     */
    private int queryFlag = 0;

    /**
     * The checks run in order, so each later match overwrites the earlier one. Quitter only gives
     * 1002, supporter only gives 1001, both flags give 1003 because the last check wins, and
     * neither flag leaves -1.
     */
    private int resolveMode() {
        int mode = -1;

        if (getPerson().isQuitterFlag()) {
            mode = 1002;
        }

        if (getPerson().isSupporterFlag()) {
            mode = 1001;
        }

        if (getPerson().isSupporterFlag() && getPerson().isQuitterFlag()) {
            mode = 1003;
        }

        return mode;
    }

    /**
     * Person whose flags drive the mode and whose data seeds each TipScheduler.
     */
    private Person getPerson() {
        return profileOverride != null ? profileOverride : PersonManager.getInstance().getCurrentPerson();
    }

    /**
     * Reloads only on the first call or when the person's role has changed since the last load. If
     * the role resolves to -1 it stays -1, so every later call reloads again. updateTitle needs
     * titleText and forSupporterLastLayout, so this must run only after createView has found those
     * views.
     */
    private void refresh() {
        if (selectedMode == -1 || selectedMode != resolveMode()) {
            selectedMode = resolveMode();
            pager = new TipScheduler(getPerson());

            // Only requests the data; the grids are filled later from onPfizerMessage.
            loadAllContent(selectedMode);
            updateTitle();
        }
    }

    private void loadAllContent(int mode) {
        loadArticles(mode);
        loadQuitCards();
    }

    /**
     * Always asks for welcome articles plus one audience-specific type. A mode of 1003 asks for
     * quitter articles here; supporter articles for that mode come from getSupporterArticles in
     * bindForSupporterArticles. A mode of -1 falls back to ContentType.Article.
     */
    private void loadArticles(int mode) {
        ContentType contentType = ContentType.Article;

        switch (mode) {
            case 1002:
                contentType = ContentType.ForQuitterArticles;
                break;

            case 1001:
                contentType = ContentType.ForSupporterArticles;
                break;

            case 1003:
                contentType = ContentType.ForQuitterArticles;
                break;
        }

        ContentRepository.getInstance().loadArticlesByTimestamp(7, ContentType.WelcomeArticles, contentType);
    }

    /**
     * Modes 1003 and 1001 limit tips to tipID greater than 52, and any other mode (1002 or -1)
     * loads all tips. Example: a supporter-only person (1001) gets selection "tipID > ?" with
     * argument "52" and flag 0.
     */
    private void queryTips() {
        String selection = null;
        String[] selectionArgs = null;

        // queryFlag is 1 only for mode 1003 and 0 in every other mode.
        if (selectedMode == 1003) {
            queryFlag = 1;
            selection = "tipID > ?";
            selectionArgs = new String[]{String.valueOf(52)};
        } else if (selectedMode == 1001) {
            queryFlag = 0;
            selection = "tipID > ?";
            selectionArgs = new String[]{String.valueOf(52)};
        } else {
            queryFlag = 0;
            selection = null;
            selectionArgs = null;
        }

        // Rebuilt on each query so the milestone values reflect the person as of this call.
        pager = new TipScheduler(getPerson());
        TipContentManager.getInstance().loadTips(selection, selectionArgs, pager.currentMilestone(), pager.milestoneFromStart(), queryFlag);
    }

    private void loadQuitCards() {
        ContentRepository.getInstance().loadContent(7, ContentType.QuitCard);
    }

    /**
     * A mode of -1 matches no case and leaves the title and supporter row unchanged.
     */
    private void updateTitle() {
        // Both arrays use index 1, the audience-specific title. Only mode 1003 shows the extra
        // supporter row, and the single-role modes hide it again.
        switch (selectedMode) {
            case 1003:
                titleText.setText(QUITTER_TITLE_IDS[1]);
                forSupporterLastLayout.setVisibility(View.VISIBLE);
                break;

            case 1002:
                titleText.setText(QUITTER_TITLE_IDS[1]);
                forSupporterLastLayout.setVisibility(View.GONE);
                break;

            case 1001:
                titleText.setText(SUPPORTER_TITLE_IDS[1]);
                forSupporterLastLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Uses the same mode-to-type mapping as loadArticles, so the adapter's see-all type matches
     * what was loaded. Example: mode 1001 binds getRecentArticles tagged as ForSupporterArticles.
     */
    private void bindArticles() {
        ContentType contentType = ContentType.Article;

        switch (selectedMode) {
            case 1002:
                contentType = ContentType.ForQuitterArticles;
                break;

            case 1001:
                contentType = ContentType.ForSupporterArticles;
                break;

            case 1003:
                contentType = ContentType.ForQuitterArticles;
                break;
        }

        bindArticleAdapter(contentType);

        // Checks the person's flags directly rather than selectedMode; this is the same condition
        // that produces mode 1003.
        if (getPerson().isSupporterFlag() && getPerson().isQuitterFlag()) {
            bindForSupporterArticles();
        }
    }

    /**
     * Fills the extra strip that updateTitle makes visible only in mode 1003, tagging its items
     * with ForSupporterArticles so clicks report the supporter category.
     */
    private void bindForSupporterArticles() {
        forSupporterLastGrid.setAdapter(new ContentGridAdapter(
                getActivity(),
                ContentRepository.getInstance().getSupporterArticles(),
                ContentType.Article,
                ContentType.ForSupporterArticles
        ));
    }

    /**
     * The contentType argument becomes the adapter's see-all type, which onItemClick later passes
     * on to openContent.
     */
    private void bindArticleAdapter(ContentType contentType) {

        ContentGridAdapter a = new ContentGridAdapter(
                getActivity(),
                ContentRepository.getInstance().getRecentArticles(),
                ContentType.Article,
                contentType
        );

        quitterSupporterGrid.setAdapter(a);
    }

    /**
     * Called on LoadingQuitTipsFinished; the pager from the most recent queryTips or refresh turns
     * the loaded tip rows into labelled items.
     */
    private void bindTips() {
        ArrayList<Labeled> tips = pager.toTips(TipContentManager.getInstance().getTipContents());

        QuitspirationGridAdapter adapter = new QuitspirationGridAdapter(activity, tips);

        quitTipsGrid.setAdapter(adapter);
    }

    private void bindQuitCards() {
        ArrayList<ContentItem> quitCards = ContentRepository.getInstance().getQuitCardList();

        // On a null or empty list the existing adapter is kept, but onPfizerMessage still hides
        // the quit-card spinner.
        if (quitCards != null && !quitCards.isEmpty())
            quitCardGrid.setAdapter(new ContentGridAdapter(
                    getActivity(),
                    quitCards,
                    ContentType.QuitCard,
                    null
            ));
    }

    /**
     * Covers only the article strip and its title; the quit-card spinner is hidden separately in
     * onPfizerMessage.
     */
    private void showContent() {
        titleText.setVisibility(View.VISIBLE);
        quitterSupporterGrid.setVisibility(View.VISIBLE);
        articleProgress.setVisibility(View.GONE);
    }

    /**
     * Six columns in one row lays the cells out as a single horizontal strip, and the fragment's
     * onItemClick handles its clicks.
     */
    private void setupGrid(TwoWayGridView grid) {
        grid.setNumColumns(6);
        grid.setNumRows(1);
        grid.setOnItemClickListener(this);
    }

    /**
     * Mode 0 opens one item and mode 1 opens the see-all list; any other mode does nothing.
     */
    private void openContent(final int mode, final ContentType contentType, final int contentId, final ContentType seeAllType) {
        switch (mode) {
            case 0:
                openDetail(contentType, contentId, seeAllType);
                break;

            case 1:
                openSeeAll(contentType, contentId, seeAllType);
                break;
        }
    }

    /**
     * Every type except Article looks up the item title and sends it to both the global tracker
     * and the internal tracker before building the intent. Types that match no case leave intent
     * null, so nothing starts.
     */
    private void openDetail(final ContentType contentType, final int contentId, final ContentType seeAllType) {

        Intent intent = null;


        switch (contentType) {

            case Tip:
                String title = new TipsTable(getActivity()).getTip(contentId).getTitle();
                GAUtil.getInstance(getActivity().getApplicationContext()).sendEventToTracker(Category.QUITSPIRATION_TIPS, Action.APP_ENGAGEMENT, title, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getActivity().getApplicationContext()).sendInternalEvent(Category.QUITSPIRATION_TIPS, Action.APP_ENGAGEMENT, title, AnalyticsTracker.appName);
                intent = new Intent(getActivity(), TipViewDetailedActivity.class);
                break;

            // Plain articles send no analytics; seeAllType, the strip the article came from,
            // decides the SHARED_FROM extra: welcome 1, quitter 2, supporter 3.
            case Article:
                int sharedFrom = -1;
                switch (seeAllType) {

                    case WelcomeArticles:
                        sharedFrom = 1;
                        break;
                    case ForQuitterArticles:
                        sharedFrom = 2;
                        break;
                    case ForSupporterArticles:
                        sharedFrom = 3;
                        break;
                }

                intent = new Intent(getActivity(), ArticleViewDetailedActivity.class);
                // other see-all types open the article without a source
                if (sharedFrom != -1) {
                    intent.putExtra("com.pelletix.us.QuittersCircle.SHARED_FROM", sharedFrom);
                }

                break;


            case WelcomeArticles:
                ContentItem item = new ContentDao(getActivity()).findByContentId(contentId);
                title = item.getTitle();

                GAUtil.getInstance(getActivity().getApplicationContext()).sendEventToTracker(Category.QUITSPIRATION_ARTICLE_WELCOME, Action.APP_ENGAGEMENT, title, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getActivity().getApplicationContext()).sendInternalEvent(Category.QUITSPIRATION_ARTICLE_WELCOME, Action.APP_ENGAGEMENT, title, AnalyticsTracker.appName);
                intent = new Intent(getActivity(), ArticleViewDetailedActivity.class);

                break;
            case ForQuitterArticles:
                ContentItem quitterItem = new ContentDao(getActivity()).findByContentId(contentId);
                title = quitterItem.getTitle();

                GAUtil.getInstance(getActivity().getApplicationContext()).sendEventToTracker(Category.QUITSPIRATION_ARTICLE_FOR_QUITTERS, Action.APP_ENGAGEMENT, title, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getActivity().getApplicationContext()).sendInternalEvent(Category.QUITSPIRATION_ARTICLE_FOR_QUITTERS, Action.APP_ENGAGEMENT, title, AnalyticsTracker.appName);
                intent = new Intent(getActivity(), ArticleViewDetailedActivity.class);

                break;
            case ForSupporterArticles:
                ContentItem supporterItem = new ContentDao(getActivity()).findByContentId(contentId);
                // The "Supporter " prefix keeps supporter-article titles apart in the analytics
                // event label.
                title = "Supporter " + supporterItem.getTitle();
                GAUtil.getInstance(getActivity().getApplicationContext()).sendEventToTracker(Category.QUITSPIRATION_ARTICLE_FOR_SUPPORTER, Action.APP_ENGAGEMENT, title, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getActivity().getApplicationContext()).sendInternalEvent(Category.QUITSPIRATION_ARTICLE_FOR_SUPPORTER, Action.APP_ENGAGEMENT, title, AnalyticsTracker.appName);

                intent = new Intent(getActivity(), ArticleViewDetailedActivity.class);
                break;
            case QuitCard:
                ContentItem quitcardItem = new ContentDao(getActivity()).findByContentId(contentId);
                title = quitcardItem.getTitle();
                GAUtil.getInstance(getActivity().getApplicationContext()).sendEventToTracker(Category.QUITSPIRATION_QUIT_CARD, Action.APP_ENGAGEMENT, title, GAUtil.TrackerName.GLOBAL_TRACKER);
                GAUtil.getInstance(getActivity().getApplicationContext()).sendInternalEvent(Category.QUITSPIRATION_QUIT_CARD, Action.APP_ENGAGEMENT, title, AnalyticsTracker.appName);
                intent = new Intent(getActivity(), QuitCardDetailedActivity.class);
                break;
        }

        if (intent != null) {
            // Every detail screen gets the id under "contentID".
            intent.putExtra("contentID", contentId);
            startActivity(intent);
        }
    }

    /**
     * Both enums go into the intent as extras; parentId is -1 when called from onItemClick's
     * non-item branch.
     */
    private void openSeeAll(final ContentType contentType, final int parentId, final ContentType seeAllType) {
        Intent intent = new Intent(getActivity(), SeeAllDetailViewActivity.class);
        intent.putExtra("ContentType", contentType);
        intent.putExtra("SubType", seeAllType);
        intent.putExtra("contentID", parentId);
        startActivity(intent);
    }

    /**
     * Views without a tag are ignored. The tag, not the adapter, supplies the id and the mode, and
     * the see-all type is null.
     */
    private void onTipClicked(final TwoWayAdapterView<?> parent, final View view) {
        if (view.getTag() == null) return;

        ItemTag tag = (ItemTag) view.getTag();

        openContent(tag.getMode(), ContentType.Tip, tag.getContentId(), null);
    }

    /**
     * Creates the layout and sets up the events needed for the fragment.
     */
    @Override
    protected View createView(View v, ViewGroup container, Bundle savedInstanceState) {
        quitterSupporterGrid = (TwoWayGridView) v.findViewById(R.id.view_quitter_supporter);
        setupGrid(quitterSupporterGrid);

        forSupporterLastGrid = (TwoWayGridView) v.findViewById(R.id.grid_view_for_supporter_last);
        setupGrid(forSupporterLastGrid);

        quitTipsGrid = (TwoWayGridView) v.findViewById(R.id.view_quit_tips);
        setupGrid(quitTipsGrid);
        // Set after setupGrid so tip clicks go through onTipClicked, which reads ItemTag from the
        // view instead of casting the adapter to ContentGridAdapter as onItemClick does.
        quitTipsGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                onTipClicked(parent, view);
            }
        });

        quitCardGrid = (TwoWayGridView) v.findViewById(R.id.view_quit_card);
        setupGrid(quitCardGrid);

        articleProgress = (CircularProgressView) v.findViewById(R.id.progress_circle_article);
        quitCardsProgress = (CircularProgressView) v.findViewById(R.id.progress_circle_quitcards);
        forSupporterLastLayout = (RelativeLayout) v.findViewById(R.id.rl_for_supporter_last);
        forSupporterLastGrid = (TwoWayGridView) v.findViewById(R.id.grid_view_for_supporter_last);
        // titleText and forSupporterLastLayout must be assigned before refresh, because refresh
        // calls updateTitle on them.
        titleText = (TextView) v.findViewById(R.id.tv_quitter_supporter);

        // The first refresh sees selectedMode at -1, so it always loads articles and quit cards
        // and sets the title.
        refresh();

        return v;
    }

    /**
     * Return the Id to inflate the layout for the fragment.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quitsperation;
    }

    /**
     * Returns the tag used for class level logging.
     */
    @Override
    protected String getLogTag() {
        return CLASS_NAME;
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        activity = a;
    }

    /**
     * refresh reloads only on a role change, but tips and quit cards are queried again on every
     * resume. After createView, this refresh is a no-op unless the mode is still -1.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
        queryTips();
        loadQuitCards();
    }

    /**
     * Defines the action to perform when messages of PfizerError type are
     * received.
     */
    @Override
    protected void onPfizerError(PfizerError pfizerError) {
    }

    /**
     * Defines the action to perform when messages of PfizerMessage type are
     * received.
     */
    @Override
    protected void onPfizerMessage(PfizerMessage message, Intent intent) {
        // Download messages trigger a reload from the repository, and LoadingXxxFinished messages
        // bind the matching grid. Articles are reloaded for the current selectedMode, so a role
        // change already picked up by refresh is respected.
        switch (message) {
            case ArticleDownloadComplete:
                loadArticles(selectedMode);
                break;

            case QuitCardDownloadComplete:
                loadQuitCards();
                break;

            // Binding happens before showContent reveals the title and grid and hides the article
            // spinner.
            case LoadingArticlesFinished:
                bindArticles();
                showContent();
                break;

            case LoadingQuitTipsFinished:
                bindTips();
                break;

            case LoadingQuitCardsFinished:
                bindQuitCards();

                quitCardsProgress.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * Handles the article, supporter-article and quit-card strips, whose adapters are all
     * ContentGridAdapter. A position whose item is a ContentItem opens that item's detail screen;
     * any other item, including null, opens the see-all screen with id -1. Example: a click on a
     * cell holding content id 12 calls openContent(0, adapter.contentType, 12,
     * adapter.seeAllType).
     */
    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
        ContentGridAdapter adapter = (ContentGridAdapter) parent.getAdapter();

        Object item = adapter.getItem(position);

        if (item != null && item instanceof ContentItem) {
            ContentItem contentItem = (ContentItem) item;

            // The content id is converted to an int for the intent extra.
            openContent(0, adapter.contentType, Integer.valueOf(contentItem.getContentId()), adapter.seeAllType);
        } else {
            openContent(1, adapter.contentType, -1, adapter.seeAllType);
        }
    }
}
