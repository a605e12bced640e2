/*
 * Collects the app's static helpers for intents, dialogs, strings, version data and server calls,
 * plus quit-plan helpers on a singleton instance. Server replies are wrapped JSON objects whose
 * "status" field is read as a string. fetchQuitterIds turns a reply into a comma-joined id string,
 * and getQuittersByIds resolves such a string into local Person rows. submitEvent stores the
 * version that isAppVersionChanged later compares against. broadcastJournalUpdate and
 * broadcastUpdates send their local broadcasts only from the callback of showMessage's batch.
 * updateMilestone and sendMessage save locally and hand network work to the application's
 * executor, queueing a sync record when that fails.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelletix.tasks.Callback;
import com.pelletix.tasks.TaskRunner;
import com.pelletix.tasks.TaskRunner.DoneCallback;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.quitplan.controller.TriggerManager;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;
import com.pelletix.us.pfizerdefaultmodule.util.MiscUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import com.pelletix.sharedresources.WearDataSync;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.SyncObject;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneManager;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;
import com.pelletix.us.QuittersCircle.model.event.share.InnerCircleShareEvent;
import com.pelletix.us.QuittersCircle.webservice.SessionHelper;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

public class AppUtils extends MiscUtils {
    /**
     * The Float is unboxed, so a null argument throws. The value is widened to double, scaled by
     * 100, rounded half up and scaled back, e.g. 3.14159f gives 314.159, then 314, then 3.14.
     */
    public static double roundToTwoDecimals(Float d) {
        double ud = (double) d;
        return Math.round(ud * 100.0) / 100.0;
    }

    public static int getColumnIndex(Cursor cursor, String columnName) {
        // Passes straight through to the cursor, so an absent column yields -1 rather than an
        // exception.
        return cursor.getColumnIndex(columnName);
    }

    public static Intent newClearTopIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Despite the method name, the flags used are CLEAR_TASK with NEW_TASK, so the existing
        // task is cleared and cls becomes the root of a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * @param num
     *            number of placeholders (1 or more)
     * 
     * @return "?,?,?,..."
     */
    public static String createPlaceholders(int num) {
        if (num < 1)
            throw new RuntimeException("No placeholders");

        // Capacity is exact: one "?" plus a ",?" pair per further placeholder, e.g. num 3 gives 5
        // characters and "?,?,?".
        StringBuilder buffer = new StringBuilder(num * 2 - 1);
        buffer.append("?");
        for (int count = 1; count < num; count++)
            buffer.append(",?");
        return buffer.toString();
    }

    public static String joinWithCommas(ArrayList<String> strings) {
        // Null or empty input yields null, not an empty string, so callers must handle null;
        // ["a","b"] becomes "a,b".
        return (strings == null || strings.isEmpty()) ? null : TextUtils.join("," , strings.toArray(new String[strings.size()]));
    }

    public static Calendar getMorningCalendar() {
        Calendar cal = null;
        // -1 marks that no quit-goal end date is stored, and in that case the method returns null.
        if (SharedPreferencesStore.getQuitGoalEndDate() != -1) {
            cal = DateUtils.getCalendar(SharedPreferencesStore.getQuitGoalEndDate());
            // Moves the stored date to 07:00:00.000 local time on the same day.
            cal.set(Calendar.HOUR_OF_DAY, 7);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        return cal;
    }

    /**
     * Converts an array of primitive int to a List<Integer>
     */
    public static List<Integer> toIntegerList(int[] a) {
        List<Integer> list = new ArrayList<Integer>();
        // Each value is autoboxed; a null array throws when iterated.
        for (int i : a) {
            list.add(i);
        }
        return list;
    }

    /**
     * Hides the soft keyboard
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            // Hiding needs a window token, which comes from the focused view; with no focused view
            // nothing is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Clearing focus afterwards keeps the field from reopening the keyboard when focus
            // returns.
            view.clearFocus();
        }
    }

    /**
     * Opens the phone's contact picker
     *
     */
    public static void pickContact(final Activity activity, final int requestCode) {
        final Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);

        // The picked contact's URI comes back in the activity's onActivityResult under
        // requestCode.
        activity.startActivityForResult(pickContactIntent, requestCode);
    }

    /**
     * Launches a view -> url intent
     */
    public static void openUrl(final Activity activity, String url) {
        if (!TextUtils.isEmpty(url)) {
            url = url.startsWith("https://") || url.startsWith("http://") ? url
                    : "http://" + url;
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    public static void sendSms(final Activity activity, final String phoneNumber, final CharSequence body) {
        // Devices without telephony get no intent and no feedback.
        boolean hasTelephony = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (hasTelephony) {
            final Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            // The number is URI-encoded so characters such as '+' or spaces survive inside the
            // smsto: URI.
            sendIntent.setData(Uri.parse("smsto:" + Uri.encode(phoneNumber)));
            sendIntent.putExtra("sms_body", body);
            // The request code is the fixed 1, distinct from sendEmail's 2.
            activity.startActivityForResult(sendIntent, 1);
        }
    }

    public static void sendEmail(final Activity activity, final String recipient, final CharSequence subject,               final CharSequence body) {
        final Intent intent;
        final Uri uri = Uri.parse("mailto:" + recipient);
        intent = new Intent(Intent.ACTION_SEND, uri);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setType("text/html");
        // A chooser is always shown, so the user picks the mail client; the result returns with
        // request code 2.
        activity.startActivityForResult(
                Intent.createChooser(intent,
                        activity.getString(R.string.choose_email_client)), 2);
    }


    public static void syncPendingData(Context context) {
        // A negative last tip insert id is read as no tips stored yet, which is the only case in
        // which the current person's tips are loaded.
        if(SharedPreferencesStore.getLastTipInsertId(context) < 0){
            Person person = PersonManager.getInstance().getCurrentPerson();
            TipScheduler tipScheduler = new TipScheduler(person);
            tipScheduler.loadTips(context);
        }
    }

    public static void showChoiceDialog(Context context, String cancelText, ArrayList<String> choices, DialogInterface.OnClickListener onClickListener) {
        ArrayAdapter<String> choicesAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice, choices);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null cancelText shows no negative button; the dialog can still be dismissed, since it
        // is cancelable.
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // A tap on a choice calls onClickListener with the index of that choice in the choices
        // list.
        builder.setAdapter(choicesAdapter, onClickListener);
        builder.setCancelable(true);
        builder.create().show();
    }

    private static void showMessage(DoneCallback doneCallback){
        // Hands the fixed id and argument list to the application's batch runner along with
        // doneCallback; the broadcast helpers below do their work only from that callback.
        QCApplication.getInstance().runBatch(101, doneCallback, 380, 390, 333, 212, 490, 806, 691, 222);
    }

    public static void submitEvent(final Person person) {
        // Offline, nothing runs and nothing is recorded, so isAppVersionChanged stays true until a
        // later connected call succeeds.
        if (QCApplication.getInstance().isNetworkConnected()) {
            TaskRunner taskRunner = new TaskRunner();
            taskRunner.addTask(new Callback() {
                @Override
                public void onComplete() {
                    try {
                        // A role change timestamp of 0 means unset, and it then defaults to the
                        // registration time before the person is saved.
                        if(0 == person.getRoleChangeTimestamp()) {
                            person.setRoleChangeTimestamp(person.getRegistrationTimestamp());
                        }
                        PersonManager.getInstance().updatePerson(person);
                        WebServiceClient webServiceClient = new WebServiceClient();
                        JSONObject data = EventPayloadBuilder.getInstance().buildAppUpgradedEvent(person.getQuitterCode(), person.isQuitterFlag(), person.isSupporterFlag());
                        String response = webServiceClient.sendJson(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method, data);
                        if(!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject = new JSONObject(response);
                            String returnStatusCode = jsonObject.getString("status");
                            // Only status strings "200" and "201" count as success; any other
                            // status, an empty reply or a JSONException leaves the upgrade
                            // unrecorded.
                            if (returnStatusCode.equals("200") || returnStatusCode.equals("201")) {
                                new SharedPreferencesStore(QCApplication.getInstance()).setAppUpgraded(true);
                                SharedPreferencesStore.setAppUpgradeTime(DateUtils.getNowMillis(), QCApplication.getInstance());
                                // Storing the current version name here is what makes
                                // isAppVersionChanged return false afterwards.
                                SharedPreferencesStore.setAppVersion(getAppVersion());
                                SharedPreferencesStore.setAppVersionCode(getAppVersionCode());
                                AppSyncManager.scheduleNudgeAfterEvent();
                                AppSyncManager.scheduleIfIncomplete();
                                IntentDispatcher.dispatch(290);
                            }
                        }
                    } catch (JSONException j) {
                        j.printStackTrace();
                    }
                }
            });
            taskRunner.executeTasks();
        }
    }

    public static boolean isNullOrEmpty(String str) {
        boolean retVal;
        try {
            // Null and "" both give true; any other string, whitespace included, gives false.
            retVal = str == null || str.isEmpty() ? true : false;
        } catch (Exception e) {
            retVal = true;
        }
        return retVal;
    }

    public static Gson createGson() {
        // A new Gson with default settings is built on every call.
        final Gson gson = new GsonBuilder().create();
        return gson;
    }

    public static void startActivityOfClass(final Context context, final Class<?> classType) {
        final Intent intent = new Intent(context, classType);
        context.startActivity(intent);
    }

    public static boolean isValidPassword(String password) {
        Pattern pu = Pattern.compile("[A-Z]");
        Pattern pl = Pattern.compile("[a-z]");
        Pattern pn = Pattern.compile("\\d");


        // Needs at least 8 characters, an ASCII letter of either case and a digit, e.g. "abcdefg1"
        // passes and "abcdefgh" fails; a null password throws.
        return  (password.length() >= 8) &&
                (pu.matcher(password).find() || pl.matcher(password).find()) &&
                (pn.matcher(password).find());
    }

    public static String getAppVersion() {
        // The version name is fixed here; a suffix after "-" is dropped and the result is cut to 5
        // characters, so "4.0.0" is returned unchanged.
        String appversion = "4.0.0";
        if(appversion.contains("-")) {
            appversion = appversion.split("-")[0];
        }
        return appversion.length() > 5 ? appversion.substring(0, 5) : appversion;
    }

    /**
     * Splits and trims a (typically comma separated) string.
     * @return trimmed array of the separated values
     */
    public static String[] splitAndTrim(String string){
        // String.split drops trailing empty pieces, so "a, b ,c," gives ["a","b","c"]; a null
        // string throws.
        String[] s = string.split(",");
        for(int i = 0; i < s.length; i++)
            s[i] = s[i].trim();
        return s;
    }

    public static int getAppVersionCode() {
        // The fixed value is what submitEvent stores as the app version code after a successful
        // upgrade event.
        return 23;
    }

    public static String capitalize(String input) {
        // Null or empty input returns null. Otherwise the first character is upper-cased and the
        // rest lower-cased, e.g. "hELLO" gives "Hello".
        if (TextUtils.isEmpty(input))
            return null;
        if (input.length() == 1)
            return input.toUpperCase();
        return String.valueOf(Character.toUpperCase(input.charAt(0))) + input.substring(1).toLowerCase();
    }

    public static String getOsVersion() {
        String sdk = Build.VERSION.RELEASE;
        return sdk;
    }

    public static String fetchQuitterIds(String accessToken) {
        String quitterId = null;
        try{
            // The access token is appended to the base URL, and only the first page of at most 100
            // quitters is requested.
            String url = WebServiceURLs.GetAllQuitters.url + accessToken + "/quitters?offset=0&limit=100";
            WebServiceClient client = new WebServiceClient();
            String jsonResponse = client.sendJson(url, WebServiceURLs.GetAllQuitters.method, null);
            if(!TextUtils.isEmpty(jsonResponse)) {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                if(jsonObject.getString("status").equalsIgnoreCase("200")) {
                    // The reply's "body" is itself a JSON string, so it is parsed again to reach
                    // "quitterIds".
                    String quitterIds = new JSONObject(jsonObject.getString("body")).getString("quitterIds");
                    // An empty value or the literal text "null" leaves the result null, as do a
                    // non-200 status, an empty reply and a parse error.
                    if(!TextUtils.isEmpty(quitterIds) && !quitterIds.trim().equalsIgnoreCase("null")) {
                        quitterId = joinJsonArray(new JSONObject(jsonObject.getString("body")).getString("quitterIds"));
                    }
                }
            }
        } catch (JSONException e) {
            // error parsing JSON - do nothing on purpose
        }
        return quitterId;
    }

    public static String getGender() {
        String gender = null;
        try {
            // The stored JSON must nest rpx_result, auth_info, profile and gender; a missing level
            // raises JSONException, which is logged, and the result is null.
            String json = com.janrain.android.utils.f.a().a("payloadJump");
            JSONObject jsonObject = new JSONObject(json);
            JSONObject rpxResultObject = jsonObject.getJSONObject("rpx_result");
            JSONObject authInfoJsonObject = rpxResultObject.getJSONObject("auth_info");
            JSONObject profileJsonObject = authInfoJsonObject.getJSONObject("profile");
            String str = profileJsonObject.getString("gender");
            // Only "Male" or "Female", in any letter case, is returned, with its case as received;
            // any other value gives null.
            if(str.equalsIgnoreCase("Male") || str.equalsIgnoreCase("Female")) {
                gender = str;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gender;
    }

    public static ArrayList<Person> getQuittersByIds(String quitterIds) {
        PersonTable table = new PersonTable(QCApplication.getInstance());
        ArrayList<Person> quitters = new ArrayList<Person>();
        // Null or empty input gives an empty list, never null.
        if(!TextUtils.isEmpty(quitterIds)) {
            if(quitterIds.contains(",")) {
                // Ids are used exactly as split, without trimming, and ids with no matching row
                // are skipped, so the list can be shorter than the input.
                List<String> quitterIdsStringList = Arrays.asList(quitterIds.split(","));
                ArrayList<String> quitterIdsList = new ArrayList<String>(quitterIdsStringList);
                for(int index = 0; index < quitterIdsList.size(); index++) {
                    Person quitter = table.findPerson(quitterIdsList.get(index));
                    if (quitter != null) {
                        quitters.add(quitter);
                    }
                }
            } else {
                Person quitter = table.findPerson(quitterIds);
                if (quitter != null) {
                    quitters.add(quitter);
                }
            }
        }
        return quitters;
    }

    /**
     * Turns a JSON array string into comma-joined text with no trailing comma, and returns "" on
     * empty input or a parse error.
     */
    private static String joinJsonArray(String jsonArrayString){
        StringBuilder builder = new StringBuilder();
        try {
            if(!TextUtils.isEmpty(jsonArrayString)) {
                JSONArray array = new JSONArray(jsonArrayString);
                String delimiter;
                for(int i = 0; i < array.length(); ++i){
                    // The last element is appended through the delimiter variable itself, e.g.
                    // ["a","b","c"] builds "a,", then "a,b,", then "a,b,c".
                    if(i == array.length() - 1) {
                        delimiter = array.getString(i);
                    } else {
                        builder.append(array.getString(i));
                        delimiter = ",";
                    }
                    builder.append(delimiter);
                }
            }
        } catch (JSONException e) {
            // error parsing JSON - do nothing on purpose
        }
        return builder.toString();
    }

    public static void sendRefreshEvent() {
        // Passes its fixed id and argument list with no completion callback, so callers cannot
        // wait for it.
        QCApplication.getInstance().runBatch(104, null, 320, 330, 340, 350, 360, 370);
    }

    public static void broadcastJournalUpdate() {
        showMessage(new DoneCallback() {
            @Override
            public void onComplete() {
                // Runs only after showMessage's batch completes, so receivers of both broadcasts
                // see the data that batch produced.
                TriggerManager.getInstance().triggerAsync("journal");
                QCApplication.getInstance().runBatch(106, null, 280);
                AppUtils.sendRefreshEvent();
                LocalBroadcastManager.getInstance(QCApplication.getInstance()).sendBroadcast(new Intent("com.pelletix.us.QuittersCircle.SMOKE_MATRIX_BROADCAST_ACTION"));
                LocalBroadcastManager.getInstance(QCApplication.getInstance()).sendBroadcast(new Intent("com.pelletix.us.QuittersCircle.QUITPLAN_BROADCAST_ACTION"));
            }
        });
    }

    public static void broadcastUpdates() {
        showMessage(new DoneCallback() {
            @Override
            public void onComplete() {
                LocalBroadcastManager.getInstance(QCApplication.getInstance()).sendBroadcast(new Intent("com.pelletix.us.QuittersCircle.QUITPLAN_BROADCAST_ACTION"));
                LocalBroadcastManager.getInstance(QCApplication.getInstance()).sendBroadcast(new Intent("com.pelletix.us.QuittersCircle.SMOKE_MATRIX_BROADCAST_ACTION"));
            }
        });
    }

    public static boolean isAppVersionChanged() {
        // The comparison ignores letter case; the stored value is written by submitEvent after the
        // server accepts the upgrade event.
        return !getAppVersion().equalsIgnoreCase(SharedPreferencesStore.getAppVersion());
    }

    public static String getUserTypeLabel() {
        String userTypeLabel = "";
        // Maps status -1, 0 and 1 to label prefixes that already end in " - "; any other status
        // gives "".
        switch (PersonManager.getPersonStatus()) {
            case -1:
                userTypeLabel = "Supporter - ";
                break;
            case 0:
                userTypeLabel = "Joint - ";
                break;
            case 1:
                userTypeLabel = "Quitter - ";
                break;
        }
        return userTypeLabel;
    }

    public static void sendWearSync() {
        SharedPreferencesStore prefs = new SharedPreferencesStore(QCApplication.getInstance());
        // The stored quitter id value goes to getQuittersByIds, which accepts one id or a
        // comma-separated list.
        String qids = prefs.getQuitterId();
        WearDataSync.sendSupporters(QCApplication.getInstance(), WearEventListener.toSharedResources(getQuittersByIds(qids)), -1, null);
    }

    // Quit-plan helpers around the current person: the program clock, the stored milestones and the
    // messages posted to the inner circle.
    private static final AppUtils instance = new AppUtils();
    /**
     * One shared Clock serves every caller; its start time is read through the singleton at each
     * call.
     */
    private static final Clock clock = new Clock();

    /**
     * With the constructor private, instance is the only object, and the instance methods below
     * are reached through getInstance.
     */
    private AppUtils() {
    }

    public static AppUtils getInstance() {
        return instance;
    }

    public static Clock getClock() {
        return clock;
    }

    /**
     * The current person's latest milestone of this type, or null when there is none or nobody is
     * signed in.
     */
    public static MilestoneEvent getMilestone(MilestoneType type) {
        Person person = PersonManager.getInstance().getCurrentPerson();
        // A person whose id is null is treated like no signed-in person, and the database is not
        // queried.
        if (person == null || person.getJanrainId() == null) {
            return null;
        }
        // Opens a fresh EventDatabase on every call.
        return new EventDatabase(QCApplication.getInstance()).getLatestMilestone(type, person.getJanrainId());
    }

    /**
     * Start of the user's program: the current person's registration time, else the stored one.
     */
    public long getStartTimestamp() {
        Person person = PersonManager.getInstance().getCurrentPerson();
        // A registration timestamp of 0 or less counts as unset and falls through to the stored
        // registration time.
        if (person != null && person.getRegistrationTimestamp() > 0) {
            return person.getRegistrationTimestamp();
        }
        return new SharedPreferencesStore(QCApplication.getInstance()).getRegistrationTime();
    }

    /**
     * When the app was first installed on this device, 0 when unknown.
     */
    public long getInstallTime() {
        Context context = QCApplication.getInstance();
        try {
            // Reads this package's own install record; NameNotFoundException is mapped to 0
            // instead of propagating.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Sets the milestone that belongs to the quit-plan tile (quit date or doctor's appointment)
     * to dueDate. An existing milestone of that type keeps its id and is updated on the server;
     * otherwise the event is stored as a new milestone and created on the web service. The
     * reminders follow the new date.
     */
    public void updateMilestone(Context context, long dueDate, String tileName, MilestoneEvent event) {
        MilestoneType type = milestoneTypeFor(tileName);
        Person person = PersonManager.getInstance().getCurrentPerson();
        // With no current person there is no lookup, so the event is always treated as new.
        MilestoneEvent existing = (person == null) ? null
                : new EventDatabase(context).getLatestMilestone(type, person.getJanrainId());

        event.setMilestoneType(type);
        event.setDueDate(dueDate);
        // The event is changed in place, and its event time is set equal to the due date.
        event.setEventTime(dueDate);
        event.setEventDescription(tileName);
        if (person != null) {
            event.setPerson(person.getJanrainId());
        }
        // A sent time already set is kept, so an edited event keeps its first send time.
        if (event.getSentTime() == 0) {
            event.setSentTime(DateUtils.getNowMillis());
        }

        // An existing milestone without an event id is handled like a missing one, adding a second
        // local milestone and posting it.
        if (existing != null && !TextUtils.isEmpty(existing.getEventId())) {
            event.setEventId(existing.getEventId());
            event.setCreatedTimestamp(existing.getCreatedTimestamp());
            // Reusing the stored id and creation time makes this an update of the same milestone
            // rather than a new one; postMilestone is not called on this path.
            MilestoneManager.getInstance().updateMilestone(event);
        } else {
            event.setCreatedTimestamp(DateUtils.getNowMillis());
            MilestoneManager.getInstance().addMilestone(event);
            postMilestone(event);
        }

        if (type == MilestoneType.QuitDate) {
            // The stored quit-goal end date is the quit date (EditQuitDateDialog reads it first).
            SharedPreferencesStore.setQuitGoalEndDate(dueDate);
            // Runs after the date is stored, so the reminders read the new quit date; tiles of
            // type Other schedule no reminders.
            AppSyncManager.scheduleMilestoneReminders();
        } else if (type == MilestoneType.DoctorsAppointment) {
            AppSyncManager.scheduleAppointmentReminders();
        }
    }

    /**
     * Creates the new milestone on the web service (queued for the sync job when offline) and
     * stores the id it gets on the local row.
     */
    private void postMilestone(final MilestoneEvent event) {
        // The network call runs on the application's executor, so this method returns before the
        // server answers.
        QCApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The local row is updated only when createEvent reports success.
                if (SessionHelper.createEvent(event, EventPayloadBuilder.getInstance().buildAddMilestoneEvent(event, 1))) {
                    new EventDatabase(QCApplication.getInstance()).updateEventTimestamp(event);
                }
            }
        });
    }

    /**
     * Posts text ("name-^-^message") to the inner circle as an innerCircleShare event. letsDoIt
     * is "Yes" or "No". Without a network, or when the send fails, the event is queued for the
     * sync job; it is saved locally either way.
     */
    public void sendMessage(final String text, final String letsDoIt) {
        final Person person = PersonManager.getInstance().getCurrentPerson();
        // With no current person the method returns at once, and nothing is saved or queued.
        if (person == null) {
            return;
        }
        // The person is captured before the task runs, so a later sign-out does not change who the
        // message is from.
        QCApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                InnerCircleShareEvent event = new InnerCircleShareEvent();
                event.setPerson(person.getJanrainId());
                event.setEventDescription(text);
                event.setInnerCircleText(person.getFirstName());
                // letsDoIt is stored unchanged on the local event but sent as a boolean: "Yes" in
                // any case gives true and anything else false.
                event.setContent(letsDoIt);
                event.setCreatedTimestamp(DateUtils.getNowMillis());
                event.setSentTime(event.getCreatedTimestamp());

                JSONObject payload = EventPayloadBuilder.getInstance().buildGenericEvent(EventType.innerCircleShare.apiName);
                try {
                    JSONObject attributes = payload.getJSONObject(WebServiceAttributes.Attributes.value);
                    attributes.put(WebServiceAttributes.PostedText.value, text);
                    attributes.put("userNameText", person.getFirstName());
                    attributes.put("letsDoIt", "Yes".equalsIgnoreCase(letsDoIt));
                    attributes.put(WebServiceAttributes.recipientList.value, EventPayloadBuilder.getInstance().buildRecipientArray());

                    if (!QCApplication.getInstance().isNetworkConnected()) {
                        // Being offline is raised as a JSONException so that it takes the same
                        // catch path as a failed send and the payload is queued.
                        throw new JSONException("offline");
                    }
                    String response = new WebServiceClient().sendJson(WebServiceURLs.CreateEvent.url,
                            WebServiceURLs.CreateEvent.method, payload);
                    event.setEventId(SessionHelper.parseLocationId(response));
                } catch (JSONException | RuntimeException e) {
                    // The queued record carries the full payload text, so the sync job can resend
                    // it without rebuilding the event.
                    SessionHelper.saveModels(new SyncObject(event.getEventId(), WebServiceURLs.CreateEvent.url,
                            WebServiceURLs.CreateEvent.method, DateUtils.getNowMillis(), payload.toString(), "EVENT_OBJ"));
                } finally {
                    // The finally block saves the event locally and broadcasts a refresh on
                    // success, on queueing, and when the catch itself throws.
                    new EventDatabase(QCApplication.getInstance()).saveEvent(event);
                    QCApplication.sendMessageBroadcast(PfizerMessage.RefreshInnerCircleData);
                }
            }
        });
    }

    private static MilestoneType milestoneTypeFor(String tileName) {
        // Only the prefix is checked, e.g. "SQD" or "QD" means the quit date and "DOC" or "MDA"
        // the doctor's appointment; null or anything else gives Other.
        if (tileName != null && (tileName.startsWith("SQD") || tileName.startsWith("QD"))) {
            return MilestoneType.QuitDate;
        }
        if (tileName != null && (tileName.startsWith("DOC") || tileName.startsWith("MDA"))) {
            return MilestoneType.DoctorsAppointment;
        }
        return MilestoneType.Other;
    }

    /**
     * Now and the start of the user's program, in epoch millis.
     */
    public static class Clock {

        public long getNowMillis() {
            return DateUtils.getNowMillis();
        }

        public long getStartMillis() {
            // Delegates to the singleton, so the person's registration time wins over the stored
            // one.
            return AppUtils.getInstance().getStartTimestamp();
        }
    }
}
