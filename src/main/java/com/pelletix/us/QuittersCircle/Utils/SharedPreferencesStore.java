/*
 * Keeps the app's user state (flags, ids, timestamps, the reminder window, pending notification
 * ids, counters and quit-history answers) in one private SharedPreferences file. It has two access
 * styles. Static methods open the file through the application instance or a passed Context and
 * take a fresh editor per write. Instance methods use the prefs and editor cached by the
 * constructor. Both styles name the same file, so a value written one way is read the other way,
 * as with the registration time. Every write ends in apply(), so later reads in the process see it
 * at once while the disk write finishes in the background.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;
import com.pelletix.us.QuittersCircle.model.quithistory.QuitHistoryAnswer;
import com.pelletix.us.QuittersCircle.model.quithistory.QuitHistoryStore;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesStore {

	/**
	 * Opened once by the constructor; every instance getter reads through it.
	 */
	private SharedPreferences prefs;
	/**
	 * A single editor shared by all instance setters. Any key put on it is written by whichever
	 * apply() runs next on it.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Kept only so the reminder-time methods can construct ReminderTime objects.
	 */
	private final Context context;

	public SharedPreferencesStore(Context context) {
		this.context = context;
		prefs = this.context
				.getSharedPreferences("com.pelletix.us.quittercircle.shareprefs",
						Context.MODE_PRIVATE);
		editor = prefs.edit();

	}

	/**
	 * Each static accessor goes through here, so static and instance paths always hit the same
	 * named file in private mode.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("com.pelletix.us.quittercircle.shareprefs", Context.MODE_PRIVATE);
	}

	/**
	 * Generic int and string accessors for callers that supply their own key; the getters return
	 * the caller's default when the key is absent.
	 */
	public static void setIntValue(String key, int value) {
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static int getIntValue(String key, int defaultValue) {
		return getPrefs(QCApplication.getInstance()).getInt(key, defaultValue);
	}

	public static void setStringValue(String key, String value) {
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static String getStringValue(String key, String defaultValue) {
		return getPrefs(QCApplication.getInstance()).getString(key, defaultValue);
	}

	/**
	 * Returns 0 when no time has ever been stored.
	 */
	public static long getAccessTokenLastTime() {
		return getPrefs(QCApplication.getInstance()).getLong("ACCESS_TOKEN_LAST_TIME", 0);
	}

	/**
	 * The due date of the current person's quit-date milestone, or -1 when none is set.
	 */
	public static long getQuitDate() {
		MilestoneEvent quitDate = AppUtils.getMilestone(MilestoneType.QuitDate);
		return quitDate != null ? quitDate.getDueDate() : -1;
	}

	public static void setAccessTokenLastTime(long time) {
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putLong("ACCESS_TOKEN_LAST_TIME", time);
		editor.apply();
	}

	/**
	 * False until setTakeoverScreenDisplayed stores true.
	 */
	public static boolean isTakeoverScreenDisplayed(Context context){
		return getPrefs(context).getBoolean("has_takeover_screen_displayed", false);
	}

	public static void setTakeoverScreenDisplayed(Context context, boolean value){
		SharedPreferences.Editor pref = getPrefs(context).edit();
		pref.putBoolean("has_takeover_screen_displayed", value);
		pref.apply();
	}

	public static boolean isUserRegistered(Context context) {
		return getPrefs(context).getBoolean("has_user_registered", false);
	}

	/**
	 * The flag is written first and always. Only when the user is registered and this is the first
	 * registration does it stamp the registration time with now and run the four sync-manager
	 * first-launch and scheduling calls. Passing false for either argument writes the flag alone.
	 */
	public static void setUserRegistered(Context context, boolean isUserRegistered, boolean firstTimeReg) {
		SharedPreferences.Editor prefs = getPrefs(context).edit();
		prefs.putBoolean("has_user_registered", isUserRegistered);
		prefs.apply();

		if (isUserRegistered && firstTimeReg) {
			setRegistrationTime(DateUtils.getNowMillis(), context);
			AppSyncManager.onFirstLaunch();
			AppSyncManager.scheduleMoodNudge();
			AppSyncManager.scheduleIfIncomplete();
		}
	}

	/**
	 * The id is stored as given; no getter for it appears here.
	 */
	public static void setUaChannelId(String channelId){
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putString("KEY_UA_CHANNEL_ID", channelId);
		editor.apply();
	}

	public static void setQuitGoalStartDate(long startDate){
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putLong("KEY_USER_QUIT_GOAL_START_DATE", startDate);
		editor.apply();
	}

	/**
	 * -1 signals that no start date was stored; the end-date getter below uses the same sentinel.
	 */
	public static long getQuitGoalStartDate(){
		return getPrefs(QCApplication.getInstance()).getLong("KEY_USER_QUIT_GOAL_START_DATE", -1);
	}

	public static void setQuitGoalEndDate(long endDate){
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putLong("KEY_USER_QUIT_GOAL_END_DATE", endDate);
		editor.apply();
	}

	public static long getQuitGoalEndDate(){
		return getPrefs(QCApplication.getInstance()).getLong("KEY_USER_QUIT_GOAL_END_DATE", -1);
	}

	public static void setAppVersionCode(int appVersionCode){
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putInt("KEY_APP_VERSION_CODE", appVersionCode);
		editor.apply();
	}

	public static void setAppVersion(String appVersion){
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putString("KEY_APP_VERSION", appVersion);
		editor.apply();
	}

	/**
	 * Falls back to "1.0.0" when no version has been saved.
	 */
	public static String getAppVersion(){
		return getPrefs(QCApplication.getInstance()).getString("KEY_APP_VERSION", "1.0.0");
	}

	public static void setUaEmailHash(String emailHash){
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putString("KEY_UA_EMAIL_HASH", emailHash);
		editor.apply();
	}

	/**
	 * Empty string when no hash has been stored.
	 */
	public static String getUaEmailHash(){
		return getPrefs(QCApplication.getInstance()).getString("KEY_UA_EMAIL_HASH", "");
	}

	public static void setLetsDoItTapped(int value){
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putInt("KEY_USER_LETS_DO_IT_TAPPED", value);
		editor.apply();
	}

	/**
	 * -1 when never stored, which keeps "never set" apart from a stored 0.
	 */
	public static int getLetsDoItTapped(){
		return getPrefs(QCApplication.getInstance()).getInt("KEY_USER_LETS_DO_IT_TAPPED", -1);
	}

	/**
	 * Stamps System.currentTimeMillis(), not DateUtils.getNowMillis() as the other timestamp
	 * setters here do.
	 */
	public static void setLetsDoItDateNow(){
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putLong("KEY_USER_LETS_DO_IT_DATE", System.currentTimeMillis());
		editor.apply();
	}

	public static long getLetsDoItDate(){
		return getPrefs(QCApplication.getInstance()).getLong("KEY_USER_LETS_DO_IT_DATE", -1);
	}

	/**
	 * Read and written under the exact key "KEY_IS_USER_SINGED_IN"; any other spelling would miss
	 * the stored value.
	 */
	public static void setUserSignedIn(boolean isSignedIn) {
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putBoolean("KEY_IS_USER_SINGED_IN", isSignedIn);
		editor.apply();
	}

	public static boolean isUserSignedIn() {
		return getPrefs(QCApplication.getInstance()).getBoolean("KEY_IS_USER_SINGED_IN", false);
	}


	public static void setDataUnsynced(boolean isDataUnsynced) {
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putBoolean("KEY_DATA_UNSYNCED", isDataUnsynced);
		editor.apply();
	}

	public static boolean isDataUnsynced() {
		return getPrefs(QCApplication.getInstance()).getBoolean("KEY_DATA_UNSYNCED", false);
	}

	public static void setQuitFundSetup(boolean isQuitFundSetup) {
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putBoolean("KEY_USER_QUIT_FUND_SETUP", isQuitFundSetup);
		editor.apply();
	}

	public static boolean isQuitFundSetup() {
		return getPrefs(QCApplication.getInstance()).getBoolean("KEY_USER_QUIT_FUND_SETUP", false);
	}

	/**
	 * The tile index is a float; an unset value reads back as 1.0.
	 */
	public static void setNextTileIndex(float index){
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putFloat("KEY_INDEX_FOR_NEXT_TILE_TO_BE_ACTIVATED", index);
		editor.apply();
	}

	public static float getNextTileIndex(){
		return getPrefs(QCApplication.getInstance()).getFloat("KEY_INDEX_FOR_NEXT_TILE_TO_BE_ACTIVATED", 1.0F);
	}

	/**
	 * Reminder start and end times live behind ReminderTime under the names "start_at" and
	 * "end_at"; each call builds a new ReminderTime to read the current value.
	 */
	public ReminderTime.TimeOfDay getStartAt() {
		ReminderTime time = new ReminderTime(context, "start_at");
		return time.getTimeOfDay();
	}

	/**
	 * Only the constructor is called and the object is dropped, so any storing of the value
	 * happens inside ReminderTime.
	 */
	public void setStartAt(ReminderTime.TimeOfDay value) {
		new ReminderTime(context, "start_at", value);
	}

	public String getStartAtText() {
		ReminderTime time = new ReminderTime(context, "start_at");
		return time.formatTime();
	}

	/**
	 * Parses minutes since midnight into hour and minute, for example "570" gives 570/60 = 9 and
	 * 570%60 = 30, i.e. 9:30. A non-numeric string throws NumberFormatException before anything is
	 * stored.
	 */
	public void setStartAtFromMinutes(String time) {
		int minutes = Integer.parseInt(time);
		int hour = minutes / 60;
		minutes = minutes % 60;

		ReminderTime.TimeOfDay timeOfDay = new ReminderTime.TimeOfDay(hour, minutes);
		new ReminderTime(context, "start_at", timeOfDay);
	}

	public ReminderTime.TimeOfDay getEndAt() {
		ReminderTime time = new ReminderTime(context, "end_at");
		return time.getTimeOfDay();
	}

	public void setEndAt(ReminderTime.TimeOfDay value) {
		new ReminderTime(context, "end_at", value);
	}

	public String getEndAtText() {
		ReminderTime time = new ReminderTime(context, "end_at");
		return time.formatTime();
	}
	
	/**
	 * Same split as setStartAtFromMinutes: "1245" becomes 20:45 and is stored under "end_at".
	 */
	public void setEndAtFromMinutes(String time) {
		int minutes = Integer.parseInt(time);
		int hour = minutes / 60;
		minutes = minutes % 60;

		ReminderTime.TimeOfDay timeOfDay = new ReminderTime.TimeOfDay(hour, minutes);
		new ReminderTime(context, "end_at", timeOfDay);
	}

	
	/**
	 * Empty string when no quitter id has been stored; the supporter id getter behaves the same.
	 */
	public String getQuitterId() {
		return prefs.getString("KEY_QUITTER_ID", "");
	}

	public void setQuitterId(String value) {
		editor.putString("KEY_QUITTER_ID", value);
		editor.apply();
	}
	
	public String getSupporterId() {
		return prefs.getString("KEY_SUPPORTER_ID", "");
	}
	
	public void setSupporterId(String value) {
		editor.putString("KEY_SUPPORTER_ID", value);
		editor.apply();
	}
	
	/**
	 * Positions are fixed as fridge, stickynote, nightstand, and setQuitReasons writes the same
	 * positions. A caller must pass an array of at least three elements or it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean[] getQuitReasons() {
		boolean[] values = new boolean[]{
				prefs.getBoolean("KEY_QUIT_REASONS_fridge", false),
				prefs.getBoolean("KEY_QUIT_REASONS_stickynote", false),
				prefs.getBoolean("KEY_QUIT_REASONS_nightstand", false) };

		return values;
	}

	public void setQuitReasons(boolean[] values) {
		editor.putBoolean("KEY_QUIT_REASONS_fridge", values[0]);
		editor.putBoolean("KEY_QUIT_REASONS_stickynote", values[1]);
		editor.putBoolean("KEY_QUIT_REASONS_nightstand", values[2]);
		editor.apply();
	}

	/**
	 * Stored under its own key, apart from the three per-reason booleans above.
	 */
	public void setQuitReasonsCode(int code) {
		editor.putInt("KEY_QUIT_REASONS", code);
		editor.apply();
	}

	/**
	 * The index is appended to the key, so index 2 reads "KEY_USER_NOTIFICATION_TRIGGERED_ON2"; -1
	 * means that slot has never fired.
	 */
	public static long getNotificationTriggeredOn(int dashboardIndex ) {
		return getPrefs(QCApplication.getInstance()).getLong("KEY_USER_NOTIFICATION_TRIGGERED_ON" + dashboardIndex, -1);
	}

	/**
	 * Records now for that dashboard index, overwriting any earlier time.
	 */
	public static void setNotificationTriggeredOn(int dashboardIndex) {
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putLong("KEY_USER_NOTIFICATION_TRIGGERED_ON" + dashboardIndex, DateUtils.getNowMillis());
		editor.apply();
	}

	/**
	 * Reads true until resetAgeChangeTerms writes false; no method here sets it back to true.
	 */
	public static boolean getAgeChangeTermsPrivacy() {
		return getPrefs(QCApplication.getInstance()).getBoolean("AGE_CHANGE_TERMS_PRIVACY", true);
	}

	public static void resetAgeChangeTerms() {
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putBoolean("AGE_CHANGE_TERMS_PRIVACY", false);
		editor.apply();
	}

	public static void setSurveyLastLaunchDate(long lastLaunchTime) {
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putLong("survey_last_launch_date", lastLaunchTime);
		editor.apply();
	}

	/**
	 * 0 when no survey launch has been recorded.
	 */
	public static long getSurveyLastLaunchDate() {
		return getPrefs(QCApplication.getInstance()).getLong("survey_last_launch_date", 0);
	}


	/**
	 * The mood is stored as its enum ordinal. A missing key (-1) yields null, and a stored ordinal
	 * outside the enum's range throws. Reordering MoodEventType changes what existing stored
	 * values mean.
	 */
	public MoodEventType getLastMood() {
		if (prefs.getInt("KEY_LAST_MOOD", -1) < 0)
			return null;
		return MoodEventType.values()[prefs.getInt("KEY_LAST_MOOD", -1)];
	}

	/**
	 * A null value throws NullPointerException on ordinal() before anything is written.
	 */
	public void setLastMood(MoodEventType value)  {
		editor.putInt("KEY_LAST_MOOD", value.ordinal());
		editor.apply();
	}

	public int getMoodCounter() {
		return prefs.getInt("KEY_MOOD_COUNTER", 0);
	}

	public void resetMoodCounter() {
		editor.putInt("KEY_MOOD_COUNTER", 0);
		editor.apply();
	}

	/**
	 * Reads the current count and writes count + 1; unlike incrementBadgeCount it takes no lock.
	 */
	public void incrementMoodCounter() {
		int counter = getMoodCounter() + 1;
		editor.putInt("KEY_MOOD_COUNTER", counter);
		editor.apply();
	}

	/**
	 * Integer.valueOf makes remove() match by value rather than by index. Each id removes one
	 * occurrence, and ids not in the list are ignored before the whole list is saved back.
	 */
	public void removePendingNotifications(int... ids) {
		List<Integer> notifications = getPendingNotifications();
		for(int id:ids)
			notifications.remove(Integer.valueOf(id));
		savePendingNotifications(notifications);
	}

	/**
	 * Only ids missing from the stored list are appended. Stored [3,7] plus (7,9) saves [3,7,9].
	 * The check is against the stored list only, so an id repeated within one call is appended
	 * twice. A null ids array is caught and the list is saved back unchanged.
	 */
	public void addPendingNotifications(int... ids) {
		List<Integer> notifications = getPendingNotifications();
		List<Integer> newids = new ArrayList<Integer>();
		try {
			for (int i = 0, len = ids.length; i < len; ++i)
				if (!notifications.contains(ids[i]))
					newids.add(ids[i]);
		} catch (Exception e) {
		}
		notifications.addAll(newids);
		savePendingNotifications(notifications);
	}

	/**
	 * Stored as a comma-separated list of ints, for example "3,7" becomes [3, 7]. Empty segments
	 * are left at 0 in the int array, and an empty stored string gives an empty list.
	 * Integer.parseInt throws on any non-numeric segment.
	 */
	public List<Integer> getPendingNotifications() {
		String stored = prefs.getString(
				"KEY_PendingInternalNotifications", "");
		// The empty check is needed because "".split(",") yields one empty element rather than
		// none.
		String[] values = stored.isEmpty() ? new String[0] : stored.split(",");
		int[] intValues = new int[values.length];
		for (int i = 0; i < values.length; ++i)
			if (!values[i].isEmpty())
				intValues[i] = Integer.parseInt(values[i]);
		return AppUtils.toIntegerList(intValues);
	}

	/**
	 * Joins with commas and no trailing comma: [3,7,9] becomes "3,7,9". An empty list saves "",
	 * which getPendingNotifications reads back as an empty list.
	 */
	private void savePendingNotifications(List<Integer> notifications) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < notifications.size(); ++i)
			if (i < notifications.size() - 1)
				builder.append(notifications.get(i)).append(",");
			else
				builder.append(notifications.get(i));
		editor.putString("KEY_PendingInternalNotifications",
				builder.toString());
		editor.apply();
	}
	
	/**
	 * Quitter and supporter roles are separate booleans, both false until set; nothing here keeps
	 * them exclusive.
	 */
	public boolean isUserQuitter() {
		return prefs.getBoolean("KEY_USER_IS_QUITTER", false);
	}

	public void setUserQuitter(boolean value) {
		editor.putBoolean("KEY_USER_IS_QUITTER", value);
		editor.apply();
	}
	
	public boolean isUserSupporter() {
		return prefs.getBoolean("KEY_USER_IS_SUPPORTER", false);
	}

	public void setUserSupporter(boolean value) {
		editor.putBoolean("KEY_USER_IS_SUPPORTER", value);
		editor.apply();
	}
	
	public boolean isQuitPlanSetup() {
		return prefs.getBoolean("KEY_USER_QUIT_PLAN_SETUP", false);
	}

	public void setQuitPlanSetup(boolean value) {
		editor.putBoolean("KEY_USER_QUIT_PLAN_SETUP", value);
		editor.apply();
	}
	
	public boolean isQuitTeamSetup() {
		return prefs.getBoolean("KEY_USER_QUIT_TEAM_SETUP", false);
	}

	public void setQuitTeamSetup(boolean value) {
		editor.putBoolean("KEY_USER_QUIT_TEAM_SETUP", value);
		editor.apply();
	}
	
	public int getBadgeCount() {
		return prefs.getInt("KEY_BADGE_COUNT", 0);
	}

	/**
	 * Besides the count, this records now as the last badge reset time; incrementBadgeCount does
	 * not touch that time.
	 */
	public void setBadgeCount(int value) {
		editor.putInt("KEY_BADGE_COUNT", value);
		editor.putLong("KEY_TIME_OF_LAST_BADGE_RESET", DateUtils.getNowMillis());
		editor.apply();
	}
	
	public void incrementBadgeCount() {
		// Locked: events stored together increment from concurrent tasks (AppSyncManager.incrementBadgeCount).
		synchronized (SharedPreferencesStore.class) {
			int badgeCount = getBadgeCount() + 1;
			editor.putInt("KEY_BADGE_COUNT", badgeCount);
			editor.apply();
		}
	}
	
	/**
	 * 0 when the app-opened time was never stored.
	 */
	public long getAppLastOpenedTime() {
		return prefs.getLong("KEY_APP_LAST_OPENED_TIME", 0);
	}

	public void setAppLastOpenedTime(long value) {
		editor.putLong("KEY_APP_LAST_OPENED_TIME", value);
		editor.apply();
	}
	
	public void setAppUpgraded(boolean flag) {
		editor.putBoolean("APP_UPGRADED", flag);
		editor.apply();
	}
	
	public boolean isAppUpgraded() {
		return prefs.getBoolean("APP_UPGRADED", false);
	}
	
	public void setUserFromSocialSignedIn(boolean value) {
		editor.putBoolean("KEY_IS_USER_FROM_SOCIAL_SINGED_IN", value);
		editor.apply();
	}
	
	public boolean isUserFromSocialSignedIn() {
		return prefs.getBoolean("KEY_IS_USER_FROM_SOCIAL_SINGED_IN", false);
	}
	
	/**
	 * These three only write the "don't show" trend flags as false; no getters for them appear
	 * here.
	 */
	public void resetShowTrendUp() {
		editor.putBoolean("KEY_DONT_SHOW_TREND_UP", false);
		editor.apply();
	}

	public void resetShowTrendOk() {
		editor.putBoolean("KEY_DONT_SHOW_TREND_OK", false);
		editor.apply();
	}

	public void resetShowTrendDown() {
		editor.putBoolean("KEY_DONT_SHOW_TREND_DOWN", false);
		editor.apply();
	}

	/**
	 * Opt-in and check-in state both default to true until explicitly set.
	 */
	public boolean isOptInPreference(){
		return prefs.getBoolean("opt_in_preference", true);
	}

	public void setOptInPreference(boolean flag){
		editor.putBoolean("opt_in_preference", flag);
		editor.apply();
	}

	public boolean isCheckInState(){
		return prefs.getBoolean("check_in_state", true);
	}

	public void setCheckInState(boolean flag){
		editor.putBoolean("check_in_state", flag);
		editor.apply();
	}

	/**
	 * Defaults to false until setDailyReflectionTile writes a value.
	 */
	public boolean isDailyReflectionTile(){
		return prefs.getBoolean("daily_reflection_tile", false);
	}
	
	public void setDailyReflectionTile(boolean flag){
		editor.putBoolean("daily_reflection_tile", flag);
		editor.apply();
	}

	/**
	 * Private so that temp ids change only through generateTempId's locked read-then-write.
	 */
	private void setTempId(int tempId) {
		editor.putInt("com.pelletix.us.quittercircle.temp_ID", tempId);
		editor.apply();
	}

	/**
	 * The packed flags int is stored under its own key; uploadQuitHistory reads the per-aid
	 * booleans instead.
	 */
	public void setQhAids(int flags) {
		editor.putInt("KEY_QH_AIDS", flags);
		editor.apply();
	}

	public void setTimeOfLastBadgeUpdated(long time) {
		editor.putLong("KEY_TIME_OF_LAST_BADGE_UPDATED", time);
		editor.apply();
	}

	/**
	 * Stored verbatim as a string; no parsing or format check happens here.
	 */
	public void setLastServerSyncTimestamp(String time) {
		editor.putString("LAST_SERVER_SYNC_TIMESTAMP", time);
		editor.apply();
	}

	/**
	 * -1000 is the first id generateTempId hands out when nothing has been stored.
	 */
	private int getTempId() {
		return prefs.getInt("com.pelletix.us.quittercircle.temp_ID", -1000);
	}

	/**
	 * -1 marks no answer, and uploadQuitHistory skips the doctor answer in that case.
	 */
	private int getDoctorAnswer() {
		return prefs.getInt("KEY_QH_DOCTOR", -1);
	}

	/**
	 * Returns -1 as a float when no cost is stored, which uploadQuitHistory compares against.
	 */
	private float getCigCost() {

		return prefs.getFloat("KEY_QH_CIG_COST", -1);
	}

	/**
	 * Slot i is labelled by entry i of the cessionAidsAll resource array during upload. Slot 2 is
	 * always false and reads no key, so entry 2 is never sent.
	 */
	private boolean[] getQuitAids() {
		boolean[] aids = new boolean[7];
		aids[0] = prefs.getBoolean("KEY_QH_WHAT_AIDS_Cold_turkey", false);
		aids[1] = prefs.getBoolean("KEY_QH_WHAT_AIDS_Counselling", false);
		aids[2] = false;
		aids[3] = prefs.getBoolean("KEY_QH_WHAT_AIDS_Hypnosis", false);
		aids[4] = prefs.getBoolean("KEY_QH_WHAT_AIDS_Acupunture", false);
		aids[5] = prefs.getBoolean("KEY_QH_WHAT_AIDS_NicotineReplacement", false);
		aids[6] = prefs.getBoolean("KEY_QH_WHAT_AIDS_Medications", false);

		return aids;
	}

	/**
	 * 0 when no upgrade time was stored; the static setter below writes the key this instance
	 * getter reads.
	 */
	public long getAppUpgradeTime() {
		return prefs.getLong("KEY_APP_UPGRADE_TIME", 0);
	}

	public static void setAppUpgradeTime(long upgradeTime, Context context) {
		SharedPreferences.Editor pref = getPrefs(context).edit();
		pref.putLong("KEY_APP_UPGRADE_TIME", upgradeTime);
		pref.apply();
	}

	/**
	 * Any exception while writing is caught and printed, so the caller gets no sign of a failed
	 * save.
	 */
	public static void setEmailAddress(String emailAddress, Context context){
		try {
			SharedPreferences.Editor pref = getPrefs(context).edit();
			pref.putString("EMAIL_ADDRESS_USER_OF_THE_APP", emailAddress);
			pref.apply();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Empty string when no address has been stored.
	 */
	public static String getEmailAddress(Context context){
		return getPrefs(context).getString("EMAIL_ADDRESS_USER_OF_THE_APP", "");
	}

	/**
	 * Same catch-and-print pattern as setEmailAddress; the getter returns "" when unset.
	 */
	public static void setJanrainId(String janrainId, Context context){
		try {
			SharedPreferences.Editor pref = getPrefs(context).edit();
			pref.putString("JANRAIN_ID_USEROFTHEAPP", janrainId);
			pref.apply();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public static String getJanrainId(Context context){
		return getPrefs(context).getString("JANRAIN_ID_USEROFTHEAPP", "");
	}


	public static void setTipBannerDismissedTime(Context context, long tipBannerDismissedTime){
		SharedPreferences.Editor pref = getPrefs(context).edit();
		pref.putLong("TIP_BANNER_DISMISSED_TIME", tipBannerDismissedTime);
		pref.apply();
	}

	/**
	 * -1 when the banner has never been dismissed.
	 */
	public static long getTipBannerDismissedTime(Context context){
		return getPrefs(context).getLong("TIP_BANNER_DISMISSED_TIME", -1);
	}

	public static void setLastTipInsertId(Context context, long lastInsertedTipId) {
		SharedPreferences.Editor pref = getPrefs(context).edit();
		pref.putLong("LAST_TIP_INSERT_ID", lastInsertedTipId);
		pref.apply();
	}

	/**
	 * Called from setUserRegistered on first registration. Read back by the instance
	 * getRegistrationTime, which returns 0 when never set.
	 */
	public static void setRegistrationTime(long registrationTime, Context context) {
		SharedPreferences.Editor pref = getPrefs(context).edit();
		pref.putLong("KEY_REGISTRATION_TIME", registrationTime);
		pref.apply();
	}

	public long getRegistrationTime() {
		return prefs.getLong("KEY_REGISTRATION_TIME", 0);
	}

	/**
	 * -1 when no tip id has been stored.
	 */
	public static long getLastTipInsertId(Context context) {
		return getPrefs(context).getLong("LAST_TIP_INSERT_ID", -1);
	}

	public static void setInitialQuitDateSetOn(long initialQuitDateSetOn){
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putLong("SP_KEY_INITIAL_QUIT_DATE_SET_ON", initialQuitDateSetOn);
		editor.apply();
	}

	/**
	 * -1 when the initial quit date time was never stored.
	 */
	public static long getInitialQuitDateSetOn(){
		return getPrefs(QCApplication.getInstance()).getLong("SP_KEY_INITIAL_QUIT_DATE_SET_ON", -1);
	}


	/**
	 * The quitter and supporter article flags are independent booleans, both false until set.
	 */
	public static void setQuitterArticleDumped(Context context, boolean isQuitterArticleDumped){
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean("KEY_IS_QUITTER_ARTICLE_DUMPED_ON_INNER_CIRCLE", isQuitterArticleDumped);
		editor.apply();
	}

	public static boolean isQuitterArticleDumped (Context context){
		return getPrefs(context).getBoolean("KEY_IS_QUITTER_ARTICLE_DUMPED_ON_INNER_CIRCLE", false);
	}

	public static void setSupporterArticleDumped(Context context, boolean isSupporterArticleDumped){
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean("KEY_IS_SUPPORTER_ARTICLE_DUMPED_ON_INNER_CIRCLE", isSupporterArticleDumped);
		editor.apply();
	}

	public static boolean isSupporterArticleDumped (Context context){
		return getPrefs(context).getBoolean("KEY_IS_SUPPORTER_ARTICLE_DUMPED_ON_INNER_CIRCLE", false);
	}

	/**
	 * Org-customer and welcome-screen pending flags default to false.
	 */
	public static boolean isOrgCustomerPending() {
		return getPrefs(QCApplication.getInstance()).getBoolean("ORG_CUSTOMER_PENDING", false);
	}

	public static void setOrgCustomerPending(boolean flag) {
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putBoolean("ORG_CUSTOMER_PENDING", flag);
		editor.apply();
	}

	public static boolean isWelcomeScreenPending() {
		return getPrefs(QCApplication.getInstance()).getBoolean("WELCOME_SCREEN_PENDING", false);
	}

	public static void setWelcomeScreenPending(boolean flag) {
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putBoolean("WELCOME_SCREEN_PENDING", flag);
		editor.apply();
	}

	/**
	 * Defaults to true, so tile movement counts as pending until setTileMovementPending(false) is
	 * called.
	 */
	public static boolean isTileMovementPending() {
		return getPrefs(QCApplication.getInstance()).getBoolean("KEY_IS_TILE_MOVEMENT_TO_BE_PERFORMED", true);
	}

	public static void setTileMovementPending(boolean flag) {
		SharedPreferences.Editor editor = getPrefs(QCApplication.getInstance()).edit();
		editor.putBoolean("KEY_IS_TILE_MOVEMENT_TO_BE_PERFORMED", flag);
		editor.apply();
	}

	/**
	 * Hands out descending negative ids, starting at -1000. The first call returns "-1000" and
	 * stores -1001, the next returns "-1001". The current value is returned and the decremented
	 * one is saved, one caller at a time: the content syncs take ids on several threads at once.
	 */
	public String generateTempId() {
		// Locks on the class object, not the instance, so separate store instances still hand out
		// distinct ids. incrementBadgeCount uses the same lock.
		synchronized (SharedPreferencesStore.class) {
			int tempId = getTempId();
			setTempId(tempId - 1);
			return "" + tempId;
		}
	}

	/**
	 * -1 means no daily cigarette count is stored.
	 */
	private int getCigsDaily() {
		return prefs.getInt("KEY_QH_CIGS_DAILY", -1);
	}

	/**
	 * The value may be stored as a string or an int. If it is an int, getString throws
	 * ClassCastException and the int is read and converted, so 12 becomes "12". An absent key
	 * gives the "NO VALUE" sentinel.
	 */
	private String getYearsSmoking() {
		try{
			return prefs.getString("KEY_QH_YEARS_SMOKING", "NO VALUE");
		}catch (ClassCastException ex){
			return prefs.getInt("KEY_QH_YEARS_SMOKING", 0)+"";
		}
	}

	/**
	 * -1 means no quit-attempt count is stored.
	 */
	private int getQuitAttempts() {
		return prefs.getInt("KEY_QH_QUIT_ATTEMPTS", -1);
	}

	/**
	 * Starts a new thread and returns at once. The thread pushes each stored answer to
	 * QuitHistoryStore in the order answers 1, 2, 3, 5, 6, then 4. Each of the five scalar answers
	 * is skipped when its getter returns the sentinel.
	 */
	public void uploadQuitHistory() {
		Thread uploadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Built with the application instance rather than this object's context.
				QuitHistoryStore store = new QuitHistoryStore(QCApplication.getInstance());

				//upload years smoked
				String yearsValue = getYearsSmoking();
				// The sentinel is matched case-insensitively; any other string, including an int
				// converted to text, is uploaded.
				if (!yearsValue.equalsIgnoreCase("NO VALUE")) {
					QuitHistoryAnswer answer = new QuitHistoryAnswer("quitHistoryAnswer1",
							QCApplication.getInstance().getResources().getString(R.string.qh_how_long_have_you_smoked),
							yearsValue);
					store.updateById(answer);
				}

				//upload cigarettes a day
				int cigsDaily = getCigsDaily();
				if (cigsDaily != -1) {
					QuitHistoryAnswer answer = new QuitHistoryAnswer("quitHistoryAnswer2",
							QCApplication.getInstance().getResources().getString(R.string.qh_how_many_do_you_smoke_per_day),
							String.valueOf(cigsDaily));
					store.updateById(answer);
				}

				//upload quit attempts
				int quitAttempts = getQuitAttempts();
				if (quitAttempts != -1) {
					QuitHistoryAnswer answer = new QuitHistoryAnswer("quitHistoryAnswer3",
							QCApplication.getInstance().getResources().getString(R.string.qh_how_many_times_have_you_tried_to_quit),
							String.valueOf(quitAttempts));
					store.updateById(answer);
				}

				//upload doctor answer
				int doctorAnswer = getDoctorAnswer();
				if (doctorAnswer != -1) {
					QuitHistoryAnswer answer = new QuitHistoryAnswer("quitHistoryAnswer5",
							QCApplication.getInstance().getResources().getString(R.string.quitHistoryQuestions_spokenToDoctor),
							String.valueOf(doctorAnswer));
					store.updateById(answer);
				}

				//upload cig cost
				float cigCost = getCigCost();
				// An exact float comparison against the -1 default. A stored 8.5 is uploaded as
				// the text "8.5".
				if (cigCost != -1) {
					QuitHistoryAnswer answer = new QuitHistoryAnswer("quitHistoryAnswer6",
							QCApplication.getInstance().getResources().getString(R.string.qh_how_much_do_you_pay_per_pack),
							String.valueOf(cigCost));
					store.updateById(answer);
				}

				//Upload quit aids
				boolean[] aids = getQuitAids();
				String[] fullAidsTerms = QCApplication.getInstance().getResources().getStringArray(R.array.cessionAidsAll);
				StringBuilder selectedAids = new StringBuilder();
				int numAirds = 0;
				// A comma goes before each selected aid after the first, so there is no leading or
				// trailing comma. Slots 0 and 3 selected give "entry0,entry3".
				for (int i = 0; i < aids.length; i++)
					if (aids[i]) {
						if (i > 0 && numAirds > 0)    // not first, not empty
							selectedAids.append(",");
						selectedAids.append(fullAidsTerms[i]);
						numAirds++;
					}
				// Always uploaded, even with an empty string when no aid is selected.
				QuitHistoryAnswer aidAnswer = new QuitHistoryAnswer("quitHistoryAnswer4",
						QCApplication.getInstance().getResources().getString(R.string.qh_what_methods_have_you_tried),
						String.valueOf(selectedAids));
				store.updateById(aidAnswer);
			}
		});
		// The thread is never joined, so the caller cannot learn when the upload finishes or
		// whether it threw.
		uploadThread.start();
	}

}
