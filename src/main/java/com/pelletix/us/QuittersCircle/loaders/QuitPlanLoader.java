package com.pelletix.us.QuittersCircle.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.pelletix.tasks.Callback;
import com.pelletix.tasks.TaskRunner;
import com.pelletix.us.QuittersCircle.database.event.ActiveTilesTable;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.quitplan.controller.TriggerManager;
import com.pelletix.us.QuittersCircle.quitplan.data.model.TileGroup;
import com.pelletix.us.QuittersCircle.regex.model.ProfileSnapshot;

import java.util.ArrayList;

/**
 * A data loader for loading the {@link TileGroup}.
 * Not just the list of tiles are loaded, it also determines the index of which tile should appear
 * selected.
 *
 * This data loader also registers broadcast receivers to listen to application broadcasts and
 * time changes and refreshes data when they are received.
 */
public class QuitPlanLoader extends android.support.v4.content.AsyncTaskLoader {

	private final QuitPlanReceiver receiver;
	private TileGroup plan;

	public QuitPlanLoader(Context context) {
		super(context);

		receiver = new QuitPlanReceiver();

		android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(
				receiver,
				new IntentFilter("com.pelletix.us.QuittersCircle.QUITPLAN_BROADCAST_ACTION")
		);

		// ACTION_TIME_CHANGED is registered through registerReceiver on the context. Both
		// registrations are removed together in onReset().
		getContext().registerReceiver(
				receiver,
				new IntentFilter(Intent.ACTION_TIME_CHANGED)
		);

		plan = null;
	}

	/**
	 * Returns the index in the given list of the tile reported as current by the
	 * {@link TriggerManager}, or -1 when there is none.
	 */
	private int findSelectedIndex(ArrayList<Record> tiles) {

		// A current tile of "-1" and an id not in the list both give -1. If an id appears more
		// than once, the first match wins.
		String tileId = TriggerManager.getInstance().getCurrentTile();
		int selectedTile = -1;

		if (!TextUtils.equals(tileId, "-1")) {
			for (int i = 0; i < tiles.size(); i++) {
				if (TextUtils.equals(tileId, tiles.get(i).getId())) {
					selectedTile = i;
					break;
				}
			}
		}

		return selectedTile;
	}

	/**
	 * The plan is stored and delivered only when isStarted() is true, but forceLoad() still runs whenever takeContentChanged() is
	 * true.
	 */
	public void setPlan(TileGroup plan) {
		if (isStarted()) {
			this.plan = plan;
			super.deliverResult(plan);
		}

		if (takeContentChanged()) forceLoad();
	}

	@Override
	public void deliverResult(Object data) {
		setPlan((TileGroup)data);
	}

	/**
	 * Runs on a worker thread and returns the result of {@link #loadPlan()}.
	 */
	@Override
	public Object loadInBackground() {
		return loadPlan();
	}

	/**
	 * Creates a brand new tile group every time it is refreshed.
	 *
	 */
	public TileGroup loadPlan() {
		ProfileSnapshot.getInstance().refresh();

		TriggerManager manager = TriggerManager.getInstance();
		ArrayList<Record> tiles = manager.loadPlanTiles();
		int index = findSelectedIndex(tiles);

		return new TileGroup(tiles, index);
	}

	/**
	 * Delivers the held plan when it has tiles; otherwise reads the active tiles in the
	 * background, delivers them and forces a load.
	 */
	@Override
	protected void onStartLoading() {

		// A held plan with no items is treated like no plan at all.
		if (plan != null && !plan.getItems().isEmpty()) {
			setPlan(plan);
		}
		else {
            // The active-tiles read runs on a separate pool. When it finishes, any plan it built
            // is delivered first, and forceLoad() is called in every case.
            new TaskRunner(105, new TaskRunner.DoneCallback() {

                @Override
                public void onComplete() {
                    if (plan != null)
                        setPlan(plan);

                    forceLoad();
                }
            })
            .addTask(new Callback() {
                @Override
                public void onComplete() {
                    ArrayList<Record> tiles = new ActiveTilesTable(getContext()).getActiveTiles();

                    // With no active tiles, plan stays as it was, possibly null, so only forceLoad()
                    // follows.
                    if (tiles.size() > 0) {
                        int selectedIndex = findSelectedIndex(tiles);
                        plan = new TileGroup(tiles, selectedIndex);
                    }
                }
            }).setUseSeparatePool(true).executeTasks();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		// Both registrations must be undone before onStopLoading(). unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered, so this relies on the
		// constructor's registration.
		android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
		getContext().unregisterReceiver(receiver);
        onStopLoading();
	}

	private class QuitPlanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) return;

			switch (action) {
				case "com.pelletix.us.QuittersCircle.QUITPLAN_BROADCAST_ACTION":
				// Both the app refresh action and system clock changes call onContentChanged().
				case Intent.ACTION_TIME_CHANGED:
					onContentChanged();
					break;
			}
		}
	}
}
