/*
 * Drives the wear data sync by hand. The user type chosen on the radio group is sent through
 * WearDataSync, and only a confirmed send resets the form to the controls that type allows. Mood,
 * smoke total and a fixed supporter list are sent from their own buttons. Incoming mood and smoke
 * event lists reach the static deliver methods, which post them to the UI thread. There they are
 * merged by timestamp into the two maps and shown as sorted reports. The static instance links
 * those entry points to this activity, and leaving with back sends user type 0.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.sharedresources.MoodEvent;
import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.sharedresources.SmokeEvent;
import com.pelletix.sharedresources.Supporter;
import com.pelletix.sharedresources.WearDataSync;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.wear.WearDataClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * WearTestRigActivity provides a test interface for interacting with the Android Wear companion
 * application.
 */

public class WearTestRigActivity extends Activity {
	/**
	 * This is set in onResume and cleared in onBackPressed and onDestroy. The deliver methods return
	 * false while it is null.
	 */
	private static WearTestRigActivity instance = null;

	private RadioGroup userTypeGroup = null;
	private RadioGroup moodGroup = null;
	private EditText smokeCountField = null;

	private TextView moodReportView = null;
	private TextView smokeReportView = null;
	private Button transmitMoodButton = null;
	private Button transmitSmokeButton = null;
	private Button transmitSupportersButton = null;

	/**
	 * Keyed by event date. An event whose date is already present is ignored, so a redelivered
	 * batch is not counted twice. Both maps are emptied whenever the user type changes.
	 */
	private final HashMap<Long, MoodEvent> moodEvents = new HashMap<>();
	private final HashMap<Long, SmokeEvent> smokeEvents = new HashMap<>();

	/**
	 * Type 0 switches off the mood buttons, both send buttons and the count field; 1, 2 and 3
	 * switch them on. The supporter button is on only for 2 or 3, so type 1 enables mood and smoke
	 * but not supporters. The radios are always unchecked, the count reset to "0" and both reports
	 * set to "None".
	 */
	private void updateFormForUserType(int userType) {
		moodGroup.setEnabled(userType != 0);

		for (int i = 0; i < moodGroup.getChildCount(); i++) {
			// Enabling a ViewGroup does not pass down to its children, so each radio button is set
			// from the group's state.
			moodGroup.getChildAt(i).setEnabled(moodGroup.isEnabled());
			((RadioButton)moodGroup.getChildAt(i)).setChecked(false);
		}

		transmitMoodButton.setEnabled(moodGroup.isEnabled());
		smokeCountField.setEnabled(moodGroup.isEnabled());
		transmitSmokeButton.setEnabled(moodGroup.isEnabled());
		transmitSupportersButton.setEnabled( (userType==2) || (userType==3) );

		smokeCountField.setText("0");
		moodReportView.setText("None");
		smokeReportView.setText("None");
		moodEvents.clear();
		smokeEvents.clear();
	}

	public static boolean deliverMoodEvents(final ArrayList<MoodEvent> events) {
		// Copying the static into a local keeps the runnable working on the activity that was
		// checked, even if instance is cleared meanwhile. False tells the caller nothing was
		// shown.
		final WearTestRigActivity activity = instance;
		boolean result = activity != null;
		if (result) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showMoodEvents(events);
				}
			});
		}
		return result;
	}

	public static boolean deliverSmokeEvents(final ArrayList<SmokeEvent> events) {
		final WearTestRigActivity activity = instance;
		boolean result = activity != null;
		if (result) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showSmokeEvents(events);
				}
			});
		}
		return result;
	}

	private void transmitUserType() {
		if (userTypeGroup.getCheckedRadioButtonId() != -1) {
			// Quitter maps to 1, supporter to 2, both to 3, and any other checked id to 0. Nothing
			// is sent while no button is checked (-1).
			final int userType = userTypeGroup.getCheckedRadioButtonId() == R.id.rdiQuitter ? 1 :
					userTypeGroup.getCheckedRadioButtonId() == R.id.rdiSupporter ? 2 :
							userTypeGroup.getCheckedRadioButtonId() == R.id.rdiBoth ? 3 :
									0;
			WearDataSync.sendUserType(WearTestRigActivity.this, userType, -1, new WearDataClient.ResultCallback() {
				@Override
				public void onSuccess(int i) {
					Toast.makeText(WearTestRigActivity.this, "User type transmitted!", Toast.LENGTH_SHORT).show();
					// The form resets only after a successful send; a failure leaves it as it was.
					updateFormForUserType(userType);
				}

				@Override
				public void onFailure(int i) {
					Toast.makeText(WearTestRigActivity.this, "Failed to transmit user type.", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void transmitLatestMood() {
		if (moodGroup.getCheckedRadioButtonId() != -1) {
			// Bad and ok are tested explicitly; any other checked button is sent as GOOD, stamped
			// with the current time.
			final MoodEventType type =
					moodGroup.getCheckedRadioButtonId() == R.id.rdiMoodBad ? MoodEventType.BAD :
							moodGroup.getCheckedRadioButtonId() == R.id.rdiMoodOk ? MoodEventType.OKAY :
									MoodEventType.GOOD;
			WearDataSync.sendLatestMood(WearTestRigActivity.this, type, System.currentTimeMillis(), -1, new WearDataClient.ResultCallback() {
				@Override
				public void onSuccess(int i) {
					Toast.makeText(WearTestRigActivity.this, "Latest mood transmitted!", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int i) {
					Toast.makeText(WearTestRigActivity.this, "Failed to transmit mood", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Dates are sorted ascending, so the last one is the most recent and its mood selects the
	 * radio. With BAD at 100 and GOOD at 200, rdiMoodGood is checked and the report reads "BAD :
	 * 100" then "GOOD : 200", one line each. A mood outside the three values prints an empty label
	 * and leaves the radios unchanged.
	 */
	private void showMoodEvents(final ArrayList<MoodEvent> events) {
		for (MoodEvent event : events) {
			if (!moodEvents.containsKey(event.date)) {
				moodEvents.put(event.date, event);
			}
		}

		String report = "None";
		if (moodEvents.size() > 0) {
			List<Long> dates = new ArrayList<>(moodEvents.keySet());
			Collections.sort(dates);
			MoodEvent mostRecentEvent = moodEvents.get(dates.get(dates.size() - 1));

			if (mostRecentEvent.mood == MoodEventType.BAD) {
				moodGroup.check(R.id.rdiMoodBad);
			}
			else if (mostRecentEvent.mood == MoodEventType.OKAY) {
				moodGroup.check(R.id.rdiMoodOk);
			}
			else if (mostRecentEvent.mood == MoodEventType.GOOD) {
				moodGroup.check(R.id.rdiMoodGood);
			}

			StringBuilder builder = new StringBuilder();
			for (long date : dates) {
				MoodEvent thisEvent = moodEvents.get(date);
				builder.append(
						thisEvent.mood == MoodEventType.GOOD ? "GOOD" :
								thisEvent.mood == MoodEventType.OKAY ? "OKAY" :
										thisEvent.mood == MoodEventType.BAD ? "BAD" : ""
				);
				builder.append(" : ")
						.append(thisEvent.date)
						.append("\n");
			}
			report = builder.toString();
		}

		moodReportView.setText(report);
	}

	private void transmitSmokeCount() {
		// An empty field sends nothing, and non-numeric text is caught, so it sends nothing
		// either.
		if (smokeCountField.length() > 0) {
			try {
				final int smokeCount = Integer.parseInt(smokeCountField.getText().toString());
				WearDataSync.sendSmokeTotal(WearTestRigActivity.this, smokeCount, -1, new WearDataClient.ResultCallback() {
					@Override
					public void onSuccess(int i) {
						Toast.makeText(WearTestRigActivity.this, "Smoke total " + smokeCount + " transmitted!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int i) {
						Toast.makeText(WearTestRigActivity.this, "Failed to transmit smoke total.", Toast.LENGTH_SHORT).show();
					}
				});
			}
			catch (NumberFormatException ignored) {}
		}
	}

	private void showSmokeEvents(final ArrayList<SmokeEvent> events) {
		int smokeCount = 0;

		try {
			// Starts from the shown total, or 0 when the field does not parse.
			smokeCount = Integer.parseInt(smokeCountField.getText().toString());
		}
		catch (NumberFormatException ignored) {}

		for (SmokeEvent event : events) {
			if (!smokeEvents.containsKey(event.date)) {
				smokeEvents.put(event.date, event);
				// Only events with a new date add their delta: from "3", new +1, +1, -1 gives 4.
				smokeCount += event.delta;
			}
		}

		String report = "None";
		if (smokeEvents.size() > 0) {
			List<Long> dates = new ArrayList<>(smokeEvents.keySet());
			Collections.sort(dates);

			StringBuilder builder = new StringBuilder();
			for (long date : dates) {
				SmokeEvent thisEvent = smokeEvents.get(date);
				builder.append(
						thisEvent.delta == 1 ? "+1" : "-1"
				);
				builder.append(" : ")
						.append(thisEvent.date)
						.append("\n");
			}
			report = builder.toString();
		}

		// Floored at zero: from "0", a single -1 event gives -1, sent as 0. The total is sent and
		// shown even when every event was already known.
		smokeCount = Math.max(0, smokeCount);
		WearDataSync.sendSmokeTotal(WearTestRigActivity.this, smokeCount, -1, null);

		smokeCountField.setText(String.valueOf(smokeCount));
		smokeReportView.setText(report);
	}

	private void transmitSupporterList() {
		// Ten fixed sample entries; the success toast reports "10 users transmitted."
		final ArrayList<Supporter> supporters = new ArrayList<>();
		supporters.add(new Supporter("User1", "Example1"));
		supporters.add(new Supporter("User2", "Example2"));
		supporters.add(new Supporter("User3", "Example3"));
		supporters.add(new Supporter("User4", "Example4"));
		supporters.add(new Supporter("User5", "Example5"));
		supporters.add(new Supporter("User6", "Example6"));
		supporters.add(new Supporter("User7", "Example7"));
		supporters.add(new Supporter("User8", "Example8"));
		supporters.add(new Supporter("User9", "Example9"));
		supporters.add(new Supporter("User10", "Example10"));

		WearDataSync.sendSupporters(WearTestRigActivity.this, supporters, -1, new WearDataClient.ResultCallback() {
			@Override
			public void onSuccess(int i) {
				Toast.makeText(WearTestRigActivity.this, supporters.size() + " users transmitted.", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int i) {
				Toast.makeText(WearTestRigActivity.this, "Failed to transmit supporter list.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Cleared before leaving so later deliveries return false. User type 0 is sent without a
		// callback.
		instance = null;
		WearDataSync.sendUserType(WearTestRigActivity.this, 0, -1, null);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wear_test_rig);

		// Capture form elements
		userTypeGroup = (RadioGroup) findViewById(R.id.rdgUserType);
		moodGroup = (RadioGroup) findViewById(R.id.rdgLatestMood);
		smokeCountField = (EditText) findViewById(R.id.txtCigarettesSmoked);

		moodReportView = (TextView) findViewById(R.id.lblReportedMoods);
		smokeReportView = (TextView) findViewById(R.id.lblReportedSmokes);
		transmitMoodButton = (Button) findViewById(R.id.btnTransmitLatestMood);
		transmitSmokeButton = (Button) findViewById(R.id.btnTransmitSmokeCount);
		transmitSupportersButton = (Button)findViewById(R.id.btnTransmitSupportedUsers);

		// Bind events
		findViewById(R.id.btnTransmitUserType).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				transmitUserType();
			}
		});
		transmitMoodButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				transmitLatestMood();
			}
		});
		transmitSmokeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				transmitSmokeCount();
			}
		});
		transmitSupportersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transmitSupporterList();
			}
		});

		// Starts in the type-0 state, where only the user type controls are active.
		updateFormForUserType(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume and not cleared on pause, so deliveries still reach a paused rig
		// until back or destroy.
		instance = this;
	}

	@Override
	protected void onDestroy() {
		// A closed rig no longer takes the watch's events, so they are stored as usual again.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
