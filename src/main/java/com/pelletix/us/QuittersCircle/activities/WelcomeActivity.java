/*
 * Drives the pre-registration screen. Its buttons open login, registration or takeover screens, or
 * start a social sign-in through Jump with signInHandler receiving the result. SignInHandler.a()
 * clears stored persons and runs LoginTask, which fetches a registration code and then the profile
 * in the background and saves the Person as current. On the UI thread it then stores preferences,
 * posts a login event and starts one of two loaders, whose completion calls goToDashboard and ends
 * this screen. The a(SignInError) path either offers an account merge dialog or opens profile
 * creation, using the email, deviceId and registeredEmail fields the handler writes.
 */
package com.pelletix.us.QuittersCircle.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.janrain.android.Jump;
import com.janrain.android.a.f;
import com.janrain.android.engage.session.JRProvider;
import com.pelletix.recall.RecallManager;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.ContentSync;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DialogUtils;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.VersionConflictDialog;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.googleanalytics.GAEvents;
import com.pelletix.us.QuittersCircle.googleanalytics.GAUtil;
import com.pelletix.us.QuittersCircle.loaders.NotificationRefreshLoader;
import com.pelletix.us.QuittersCircle.loaders.SurveyNotificationLoader;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.organisedcustomers.util.OrganizationDialogs;
import com.pelletix.us.QuittersCircle.webservice.SessionHelper;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerError;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.activity.MessageActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Welcome screen offering registration, login and Facebook sign-in.
 */
public class WelcomeActivity extends MessageActivity implements
		LoaderManager.LoaderCallbacks<Integer>, View.OnClickListener {

	/**
	 * Assigned in onCreate after initButtons; click handlers and sign-in paths read it, so they
	 * rely on onCreate having completed.
	 */
	private SharedPreferencesStore prefs;
	private final SignInHandler signInHandler = new SignInHandler();
	/**
	 * Stored email read from preferences by both handler methods; a(SignInError) compares it with
	 * the pre-registration record's email.
	 */
	private String registeredEmail = null;
	/**
	 * Written by the handler from Jump's result or from the merge payload, then saved by
	 * LoginTask.onPostExecute or passed to the merge screen.
	 */
	private String email = "";
	/**
	 * Holds AppUtils.getGender() as set in a(); LoginTask capitalizes it into the person's gender
	 * when the fetched profile has none.
	 */
	private String deviceId = null;

	/**
	 * Only one dialog is tracked: showProgress replaces the reference, so dismissProgress closes
	 * only the most recently shown dialog.
	 */
	private ProgressDialog progressDialog3 = null;

	/**
	 * Callbacks for loader id 3, chosen when the current person registered on a version below 4.2;
	 * finishing the notification refresh leads to goToDashboard.
	 */
	private final LoaderManager.LoaderCallbacks<Void> voidLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {
		@Override
		public Loader<Void> onCreateLoader(int id, Bundle bundle) {
			return new NotificationRefreshLoader(WelcomeActivity.this
					.getApplicationContext());
		}

		@Override
		public void onLoaderReset(Loader<Void> loader) {
			loader.forceLoad();
		}

		@Override
		public void onLoadFinished(Loader<Void> loader, Void data) {
			goToDashboard();
		}
	};

	/**
	 * Dismiss-only alert used for login parse failures and for the stored-email mismatch.
	 */
	private void showMessageDialog(String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMessage);
		builder.setNeutralButton(
				getResources().getString(R.string.alert_dismiss), null);
		builder.show();
	}

	/**
	 * Unlike goToDashboard, this neither dismisses progress, calls AppSyncManager.onLogin nor
	 * finishes this activity; it serves users who already have a session at startup.
	 */
	private void openDashboard() {
		Intent intent = AppUtils.newClearTopIntent(this, DashboardActivity.class);
		startActivity(intent);

	}

	private void initButtons() {
		Button registerButton = (Button) findViewById(R.id.btnregister);
		Button loginButton = (Button) findViewById(R.id.btnlogin);
		Button facebookButton = (Button) findViewById(R.id.fb_button);
		findViewById(R.id.registrationTakeOver).setOnClickListener(this);

		if (registerButton != null) {
			registerButton.setOnClickListener(this);
			// Once the device has a registered user the register button is hidden, leaving login,
			// social sign-in and takeover.
			if(SharedPreferencesStore.isUserRegistered(this))
				registerButton.setVisibility(View.GONE);
		}
		if (loginButton != null) {
			loginButton.setOnClickListener(this);
		}
		if (facebookButton != null) {
			facebookButton.setOnClickListener(this);
		}
	}

	/**
	 * To dismiss progress dialog
	 */
	private void dismissProgress() {
		if (progressDialog3 != null && progressDialog3.isShowing()) {
			progressDialog3.dismiss();
		}
	}

	/**
	 * to show progress dialog
	 */
	private void showProgress() {
		// Each call creates a new dialog that the user cannot cancel, so every sign-in path has to
		// reach dismissProgress to close it.
		progressDialog3 = new ProgressDialog(this);
		progressDialog3.setCancelable(false);
		progressDialog3
				.setMessage(this.getString(com.pelletix.us.QuittersCircle.R.string.please_wait));
		progressDialog3.show();
	}

	/**
	 * to navigate to dashboard activity
	 */
	private void goToDashboard() {
		// Shared end of both loader flows: it closes progress, notifies AppSyncManager of the
		// login, opens the dashboard with a clear-top intent and finishes this screen.
		dismissProgress();
		AppSyncManager.onLogin();
		Intent intent = AppUtils.newClearTopIntent(WelcomeActivity.this,
				DashboardActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public Loader<Integer> onCreateLoader(int arg0, Bundle arg1) {
		// Used for loader id 2, the path for persons registered on version 4.2 or later; this
		// activity is its callback.
		return new SurveyNotificationLoader(this);
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	public void onLoaderReset(Loader<Integer> arg0) {
		arg0.forceLoad();
	}

	@Override
	public void onLoadFinished(Loader<Integer> arg0, Integer arg1) {
		goToDashboard();
	}

	/**
	 * Errors and messages from the base class are ignored on this screen.
	 */
	@Override
	protected void onPfizerError(PfizerError arg0) {
	}

	@Override
	protected void onPfizerMessage(PfizerMessage arg0, Intent arg1) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnlogin:
			// Login and registration clear the social sign-in flag; the sign-in paths below set it
			// to true instead.
			prefs.setUserFromSocialSignedIn(false);
			DialogUtils.startActivity(this, RegLoginActivity.class);

			break;
		case R.id.btnregister:

			// Registration logs the event twice, once to the global tracker and once with the
			// screen name.
			GAUtil.getInstance(this)
					.sendGAEventToTracker(GAEvents.FACEBOOK_LOGIN_BUTTON,
							GAUtil.TrackerName.GLOBAL_TRACKER);
			GAUtil.getInstance(this).sendGAEventWithScreen(
					GAEvents.FACEBOOK_LOGIN_BUTTON, "Pre-Registration Screen",
					"internal");
			Intent intent = new Intent(this, UserRegistrationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			prefs.setUserFromSocialSignedIn(false);
			startActivity(intent);
			break;

		case R.id.fb_button:
			GAUtil.getInstance(this).sendGAEventToTracker(
					GAEvents.FB_REGISTER_STEP_1,
					GAUtil.TrackerName.GLOBAL_TRACKER);

			GAUtil.getInstance(this).sendGAEventWithScreen(
					GAEvents.FB_REGISTER_STEP_1, "Pre-Registration Screen",
					"internal");
			// Sign-in starts only with a connection, and its outcome arrives at signInHandler.
			if (NetworkUtility.isNetworkConnected(this))
				Jump.a(this, "facebook", signInHandler, null);
			else
				NetworkUtility.showNetworkErrorDialog(this);

			break;

		case R.id.registrationTakeOver:
			AppUtils.startActivityOfClass(this, TakeOverActivity.class);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		initButtons();
		prefs = new SharedPreferencesStore(this);
		// A signed-in user with a current person skips this screen: if Jump.q() and Jump.o() are
		// both non-null the dashboard opens at once, otherwise SessionHelper is asked to sign in
		// first.
		if (SharedPreferencesStore.isUserSignedIn()
				&& PersonManager.getInstance().getCurrentPerson() != null) {
			if (Jump.q() != null && Jump.o() != null) {
				openDashboard();
			} else {
				// Failure and sign-out leave the user on this screen with its buttons.
				SessionHelper.requestSignIn(new SessionHelper.LoginCallback() {
					@Override
					public void onSuccess() {
						openDashboard();
					}

					@Override
					public void onFailure(com.janrain.android.a.c error) {
					}

					@Override
					public void onSignedOut() {
					}
				});
			}
		}
		GAUtil.getInstance(QCApplication.getInstance()).trackScreenName(
				"Pre-Registration Screen");
	}

	/**
	 * Destroys both loader ids so neither callback can reach goToDashboard after the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		// loader ids: 2 = survey notifications, 3 = quitter notifications
		LoaderManager.getInstance(this).destroyLoader(2);
		LoaderManager.getInstance(this).destroyLoader(3);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Jump.c(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the recall check on every resume, with a version-conflict dialog listener.
		RecallManager.checkRecall(new VersionConflictDialog(this).getListener());
	}

	/**
	 * An AsyncTask class that contains the service call for login a User. If
	 * successful, logs in the user and goes to main dashboard.
	 */
	private class LoginTask extends AsyncTask<String, Void, Person> {

		private String baseUrl;
		private String profileUrl;
		private String uuid;
		/**
		 * Filled from the first response and handed to parseUserProfile together with the profile
		 * body.
		 */
		private String registrationCode = "";

		/**
		 * baseUrl is the person URL prefix that gets the uuid appended; profileUrl receives
		 * GetPerson.method and is passed as the method argument of sendJson.
		 */
		LoginTask(String baseUrl, String profileUrl, String uuid) {
			this.baseUrl = baseUrl;
			this.profileUrl = profileUrl;
			this.uuid = uuid;

		}

		@Override
		protected Person doInBackground(String... strings) {
			// Two requests run in sequence: the quitter code for uuid, then the profile. An empty
			// response or a status other than "200" leaves person null, which onPostExecute
			// reports with a toast.
			Person person = null;
			try {

				WebServiceClient sender = new WebServiceClient();

				String response2 = sender.sendJson(
						WebServiceURLs.GetQuitterRegCode.url + uuid
								+ "/quittercode",
						WebServiceURLs.GetQuitterRegCode.method, null);
				if (!TextUtils.isEmpty(response2)) {

					JSONObject resObject = new JSONObject(response2);
					// Status is compared as a string, so a body status of "200" lets the profile
					// request run.
					if (resObject.getString("status").equalsIgnoreCase("200")) {
						JSONObject bodyObject = new JSONObject(
								resObject.getString("body"));
						registrationCode = bodyObject
								.getString("registrationCode");
						// Example: the person base URL plus a uuid of u1 becomes base + "u1" for
						// the profile request.
						baseUrl = baseUrl + uuid;
						String responsePerson = sender.sendJson(baseUrl,
								profileUrl, null);

						if (!TextUtils.isEmpty(responsePerson)) {

							JSONObject personObject = new JSONObject(
									responsePerson);
							person = ContentSync.getInstance()
									.parseUserProfile(
											personObject.getString("body"),
											registrationCode);
						}

						if (person != null) {

							if (TextUtils.isEmpty(person.getGender())) {
								person.setGender(AppUtils.capitalize(deviceId));
							}
							// The person is made current and persisted here, because onPostExecute
							// reads it back through PersonManager.
							PersonManager.getInstance().setCurrentPerson(person);
							PersonManager.getInstance().getCurrentPerson()
									.setQuitterCode(person.getQuitterCode());
							PersonManager.getInstance().savePerson(
									PersonManager.getInstance()
											.getCurrentPerson());

							// An event is submitted whenever AppUtils reports a changed app
							// version.
							if ((!prefs.isAppUpgraded() && AppUtils
									.isAppVersionChanged())
									|| AppUtils.isAppVersionChanged())
								AppUtils.submitEvent(person);
							// Event sync starts only for persons flagged as quitters.
							if (PersonManager.getInstance().getCurrentPerson()
									.isQuitterFlag())
								RESTUtil.startEventSync(getApplicationContext());

						}
					}
				}
			} catch (JSONException e) {
				// dialogs can only be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMessageDialog(getResources().getString(
								R.string.exception_login));
					}
				});
			}

			return person;

		}

		@Override
		protected void onPostExecute(Person person) {
			super.onPostExecute(person);
			// Runs on the UI thread; a null person shows the login validation toast instead of
			// continuing.
			if (person != null) {

				// Posts a login event built from the person's Janrain id, with this activity as
				// the context for the request.
				RESTUtil restUtil = new RESTUtil("EventWebService");
				JSONObject params = EventPayloadBuilder.buildLoginEvent(person
						.getJanrainId());
				restUtil.startPost(WebServiceURLs.CreateEvent.url,
						WebServiceURLs.CreateEvent.method, params.toString(),
						WelcomeActivity.this);

				SharedPreferencesStore.setUserRegistered(WelcomeActivity.this,
						true, false);

				SharedPreferencesStore.setRegistrationTime(
						person.getRegistrationTimestamp(),
						WelcomeActivity.this);
				SharedPreferencesStore.setJanrainId(person.getJanrainId(),
						WelcomeActivity.this);
				SharedPreferencesStore.setEmailAddress(email,
						WelcomeActivity.this);
				prefs.setUserFromSocialSignedIn(true);

				AppUtils.syncPendingData(QCApplication.getInstance());

				Loader<?> loader;
				// Example: a person registered on 4.2 gets loader 2 with this activity as
				// callbacks, while 4.1 gets loader 3 with voidLoaderCallbacks. A loader of the
				// expected type already under that id is reused; otherwise initLoader supplies it.
				if (PersonManager.getInstance().getCurrentPerson()
						.getUserRegisteredOnVersion() >= 4.2) {
					loader = LoaderManager.getInstance(WelcomeActivity.this).getLoader(2);
					if (loader == null
							|| !(loader instanceof SurveyNotificationLoader))
						loader = LoaderManager.getInstance(WelcomeActivity.this).initLoader(
								2, null, WelcomeActivity.this);
				} else {
					loader = LoaderManager.getInstance(WelcomeActivity.this).getLoader(3);
					if (loader == null
							|| !(loader instanceof NotificationRefreshLoader))
						loader = LoaderManager.getInstance(WelcomeActivity.this).initLoader(
								3, null, voidLoaderCallbacks);
				}
				// Loading is forced at once, and its completion reaches goToDashboard through the
				// matching callbacks.
				loader.forceLoad();

				// An organization id on the person triggers loading that organization through
				// OrganizationDialogs.
				if (!TextUtils.isEmpty(PersonManager.getInstance()
						.getCurrentPerson().getOrganizationId())) {
					OrganizationDialogs
							.loadOrganization(
									WelcomeActivity.this,
									PersonManager.getInstance()
											.getCurrentPerson()
											.getOrganizationId(), null);
				}
			} else
				Toast.makeText(getApplicationContext(),
						R.string.password_validation_msg_login,
						Toast.LENGTH_SHORT).show();

			// Runs for both outcomes, closing the dialog that SignInHandler.a() opened.
			dismissProgress();
		}
	}

	/**
	 * Implements both methods of Jump.SignInResultHandler for the object that onClick passes to
	 * Jump.a.
	 */
	private class SignInHandler implements Jump.SignInResultHandler {

		/**
		 * Shows progress first, then needs a connection. It reads email and uuid from the object
		 * returned by Jump.o(), stores the gender value and the saved email, and starts LoginTask
		 * for that uuid. Without a network it closes progress and shows the network dialog.
		 */
		@Override
		final public void a() {
			showProgress();
			if (NetworkUtility.isNetworkConnected(WelcomeActivity.this)) {

				f userInfo = Jump.o();
				email = userInfo.optString("email");
				final String uuid = userInfo.optString("uuid");
				deviceId = AppUtils.getGender();
				registeredEmail = SharedPreferencesStore
						.getEmailAddress(WelcomeActivity.this);

				try {

					// All stored persons are deleted before the new profile is fetched, so
					// LoginTask saves into an empty table.
					new PersonTable(WelcomeActivity.this).deleteAllPersons();
					LoginTask loginTask = new LoginTask(
							WebServiceURLs.GetPerson.url,
							WebServiceURLs.GetPerson.method, uuid);
					loginTask.execute();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				dismissProgress();
				NetworkUtility.showNetworkErrorDialog(WelcomeActivity.this);

			}

		}

		@Override
		final public void a(SignInError error) {
			if (error.a == SignInError.FailureReason.CAPTURE_API_ERROR
					&& error.b.b()) {
				showProgress();
				// The merge token and the provider derived from the identifier are kept for the
				// merge dialog and its button.
				final String mergeToken = error.b.c();
				String identifier = error.b.e();
				final String provider = JRProvider.b(identifier);

				// The raw payload stored under "payloadJump" supplies the email from
				// rpx_result.auth_info.profile; if it is absent or its JSON fails to parse, email
				// keeps its earlier value.
				String rawResponse = com.janrain.android.utils.f.a().a(
						"payloadJump");
				if (rawResponse != null) {
					JSONObject rpxResultObj = null;
					try {
						rpxResultObj = new JSONObject(rawResponse)
								.getJSONObject("rpx_result");

						JSONObject authObj = rpxResultObj
								.getJSONObject("auth_info");
						JSONObject profileObj = authObj
								.getJSONObject("profile");
						email = profileObj.optString("email");

					} catch (JSONException e) {
						e.printStackTrace();
						dismissProgress();
					}
				}
				dismissProgress();

				// A non-cancelable dialog whose merge button opens RegLoginActivity with the merge
				// token, email and welcome flag, while cancel only closes it.
				AlertDialog dialog = new AlertDialog.Builder(
						WelcomeActivity.this)
						.setTitle(
								getResources()
										.getString(
												R.string.jr_merge_flow_default_dialog_title))
						.setCancelable(false)
						.setMessage(
								getResources()
										.getString(
												R.string.jr_merge_flow_default_dialog_message,
												provider))
						.setPositiveButton(
								getResources()
										.getString(
												R.string.jr_merge_flow_default_merge_button),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										prefs.setUserFromSocialSignedIn(false);

										Intent mergeIntent = new Intent(
												WelcomeActivity.this,
												RegLoginActivity.class);
										mergeIntent.putExtra("mergeToken",
												mergeToken);
										mergeIntent.putExtra("email", email);
										mergeIntent.putExtra("welcome", true);
										startActivity(mergeIntent);
									}
								})
						.setNegativeButton(android.R.string.cancel, null)
						.create();
				dialog.setCanceledOnTouchOutside(false);

				dialog.show();

			} else if (error.a == SignInError.FailureReason.CAPTURE_API_ERROR
					&& error.b.f()) {
				showProgress();

				JSONObject preRegistrationRecord = error.b.h();
				registeredEmail = SharedPreferencesStore
						.getEmailAddress(WelcomeActivity.this);

				Intent createProfile;
				if (registeredEmail.isEmpty() && registeredEmail.equals("")) {
					dismissProgress();
					prefs.setUserFromSocialSignedIn(true);
					createProfile = new Intent(WelcomeActivity.this,
							CreateUserProfileActivity.class);
				} else {
					if (preRegistrationRecord != null
							&& !preRegistrationRecord.optString("email")
									.equalsIgnoreCase(registeredEmail)) {
						dismissProgress();
						showMessageDialog(getResources().getString(
								R.string.login_error_same_device_msgbody));
						return;
					} else {
						dismissProgress();
						prefs.setUserFromSocialSignedIn(true);
						createProfile = new Intent(WelcomeActivity.this,
								CreateUserProfileActivity.class);
					}
				}
				// The record travels as a string, or null when absent, together with the token
				// from error.b.d() and the source marker.
				createProfile.putExtra("preregistrationRecord",
						preRegistrationRecord != null ? preRegistrationRecord.toString() : null);
				createProfile.putExtra("socialRegistrationToken",
						error.b.d());
				createProfile.putExtra("fromFacebook", "Facebook");
				startActivity(createProfile);
			} else {
				dismissProgress();
			}
		}
	}
}
