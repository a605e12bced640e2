/*
 * Builds a milestone tile whose button states and header date depend on stored tile state and
 * saved preferences. inflateContent adds one PlanActionButton per screen button and registers the
 * fragment as each button's listener, so taps come back to onActionClick. For the QD_MT3 record,
 * the "Let's do it" button's enabled state is chosen from the tapped flag in
 * SharedPreferencesStore, the morning calendar and a dependent CT2 tile's stored state.
 * onActionClick writes that flag as 1, so a rebuilt tile shows the button disabled. The header
 * shows the stored event's start date, kept in step with the quit goal end date, or else today.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;
import com.pelletix.us.QuittersCircle.quitplan.adapter.PlanActionButton;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.MT3Screen;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.TileButton;
import com.pelletix.us.QuittersCircle.quitplan.controller.QuitPlanTriggers;
import com.pelletix.us.QuittersCircle.quitplan.controller.TriggerManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MilestoneTileFragment extends TileFragment<MT3Screen> implements PlanActionButton.ActionListener {

	/**
	 * Scans the screen's dependent tiles for the first one described as CT2, ignoring case, whose
	 * stored state has extra data "1", and stops there; with no screen, no dependent ids or no
	 * match it returns false.
	 */
	private boolean hasCt2Event() {
		boolean ret = false;

		MT3Screen screen = this.getScreen();

		if (screen != null && screen.getDependentTileIds() != null) {
			for (Record ct2Record : TriggerManager.getInstance().loadTiles(screen.getDependentTileIds())) {
				if (ct2Record.getDescription().equalsIgnoreCase("CT2")) {
					EventDatabase db = new EventDatabase(QCApplication.getInstance());
					StoredEvent ct2Event = db.getTileState(ct2Record.getId());

					if (ct2Event != null && ct2Event.getExtraDataOne().equals(String.valueOf(1))) {
						ret = true;
						break;
					}
				}
			}
		}

		return ret;
	}

	@Override
	protected int getHeaderId() {
		return R.id.txtMilestoneHeader;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_tile_m3;
	}

	@Override
	protected View inflateContent(View view) {

		LinearLayout addTo = (LinearLayout) view.findViewById(R.id.buttonLayout);

		setTitle(getScreen().getTitle());

		PlanActionButton button;
		for (TileButton buttonDetails : getScreen().getButtons()) {
			button = new PlanActionButton(getActivity(), buttonDetails, getRecord().getName());
			addTo.addView(button);

			// Only the QD_MT3 record's "Let's do it" button gets this rule. A tapped flag of 1
			// disables it. A flag of 0 enables it unless compareMillis of now against the morning
			// calendar is negative. Any other flag value disables it only when hasCt2Event holds
			// and either the target record is active or that same morning check is negative.
			if (getRecord().getName().equalsIgnoreCase("QD_MT3") && buttonDetails.getTitle().equalsIgnoreCase("Let's do it")) {
				Record ct2Record = null;
				if (buttonDetails.getTarget() != null)
					ct2Record = new AssetDao(getContext()).findByName(buttonDetails.getTarget());
				if (SharedPreferencesStore.getLetsDoItTapped() == 1) {
					button.setEnabled(false);
				} else if (SharedPreferencesStore.getLetsDoItTapped() == 0) {
					if (AppUtils.getMorningCalendar() != null && DateUtils.compareMillis(DateUtils.getNowMillis(), AppUtils.getMorningCalendar().getTimeInMillis()) < 0)
						button.setEnabled(false);
					else
						button.setEnabled(true);
				} else if (hasCt2Event() && ((ct2Record != null && ct2Record.isActive())
						|| (AppUtils.getMorningCalendar() != null && DateUtils.compareMillis(DateUtils.getNowMillis(), AppUtils.getMorningCalendar().getTimeInMillis()) < 0))) {
					button.setEnabled(false);
				} else {
					button.setEnabled(true);
				}
			}

			button.setListener(this);
		}

		TextView descTextView1 = (TextView) view.findViewById(R.id.mHeaderDate);

		// d stays null unless the QD_MT3 tile has a stored state with extra data "1"; a null d
		// makes the header show today's date.
		Date d = null;
		if (getRecord().getName().contentEquals("QD_MT3")) {
			EventDatabase db = new EventDatabase(QCApplication.getInstance());
			StoredEvent event = db.getTileState(getRecord().getId());
			if (event != null && event.getExtraDataOne().equalsIgnoreCase(String.valueOf(1))) {
				// A start date of 0 counts as unset and is filled from the quit goal end date. The
				// event is saved and posted after every start date change.
				if (event.getStartDate() == 0) {
					event.setStartDate(SharedPreferencesStore.getQuitGoalEndDate());
					QuitPlanTriggers.saveAndBroadcast(event);
				}
				// Once the current time is past the quit goal end date, a start date that differs
				// from it is overwritten, so the header follows a changed goal date.
				if(Calendar.getInstance().getTimeInMillis() > SharedPreferencesStore.getQuitGoalEndDate() && event.getStartDate() != SharedPreferencesStore.getQuitGoalEndDate()) {
					event.setStartDate(SharedPreferencesStore.getQuitGoalEndDate());
					QuitPlanTriggers.saveAndBroadcast(event);
				}
				d = new Date(event.getStartDate());
			}
		}
		String formattedDate = d != null ? new SimpleDateFormat("MMM dd", Locale.US).format(d) : new SimpleDateFormat("MMM dd", Locale.US).format(new Date());
		descTextView1.setText(formattedDate);

		resetShareState();

		return view;
	}

	@Override
	public void onActionClick(PlanActionButton source) {

		// Only buttons of type code 2003 are handled. The listener is told about the target
		// whether or not the "Let's do it" steps ran, including when the network is down.
		if (source.getDetails().getTypeCode() == 2003) {

			if (source.getDetails().getTitle().equalsIgnoreCase("Let's do it")) {
				if (QCApplication.getInstance().isNetworkConnected()) {
					if (PersonManager.getInstance().getCurrentPerson() != null) {
						// Setting the flag to 1 makes inflateContent disable this button when the
						// tile is rebuilt; with no current person nothing is recorded.
						SharedPreferencesStore.setLetsDoItTapped(1);
						source.setEnabled(false);
						SharedPreferencesStore.setLetsDoItDateNow();
						AppSyncManager.scheduleMilestoneReminders();
						AppUtils.getInstance().sendMessage(getString(R.string.lets_do_it, PersonManager.getInstance().getCurrentPerson().getFirstName()), "Yes");
					}
				} else {
					NetworkUtility.showNetworkErrorDialog(getActivity());
				}
			}

			if (getListener() != null) {
				getListener().onItemUpdated(getRecord(), source.getDetails().getTarget());
			}
		}
	}
}
