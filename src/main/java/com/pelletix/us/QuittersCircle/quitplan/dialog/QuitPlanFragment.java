/*
 * Hosts the quit-plan tile pager and the dashboard panel above it, and keeps both in step with
 * loader results, user actions on tiles and menu state messages. Tiles arrive through loader 4 as
 * a TileGroup that replaces the adapter's items. Later changes from TriggerManager insert new
 * tiles next to the tile that produced them, at a place worked out by resolvePosition and
 * countItemsBefore. Dismissals, deletions and detail changes are handled through a confirm dialog,
 * TaskRunner jobs or an AsyncTask. The static dashboardState, set from menu messages, decides
 * whether scroll-idle events may show the dashboard, and a local broadcast receiver refreshes
 * dashboard stats when a tile update is announced.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelletix.tasks.Callback;
import com.pelletix.tasks.TaskRunner;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.pfizerdefaultmodule.fragment.AlertDialogFragment;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Widget.QCScrollView;
import com.pelletix.us.QuittersCircle.Widget.QpDashboard;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.database.event.ActiveTilesTable;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.loaders.QuitPlanLoader;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.quitplan.adapter.QuitPlanListener;
import com.pelletix.us.QuittersCircle.quitplan.adapter.QuitPlanPagerAdapter;
import com.pelletix.us.QuittersCircle.quitplan.data.model.GaTag;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;
import com.pelletix.us.QuittersCircle.quitplan.data.model.TileGroup;
import com.pelletix.us.QuittersCircle.quitplan.controller.QuitPlanTriggers;
import com.pelletix.us.QuittersCircle.quitplan.controller.TriggerManager;
import com.pelletix.us.QuittersCircle.quitplan.pagers.QuitPlanPager;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * Acts as loader callback, scroll listener, dashboard callback and tile-list listener at once, so
 * the adapter, dashboard and dialogs all call back into this one instance.
 */
public class QuitPlanFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<TileGroup>, QCScrollView.ScrollStateListener, QpDashboard.DashboardCallback, QuitPlanListener {

    private QuitPlanPager planPager = null;
    private ProgressBar progressBar;
    private QuitPlanPagerAdapter tileAdapter = null;
    private ProgressDialog progressDialog;
    private QpDashboard dashboard;
    private DashboardActivity dashboardActivity;
    /**
     * Last value returned by dashboard.show(), reused to position the activity's FAB; paths that
     * hide the dashboard pass 0 instead.
     */
    private float dashboardOffset;
    /**
     * Static, so every instance of this fragment shares it; holds the name of the latest
     * MenuExpanded or MenuCollapsed message and is reset to MenuCollapsed in bindViews.
     */
    private static String dashboardState;
    private SmokeMatrixReceiver smokeMatrixReceiver;
    /**
     * Set by countItemsBefore when the child's id is met, which lets nested calls stop the outer
     * loops; resolvePosition clears it before each count.
     */
    private boolean childFound;

    /**
     * Returns the adapter index of tile, inserting it first if absent. Example: dependency at
     * index 2 lists dependents A, B, tile; A is in the adapter with no dependent list, B has no
     * stored record. The count starts at 2, A raises it to 3, B adds nothing, and the tile's own
     * id raises it to 4, so the tile goes in at 4.
     */
    private int resolvePosition(Record dependency, int position, Record tile) {
        int itemIndex = tileAdapter.findPosition(tile);
        // -1 means the adapter lacks the tile; a tile already present keeps its place and is not
        // added twice.
        if (itemIndex == -1) {
            childFound = false;
            itemIndex = countItemsBefore(dependency, tile, position);
            tileAdapter.addItem(itemIndex, tile);
            tileAdapter.notifyDataSetChanged();
            return itemIndex;
        }
        return itemIndex;
    }

    // Walks the dependent tiles recursively and counts those already in the adapter ahead of the child
    private int countItemsBefore(Record tile, Record child, int itemCount) {
        // itemCount comes back unchanged when tile is null or lists no dependents; it grows only
        // for dependents found in the adapter, and once more for the child itself, which ends the
        // search.
        if (tile != null) {
            PlanTile content = tile.contentAs(PlanTile.class);
            ArrayList<String> ids = content.getDependentTileIds();
            if (ids != null && !ids.isEmpty()) {
                // One DAO serves the whole loop; each id other than the child is looked up by
                // name, and ids with no stored record are skipped without counting.
                AssetDao dao = new AssetDao(getContext());
                for (String id : ids) {
                    if (id.equals(child.getName())) {
                        childFound = true;
                        itemCount++;
                        return itemCount;
                    } else {
                        Record dep = dao.findByName(id);
                        if (dep != null) {
                            if (tileAdapter.indexOfItem(dep) != -1) {
                                itemCount++;
                            }
                            PlanTile depTile = dep.contentAs(PlanTile.class);
                            if (depTile.getDependentTileIds() != null) {
                                // This descends into the dependent's own dependents, so those
                                // already shown also push the child further back. A match found in
                                // a nested call also ends the outer loop.
                                itemCount = countItemsBefore(dep, child, itemCount);
                                if (childFound) {
                                    return itemCount;
                                }
                            }
                        }
                    }
                }
            }
        }
        return itemCount;
    }

    @Override
    public Loader<TileGroup> onCreateLoader(int id, Bundle args) {
        // This loader is registered under id 4 in setUpPager; onDetailsChanged looks it up by the
        // same id to force a reload.
        return new QuitPlanLoader(getActivity());
    }

    private void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        planPager = (QuitPlanPager) view.findViewById(R.id.tilesHolder);

        dashboard = (QpDashboard) view.findViewById(R.id.qp_dashboard);
        dashboard.setFragmentManager(getChildFragmentManager());
        dashboard.setDashboardCallback(this);
        // Each new view starts collapsed, overriding any state left in the static field by an
        // earlier view or instance.
        dashboardState = PfizerMessage.MenuCollapsed.name();
    }

    @Override
    protected View createView(View view, ViewGroup container, Bundle savedInstanceState) {

        // Views must be bound before setUpPager, which reads progressBar and planPager.
        bindViews(view);

        setUpPager();
        // Dashboard handling later calls updateFabOffset on this cast, so the fragment only works
        // inside DashboardActivity.
        dashboardActivity = (DashboardActivity) getActivity();
        return view;
    }

    @Override
    public void onLoaded() {
        // The slider animation starts one second after each call, and every call schedules its own
        // run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dashboard.getSlider().animateIn();
            }
        }, 1000);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // States 1 and 2 hide an expanded dashboard and reset the FAB offset; state 0 shows it
        // again only while the menu is collapsed, so an open menu keeps it hidden.
        switch (state) {
            case 1: {
                if (dashboard.isExpanded()) {
                    dashboard.hide();
                    dashboardActivity.updateFabOffset(0);
                }
            }
            break;
            case 2:
                if (dashboard.isExpanded()) {
                    dashboard.hide();
                    dashboardActivity.updateFabOffset(0);
                }
                break;
            case 0:
                if (!dashboard.isExpanded() && dashboardState.equals(PfizerMessage.MenuCollapsed.name())) {
                    dashboardOffset = dashboard.show();
                    dashboardActivity.updateFabOffset(dashboardOffset);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<TileGroup> loader) {

    }

    @Override
    public void onLoadFinished(Loader<TileGroup> loader, TileGroup group) {
        // The slider animation is scheduled even when the adapter is not yet set up.
        onLoaded();
        if (tileAdapter != null) {
            progressBar.setVisibility(View.GONE);
            tileAdapter.setItems(group.getItems());
            tileAdapter.notifyDataSetChanged();
            // A group position of -1 means no preferred page; the pager moves only when a target
            // exists and differs from the current page.
            if (group.getPosition() != -1 && planPager.getCurrentItem() != group.getPosition()) {
                planPager.setCurrentItem(group.getPosition(), true);
            }
        }
        // Set after every load, whether or not the adapter took the items.
        SharedPreferencesStore.setTileMovementPending(true);
        Log.d("QPTimQuitPlanFragment", "End LoadFinish");
    }

    @Override
    public void onItemSelected(final Record record) {
        // Dismiss tags are used by position: index 0 is sent when the dialog opens, 1 on confirm
        // and 2 on cancel. Shorter lists skip the missing sends, and each tag goes to both
        // sendGaTag and sendInternalGaTag.
        final ArrayList<GaTag> tags = record.contentAs(PlanTile.class).getDismissTags();
        if (tags != null && tags.size() > 0) {
            GaTag tag = tags.get(0);
            GAUtil.getInstance(getContext()).sendGaTag(tag);
            GAUtil.getInstance(getContext()).sendInternalGaTag(tag);
        }
        AlertDialogFragment.ConfirmListener confirmListener = new AlertDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (tags != null && tags.size() > 1) {
                    GaTag tag = tags.get(1);
                    GAUtil.getInstance(getContext()).sendGaTag(tag);
                    GAUtil.getInstance(getContext()).sendInternalGaTag(tag);
                }
                onItemRemoved(record);
            }

            @Override
            public void onCancel() {
                if (tags != null && tags.size() > 2) {
                    GaTag tag = tags.get(2);
                    GAUtil.getInstance(getContext()).sendGaTag(tag);
                    GAUtil.getInstance(getContext()).sendInternalGaTag(tag);
                }
            }
        };
        AlertDialogFragment f = new AlertDialogFragment();
        f.setConfirmListener(confirmListener);
        f.setMessage(getResources().getString(R.string.alert_dismiss_message));
        f.show(getChildFragmentManager(), this.getClass().getSimpleName() + ":" + confirmListener.getClass().getSimpleName());
    }

    @Override
    public void onItemUpdated(Record item, String details) {
        showTilesForQuery(item, details);
        // This fragment's own SmokeMatrixReceiver listens for this action, so the dashboard stats
        // refresh after tiles advance.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.pelletix.us.QuittersCircle.SMOKE_MATRIX_BROADCAST_ACTION"));
    }

    /**
     * Asks TriggerManager for the tiles that follow item: plain advanceTiles when details is null
     * or empty, advanceTilesFrom with the details otherwise. It then places each tile after item
     * and moves the pager to the first one.
     */
    private void showTilesForQuery(Record item, String details) {

        final int itemIndex = tileAdapter.indexOfItem(item);
        ArrayList<Record> tiles;
        if (TextUtils.isEmpty(details)) {
            tiles = TriggerManager.getInstance().advanceTiles(item);
        } else {
            tiles = TriggerManager.getInstance().advanceTilesFrom(item, details);
        }
        // Nothing is placed unless item itself is shown; its index seeds the position count in
        // resolvePosition.
        if (itemIndex != -1 && tiles != null && !tiles.isEmpty()) {
            for (Record tile : tiles) {
                // Tiles named RQD_CT1 may come back from TriggerManager but are never inserted
                // here.
                if (!tile.getName().equals("RQD_CT1")) {
                    resolvePosition(item, itemIndex, tile);
                }
            }
            // If the first tile was skipped or is missing, its index is -1 and the pager stays
            // put.
            int newPosition = tileAdapter.indexOfItem(tiles.get(0));
            if (newPosition != -1 && newPosition != planPager.getCurrentItem()) {
                planPager.setCurrentItem(newPosition, true);
            }
        }
    }

    @Override
    protected void onPfizerError(PfizerError pfizerError) {

    }

    @Override
    protected void onPfizerMessage(PfizerMessage pfizerMessage, Intent intent) {
        // Menu messages record the new state first, so the scroll listeners see it. Only quitters
        // get the dashboard hidden or shown, with the choice saved under dashboard_shown for
        // onViewCreated to read back. Every user gets the current tile refreshed.
        switch (pfizerMessage) {
            case MenuExpanded:
                dashboardState = pfizerMessage.name();
                if (PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
                    dashboard.setVisibility(View.INVISIBLE);
                    dashboardActivity.updateFabOffset(0);
                    SharedPreferencesStore.setStringValue("dashboard_shown", "false");
                }
                refreshCurrentTile();

                break;
            case MenuCollapsed:
                dashboardState = pfizerMessage.name();
                if (PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
                    onLoaded();
                    dashboardOffset = dashboard.show();
                    dashboard.setVisibility(View.VISIBLE);
                    dashboardActivity.updateFabOffset(dashboardOffset);
                    SharedPreferencesStore.setStringValue("dashboard_shown", "true");
                }
                refreshCurrentTile();
                break;
            case NetworkDisconnected:
                // Acts only while the initial loading spinner is visible and a fresh connectivity
                // check confirms there is no network; it then swaps the spinner for the error
                // dialog.
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    if (!NetworkUtility.isNetworkConnected(getActivity())) {
                        progressBar.setVisibility(View.GONE);
                        NetworkUtility.showNetworkErrorDialog(getActivity());
                    }
                }
                break;
            default:
                break;
        }
    }

    private void refreshCurrentTile() {
        int currentItem = planPager.getCurrentItem();
        // The null check covers pages for which the adapter returns no fragment.
        TileFragment currentFragment = tileAdapter.getFragment(currentItem);
        if (currentFragment != null)
            currentFragment.refresh();
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quit_plan_layout;
    }

    @Override
    public void onItemRemoved(final Record item) {
        // These tiles get their event time reset when removed
        switch (item.getName()) {
            case "DOC3_MT1":
            case "DOC4_MT1":
                QuitPlanTriggers.setEventTime(item, 0L);
                break;
        }

        // The added task marks the tile completed in TriggerManager, and the runner's done
        // callback removes it from the adapter; the pager is not moved here.
        new TaskRunner(new TaskRunner.DoneCallback() {
            @Override
            public void onComplete() {
                tileAdapter.removeItem(item);
            }
        }).addTask(new Callback() {
            @Override
            public void onComplete() {
                TriggerManager.getInstance().markCompleted(item);
            }
        }).executeTasks();
    }

    @Override
    public boolean handleMilestone(int milestone) {
        boolean isHandled = false;
        switch (milestone) {
            case 4:
                EditQuitDateDialog dialog = EditQuitDateDialog.newInstance("EDQ");
                dialog.setPlanListener(this);
                dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
                isHandled = true;
                break;
        }
        return isHandled;
    }

    @Override
    public void onItemAdded(final Record tile) {
        // Passing null details sends showTilesForQuery down the plain advanceTiles path, because
        // TextUtils.isEmpty treats null as empty.
        onItemUpdated(tile, null);
    }

    @Override
    public void onItemDeleted(Record tile) {
        // Runs LoadCurrentTask, which reads the tile's stored event, may move the pager, and saves
        // the tile as current.
        new LoadCurrentTask(tile).execute();
    }

    @Override
    public void onDetailsChanged(final PlanTile tile) {
        // The added task deactivates the listed tiles, and the done callback then reloads loader 4
        // so the adapter is rebuilt from stored data. The isAdded guard covers a fragment that was
        // removed in the meantime.
        new TaskRunner(new TaskRunner.DoneCallback() {
            @Override
            public void onComplete() {
                if (isAdded()) {
                    Loader loader = LoaderManager.getInstance(QuitPlanFragment.this).getLoader(4);
                    if (loader != null) {
                        loader.forceLoad();
                    }
                }
            }
        }).addTask(new Callback() {
            @Override
            public void onComplete() {
                // Each deactivation id is resolved by name; the record is then removed from the
                // active-tiles table by its id and set to state 0.
                ArrayList<String> ids = tile.getDeactivationTileIds();
                if (ids != null && ids.size() > 0) {
                    AssetDao dao = new AssetDao(QCApplication.getInstance());
                    ArrayList<Record> tiles = dao.findByNames(ids);
                    ActiveTilesTable activeTable = new ActiveTilesTable(QCApplication.getInstance());
                    for (Record tile : tiles) {
                        activeTable.deleteById(tile.getId());
                        QuitPlanTriggers.applyStateChange(tile, 0);
                    }
                }
            }
        }).executeTasks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog is created once per fragment and reused by showLoadingDialog and
        // dismissLoadingDialog.
        progressDialog = new ProgressDialog(getActivity());
        smokeMatrixReceiver = new SmokeMatrixReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelletix.us.QuittersCircle.SMOKE_MATRIX_BROADCAST_ACTION");
        // Registered for the fragment's whole life, not just its view, so onReceive checks isAdded
        // and dashboard before use; onDestroy must unregister it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(smokeMatrixReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(smokeMatrixReceiver);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs 10 ms later. With the menu collapsed, the dashboard is made visible, but it is
        // shown only if the stored dashboard_shown flag allows it (default true). With the menu
        // expanded, an expanded dashboard is hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
                    if (dashboardState.equals(PfizerMessage.MenuCollapsed.name())) {
                        if (!dashboard.isExpanded()) {
                            onLoaded();
                            String shouldShow = SharedPreferencesStore.getStringValue("dashboard_shown", "true");
                            boolean shouldShowDashboard = Boolean.parseBoolean(shouldShow);
                            dashboard.setVisibility(View.VISIBLE);
                            if (shouldShowDashboard) {
                                dashboardOffset = dashboard.show();
                                SharedPreferencesStore.setStringValue("dashboard_shown", "true");
                            }
                            // When show was skipped, the FAB offset reuses whatever
                            // dashboardOffset already holds.
                            dashboardActivity.updateFabOffset(dashboardOffset);
                        }
                    } else if (dashboardState.equals(PfizerMessage.MenuExpanded.name())) {
                        if (dashboard.isExpanded()) {
                            dashboard.hide();
                            dashboardActivity.updateFabOffset(0);
                            dashboard.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }, 10);
    }

    private void showLoadingDialog(String message) {
        // Skipped while the initial progress bar is visible, so only one loading indicator
        // appears, and while a dialog is already open; the user cannot cancel the dialog.
        if (progressDialog != null && !progressDialog.isShowing() && progressBar.getVisibility() == View.GONE) {
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }


    private void setUpPager() {
        // This fragment serves as both listener arguments of the adapter.
        tileAdapter = new QuitPlanPagerAdapter(getChildFragmentManager(), this, this);
        planPager.setClipToPadding(false);
        int pageMargin = getResources().getDimensionPixelSize(R.dimen.pager_margin);
        planPager.setPageMargin(pageMargin);
        planPager.setAdapter(tileAdapter);
        // The spinner shows only when a network is present and no tiles are loaded yet; offline it
        // stays hidden, and the NetworkDisconnected branch then does nothing.
        progressBar.setVisibility((NetworkUtility.isNetworkConnected(getActivity()) && tileAdapter.getCount() <= 0) ? View.VISIBLE : View.GONE);
        planPager.addOnPageChangeListener(new PageChangeListener());
        // Loader id 4 must match the id that onDetailsChanged passes to getLoader.
        getLoaderManager().initLoader(4, null, this);

    }

    private void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Shows a loading dialog and works out the tile's page from its stored event in
     * doInBackground. Then, on the main thread, it moves the pager, saves the tile as current and
     * broadcasts the quit-plan action.
     */
    private class LoadCurrentTask extends AsyncTask<Void, Void, Integer> {
        final Record tile;

        LoadCurrentTask(Record tile) {
            this.tile = tile;
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog(getString(R.string.quitplan_loading_current));
        }

        @Override
        protected void onPostExecute(Integer integer) {
            applyPosition(integer);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return computeCurrentPosition(params);
        }

        private void applyPosition(Integer integer) {
            dismissLoadingDialog();
            // -1 leaves the pager where it is, but the tile id is still saved and the broadcast is
            // still sent.
            if (integer != -1 && planPager.getCurrentItem() != integer) {
                planPager.setCurrentItem(integer, true);
            }
            TriggerManager.getInstance().saveCurrentTile(tile.getId());
            LocalBroadcastManager.getInstance(QCApplication.getInstance())
                    .sendBroadcast(new Intent("com.pelletix.us.QuittersCircle.QUITPLAN_BROADCAST_ACTION"));
        }

        /**
         * Returns the tile's adapter index when the event's first extra equals 1. Otherwise it
         * reads the second extra as a decimal index, stores it on the tile, marks the tile shown
         * and returns -1. With no stored event it returns -1. The second extra must parse as a
         * double, or Double.parseDouble throws.
         */
        private Integer computeCurrentPosition(Void[] params) {
            int position;
            final StoredEvent storedEvent = QuitPlanTriggers.findEvent(tile);
            if (storedEvent != null) {
                if (storedEvent.getExtraDataOne().equals(String.valueOf(1))) {
                    position = tileAdapter.indexOfItem(tile);
                } else {
                    double index = Double.parseDouble(storedEvent.getExtraDataTwo());
                    tile.contentAs(PlanTile.class).setIndex(index);
                    TriggerManager.getInstance().markShown(tile);
                    position = -1;
                }
            } else
                position = -1;
            return position;
        }
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {

            TileFragment tileFragment = tileAdapter.getFragment(position);

            if (tileFragment != null) {
                tileFragment.refresh();
                tileFragment.onSelected();
                TriggerManager.getInstance().saveCurrentTile(tileFragment.getRecord().getId());
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            switch (i) {
                case ViewPager.SCROLL_STATE_IDLE:
                    if (!dashboard.isExpanded() && dashboardState.equals(PfizerMessage.MenuCollapsed.name())) {
                        dashboardOffset = dashboard.show();
                        dashboardActivity.updateFabOffset(dashboardOffset);
                    }
                    break;
            }
        }
    }

    private class SmokeMatrixReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the smoke matrix action is handled; a null action is ignored.
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.pelletix.us.QuittersCircle.SMOKE_MATRIX_BROADCAST_ACTION":
                        // The receiver outlives the view, so the dashboard is touched only while
                        // the fragment is attached and its views are bound.
                        if (isAdded() && dashboard != null) {
                            dashboard.refreshStats();
                        }
                        break;
                }
            }
        }
    }
}
