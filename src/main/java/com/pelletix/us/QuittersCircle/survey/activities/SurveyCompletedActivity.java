/*
 * Shows a completion screen after a survey and then leaves it. This happens after one second with
 * a fade, or at once when the user taps the layout. Both paths go through navigateAway, which
 * first cancels the pending runnable. It then opens the welcome screen while one is pending,
 * otherwise the dashboard, each through an intent from AppUtils.newClearTopIntent.
 */
package com.pelletix.us.QuittersCircle.survey.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.activities.BaseActivity;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import com.pelletix.us.QuittersCircle.welcomemodal.activities.WelcomeScreenActivity;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

/**
 * Displays a brief confirmation when a survey is completed before navigating away
 */

public class SurveyCompletedActivity extends BaseActivity implements View.OnClickListener {

	private Handler handler;
	private Runnable finishRunnable;

	/**
	 * These hooks supply no parent class, toolbar, title or log tag, and report no survey in
	 * progress.
	 */
	@Override
	protected Class getParentClass(){
		return null;
	}

	@Override
	protected int getToolbarId(){
		return 0;
	}

	@Override
	protected String getToolbarTitle(){
		return null;
	}

	@Override
	protected boolean isSurveyInProgress(){
		return false;
	}

	@Override
	protected String getLogTag(){
		return null;
	}

	/**
	 * fadeIn only affects the dashboard path; the welcome screen always starts without the survey
	 * fade animations. overridePendingTransition has to follow startActivity to apply to that
	 * transition.
	 */
	private void navigateAway(boolean fadeIn){
		if(handler != null){
			// If the user tapped the screen to exit before the runnable, we remove it
			handler.removeCallbacks(finishRunnable);
		}
		Intent intent;
		if(SharedPreferencesStore.isWelcomeScreenPending()){
			intent = AppUtils.newClearTopIntent(this, WelcomeScreenActivity.class);
		}
		else{
			intent = AppUtils.newClearTopIntent(this, DashboardActivity.class);
			if(fadeIn){
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in_survey, R.anim.fade_out_survey);
				return;
			}
		}
		startActivity(intent);
	}

	/**
	 * Back is ignored, so the tap and the timer are the only ways out.
	 */
	@Override
	public void onBackPressed(){
		// Do nothing
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.ll_survey_completed:
				navigateAway(false);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_survey_completed);

		// Tap the screen to return immediately if desired
		findViewById(R.id.ll_survey_completed).setOnClickListener(this);

		handler = new Handler();

		// After one second send the user off to the appropriate screen
		finishRunnable = new Runnable(){
			@Override
			public void run(){
				navigateAway(true);
			}
		};

		// The runnable is removed in navigateAway and in onDestroy, so a tap within the 1000 ms,
		// or leaving the screen, keeps it from starting a second activity.
		handler.postDelayed(finishRunnable, 1000L);
	}

	@Override
	protected void onDestroy(){
		if(handler != null){
			handler.removeCallbacks(finishRunnable);
		}
		super.onDestroy();
	}

	@Override
	public void onPfizerMessage(PfizerMessage message){
		// Do nothing
	}
}
