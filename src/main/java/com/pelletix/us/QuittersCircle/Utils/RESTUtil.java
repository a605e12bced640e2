/*
 * Runs the app's background REST work as a JobIntentService. Each static or instance start method
 * packs a "webserviceType" code and its arguments into an Intent and enqueues it under one job id.
 * onHandleWork reads the code and calls the matching private worker on the job thread. The workers
 * call WebServiceClient and parse a JSON envelope holding "status" and "body". They then write
 * results to ContentSync, EventDatabase or PersonManager and report back through broadcasts.
 * Supporter add and remove flows chain several event fetches and per-event update requests, all
 * made one after another on the same thread.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.friends.FriendSyncManager;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;
import com.pelletix.us.QuittersCircle.model.event.supporterquitteam.SupporterQuitTeamEvent;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.quitplan.controller.TriggerManager;
import com.pelletix.us.QuittersCircle.quitplan.webservices.TilesUrls;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerAction;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import java.io.File;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request type code in the Intent is the only link between a start method and its worker, so a
 * new start method needs a matching case in onHandleWork.
 */
public class RESTUtil extends JobIntentService {

    private final boolean ready;

    public RESTUtil() {
        this("RESTUtil");
    }

    public RESTUtil(String name) {
        this.ready = false;
    }

    /**
     * Returns the quitter's supporter ids joined by commas, with no spaces, or an empty string if
     * there is no response, the status is not 200, or parsing fails. Only the first 100 supporters
     * are asked for, because the query fixes offset 0 and limit 100.
     */
    private String fetchSupporterIds(String janrainId) {
        WebServiceClient ws = new WebServiceClient();
        String resp = ws.sendJson(WebServiceURLs.GetAllSupporter.url+janrainId+"/supporters?offset=0&limit=100",WebServiceURLs.GetAllSupporter.method,null);
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject jo = new JSONObject(resp);
                if (jo.getString("status").equalsIgnoreCase("200")) {
                    // The envelope's body is itself a JSON string, so it is parsed a second time
                    // before supporterIds is read, and that value is parsed again as an array.
                    JSONObject jsonArticleObject = new JSONObject(jo.getString("body"));
                    String supporterIds = jsonArticleObject.getString("supporterIds");
                    JSONArray array = new JSONArray(supporterIds);
                    for (int i =0;i<array.length();i++){
                        // Adds a comma after every element but the last, so ["a","b","c"] becomes
                        // "a,b,c", a single id gives "a", and an empty array gives "".
                        if (i==array.length()-1)
                            builder.append(array.get(i));
                        else {
                            builder.append(array.get(i));
                            builder.append(",");
                        }
                    }
                }
            } catch (JSONException ex) {
            }
        }
        return builder.toString();
    }

    /**
     * Queues a refresh of the current person's addMilestone events. The url is only a prefix here;
     * syncMilestoneEvents appends the person id and the query when the job runs.
     */
    public static void startEventSync(Context ctx) {
        Intent intent = new Intent(ctx, RESTUtil.class);
        intent.putExtra("url", WebServiceURLs.GetAllEventByPersonAnsEventType.url);
        intent.putExtra("method", TilesUrls.Method.GET.value);
        intent.putExtra("event_type", EventType.addMilestone.apiName);
        // 40 selects syncMilestoneEvents in onHandleWork.
        intent.putExtra("webserviceType", 40);
        enqueueWork(ctx, intent);
    }

    private static void enqueueWork(Context context, Intent intent) {
        // Every request type shares job id 1200, so JobIntentService runs them one at a time in
        // the order they were queued.
        enqueueWork(context, com.pelletix.us.QuittersCircle.Utils.RESTUtil.class, 1200, intent);
    }

    /**
     * Undoes a supporter's link to a quitter. It drops the supporter from the recipient lists of
     * the quitter's day1, day2, week1, week2 and milestoneToday events. It then flags the matching
     * NCQuitterMsgSupporters events as deleted. Nothing is sent when the quitter id is null or
     * empty.
     */
    private void refreshPersonEvents(String quitterJanrainId, String supporterJanrainId) {
        if (!TextUtils.isEmpty(quitterJanrainId)) {

            // Each call fetches one event type, so this is five fetches, each followed by one
            // update request per matching event, all run in sequence on the job thread.
            removeRecipient(WebServiceURLs.GetAllEventByPersonAnsEventType.url+quitterJanrainId+"/events?eventType="+EventType.day1.apiName,
                    WebServiceURLs.GetAllEventByPersonAnsEventType.method,quitterJanrainId,supporterJanrainId);

            removeRecipient(WebServiceURLs.GetAllEventByPersonAnsEventType.url+quitterJanrainId+"/events?eventType="+EventType.day2.apiName,
                    WebServiceURLs.GetAllEventByPersonAnsEventType.method,quitterJanrainId,supporterJanrainId);

            removeRecipient(WebServiceURLs.GetAllEventByPersonAnsEventType.url+quitterJanrainId+"/events?eventType="+EventType.week1.apiName,
                    WebServiceURLs.GetAllEventByPersonAnsEventType.method,quitterJanrainId,supporterJanrainId);

            removeRecipient(WebServiceURLs.GetAllEventByPersonAnsEventType.url+quitterJanrainId+"/events?eventType="+EventType.week2.apiName,
                    WebServiceURLs.GetAllEventByPersonAnsEventType.method,quitterJanrainId,supporterJanrainId);

            removeRecipient(WebServiceURLs.GetAllEventByPersonAnsEventType.url+quitterJanrainId+"/events?eventType="+EventType.milestoneToday.apiName,
                    WebServiceURLs.GetAllEventByPersonAnsEventType.method,quitterJanrainId,supporterJanrainId);

            // This fetch goes to the current person's own NCQuitterMsgSupporters events, not the
            // quitter's. markPersonDeleted then keeps only those whose JanrainId equals the
            // quitter id.
            markPersonDeleted(WebServiceURLs.GetAllEventByPersonAnsEventType.url+ com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().getCurrentPerson().getJanrainId()+"/events?eventType="+EventType.NCQuitterMsgSupporters.apiName,
                    quitterJanrainId);
        }
    }

    /**
     * Queues an email availability check, whose answer checkEmail broadcasts as "Success", "Fail"
     * or "Error".
     */
    public static void startCheckEmail(String url,String method,Context ctx) {
        Intent intent = new Intent(ctx, RESTUtil.class);
        intent.putExtra("url", url);
        intent.putExtra("method", method);
        // 130 selects checkEmail.
        intent.putExtra("webserviceType", 130);
        enqueueWork(ctx, intent);
    }

    /**
     * Fetches events from url and looks for those whose JanrainId equals reciepient, ignoring
     * case. It adds the current person's id to their recipient lists and sends each changed event
     * back with an UpdateEvent request. Nothing is sent for an empty response or a status other
     * than 200.
     */
    private void addRecipient(String url, String method, String reciepient) {
        WebServiceClient ws = new WebServiceClient();
        String resp = ws.sendJson(url,method,null);
        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject jo = new JSONObject(resp);
                if (jo.getString("status").equalsIgnoreCase("200")) {
                    String body = jo.getString("body");
                    JSONArray jsonArticleArray = new JSONArray(body);
                    for (int i = 0; i < jsonArticleArray.length(); i++) {
                        JSONObject jsonArticleObject = jsonArticleArray.getJSONObject(i);
                        // The id compared here is the event owner's id, which in createQuitter is
                        // the quitter's, and not the id being added.
                        if (reciepient.equalsIgnoreCase(jsonArticleObject.getString(WebServiceAttributes.JanrainId.value))) {
                            String idInWeb = jsonArticleObject.getString("id");
                            JSONObject notificationObj = jsonArticleObject.getJSONObject(WebServiceAttributes.Attributes.value);
                            String timestamp = notificationObj.getString("reminderTimestamp");

                            // b is true when the event's reminder time falls after the current
                            // person's registration time. Only reminders at or before registration
                            // get the new recipient.
                            boolean b = DateUtils.isAfter(com.pelletix.us.QuittersCircle.Utils.DateUtils.parseUtcTimestamp(timestamp),
                                    com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().getCurrentPerson().getRegistrationTimestamp());
                            if (!b) {
                                String recipientList = notificationObj.getString(WebServiceAttributes.recipientList.value);
                                JSONArray jArray = new JSONArray(recipientList);
                                // Appends without checking for an existing entry, so running this
                                // twice for the same event puts the id in the list twice.
                                jArray.put(com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().getCurrentPerson().getJanrainId());
                                // getJSONObject returns the nested object itself, so replacing the
                                // list here also changes jsonArticleObject, which is the object
                                // sent below.
                                notificationObj.remove(WebServiceAttributes.recipientList.value);
                                notificationObj.put(WebServiceAttributes.recipientList.value, jArray);

                                WebServiceClient ws1 = new WebServiceClient();
                                ws1.sendJson(WebServiceURLs.UpdateEvent.url+idInWeb,WebServiceURLs.UpdateEvent.method,jsonArticleObject);
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
            }
        }
    }

    /**
     * Fetches events from url. Every event owned by userId, ignoring case, is sent back with
     * reciepient taken out of its recipient list. A JSONException on any event ends the loop, so
     * later events are left as they were.
     */
    private void removeRecipient(String url, String method, String userId, String reciepient) {
        WebServiceClient ws = new WebServiceClient();
        String resp = ws.sendJson(url, method, null);
        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject jo = new JSONObject(resp);
                if (jo.getString("status").equalsIgnoreCase("200")) {
                    String body = jo.getString("body");
                    JSONArray jsonArticleArray = new JSONArray(body);
                    for (int i = 0; i < jsonArticleArray.length(); i++) {
                        JSONObject jsonArticleObject = jsonArticleArray.getJSONObject(i);
                        if (userId.equalsIgnoreCase(jsonArticleObject.getString(WebServiceAttributes.JanrainId.value))) {
                            String idInWeb = jsonArticleObject.getString("id");
                            JSONObject notificationObj = jsonArticleObject.getJSONObject(WebServiceAttributes.Attributes.value);
                            String recipientList = notificationObj.getString(WebServiceAttributes.recipientList.value);
                            JSONArray recipientArray = new JSONArray(recipientList);
                            JSONArray newRecipientArray = new JSONArray();
                            // Builds a new array instead of editing in place, and keeps order.
                            // Every case-insensitive match is dropped, so ["A","b","a"] minus "a"
                            // leaves ["b"].
                            for (int j = 0; j < recipientArray.length(); j++) {
                                String recipientJanrainId = recipientArray.getString(j);
                                if (!recipientJanrainId.equalsIgnoreCase(reciepient)) {
                                    newRecipientArray.put(recipientArray.get(j));
                                }
                            }
                            notificationObj.remove(WebServiceAttributes.recipientList.value);
                            notificationObj.put(WebServiceAttributes.recipientList.value, newRecipientArray);
                            // Puts the edited attributes back under the same key. This keeps the
                            // outgoing event in step with the edited attributes.
                            jsonArticleObject.put(WebServiceAttributes.Attributes.value, notificationObj);

                            WebServiceClient ws1 = new WebServiceClient();
                            ws1.sendJson(WebServiceURLs.UpdateEvent.url + idInWeb, WebServiceURLs.UpdateEvent.method, jsonArticleObject);
                        }
                    }
                }
            } catch (JSONException ex) {
            }
        }
    }

    /**
     * Queues a profile update for the quit history questions, handled by updateQuitHistory. The
     * names extra is stored in the Intent but is not read by that worker.
     */
    public static void startUpdateQuitHistory(String url, String method, String[] options,Context context) {
        Intent intent = new Intent(context, RESTUtil.class);
        intent.putExtra("url", url);
        intent.putExtra("method", method);
        intent.putExtra("names", options);
        intent.putExtra("webserviceType", 140);
        enqueueWork(context, intent);
    }

    /**
     * Fetches url with no body. On status 200 or 201 with a non-empty body, it hands the body and
     * the response date to ContentSync as quit card assets. Any non-empty response triggers the
     * generic REST broadcast, whatever its status, unless parsing throws first.
     */
    public static void storeEventResponse(Intent intent) {
        String url = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");
        try {
            WebServiceClient wsclient = new WebServiceClient();
            String resp = wsclient.sendJson(url, method, null);
            if (!TextUtils.isEmpty(resp)) {
                String status = "";
                JSONObject jo = new JSONObject(resp);
                status = jo.getString("status");
                // Both 200 and 201 count as success here, while the event workers below accept
                // only 200.
                if (status.equalsIgnoreCase("200") || status.equalsIgnoreCase("201")) {
                    String body = jo.getString("body");
                    if (!TextUtils.isEmpty(body)) {
                        ContentSync.getInstance().saveQuitCardAssets(body, jo.getString("json_http_response_date"));
                    }
                }
                // The broadcast carries only the "REST_WEB_CALL" marker and no result, so
                // receivers must reload what they need themselves.
                Intent intentQuittersBroadcast = new Intent(PfizerAction.BROADCAST_MESSAGE.qualifiedName);
                intentQuittersBroadcast.putExtra("REST_WEB_CALL", "temp");
                QCApplication.getInstance().sendBroadcast(intentQuittersBroadcast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isPersonDeleted to true on every event owned by userId, ignoring case, and PUTs each
     * one back.
     */
    private void markPersonDeleted(String url, String userId) {
        WebServiceClient ws = new WebServiceClient();
        String resp = ws.sendJson(url, WebServiceURLs.GetAllEventByPersonAnsEventType.method, null);
        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject jo = new JSONObject(resp);
                if (jo.getString("status").equalsIgnoreCase("200")) {
                    String body = jo.getString("body");
                    JSONArray jsonArticleArray = new JSONArray(body);
                    for (int i = 0; i < jsonArticleArray.length(); i++) {
                        JSONObject jsonArticleObject = jsonArticleArray.getJSONObject(i);
                        if (userId.equalsIgnoreCase(jsonArticleObject.getString(WebServiceAttributes.JanrainId.value))) {
                            String idInWeb = jsonArticleObject.getString("id");
                            JSONObject notificationObj = jsonArticleObject.getJSONObject(WebServiceAttributes.Attributes.value);
                            notificationObj.remove(WebServiceAttributes.isPersonDeleted.value);
                            notificationObj.put(WebServiceAttributes.isPersonDeleted.value, true);

                            WebServiceClient ws1 = new WebServiceClient();
                            ws1.sendJson(WebServiceURLs.UpdateEvent.url + idInWeb, WebServiceURLs.UpdateEvent.method, jsonArticleObject);
                        }
                    }
                }
            } catch (JSONException ex) {
            }
        }
    }

    private void markDeletedIfRecipient(String url, String method,String reciepient) {
        WebServiceClient ws = new WebServiceClient();
        String resp = ws.sendJson(url, method, null);
        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject jo = new JSONObject(resp);
                if (jo.getString("status").equalsIgnoreCase("200")) {
                    String body = jo.getString("body");
                    JSONArray jsonArticleArray = new JSONArray(body);
                    for (int i = 0; i < jsonArticleArray.length(); i++) {
                        JSONObject jsonArticleObject = jsonArticleArray.getJSONObject(i);
                        JSONObject notificationObj = jsonArticleObject.getJSONObject(WebServiceAttributes.Attributes.value);
                        String recipientList = notificationObj.getString(WebServiceAttributes.recipientList.value);
                        if (recipientList.contains(reciepient)) {
                            String idInWeb = jsonArticleObject.getString("id");
                            notificationObj.remove(WebServiceAttributes.isPersonDeleted.value);
                            notificationObj.put(WebServiceAttributes.isPersonDeleted.value, false);

                            WebServiceClient ws1 = new WebServiceClient();
                            ws1.sendJson(WebServiceURLs.UpdateEvent.url + idInWeb, WebServiceURLs.UpdateEvent.method, jsonArticleObject);
                        }
                    }
                }
            } catch (JSONException ex) {
            }

        }
    }

    /**
     * 210 selects updateQuitReasons. As with startUpdateQuitHistory, the names extra is not read
     * by the worker.
     */
    public static void startUpdateQuitReasons(String url, String method, String[] options,Context context) {
        Intent intent = new Intent(context, RESTUtil.class);
        intent.putExtra("url", url);
        intent.putExtra("method", method);
        intent.putExtra("names", options);
        intent.putExtra("webserviceType", 210);
        enqueueWork(context, intent);
    }

    /**
     * Same flow as storeEventResponse, except that the body is saved as welcome articles.
     */
    public static void storeSupporterResponse(Intent intent) {
        String url = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");
        try {
            WebServiceClient wsclient = new WebServiceClient();
            String resp = wsclient.sendJson(url, method, null);
            if (!TextUtils.isEmpty(resp)) {
                String status = "";
                JSONObject jo = new JSONObject(resp);
                status = jo.getString("status");
                if (status.equalsIgnoreCase("200") || status.equalsIgnoreCase("201")) {
                    String body = jo.getString("body");
                    if (!TextUtils.isEmpty(body)) {
                        ContentSync.getInstance().saveWelcomeArticles(body, jo.getString("json_http_response_date"));
                    }
                }
                Intent intentQuittersBroadcast = new Intent(PfizerAction.BROADCAST_MESSAGE.qualifiedName);
                intentQuittersBroadcast.putExtra("REST_WEB_CALL", "temp");
                QCApplication.getInstance().sendBroadcast(intentQuittersBroadcast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as storeEventResponse, except that the body is saved as quitter articles.
     */
    public static void storeQuitterResponse(Intent intent) {
        String url = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");
        try {
            WebServiceClient wsclient = new WebServiceClient();
            String resp = wsclient.sendJson(url, method, null);
            if (!TextUtils.isEmpty(resp)) {
                String status = "";
                JSONObject jo = new JSONObject(resp);
                // optString turns a missing status into "". Such a response is not saved but still
                // broadcasts, where the sibling methods throw at getString and skip the broadcast.
                status = jo.optString("status", "");
                if (status.equalsIgnoreCase("200") || status.equalsIgnoreCase("201")) {
                    String body = jo.getString("body");
                    if (!TextUtils.isEmpty(body)) {
                        ContentSync.getInstance().saveQuitterArticles(body, jo.getString("json_http_response_date"));
                    }
                }
                Intent intentQuittersBroadcast = new Intent(PfizerAction.BROADCAST_MESSAGE.qualifiedName);
                intentQuittersBroadcast.putExtra("REST_WEB_CALL", "temp");
                QCApplication.getInstance().sendBroadcast(intentQuittersBroadcast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as storeEventResponse, except that the body goes to saveSupporterArticles.
     */
    public static void storeMilestoneResponse(Intent intent) {
        String url = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");
        try {
            WebServiceClient wsclient = new WebServiceClient();
            String resp = wsclient.sendJson(url, method, null);
            if (!TextUtils.isEmpty(resp)) {
                String status = "";
                JSONObject jo = new JSONObject(resp);
                status = jo.getString("status");
                if (status.equalsIgnoreCase("200") || status.equalsIgnoreCase("201")) {
                    String body = jo.getString("body");
                    if (!TextUtils.isEmpty(body)) {
                        ContentSync.getInstance().saveSupporterArticles(body, jo.getString("json_http_response_date"));
                    }
                }
                Intent intentQuittersBroadcast = new Intent(PfizerAction.BROADCAST_MESSAGE.qualifiedName);
                intentQuittersBroadcast.putExtra("REST_WEB_CALL", "temp");
                QCApplication.getInstance().sendBroadcast(intentQuittersBroadcast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the payload extra, parsed as JSON, to url with method. It returns the envelope's body
     * text, or null when there is no response, the body is empty, or anything throws.
     */
    private String postPayload(Intent intent) {
        String url = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");
        String payload = intent.getStringExtra("payload");
        String result;
        WebServiceClient wsclient = new WebServiceClient();
        try {
            // A payload that is not a JSON object throws here and ends in the catch, so no request
            // is made.
            JSONObject jo = new JSONObject(payload);
            String resp = wsclient.sendJson(url, method, jo);
            if (!TextUtils.isEmpty(resp)) {
                JSONObject jo1 = new JSONObject(resp);
                // The status is not checked, so an error body is still returned as the result.
                result = jo1.getString("body");
                return TextUtils.isEmpty(result) ? null : result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the local copy of the current person's events of the given type with the server's
     * list, up to 500 events. It then re-evaluates the QuitDate and DoctorsAppointment milestones.
     */
    private void syncMilestoneEvents(Intent intent) {
        String url = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");
        String eventType = intent.getStringExtra("event_type");

        try {
            WebServiceClient wsclient = new WebServiceClient();
            // For startEventSync this becomes prefix + the current person's id +
            // "/events?eventType=" + the addMilestone api name + "&offset=0&limit=500".
            String resp = wsclient.sendJson(url+ com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().getCurrentPerson().getJanrainId()+"/events?eventType="+eventType+"&offset=0&limit=500", method, null);

            if (!TextUtils.isEmpty(resp)) {
                String status = "";
                JSONObject jo = new JSONObject(resp);
                status = jo.getString("status");
                if (status.equalsIgnoreCase("200")){

                    String body = jo.getString("body");
                    EventDatabase eventDatabase=new EventDatabase(QCApplication.getInstance());
                    // Deletes before saving, so saving the fetched list does not keep stale or
                    // duplicate rows. The delete always uses the addMilestone type, whatever
                    // event_type was asked for.
                    eventDatabase.deleteEventsByType(EventType.addMilestone);
                    eventDatabase.saveEvents(ContentSync.getInstance().parseEvents(body));
                }
            }
            // These triggers run after a failed or non-200 fetch too, using whatever is stored
            // locally. They are skipped only when an exception is thrown earlier.
            TriggerManager.getInstance().triggerMilestone(MilestoneType.QuitDate);
            TriggerManager.getInstance().triggerMilestone(MilestoneType.DoctorsAppointment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the photo at filePath to url and stores the returned photo URL on the current person
     * through PersonManager. Every exit broadcasts one message. It sends UserPhotoUploadComplete
     * only when the person, url, file path, upload path and photo URL are all present. Any missing
     * step gives UserPhotoUploadFailed.
     */
    private void uploadUserPhoto(Intent intent) {
        Person p = com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().getCurrentPerson();
        PfizerMessage message;
        if (p != null) {
            String url = intent.getStringExtra("url");
            if (url != null) {
                String filePath = intent.getStringExtra("filePath");
                if (filePath != null) {
                    WebServiceClient ws = new WebServiceClient();
                    String path = ws.uploadPhoto(url, new File(filePath));
                    if (path != null) {
                        URL wsUrl = ws.getPhotoUrl(path);
                        if (wsUrl != null) {
                            p.setServerProfilePhotoPath(wsUrl.toString());
                            com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().updatePerson(p);
                            message = PfizerMessage.UserPhotoUploadComplete;
                        } else {
                            message = PfizerMessage.UserPhotoUploadFailed;
                        }
                    } else {
                        message = PfizerMessage.UserPhotoUploadFailed;
                    }
                } else {
                    message = PfizerMessage.UserPhotoUploadFailed;
                }
            } else {
                message = PfizerMessage.UserPhotoUploadFailed;
            }
        } else {
            message = PfizerMessage.UserPhotoUploadFailed;
        }
        // Sent outside all branches, so the UI always gets exactly one upload outcome per job.
        QCApplication.sendMessageBroadcast(message);
    }

    /**
     * Reports whether an email is free. It broadcasts "Success" for a 404 or for a 200 whose list
     * is empty or whose first entry's Email reads "null". Any other 200 entry or status gives
     * "Fail".
     */
    private void checkEmail(Intent intent) {
        String url = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");
        // Stays "Error" when the response is empty or the JSON cannot be parsed.
        String result="Error";
        try{
            WebServiceClient ws=new WebServiceClient();
            String resp = ws.sendJson(url, method, null);
            if (!TextUtils.isEmpty(resp)) {
                JSONObject jo = new JSONObject(resp);
                String status = jo.getString("status");
                if (status.equalsIgnoreCase("200")) {
                    JSONArray array = new JSONArray(jo.getString("body"));
                    // Only the first returned entry is looked at; entries after index 0 do not
                    // change the result.
                    if (array.length() <= 0
                            || array.getJSONObject(0).getString(WebServiceAttributes.Email.value).equalsIgnoreCase("null")) {
                        result = "Success";
                    } else {
                        result = "Fail";
                    }
                } else if (status.equalsIgnoreCase("404")) {
                    result = "Success";
                } else {
                    result = "Fail";
                }
            }
        } catch (JSONException e) {

        }
        Intent intent1 = new Intent(PfizerAction.BROADCAST_MESSAGE.qualifiedName);
        intent1.putExtra("Result", result);
        // The message key is sent as the enum ordinal, so receivers compare it against
        // PfizerMessage.CheckEmail.ordinal().
        intent1.putExtra("PFIZER_MESSAGE_KEY", PfizerMessage.CheckEmail.ordinal());

        QCApplication.getInstance().sendBroadcast(intent1);
    }

    /**
     * Sends the full profile event to url + the current person's id. On status 200 it re-reads the
     * person and then creates a createQuitHistory event. The broadcast result is the last status
     * seen, or "" if parsing fails.
     */
    private void updateQuitHistory(Intent intent) {
        String url = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");
        String status = "";
        WebServiceClient wsclient = new WebServiceClient();
        try {
            String resp = wsclient.sendJson(url +com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().getCurrentPerson().getJanrainId(), method,
                    EventPayloadBuilder.getInstance().buildFullProfileEvent(com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().getCurrentPerson().getJanrainId()));
            // An empty or non-JSON response throws a JSONException here. The handler skips the
            // rest, and status stays "" in the broadcast.
            status=new JSONObject(resp).getString("status");
            if (status.equalsIgnoreCase("200")){
                // Overwrites status with the GetPerson status, which is what the caller receives.
                // The person body itself is not used here.
                resp=wsclient.sendJson(WebServiceURLs.GetPerson.url+com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().getCurrentPerson().getJanrainId(),WebServiceURLs.GetPerson.method,null);
                status=new JSONObject(resp).getString("status");
                // Created whenever the update returned 200, even if the GetPerson call just above
                // reported an error. Its response is ignored.
                new WebServiceClient().sendJson(WebServiceURLs.CreateEvent.url,WebServiceURLs.CreateEvent.method,EventPayloadBuilder.getInstance().buildSimpleEvent(EventType.createQuitHistory.apiName));
            }
        } catch (JSONException e) {

        }
        Intent intent1 = new Intent(PfizerAction.BROADCAST_MESSAGE.qualifiedName);
        intent1.putExtra("Result", status);
        intent1.putExtra("PFIZER_MESSAGE_KEY", PfizerMessage.UpdateQuitHistoryQuestions.ordinal());
        QCApplication.getInstance().sendBroadcast(intent1);
    }

    /**
     * Same as updateQuitHistory but with no createQuitHistory event. The broadcast carries the
     * UpdateQuitReasons key and the last status seen.
     */
    private void updateQuitReasons(Intent intent){
        String url = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");
        WebServiceClient wsclient = new WebServiceClient();
        String status="";
        try{
            String resp = wsclient.sendJson(url +com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().getCurrentPerson().getJanrainId(), method,
                    EventPayloadBuilder.getInstance().buildFullProfileEvent(com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().getCurrentPerson().getJanrainId()));
            status=new JSONObject(resp).getString("status");
            // Only on a 200 from the update is the person fetched again. Then the reported status
            // becomes that of the GetPerson call.
            if (status.equalsIgnoreCase("200")){
                resp=wsclient.sendJson(WebServiceURLs.GetPerson.url+com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().getCurrentPerson().getJanrainId(),WebServiceURLs.GetPerson.method,null);
                status=new JSONObject(resp).getString("status");
            }
        }catch (JSONException e){

        }
        Intent intent1 = new Intent(PfizerAction.BROADCAST_MESSAGE.qualifiedName);
        intent1.putExtra("Result", status);
        intent1.putExtra("PFIZER_MESSAGE_KEY", PfizerMessage.UpdateQuitReasons.ordinal());
        QCApplication.getInstance().sendBroadcast(intent1);
    }

    /**
     * Links the current person to a quitter as a supporter. It posts an addQuitter event for
     * quitterCode, then posts a supporter-joined event addressed to the quitter's circle and saves
     * it locally. It then adds the current person as a recipient on the quitter's milestone
     * events.
     */
    private void createQuitter(Intent intent) {
        String janrainId = intent.getStringExtra("janrainId");
        String quitterName = intent.getStringExtra("quitterName");
        String quitterCode = intent.getStringExtra("quitterCode");
        String payload = EventPayloadBuilder.getInstance().buildAddQuitterEvent(quitterCode).toString();
        // This Intent is never enqueued. It only carries extras for the direct postPayload call,
        // so the post happens on this thread before the supporter list is read. The result of this
        // first post is ignored.
        Intent serviceIntent = new Intent(QCApplication.getInstance(), RESTUtil.class);
        serviceIntent.putExtra("url", WebServiceURLs.CreateEvent.url);
        serviceIntent.putExtra("method", WebServiceURLs.CreateEvent.method);
        serviceIntent.putExtra("payload", payload);
        postPayload(serviceIntent);

        String supporters = fetchSupporterIds(janrainId);
        String supportersWithQuitter="";
        // If the quitter has supporters "s1,s2" and id "q", the recipient string is "s1,s2,q".
        // With no supporters or a failed fetch it stays "", and the quitter id is not added
        // either.
        if (!TextUtils.isEmpty(supporters)){
            supportersWithQuitter = supporters+","+janrainId;
        }
        String addQuitterPayload = EventPayloadBuilder.getInstance().buildSupporterJoinedEvent(
                com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().getCurrentPerson().getFirstName(),
                quitterName,supportersWithQuitter,janrainId).toString();
        Intent serviceIntent2 = new Intent(QCApplication.getInstance(), RESTUtil.class);
        serviceIntent2.putExtra("url", WebServiceURLs.CreateEvent.url);
        serviceIntent2.putExtra("method", WebServiceURLs.CreateEvent.method);
        serviceIntent2.putExtra("payload", addQuitterPayload);
        String response = postPayload(serviceIntent2);
        if(response != null) {
            try {
                JSONObject jo = new JSONObject(response);
                SupporterQuitTeamEvent ev = new SupporterQuitTeamEvent();
                // Parses the joined event returned by the server, so the local copy carries the
                // server's fields.
                ev.fromJson2(jo);
                long id = new EventDatabase(QCApplication.getInstance()).saveEvent(ev);
                // A return of -1 from saveEvent means nothing was stored. In that case the friend
                // refresh and the badge increment are both skipped.
                if(-1 != id) {
                    FriendSyncManager.getInstance().refreshFriends();
                    AppSyncManager.incrementBadgeCount();
                }
            } catch(JSONException ex) {
                ex.printStackTrace();
            }
        }

        // Mirrors refreshPersonEvents for adding. The five addRecipient calls add the current
        // person to the quitter's milestone events.
        if (!TextUtils.isEmpty(janrainId)){
            addRecipient(WebServiceURLs.GetAllEventByPersonAnsEventType.url+janrainId+"/events?eventType="+EventType.day1.apiName,
                    WebServiceURLs.GetAllEventByPersonAnsEventType.method,janrainId);

            addRecipient(WebServiceURLs.GetAllEventByPersonAnsEventType.url+janrainId+"/events?eventType="+EventType.day2.apiName,
                    WebServiceURLs.GetAllEventByPersonAnsEventType.method,janrainId);

            addRecipient(WebServiceURLs.GetAllEventByPersonAnsEventType.url+janrainId+"/events?eventType="+EventType.week1.apiName,
                    WebServiceURLs.GetAllEventByPersonAnsEventType.method,janrainId);

            addRecipient(WebServiceURLs.GetAllEventByPersonAnsEventType.url+janrainId+"/events?eventType="+EventType.week2.apiName,
                    WebServiceURLs.GetAllEventByPersonAnsEventType.method,janrainId);

            addRecipient(WebServiceURLs.GetAllEventByPersonAnsEventType.url+janrainId+"/events?eventType="+EventType.milestoneToday.apiName,
                    WebServiceURLs.GetAllEventByPersonAnsEventType.method,janrainId);

            // Searches the current person's own NCQuitterMsgSupporters events and sets
            // isPersonDeleted to false on those whose recipient list mentions the quitter. The
            // test is a substring match on the list's raw JSON text.
            markDeletedIfRecipient(WebServiceURLs.GetAllEventByPersonAnsEventType.url+ com.pelletix.us.QuittersCircle.model.person.PersonManager.getInstance().getCurrentPerson().getJanrainId()+"/events?eventType="+EventType.NCQuitterMsgSupporters.apiName,
                    WebServiceURLs.GetAllEventByPersonAnsEventType.method,janrainId);
        }
    }

    /**
     * Reads the two ids queued by startRemoveSupporter. A null or empty quitterId makes
     * refreshPersonEvents do nothing.
     */
    private void removeSupporter(Intent intent) {
        String quitterJanrainId = intent.getStringExtra("quitterId");
        String supporterJanrainId = intent.getStringExtra("supporterId");

        refreshPersonEvents(quitterJanrainId, supporterJanrainId);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Runnable runnable;
        // A missing type reads as 0 and falls through to the default case, so the job ends without
        // any request.
        int webserviceType = intent.getIntExtra("webserviceType", 0);
        switch (webserviceType) {
            // Each case wraps its worker in a Runnable that is run synchronously below. Every
            // worker therefore runs on the job thread, one job at a time.
            case 40:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        syncMilestoneEvents(intent);
                    }
                };
                break;
            case 10:
                // posting a payload runs on the work thread directly
                postPayload(intent);
                runnable = null;
                break;
            case 210:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        updateQuitReasons(intent);
                    }
                };
                break;
            case 130:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        checkEmail(intent);
                    }
                };
                break;
            case 120:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        uploadUserPhoto(intent);
                    }
                };
                break;
            case 140:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        updateQuitHistory(intent);
                    }
                };
                break;

            case 180:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        createQuitter(intent);
                    }
                };
                break;
            case 190:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        removeSupporter(intent);
                    }
                };
                break;
            // Types with no case here, such as one unknown to this method, are dropped without
            // notice.
            default:
                runnable = null;
                break;
        }

        // null for type 10, which has already run, and for unknown types.
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Type 10 runs on the job's own thread, like the other types.
     */
    public void startPost(String url, String method, String payload, Context context) {
        // An instance method, though it reads no instance state; it only builds and queues the
        // Intent.
        Intent intent = new Intent(context, RESTUtil.class);
        intent.putExtra("url", url);
        intent.putExtra("method", method);
        intent.putExtra("payload", payload);
        intent.putExtra("webserviceType", 10);
        enqueueWork(context, intent);
    }

    /**
     * Queues type 190. The worker refreshPersonEvents takes the supporter out of the quitter's
     * event recipient lists.
     */
    public void startRemoveSupporter(String quitterId, String supporterId, Context context) {
        Intent intent = new Intent(context, RESTUtil.class);
        intent.putExtra("quitterId", quitterId);
        intent.putExtra("supporterId", supporterId);
        intent.putExtra("webserviceType", 190);
        enqueueWork(context, intent);
    }

    /**
     * Queues type 120. uploadUserPhoto reads url and filePath; the method extra is not read by it.
     */
    public void startPhotoUpload(String url, String method, String filePath, Context context) {
        Intent intent = new Intent(context, RESTUtil.class);
        intent.putExtra("url", url);
        intent.putExtra("method", method);
        intent.putExtra("filePath", filePath);
        intent.putExtra("webserviceType", 120);
        enqueueWork(context, intent);
    }

    /**
     * Queues type 180. createQuitter uses janrainId as the quitter's id, quitterName in the joined
     * event and quitterCode in the addQuitter event.
     */
    public void startCreateQuitter(String janrainId, String quitterName, String quitterCode, Context context) {
        Intent intent = new Intent(context, RESTUtil.class);
        intent.putExtra("janrainId", janrainId);
        intent.putExtra("quitterName", quitterName);
        intent.putExtra("quitterCode", quitterCode);
        intent.putExtra("webserviceType", 180);
        enqueueWork(context, intent);
    }
}
