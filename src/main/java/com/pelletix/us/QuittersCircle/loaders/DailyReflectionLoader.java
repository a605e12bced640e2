package com.pelletix.us.QuittersCircle.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEventCounter;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.quitplan.controller.QuitPlanTriggers;
import com.pelletix.us.QuittersCircle.quitplan.data.model.JournalTextProvider;

/**
 * A loader responsible for gathering data to build {@link JournalTextProvider} for an asset.
 * <p/>
 * The loader listens for the daily reflection refresh broadcast to get notified of data changes.
 * It gathers the data, creates a {@link JournalTextProvider} and hands it off
 * to the calling activity.
 */
public class DailyReflectionLoader extends android.support.v4.content.AsyncTaskLoader {

	/**
	 * Registered in the constructor and unregistered in onReset(). Each refresh broadcast calls onContentChanged().
	 */
	private final RefreshReceiver receiver;

	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Null intents and broadcasts without an action are ignored.
			if (intent == null || intent.getAction() == null) return;

			switch (intent.getAction()) {
				case "com.pelletix.us.QuittersCircle.DAILY_REFLECTION_REFRESH":
					onContentChanged();
					break;

			}
		}
	}
	private JournalTextProvider plan;
	private final Record asset;

	public DailyReflectionLoader(Context context, Record asset) {
		super(context);
		this.asset = asset;

		receiver = new RefreshReceiver();

		android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(
			receiver,
			new IntentFilter("com.pelletix.us.QuittersCircle.DAILY_REFLECTION_REFRESH")
		);
	}

	/**
	 * Call this to update the smoked today count
	 *
	 */
	public void updateDay(int smokedToday) {
		// Does nothing until a plan is held.
		if (plan != null)
			plan.setSmokesToday(smokedToday);
	}

	/**
	 * Every plan goes to super.deliverResult, and the latest one delivered is kept in this.plan.
	 */
	public void setPlan(JournalTextProvider plan) {

		super.deliverResult(plan);
		this.plan = plan;
	}

	@Override
	public void deliverResult(Object data) {
		setPlan((JournalTextProvider)data);
	}


	/**
	 * Runs on a worker thread and returns the result of {@link #buildPlan()}.
	 */
	@Override
	public Object loadInBackground() {
		return buildPlan();
	}

	/**
	 * Forces a load when no plan is held yet or the content has changed.
	 */
	@Override
	protected void onStartLoading() {

		if (plan == null || takeContentChanged())
			forceLoad();

	}

	@Override
	protected void onStopLoading() {

		super.onStopLoading();
        cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();

		if (receiver != null) {
			android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
		}
	}

	/**
	 * Builds a new daily plan
	 *
	 */
	public JournalTextProvider buildPlan() {
		// When no event is found, the plan gets a null event and its smokes-today and target are
		// left unset.
		JournalTextProvider plan = new JournalTextProvider(getContext());
		SmokingEventCounter counter = new SmokingEventCounter();

		StoredEvent qrEvent = QuitPlanTriggers.findEvent(asset);
		plan.setEvent(qrEvent);
		if (qrEvent != null) {
			int smokesToday = counter.countSmokes(getContext(), qrEvent.getEventTime());
			plan.setSmokesToday(smokesToday);

			// The target is the smoke count for the day before the event's time, and smokes-today
			// is counted for the event's own time.
			long millis = DateUtils.getPreviousDayMillis(qrEvent.getEventTime());
			int target = counter.countSmokes(getContext(), millis);
			plan.setTarget(target);
		}

		return plan;
	}

	public JournalTextProvider getPlan() {
		return plan;
	}
}
