/*
 * Lists the web-service endpoints as enum constants, each pairing a full URL with an HTTP method
 * string. URLs are built from prefix string resources read through QCApplication when the enum
 * class is initialized, so the application instance must exist before any constant is first used.
 * Some URLs hold ++...++ placeholders that WebServiceIntents replaces with the current person's
 * id, an event type or an asset id before a request is sent.
 */
package com.pelletix.us.QuittersCircle.Utils;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;

public enum WebServiceURLs {
    /**
     * GET endpoints pass -1 as the request code; the others pass small positive numbers.
     */
    CreatePerson (getMulesoftUrlPrefix() + "/person", "POST", 0),
    /**
     * Several constants share the bare '/person/' base and differ only in name and method.
     */
    GetPerson(getMulesoftUrlPrefix() + "/person/", "GET", -1),
    UpdatePerson(getMulesoftUrlPrefix() + "/person/", "PUT", 1),
    GetAllSupporter(getMulesoftUrlPrefix() + "/person/", "GET", -1),
    AddSupporterToPerson(getMulesoftUrlPrefix() + "/person/", "POST", 2),
    GetAllQuitters(getMulesoftUrlPrefix() + "/person/", "GET", -1),
    AddQuitterToPerson(getMulesoftUrlPrefix() + "/person/", "POST", 3),
    GetQuitterRegCode(getMulesoftUrlPrefix() + "/person/", "GET", -1),
    GetRecordByEmailId(getMulesoftUrlPrefix() + "/person?email=", "GET", -1),
    GetJanrainIdByQuitterCode(getMulesoftUrlPrefix() + "/person/quittercode/", "GET", -1),
    CreateEvent(getMulesoftUrlPrefix() + "/event", "POST", 4),
    RemoveAllQuitters(getMulesoftUrlPrefix() + "/person/", "POST", 11),
    RemoveAllSupporters(getMulesoftUrlPrefix() + "/person/", "POST", 12),
    GetAllEventByPersonAnsEventType(getMulesoftUrlPrefix() + "/person/", "GET", -1),
    GetEventByRecipient(getMulesoftUrlPrefix() + "/events?groupId=", "GET", -1),
    UpdateEvent(getMulesoftUrlPrefix() + "/event/", "PUT", 13),
    /**
     * Only this constant uses the other prefix resource.
     */
    UploadProfilePic(getJanrainConfigUrlPrefix() + "/widget/photo/upload_photo.jsonp/", "POST", 14),

    GET_SURVEY_ASSETS(getMulesoftUrlPrefix() + "/asset/type/01ddfe73-4a0a-4607-991c-d3027c96e576", "GET", -1),
    GET_SUPPORTER_BECAME_QUITTER_EVENT(getMulesoftUrlPrefix() + "/person/++{janrain_id}++/events?eventType=supporterBecameQuitter", "GET", -1),
    GET_USER_SURVEY_EVENT(getMulesoftUrlPrefix() + "/person/++{janrain_id}++/events?eventType=SurveyEvent", "GET", -1),
    GET_EMOJIS_ASSETS(getMulesoftUrlPrefix() + "/asset/type/d731fd61-70b6-400f-93b4-ab975848f462", "GET", -1),
    GET_STICKERS_ASSETS(getMulesoftUrlPrefix() + "/asset/type/e091710c-0599-417d-aa30-c1e09b037515", "GET", -1),
    GET_QUIT_CARD_ASSETS(getMulesoftUrlPrefix() + "/asset/type/220f415f-86f9-4dcd-9573-9be38cc5337e", "GET", -1),
    GET_WELCOME_ARTICLE_ASSETS(getMulesoftUrlPrefix() + "/asset/type/59860b66-03fe-409e-a64a-91c935790e23", "GET", -1),
    GET_QUITTER_ARTICLE_ASSETS(getMulesoftUrlPrefix() + "/asset/type/0fe8e9d2-537d-443d-af98-1033077227db", "GET", -1),
    GET_SUPPORTER_ARTICLE_ASSETS(getMulesoftUrlPrefix() + "/asset/type/d25df856-b318-4630-b148-57541cde08a1", "GET", -1),
    GET_QUITTER_TILES_ASSETS(getMulesoftUrlPrefix() + "/asset/type/cefe514f-864e-4dca-b531-21328c4bc331", "GET", -1),
    GET_SUPPORTER_TILES_ASSETS(getMulesoftUrlPrefix() + "/asset/type/1fd5816a-8584-45c8-8cb2-f83d2c8b0558", "GET", -1),
    GET_BADGE_ASSETS(getMulesoftUrlPrefix() + "/asset/type/cad63d7d-cb56-4b44-9f32-217f0cf0efcc", "GET", -1),

    /**
     * Built with the one-argument constructor, so method keeps its default null.
     */
    GET_SMOKE_METRICS(getMulesoftUrlPrefix() + "/person/++{janrain_id}++/smokemetrics"),
    /**
     * Paging is fixed in the template at offset 0 and limit 500.
     */
    GET_QUITPLAN_EVENT(getMulesoftUrlPrefix() + "/person/++{janrain_id}++/events?eventType=++[event_type]++&offset=0&limit=500", "GET", -1),
    /**
     * concat gives the same string as +; the asset id placeholder is the last segment of the URL.
     */
    GET_ASSET_BY_ID(getMulesoftUrlPrefix().concat("/asset/").concat("++[asset_id]++"), "GET", -1);

    public final String url;
    /**
     * Not final, unlike url, and null for constants made with the one-argument constructor.
     */
    public String method;

    WebServiceURLs(String url){
        this.url = url;
    }

    // The request code is accepted but not stored.
    WebServiceURLs(String url, String method, int requestCode) {
        this.url = url;
        this.method = method;
    }

    public static String getJanrainConfigUrlPrefix() {
        return QCApplication.getInstance().getString(R.string.janrain_config_url_prefix);
    }

    /**
     * Each constant calls this during class initialization, so QCApplication.getInstance() must
     * already return the running application at that point.
     */
    private static String getMulesoftUrlPrefix() {
        return QCApplication.getInstance().getString(R.string.mulesoft_url_prefix);
    }
}
