/*
 * Runs web requests chosen by a numeric request type and stores their results in local tables,
 * preferences and managers. dispatch and dispatchRequest get an Intent that carries url, method
 * and optional payload extras from WebServiceIntents, then route by type to a handler. Most
 * handlers call requestBody or requestResponse, which send the payload through WebServiceClient
 * and accept only status 200 or 201. Some types return a value (a report, stored assets, an event
 * or a Record), and all others return null. Several handlers finish through handleEventAction,
 * which records per-asset-type update times and runs follow-up work such as rescheduling and image
 * preloading.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelletix.tasks.Callback;
import com.pelletix.tasks.TaskRunner;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.data.ContentItem;
import com.pelletix.us.QuittersCircle.data.ContentOnly;
import com.pelletix.us.QuittersCircle.data.LastUpdatePrefs;
import com.pelletix.us.QuittersCircle.data.Triple;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.database.event.SmokeMetricsTable;
import com.pelletix.us.QuittersCircle.model.SyncObject;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.goal2.GoalEvent;
import com.pelletix.us.QuittersCircle.model.event.goal2.GoalManager;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneManager;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.model.event.supporter.SupporterQuitEvent;
import com.pelletix.us.QuittersCircle.model.event.survey.SurveyEvent;
import com.pelletix.us.QuittersCircle.model.report.SmokeFreeReport;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.survey.scheduler.SurveyLauncher;
import com.pelletix.us.QuittersCircle.webservice.SessionHelper;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.image.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntentDispatcher {
    private static final String TAG = "j";
    /**
     * Builds the intent for the type before routing so each handler can read its url, method and
     * extras. Type 779 ignores it, and types missing from the switch do nothing and return null.
     */
    public static Object dispatch(int requestType) {
        Intent intent = WebServiceIntents.buildIntentByType(requestType);
        switch (requestType){
            case 779:
                sendUserData();
                break;
            case 222:
                return fetchProfile(intent);
            // These six types share one handler. Whether all stored assets or one type's assets
            // come back depends on the intent's meta_data extra.
            case 280:
            case 320:
            case 330:
            case 380:
            case 390:
            case 691:
                return fetchAssets(intent);
            case 290:
                syncSupporterEvents(intent);
                break;
            case 310:
                syncEventRecords(intent);
                break;
            case 212:
            case 333:
            case 490:
            case 806:
                saveEvents(intent);
                break;
            // Fetches events page by page and reports the outcome by broadcast rather than by
            // return value.
            case 160:
                fetchEventsPage(intent);
                break;
            case 340:
                RESTUtil.storeEventResponse(intent);
                break;
            case 350:
                RESTUtil.storeSupporterResponse(intent);
                break;
            case 360:
                RESTUtil.storeQuitterResponse(intent);
                break;
            case 370:
                RESTUtil.storeMilestoneResponse(intent);
                break;
        }
        return null;
    }

    /**
     * Three types are handled with an intent built from the request itself. Every other type goes
     * to dispatch, which builds a fresh intent from the type number alone.
     */
    public static Object dispatchRequest(ServiceRequest serviceRequest) {
        Intent intent = WebServiceIntents.buildRequestIntent(serviceRequest);
        switch (serviceRequest.getType()) {
            case 300:
                return handleSurveyEvent(intent);
            case 297:
                return handleTileStateEvent(intent);
            case 695:
                return parseModel(intent);
            default:
                return dispatch(serviceRequest.getType());
        }
    }

    /**
     * Returns null when the intent has no "payload" extra or its text is not a valid JSON object.
     */
    private static JSONObject getPayload(Intent intent) {
        JSONObject payload = null;
        try {
            if (intent.hasExtra("payload"))
                payload = new JSONObject(intent.getStringExtra("payload"));
        } catch (JSONException ignored) {
        }
        return payload;
    }

    /**
     * Only a non-empty body whose first non-blank character is not '[' is parsed. A JSON array
     * such as "[{...}]" gives null instead of a Record.
     */
    private static Object parseModel(Intent intent) {
        String body = requestBody(intent);
        if (!TextUtils.isEmpty(body) && body.trim().charAt(0) != '[') {
            Gson gson = AppUtils.createGson();
            Record model = gson.fromJson(body, Record.class);
            return model;
        }
        return null;
    }

    /**
     * Serves the latest locally stored report and calls the server only when none exists or it is
     * stale.
     */
    private static SmokeFreeReport fetchProfile(Intent intent) {
        SmokeFreeReport report = new SmokeMetricsTable(QCApplication.getInstance()).getLatest();
        if (report == null || report.isStale()) {
            String body = requestBody(intent);
            if (!TextUtils.isEmpty(body)) {
                Gson gson = AppUtils.createGson();
                report = gson.fromJson(body, SmokeFreeReport.class);
                // Stamps the parsed report with the current time in milliseconds, as text, before
                // it is saved.
                report.setLastFetchTime(String.valueOf(System.currentTimeMillis()));

                SmokeMetricsTable metricsTable = new SmokeMetricsTable(QCApplication.getInstance());
                metricsTable.saveMetric(report);
                // Returns the row read back from the table after saving, not the object just
                // parsed.
                return metricsTable.getLatest();
            }
        }
        // A fresh cached report is the answer; so is a stale one when the fetch brought nothing.
        return report;
    }

    /**
     * The payload's "eventType" picks the branch. A missing key throws JSONException and yields
     * null, and types other than the two handled here also yield null.
     */
    private static QCEvent handleSurveyEvent(Intent intent) {
        try {
            JSONObject payload = getPayload(intent);
            if (payload != null) {
                QCEvent event;
                switch (EventType.valueOf(payload.getString("eventType"))) {
                    case SurveyEvent:
                        String surveyResponse = requestBody(intent);
                        if (surveyResponse != null) {
                            event = new SurveyEvent(new JSONObject(surveyResponse));
                            // The recorded answers are saved locally unless a survey event for the
                            // same trigger day is already stored.
                            if (!((SurveyEvent) event).hasBeenRecorded())
                                new EventDatabase(QCApplication.getInstance()).saveEvent(event);
                            return event;
                        }
                        break;
                    // When online, the server's answer is parsed and saved. When offline, the
                    // event is queued for later sending and returned at once without a server id.
                    case setTileState:
                        if (NetworkUtility.isNetworkConnected(QCApplication.getInstance())) {
                            String body = requestBody(intent);
                            if (body != null) {
                                event = new StoredEvent(new JSONObject(body));
                                new EventDatabase(QCApplication.getInstance()).saveEvent((StoredEvent)event);
                                return event;
                            }
                        }
                        else {
                            // The queued SyncObject is keyed by the event id, or by its
                            // description when the id is empty. It carries the CreateEvent url and
                            // method, the current time, the payload text and the kind "EVENT_OBJ".
                            event = new StoredEvent(payload);

                            SessionHelper.saveModels(
                                    new SyncObject(TextUtils.isEmpty(event.getEventId()) ?
                                            event.getEventDescription() : event.getEventId(),
                                            WebServiceURLs.CreateEvent.url,
                                            WebServiceURLs.CreateEvent.method,
                                            com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis(), payload.toString(),
                                            "EVENT_OBJ"));
                            return event;
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the tile-state branch of handleSurveyEvent with two differences. The offline queue
     * entry uses the url and method from the intent, and the offline path returns null rather than
     * the local event. Online, a null body or unparsable JSON also returns null.
     */
    private static StoredEvent handleTileStateEvent(Intent intent) {
        JSONObject payload = getPayload(intent);
        if (payload != null) {
            if (NetworkUtility.isNetworkConnected(QCApplication.getInstance())) {
                String body = requestBody(intent);
                if (body != null) {
                    try {
                        StoredEvent event = new StoredEvent(new JSONObject(body));
                        new EventDatabase(QCApplication.getInstance()).saveEvent(event);
                        return event;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                StoredEvent event = new StoredEvent(payload);

                SyncObject sync = new SyncObject(
                        TextUtils.isEmpty(event.getEventId()) ?
                                event.getEventDescription() : event.getEventId(),
                        intent.getStringExtra("url"),
                        intent.getStringExtra("method"),
                        com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis(), payload.toString(), "EVENT_OBJ"
                );
                SessionHelper.saveModels(sync);
            }
        }
        return null;
    }

    /**
     * Events are parsed by ContentSync and stored with one batch save.
     */
    private static void saveEvents(Intent intent) {
        if (!TextUtils.isEmpty(requestBody(intent))) {
            EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
            ContentSync sync = ContentSync.getInstance();
            ArrayList<QCEvent> events = sync.parseEvents(requestBody(intent));

            eventDatabase.saveEvents(events);
        }
    }

    /**
     * The request url is the base url followed by the current person's id, "&offset=" and
     * "&limit=". Both extras default to 0, and any exception, such as having no current person,
     * ends in a RequestFailed broadcast.
     */
    private static void fetchEventsPage(Intent intent) {
        String baseUrl = intent.getStringExtra("url");
        int pageSize = intent.getIntExtra("com.pelletix.us.QuittersCircle.event_records_page_size", 0);
        int offset = intent.getIntExtra("com.pelletix.us.QuittersCircle.offset", 0);

        try {
            intent.putExtra("url", baseUrl +
                    PersonManager.getInstance().getCurrentPerson().getJanrainId() +
                    "&offset=" + offset +
                    "&limit=" + pageSize);

            PfizerMessage msg;
            String body = requestBody(intent);
            if (!TextUtils.isEmpty(body)) {
                ContentSync sync = ContentSync.getInstance();
                EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());

                ArrayList<QCEvent> events = sync.parseEvents(body);
                if (events.size() > 0) {
                    eventDatabase.saveEventsAndNotify(events);

                    // Only the page at offset 0 triggers the inner-circle refresh, so later pages
                    // don't repeat it.
                    if(offset == 0)
                        QCApplication.sendMessageBroadcast(PfizerMessage.RefreshInnerCircleData);

                    // A page of 100 or more events, whatever limit was sent, requests the next
                    // page with offset raised by one. The url is reset to the base first so the id
                    // and query are not appended twice. For example, offset 0 with 100 events
                    // fetches offset 1, and a page of 40 there stops the recursion.
                    if(events.size() >= 100) {
                        ++offset;
                        fetchEventsPage(intent.putExtra("com.pelletix.us.QuittersCircle.offset", offset)
                                .putExtra("url", baseUrl));
                    }
                    return;
                }

                // Reached only when the response parses to no events. It then reloads milestones
                // and goals for the current person from the database before RefreshData is sent.
                QCApplication.sendMessageBroadcast(PfizerMessage.RefreshInnerCircleData);

                String personId = PersonManager.getInstance().getCurrentPerson().getJanrainId();

                MilestoneManager.getInstance().setItems(
                        MilestoneEvent.setRecipientList(eventDatabase.getEventsByTypeAndPerson(EventType.addMilestone, personId)));

                GoalManager.getInstance().setItems(
                        GoalEvent.setRecipientList(eventDatabase.getEventsByTypeAndPerson(EventType.addGoal, personId)));

                msg = PfizerMessage.RefreshData;
            } else {
                msg = PfizerMessage.RequestFailed;
            }

            QCApplication.sendMessageBroadcast(msg);
        } catch (Exception e){
            QCApplication.sendMessageBroadcast(PfizerMessage.RequestFailed);
        }
    }

    /**
     * Expects a JSON array of supporter quit events. An empty body or empty array does nothing,
     * and one malformed element throws JSONException, which drops the whole batch.
     */
    private static void syncSupporterEvents(Intent intent) {
        String body = requestBody(intent);
        if (!TextUtils.isEmpty(body)) {
            JSONArray supporterEvents;
            try {
                supporterEvents = new JSONArray(body);
                ArrayList<SupporterQuitEvent> events = new ArrayList<>();
                for (int k = 0; k < supporterEvents.length(); ++k) {
                    events.add(new SupporterQuitEvent(supporterEvents.getJSONObject(k)));
                }

                if(!events.isEmpty()){
                    Collections.sort(events, new Comparator<SupporterQuitEvent>() {
                        @Override
                        public int compare(SupporterQuitEvent e1, SupporterQuitEvent e2) {
                            // Sorts ascending by creation time, so index 0 is the earliest event.
                            // Only that one is saved, and it sets the person's role-change time.
                            return Long.valueOf(e1.getCreatedTimestamp()).compareTo(e2.getCreatedTimestamp());
                        }
                    });

                    new EventDatabase(QCApplication.getInstance()).saveEvent((QCEvent) events.get(0));
                    PersonManager.getInstance().getCurrentPerson().setRoleChangeTimestamp(events.get(0).getEventTime());
                    // Passing "supporter_became_quitter" schedules reminders, and the empty
                    // timestamp is not used by that branch.
                    handleEventAction("supporter_became_quitter", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The response's third element must be a JSON object with an "assets" array, and each entry
     * becomes a Record through Gson. The second element is passed on as the update time. The
     * return value is read back from AssetDao, so it includes previously stored assets, not only
     * the ones just fetched. A failed request, a missing array or a null value gives null.
     */
    private static ArrayList<Record> fetchAssets(Intent intent) {
        String metaData = intent.getStringExtra("com.pelletix.us.QuittersCircle.meta_data");

        try {
            Triple triple = requestResponse(intent);
            if (triple != null&&!TextUtils.isEmpty(triple.getThird())) {
                AssetDao assetDao = new AssetDao(QCApplication.getInstance());

                JSONObject object = new JSONObject(triple.getThird());
                JSONArray json = object.getJSONArray("assets");

                ArrayList<Record> records = new ArrayList<>();
                for (int i = 0; i < json.length(); ++i)
                    records.add(AppUtils.createGson().fromJson(json.getJSONObject(i).toString(), Record.class));

                if (records.size() > 0) {
                    assetDao.saveAll(records);
                }

                if(TextUtils.isEmpty(metaData)) {
                    return assetDao.findAll();
                }
                else {
                    // The meta_data value doubles as the asset type id here and as the case key in
                    // handleEventAction.
                    handleEventAction(metaData, triple.getSecond());
                    return assetDao.findByType(metaData);
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * HTTP REQUEST METHODS
     */
    private static String requestBody(Intent intent) {
        // The response must be a JSON object whose "status" is "200" or "201", compared as text
        // ignoring case. For {"status":"201","body":"[...]"} it returns "[...]". Any other status,
        // an empty object, a missing key or invalid JSON returns null.
        String url = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");

        try {
            WebServiceClient client = new WebServiceClient();
            String responseContent = client.sendJson(url, method, getPayload(intent));
            if (!TextUtils.isEmpty(responseContent)) {
                JSONObject result = new JSONObject(responseContent);
                // Both tests reject an empty object so that getString is not called on a response
                // with no keys.
                if (!(result.toString().equals("{}") || result.length() == 0)) {
                    String status = result.getString("status");
                    if (status != null && (status.equalsIgnoreCase("200")
                            || status.equalsIgnoreCase("201"))) {
                        return result.getString("body");
                    }
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the whole Triple when its first element, the status, is "200" or "201". Any other
     * status or a null Triple gives null.
     */
    private static Triple requestResponse(Intent intent) {
        String url = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");

        try {
            WebServiceClient client = new WebServiceClient();
            Triple triple = client.sendRequest(url, method, getPayload(intent));
            if (triple != null && !TextUtils.isEmpty(triple.getFirst()) && (triple.getFirst().equalsIgnoreCase(
                    "200") || triple.getFirst().equalsIgnoreCase("201")))
                return triple;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike saveEvents, this stores events one at a time with a new EventDatabase for each.
     */
    private static void syncEventRecords(Intent intent) {
        String body = requestBody(intent);
        if (!TextUtils.isEmpty(body)) {
            ContentSync sync = ContentSync.getInstance();
            ArrayList<QCEvent> events = sync.parseEvents(body);

            for (QCEvent event : events)
                new EventDatabase(QCApplication.getInstance()).saveEvent(event);
        }

    }

    /**
     * Queues one callback on a TaskRunner that looks up quitter ids for the current person. The
     * preference is overwritten only when that lookup returns non-null.
     */
    private static void sendUserData() {
        TaskRunner runner = new TaskRunner();
        runner.addTask(new Callback() {
            @Override
            public void onComplete() {
                String quitterId = AppUtils.fetchQuitterIds(PersonManager.getInstance().getCurrentPersonId());
                if (quitterId != null) {
                    new SharedPreferencesStore(QCApplication.getInstance()).setQuitterId(quitterId);
                }
            }
        }).executeTasks();
    }

    /**
     * ImageLoader here is the single-type import from the other package, which shadows the
     * ImageLoader class of this package. Each asset type id records the server time, converted
     * from RFC to ISO form, as that group's last update. An unknown key does nothing.
     */
    private static void handleEventAction(String metaData, String timeStamp) {
        ImageLoader imgLoader = new ImageLoader(QCApplication.getInstance());
        switch (metaData) {
            case "supporter_became_quitter":
                AppSyncManager.scheduleReminders();
                break;
            case "cefe514f-864e-4dca-b531-21328c4bc331":
                LastUpdatePrefs.setQuitterTilesLastUpdate(DateUtils.convertRfcDateToIso(timeStamp));
                break;
            case "1fd5816a-8584-45c8-8cb2-f83d2c8b0558":
                LastUpdatePrefs.setSupporterTilesLastUpdate(DateUtils.convertRfcDateToIso(timeStamp));
                break;
            case "01ddfe73-4a0a-4607-991c-d3027c96e576":
                LastUpdatePrefs.setSurveyLastUpdate(DateUtils.convertRfcDateToIso(timeStamp));
                // Survey alarms are rescheduled after the new survey update time is stored.
                SurveyLauncher.rescheduleAlarms();
                break;
            case "d731fd61-70b6-400f-93b4-ab975848f462":
                LastUpdatePrefs.setEmojisLastUpdate(DateUtils.convertRfcDateToIso(timeStamp));

                // Starts a preload for every stored asset of this type, treating each one's
                // content as a ContentItem.
                ArrayList<Record> assets = new AssetDao(QCApplication.getInstance()).findByType(metaData);
                for (Record asset : assets) {
                    ContentItem content = (ContentItem) asset.getContent();
                    imgLoader.preload(content.getContent());
                }
                break;
            case "e091710c-0599-417d-aa30-c1e09b037515":
                LastUpdatePrefs.setStickersLastUpdate(DateUtils.convertRfcDateToIso(timeStamp));

                // Does the same as the emoji case, but sticker content is read as ContentOnly.
                assets = new AssetDao(QCApplication.getInstance()).findByType(metaData);
                for (Record asset : assets) {
                    ContentOnly content = (ContentOnly) asset.getContent();
                    imgLoader.preload(content.getContent());
                }
                break;
            case "cad63d7d-cb56-4b44-9f32-217f0cf0efcc":
                LastUpdatePrefs.setBadgeAssetLastUpdate(DateUtils.convertRfcDateToIso(timeStamp));
                break;
        }
    }
}
