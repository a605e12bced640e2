/*
 * Turns a numeric web-service type code into an Android Intent aimed at RESTUtil or
 * IntentDispatcher, carrying the URL, HTTP method and optional extras under string keys.
 * buildRequestIntent is the entry point: it asks buildIntentByType for the base intent, then
 * patches the URL from the ServiceRequest and attaches its payload. Asset requests go through
 * buildRestIntent, which appends a last-updated query read from LastUpdatePrefs keyed by the type
 * code. Person-scoped requests substitute the current person's id into URL placeholders, so a
 * current person must be set before those types are requested. Unknown codes yield null
 * throughout.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.data.LastUpdatePrefs;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.quitplan.webservices.TilesUrls;

class WebServiceIntents {

    /**
     * @return An instance of Intent or null if the type is unknown.
     */
    public static Intent buildIntentByType(int type) {
        // Stays null when no case matches, which is how callers detect an unknown type.
        Intent intent = null;
        switch (type) {
            // Each asset case passes its own code as the LastUpdatePrefs key, together with the
            // same id string that ends the matching URL constant, which goes out as the meta_data
            // extra.
            case 280:
                intent = buildRestIntent(QCApplication.getInstance(),
                        280,
                        WebServiceURLs.GET_SURVEY_ASSETS,
                        "01ddfe73-4a0a-4607-991c-d3027c96e576");
                break;
            case 320:
                intent = buildRestIntent(QCApplication.getInstance(),
                        320,
                        WebServiceURLs.GET_EMOJIS_ASSETS,
                        "d731fd61-70b6-400f-93b4-ab975848f462");
                break;
            case 330:
                intent = buildRestIntent(QCApplication.getInstance(),
                        330,
                        WebServiceURLs.GET_STICKERS_ASSETS,
                        "e091710c-0599-417d-aa30-c1e09b037515");
                break;
            case 340:
                intent = buildRestIntent(QCApplication.getInstance(),
                        340,
                        WebServiceURLs.GET_QUIT_CARD_ASSETS,
                        "220f415f-86f9-4dcd-9573-9be38cc5337e");
                break;
            case 350:
                intent = buildRestIntent(QCApplication.getInstance(),
                        350,
                        WebServiceURLs.GET_WELCOME_ARTICLE_ASSETS,
                        "59860b66-03fe-409e-a64a-91c935790e23");
                break;
            case 360:
                intent = buildRestIntent(QCApplication.getInstance(),
                        360,
                        WebServiceURLs.GET_QUITTER_ARTICLE_ASSETS,
                        "0fe8e9d2-537d-443d-af98-1033077227db");
                break;
            case 370:
                intent = buildRestIntent(QCApplication.getInstance(),
                        370,
                        WebServiceURLs.GET_SUPPORTER_ARTICLE_ASSETS,
                        "d25df856-b318-4630-b148-57541cde08a1");
                break;
            case 380:
                intent = buildRestIntent(QCApplication.getInstance(),
                        380,
                        WebServiceURLs.GET_QUITTER_TILES_ASSETS,
                        "cefe514f-864e-4dca-b531-21328c4bc331");
                break;
            case 390:
                intent = buildRestIntent(QCApplication.getInstance(),
                        390,
                        WebServiceURLs.GET_SUPPORTER_TILES_ASSETS,
                        "1fd5816a-8584-45c8-8cb2-f83d2c8b0558");
                break;
            case 691:
                intent = buildRestIntent(QCApplication.getInstance(),
                        691,
                        WebServiceURLs.GET_BADGE_ASSETS,
                        "cad63d7d-cb56-4b44-9f32-217f0cf0efcc");
                break;
            case 222:
                // GET_SMOKE_METRICS has no method of its own, so the GET here comes from
                // GetPerson.
                intent = new Intent(QCApplication.getInstance(), IntentDispatcher.class);
                intent.putExtra("url", WebServiceURLs.GET_SMOKE_METRICS.url
                        .replace("++{janrain_id}++", PersonManager.getInstance().getCurrentPerson().getJanrainId()));
                intent.putExtra("method", WebServiceURLs.GetPerson.method);
                break;
            case 160:
                intent = new Intent(QCApplication.getInstance(), RESTUtil.class);
                // The URL ends in '?groupId=' with no value filled in here; the request asks for
                // the first page, at offset 0, with up to 200 records.
                intent.putExtra("url", WebServiceURLs.GetEventByRecipient.url);
                intent.putExtra("method", WebServiceURLs.GetEventByRecipient.method);
                intent.putExtra("com.pelletix.us.QuittersCircle.offset", 0);
                intent.putExtra("com.pelletix.us.QuittersCircle.event_records_page_size", 200);
                break;
            case 333:
                // The quit-plan cases differ only in the event type whose apiName fills the
                // ++[event_type]++ placeholder.
                intent = buildQuitPlanIntent(QCApplication.getInstance(), EventType.addMilestone);
                break;
            case 212:
                intent = buildQuitPlanIntent(QCApplication.getInstance(), EventType.supporterQuitTeam);
                break;
            case 490:
                intent = buildQuitPlanIntent(QCApplication.getInstance(), EventType.innerCircleShare);
                break;
            case 806:
                intent = buildQuitPlanIntent(QCApplication.getInstance(), EventType.setTileState);
                break;
            case 300:
                intent = new Intent(QCApplication.getInstance(), RESTUtil.class);
                intent.putExtra("url", WebServiceURLs.CreateEvent.url);
                intent.putExtra("method", WebServiceURLs.CreateEvent.method);
                break;
            case 310:
                intent = new Intent(QCApplication.getInstance(), RESTUtil.class);
                // getCurrentPerson() is dereferenced without a null check, so this case, like the
                // other person-scoped ones, needs a current person.
                intent.putExtra("url", WebServiceURLs.GET_USER_SURVEY_EVENT.url
                        .replace("++{janrain_id}++", PersonManager.getInstance().getCurrentPerson().getJanrainId()));
                intent.putExtra("method", WebServiceURLs.GET_USER_SURVEY_EVENT.method);
                break;
            case 297:
                intent = new Intent(QCApplication.getInstance(), IntentDispatcher.class);
                // The URL ends in '/event/'; buildRequestIntent appends the ServiceRequest query
                // to it for this type only.
                intent.putExtra("url", WebServiceURLs.UpdateEvent.url);
                intent.putExtra("method", WebServiceURLs.UpdateEvent.method);
                break;
            case 290:
                intent = new Intent(QCApplication.getInstance(), RESTUtil.class);
                intent.putExtra("url", WebServiceURLs.GET_SUPPORTER_BECAME_QUITTER_EVENT.url
                        .replace("++{janrain_id}++", PersonManager.getInstance().getCurrentPerson().getJanrainId()));
                intent.putExtra("method", WebServiceURLs.GET_SUPPORTER_BECAME_QUITTER_EVENT.method);
                break;
            case 695:
                intent = new Intent(QCApplication.getInstance(), RESTUtil.class);
                // The ++[asset_id]++ placeholder stays in the URL here and is filled from the
                // payload in buildRequestIntent, so calling buildIntentByType(695) on its own
                // leaves it unresolved.
                intent.putExtra("url", WebServiceURLs.GET_ASSET_BY_ID.url);
                intent.putExtra("method", WebServiceURLs.GET_ASSET_BY_ID.method);
                break;
        }
        // Every non-null intent is tagged with its type code under webserviceType.
        if (intent != null) {
            intent.putExtra("webserviceType", type);
        }
        return intent;
    }

    /**
     * name is the type code, used to look up the stored last-update timestamp; the query is
     * appended straight after the URL constant.
     */
    private static Intent buildRestIntent(Context context, int name,
                                          WebServiceURLs webServiceURL, String assetId) {
        return new Intent(context, RESTUtil.class)
                .putExtra("url", webServiceURL.url + getLastUpdatedQuery(name))
                .putExtra("method", webServiceURL.method)
                .putExtra("com.pelletix.us.QuittersCircle.meta_data", assetId);
    }

    private static Intent buildQuitPlanIntent(Context context, EventType eventType) {
        // Both placeholders are replaced, while the offset 0 and limit 500 already written into
        // the URL template stay as they are.
        Intent intent = new Intent(context, IntentDispatcher.class);
        intent.putExtra("url", WebServiceURLs.GET_QUITPLAN_EVENT.url
                .replace("++{janrain_id}++", PersonManager.getInstance().getCurrentPerson().getJanrainId())
                .replace("++[event_type]++", eventType.apiName));
        // The method comes from TilesUrls rather than from the enum constant, although
        // GET_QUITPLAN_EVENT also declares GET.
        intent.putExtra("method", TilesUrls.Method.GET.value);
        return intent;
    }

    public static Intent buildRequestIntent(ServiceRequest serviceRequest) {
        // A null here means an unknown type and makes the whole method return null.
        Intent intent = buildIntentByType(serviceRequest.getType());
        Intent requestIntent = null;
        if (intent != null) {
            if (serviceRequest.getType() == 297) {
                // Only type 297 takes the query; for every other type it is ignored.
                appendQuery(intent, serviceRequest);
            } else if (serviceRequest.getType() == 695) {
                String id = serviceRequest.getPayload();
                // A null or empty payload becomes an empty string so replace never receives null;
                // for example, payload 42 turns .../asset/++[asset_id]++ into .../asset/42.
                id = TextUtils.isEmpty(id) ? "" : id;
                intent.putExtra("url", intent.getStringExtra("url").replace("++[asset_id]++", id));
            }
            // The payload is also attached as an extra when it is non-empty, including for 695,
            // where it already went into the URL; putExtra returns the same intent, so both
            // branches return that intent.
            if (!TextUtils.isEmpty(serviceRequest.getPayload())) {
                requestIntent = intent.putExtra("payload", serviceRequest.getPayload());
            } else {
                requestIntent = intent;
            }

        }
        return requestIntent;
    }

    private static void appendQuery(Intent intent, ServiceRequest serviceRequest) {
        // The query is concatenated with no separator, so it must carry its own path or '?' part;
        // url .../event/ with query abc gives .../event/abc.
        String url = intent.getStringExtra("url");
        // A missing URL or a null query leaves the intent unchanged.
        if (TextUtils.isEmpty(url) || serviceRequest.getQuery() == null) {
            return;
        }
        intent.putExtra("url", url.concat(serviceRequest.getQuery()));
    }

    private static String getLastUpdatedQuery(int webServiceName) {
        // The type code doubles as the preference key.
        String lastUpdate = LastUpdatePrefs.getLastUpdate(webServiceName);
        // A stored value of 1500 yields ?lastUpdatedTimestamp=1500; otherwise the value from
        // LastUpdatePrefs is returned as it came.
        return !TextUtils.isEmpty(lastUpdate) ? "?lastUpdatedTimestamp=".concat(lastUpdate) : lastUpdate;
    }
}
