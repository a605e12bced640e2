/*
 * Builds the JSON bodies of the events the app sends to its web service, one builder per event
 * kind. Many builders start from the signed-in person held by PersonManager: they fill a top-level
 * object with the event type and that person's id, then nest an attributes object holding a
 * formatted timestamp, recipient lists, notice texts from string resources and a platform tag.
 * Some builders read further state on the way: saved preferences, the local person, asset, event
 * and quit-history stores, and the tile ordering kept in the active-tiles table, which
 * nextUniqueOrderId walks to find a free order value. The event builders catch JSONException and
 * return whatever they had filled in so far; other exceptions, such as a failed number parse,
 * reach the caller. A few methods are static; the rest are reached through the single shared
 * instance.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.database.event.ActiveTilesTable;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.quithistory.QuitHistoryAnswer;
import com.pelletix.us.QuittersCircle.model.quithistory.QuitHistoryStore;
import com.pelletix.us.QuittersCircle.model.reminder.ReminderRecord;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.article.ArticleEvent;
import com.pelletix.us.QuittersCircle.model.event.goal2.GoalEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.quitcard.QuitCardEvent;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipEvent;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipPostEvent;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.organisedcustomers.model.OrganisationInfo;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;
import com.pelletix.us.QuittersCircle.quitplan.controller.QuitPlanTriggers;
import com.pelletix.us.QuittersCircle.quitplan.controller.TriggerManager;
import com.pelletix.us.QuittersCircle.survey.model.SurveyDefinition;
import com.pelletix.us.QuittersCircle.survey.model.SurveyQuestion;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventPayloadBuilder {
  /**
   * The one shared instance, made by getInstance on first use; the class has no other fields, so
   * every call works only from its arguments and the app-wide stores it reads.
   */
  private static EventPayloadBuilder instance;

  private EventPayloadBuilder() {
  }

  /**
   * Creates the instance lazily on the first call and hands back the same one afterwards; the
   * instance methods below are reached through it.
   */
  public static EventPayloadBuilder getInstance() {
    if (instance == null) {
      instance = new EventPayloadBuilder();
    }
    return instance;
  }

  /**
   * Serialises a completed survey. The record's content must be a SurveyDefinition, and each of
   * its questions becomes one answers entry holding the question id and a one-element array with
   * the parsed response. The record's type and id name the survey, the definition's trigger goes
   * in as the subtype, and the timestamp is taken when the method runs. It returns the JSON text
   * rather than the object.
   */
  public static String buildSurveyEvent(Record record) {
    JSONObject eventPayload = new JSONObject();
    try {
      SurveyDefinition definition = (SurveyDefinition) record.getContent();
      ArrayList<SurveyQuestion> surveys = definition.getQuestions();
      eventPayload.put(WebServiceAttributes.EventType.value, EventType.SurveyEvent);
      // The sender is the signed-in person from PersonManager, not anyone named in the record, so
      // a current person must be set before this is called.
      eventPayload.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.SubType.value, definition.getTrigger());
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      attributes.put(WebServiceAttributes.SurveyType.value, record.getType());
      attributes.put(WebServiceAttributes.SurveyTypeId.value, record.getId());
      JSONArray answers = new JSONArray();
      // One entry per question, in the definition's list order; each response is wrapped in an
      // array, though only one value is ever put in.
      for (int i = 0; i < surveys.size(); i++) {
        JSONObject obj = new JSONObject();
        obj.put(WebServiceAttributes.Id.value, surveys.get(i).getQuestionId());
        JSONArray answr = new JSONArray();
        answr.put(surveys.get(i).getParsedResponse().getResponse());
        obj.put(WebServiceAttributes.Answer.value, answr);
        answers.put(obj);
      }
      attributes.put(WebServiceAttributes.Answers.value, answers);
      eventPayload.put(WebServiceAttributes.Attributes.value, attributes);
    } catch (JSONException e) {
    }
    // If a JSONException stops the build part way, the text of the partly filled payload is still
    // returned.
    return eventPayload.toString();
  }

  /**
   * Reports a tile's new state for a plan record. putOpt skips any pair whose value is null, so a
   * missing id or date leaves that key out rather than failing. The journal tile with the fixed id
   * below is given a fresh order from nextUniqueOrderId in update mode; any other record must
   * carry a PlanTile, and that tile's own index is sent.
   */
  public static String buildTileStateEvent(Record record, int tileState) {
    JSONObject eventPayload = new JSONObject();
    JSONObject attributesPayload = new JSONObject();
    try {
      attributesPayload.putOpt("assetId", record.getId()).
              putOpt("isActive", tileState).
              putOpt("createTime", DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()));
      // Only this exact, case-sensitive id takes the journal path; its activation date goes
      // through formatCutoffIso rather than the plain timestamp format used in the other branch.
      if (record.getId().equals("IDNEW_JOURNAL_CT2")) {
        attributesPayload.putOpt("indexOfTile", String.valueOf(nextUniqueOrderId(true)));
        attributesPayload.putOpt("activationDate", DateUtils.formatCutoffIso(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()));
      } else {
        // contentAs(PlanTile.class) means a non-journal record's content must be a plan tile; the
        // index is sent as a string, like the journal branch's computed order.
        attributesPayload.putOpt("indexOfTile", String.valueOf(record.contentAs(PlanTile.class).getIndex()));
        attributesPayload.putOpt("activationDate", DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()));
      }

      // The outer envelope uses literal key names and the setTileState api name; the person is the
      // signed-in one, not an id taken from the record.
      eventPayload.putOpt("janrainId", PersonManager.getInstance().getCurrentPerson().getJanrainId()).
              putOpt("createTime", DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis())).
              putOpt("eventType", EventType.setTileState.apiName).
              putOpt("attributes", attributesPayload);
    } catch (JSONException e) {

      e.printStackTrace();
    }
    return eventPayload.toString();
  }

  /**
   * Rebuilds a tile event from a stored row. The event description is sent as the asset id,
   * extraDataOne holds the active state as an integer string, and the caller supplies the order. A
   * due or start date of zero means unset, and its key is left out: a zero due date with a
   * non-zero start date gives a headerDate but no appointmentDate.
   */
  public static String buildStoredTileEvent(StoredEvent event, String indexOfTile) {
    JSONObject eventPayload = new JSONObject();
    JSONObject attributesPayload = new JSONObject();
    try {
      attributesPayload.putOpt("assetId", event.getEventDescription()).
              putOpt("createTime", DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis())).
              putOpt("activationDate", DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis())).
              putOpt("indexOfTile", indexOfTile).
              putOpt("isActive", Integer.parseInt(event.getExtraDataOne()));
      if (event.getDueDate() != 0)
        attributesPayload.putOpt("appointmentDate", DateUtils.formatIsoTimestampUtc(event.getDueDate()));
      if (event.getStartDate() != 0)
        attributesPayload.putOpt("headerDate", DateUtils.formatIsoTimestampUtc(event.getStartDate()));
      // Unlike buildTileStateEvent, the id, person, type and creation time all come from the
      // stored event, so the payload keeps that event's identity.
      eventPayload.putOpt("id", event.getEventId()).
              putOpt("janrainId", event.getPerson()).
              putOpt("eventType", event.getType()).
              putOpt("createTime", DateUtils.formatIsoTimestampUtc(event.getCreatedTimestamp())).
              putOpt("attributes", attributesPayload);
    } catch (JSONException e) {

      e.printStackTrace();
    }
    return eventPayload.toString();
  }

  /**
   * Builds the activation event for a stored plan tile. When implicit is true, the tile gets a
   * fresh order from nextUniqueOrderId without the update-mode bump, and its activation date is
   * the current time in the cutoff format. Otherwise the order already stored in extraDataTwo and
   * the event's own time, in local format, are reused.
   */
  public static String buildTileActivationEvent(StoredEvent event, boolean implicit) {
    JSONObject eventPayload = new JSONObject();
    JSONObject attributesPayload = new JSONObject();
    try {
      attributesPayload.putOpt("assetId", event.getEventDescription()).
              putOpt("createTime", DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()));
      if (event.getDueDate() != 0)
        attributesPayload.putOpt("appointmentDate", DateUtils.formatIsoTimestampUtc(event.getDueDate()));
      if (implicit) {
        attributesPayload.putOpt("indexOfTile", String.valueOf(nextUniqueOrderId(false)));
        attributesPayload.putOpt("activationDate", DateUtils.formatCutoffIso(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()));
      } else {
        attributesPayload.putOpt("indexOfTile", event.getExtraDataTwo());
        attributesPayload.putOpt("activationDate", DateUtils.formatIsoTimestampLocal(event.getEventTime()));
      }
      // The plan-item answers are keyed by the question text itself; hasDetails gates the whole
      // group, and each answer is added only when it is non-empty.
      if (event.getPlanItem() != null && event.getPlanItem().hasDetails()) {

        if (!TextUtils.isEmpty(event.getPlanItem().getWhoWith()))
          attributesPayload.putOpt("Who were you with?", event.getPlanItem().getWhoWith());
        if (!TextUtils.isEmpty(event.getPlanItem().getWhere()))
          attributesPayload.putOpt("Where were you?", event.getPlanItem().getWhere());
        if (!TextUtils.isEmpty(event.getPlanItem().getTriggers()))
          attributesPayload.putOpt("What were your triggers?", event.getPlanItem().getTriggers());
      }
      // The state is 3 only when a plan item exists and reports all answers; otherwise it is 1,
      // including when there is no plan item at all.
      attributesPayload.putOpt("isActive", event.getPlanItem() != null && event.getPlanItem().hasAllAnswers() ? 3 : 1);
      eventPayload.putOpt("id", event.getEventId()).
              putOpt("janrainId", event.getPerson()).
              putOpt("eventType", event.getType()).
              putOpt("createTime", DateUtils.formatIsoTimestampUtc(event.getCreatedTimestamp())).
              putOpt("attributes", attributesPayload);
    } catch (JSONException e) {

      e.printStackTrace();
    }
    return eventPayload.toString();
  }

  /**
   * Takes the person's id as a parameter instead of reading PersonManager, and adds the app and OS
   * versions next to the platform tag.
   */
  public static JSONObject buildLoginEvent(String janrainId) {
    JSONObject logIn = new JSONObject();
    JSONObject attributes = new JSONObject();
    try {
      // Uses the loginUser api name, whereas the survey builder above puts the EventType value
      // itself.
      logIn.put(WebServiceAttributes.EventType.value, EventType.loginUser.apiName);
      logIn.put(WebServiceAttributes.JanrainId.value, janrainId);
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put("appVersion", AppUtils.getAppVersion());
      attributes.put("osVersion", AppUtils.getOsVersion());
      logIn.put("attributes", attributes);

    } catch (JSONException e) {
    }
    return logIn;
  }

  /**
   * Builds the deletion notice. quitterId is sent as the event's person and supporters as the
   * recipient list, isPersonDeleted is always true, and the isQuitter argument is passed through
   * as isQuitterRemoved.
   */
  public static JSONObject buildQuitterRemovedEvent(String quitterId, JSONArray supporters, boolean isQuitter) {
    JSONObject quitterRemoved = new JSONObject();
    JSONObject attributes = new JSONObject();
    try {
      quitterRemoved.put(WebServiceAttributes.JanrainId.value, quitterId);
      quitterRemoved.put(WebServiceAttributes.EventType.value, EventType.NCQuitterMsgSupporters);
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      attributes.put("isQuitterRemoved", isQuitter);
      attributes.put(WebServiceAttributes.isPersonDeleted.value, true);
      attributes.put(WebServiceAttributes.recipientList.value, supporters);
      quitterRemoved.put("attributes", attributes);
    } catch (JSONException e) {
    }
    return quitterRemoved;
  }

  /**
   * Turns a comma-separated id string into a JSON array. Null or empty input gives an empty array,
   * and a string without commas becomes a one-element array. Otherwise String.split's rules apply:
   * "a,b" gives [a, b], "a,,b" keeps an empty middle element, and a trailing comma adds nothing.
   */
  private JSONArray splitToJsonArray(String commaSeparatedString) {

    JSONArray jsonArray;
    if (commaSeparatedString != null && !commaSeparatedString.isEmpty()) {
      if (commaSeparatedString.contains(",")) {
        List<String> list = Arrays.asList(commaSeparatedString.split(","));

        jsonArray = new JSONArray(list);

      } else {
        jsonArray = new JSONArray();
        jsonArray.put(commaSeparatedString);
      }
    } else {
      jsonArray = new JSONArray();
    }
    return jsonArray;
  }

  /**
   * Builds the profile-update event for the given person. The recipient list comes from the
   * supporters stored in the local person table and is added only when at least one is stored. The
   * sign-in kind is read from preferences.
   */
  public JSONObject buildUpdateProfileEvent(Person personInfo) {
    JSONObject updateProfile = new JSONObject();
    JSONObject attributes = new JSONObject();
    SharedPreferencesStore saveData = new SharedPreferencesStore(QCApplication.getInstance());
    try {
      updateProfile.put("eventType", EventType.updateProfile.apiName);
      updateProfile.put("janrainId", personInfo.getJanrainId());
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));

      PersonTable quitterData = new PersonTable(QCApplication.getInstance());
      ArrayList<Person> personList = quitterData.getSupporters();
      StringBuilder stringBuilder = new StringBuilder();
      if (personList!=null && personList.size()>0) {

        int len = personList.size();
        // Joins the supporter ids with commas and no trailing comma: ids A, B and C give "A,B,C".
        for (int i = 0; i < len; i++) {
          if (i == (len - 1))
            stringBuilder.append(personList.get(i).getJanrainId());
          else
            stringBuilder.append(personList.get(i).getJanrainId()).append(",");
        }

        JSONArray recipientArray = new JSONArray();
        // The joined string goes in as the single element of the array, so two supporters A and B
        // give ["A,B"], not two entries.
        recipientArray.put(stringBuilder.toString());
        if(recipientArray.length()>0){
          attributes.put(WebServiceAttributes.recipientList.value, recipientArray);
        }
      }
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put("appVersion", AppUtils.getAppVersion());
      attributes.put("osVersion", AppUtils.getOsVersion());
      // Sent as "facebook" when preferences say the user signed in through social login, and as
      // "Traditional" otherwise.
      attributes.put("serviceProvider", saveData.isUserFromSocialSignedIn() ? "facebook" : "Traditional");
      updateProfile.put("attributes", attributes);

    } catch (JSONException e) {
    }
    return updateProfile;
  }

  /**
   * Shares an article with the quit team. The recipient list is built from the event's stored
   * recipients with the signed-in person removed; that person is then appended once at the end, so
   * they appear exactly once whatever the stored list held. The notice recipients come separately,
   * from supporterId.
   */
  public JSONObject buildArticleEvent(ArticleEvent store, String supporterId) {
    JSONObject eventPayload = new JSONObject();

    try {
      eventPayload.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      eventPayload.put(WebServiceAttributes.EventType.value, store.getType().apiName + "");
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(store.getCreatedTimestamp()));

      ArrayList<String> recipientIds = store.getRecipientList();
      JSONArray ncRecipientList = new JSONArray();
      JSONArray recipientList = new JSONArray();
      int len = recipientIds.size();
      // The comparison ignores case. Example: stored [me, s1, ME] with current id me gives [s1]
      // here, and [s1, me] after the append below.
      for (int i = 0; i < len; i++) {
        if (!recipientIds.get(i).equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getJanrainId()))
          recipientList.put(recipientIds.get(i));
      }

      // supporterId is a comma-separated id string; a null or empty value leaves the notice list
      // empty, but that empty list is still sent.
      if (!TextUtils.isEmpty(supporterId)) {
        if (supporterId.contains(","))
          for (String str : supporterId.split(",")) ncRecipientList.put(str);
        else ncRecipientList.put(supporterId);
      }

      recipientList.put(PersonManager.getInstance().getCurrentPerson().getJanrainId());
      attributes.put(WebServiceAttributes.recipientList.value, recipientList);
      // JSONObject.put with a null value removes the key, so empty texts are left out of the
      // payload instead of being sent as empty strings.
      attributes.put(WebServiceAttributes.PostedText.value, TextUtils.isEmpty(store.getInnerCircleText()) ? null : store.getInnerCircleText());
      attributes.put("content", !TextUtils.isEmpty(store.getContent()) ? store.getContent() : null);
      // The notice text is the shared-article string with the signed-in person's first name filled
      // in.
      attributes.put(WebServiceAttributes.NCText.value, QCApplication.getInstance().getString(R.string.shared_an_article, PersonManager.getInstance().getCurrentPerson().getFirstName()));
      attributes.put(WebServiceAttributes.NCRecipientList.value, ncRecipientList);
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, store.getExtraText());
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      eventPayload.put("attributes", attributes);

    } catch (JSONException e) {
    }

    return eventPayload;
  }


  /**
   * Uses the same recipient and notice handling as buildArticleEvent. The event's notification
   * title is sent as the quit card image name, and the notice text uses the quit-card string.
   */
  public JSONObject buildQuitCardEvent(QuitCardEvent store, String supporterId) {
    JSONObject eventPayload = new JSONObject();

    try {
      eventPayload.put(WebServiceAttributes.EventType.value, store.getType().apiName);
      eventPayload.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(store.getCreatedTimestamp()));
      ArrayList<String> recipientIds = store.getRecipientList();
      JSONArray ncRecipientList = new JSONArray();
      JSONArray recipientList = new JSONArray();
      int len = recipientIds.size();
      for (int i = 0; i < len; i++) {
        if (!recipientIds.get(i).equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getJanrainId()))
          recipientList.put(recipientIds.get(i));
      }

      if (!TextUtils.isEmpty(supporterId)) {
        if (supporterId.contains(","))
          for (String str : supporterId.split(",")) ncRecipientList.put(str);
        else ncRecipientList.put(supporterId);
      }
      recipientList.put(PersonManager.getInstance().getCurrentPerson().getJanrainId());
      attributes.put(WebServiceAttributes.recipientList.value, recipientList);
      attributes.put("quitCardImageName", TextUtils.isEmpty(store.getNotificationTitle()) ? null : store.getNotificationTitle());
      attributes.put(WebServiceAttributes.PostedText.value, TextUtils.isEmpty(store.getInnerCircleText()) ? null : store.getInnerCircleText());
      attributes.put("content", !TextUtils.isEmpty(store.getContent()) ? store.getContent() : null);
      attributes.put(WebServiceAttributes.NCText.value, QCApplication.getInstance().getString(R.string.sent_you_a_quit_card, PersonManager.getInstance().getCurrentPerson().getFirstName()));
      attributes.put(WebServiceAttributes.NCRecipientList.value, ncRecipientList);
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, store.getExtraText());
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      eventPayload.put("attributes", attributes);

    } catch (JSONException e) {
    }

    return eventPayload;
  }

  /**
   * Uses the same recipient and notice handling as buildArticleEvent. The event description
   * carries the tip text and the notification screen text is sent as NotificationText; each is
   * left out when empty.
   */
  public JSONObject buildQuitTipEvent(QuitTipEvent store, String supporterId) {
    JSONObject eventPayload = new JSONObject();

    try {
      eventPayload.put(WebServiceAttributes.EventType.value, store.getType().apiName);
      eventPayload.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(store.getCreatedTimestamp()));

      ArrayList<String> recipientIds = store.getRecipientList();
      JSONArray ncRecipientList = new JSONArray();
      JSONArray recipientList = new JSONArray();

      int len = recipientIds.size();
      for (int i = 0; i < len; i++) {
        if (!recipientIds.get(i).equalsIgnoreCase(PersonManager.getInstance().getCurrentPerson().getJanrainId()))
          recipientList.put(recipientIds.get(i));
      }

      if (!TextUtils.isEmpty(supporterId)) {
        if (supporterId.contains(","))
          for (String str : supporterId.split(",")) ncRecipientList.put(str);
        else ncRecipientList.put(supporterId);
      }
      recipientList.put(PersonManager.getInstance().getCurrentPerson().getJanrainId());
      attributes.put(WebServiceAttributes.recipientList.value, recipientList);
      attributes.put("quitTipText", TextUtils.isEmpty(store.getEventDescription()) ? null : store.getEventDescription());
      attributes.put(WebServiceAttributes.PostedText.value, TextUtils.isEmpty(store.getInnerCircleText()) ? null : store.getInnerCircleText());
      attributes.put("NotificationText", TextUtils.isEmpty(store.getNotificationScreenText()) ? null : store.getNotificationScreenText());
      attributes.put("content", !TextUtils.isEmpty(store.getContent()) ? store.getContent() : null);
      attributes.put(WebServiceAttributes.NCText.value, QCApplication.getInstance().getString(R.string.sent_you_a_quit_tip, PersonManager.getInstance().getCurrentPerson().getFirstName()));
      attributes.put(WebServiceAttributes.NCRecipientList.value, ncRecipientList);
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, store.getExtraText());
      eventPayload.put("attributes", attributes);

    } catch (JSONException e) {
    }

    return eventPayload;
  }


  /**
   * Posts a quit tip with no notice list. The stored recipients are copied as they are, without
   * removing the signed-in person, and a null list is treated as empty; the signed-in person is
   * then appended.
   */
  public JSONObject buildQuitTipWithoutRecipientEvent(QuitTipPostEvent store) {
    JSONObject eventPayload = new JSONObject();

    try {
      eventPayload.put(WebServiceAttributes.EventType.value, store.getType().apiName);
      eventPayload.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(store.getCreatedTimestamp()));

      ArrayList<String> recipientIds = store.getRecipientList();
      JSONArray recipientList = new JSONArray();

      if (recipientIds != null) {
        for (int i = 0, len = recipientIds.size(); i < len; i++) {
          recipientList.put(recipientIds.get(i));
        }
      }
      recipientList.put(PersonManager.getInstance().getCurrentPerson().getJanrainId());
      attributes.put(WebServiceAttributes.recipientList.value, recipientList);
      attributes.put(WebServiceAttributes.PostedText.value, TextUtils.isEmpty(store.getInnerCircleText()) ? null : store.getInnerCircleText());
      attributes.put("NotificationText", TextUtils.isEmpty(store.getNotificationScreenText()) ? null : store.getNotificationScreenText());
      attributes.put("content", !TextUtils.isEmpty(store.getContent()) ? store.getContent() : null);
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, store.getExtraText());
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      eventPayload.put("attributes", attributes);

    } catch (JSONException e) {
    }

    return eventPayload;
  }

  /**
   * Builds the addMilestone event whose recipient list holds only the signed-in person. The caller
   * supplies the active flag. The milestone type's ordinal is sent under both type keys, so
   * reordering that enum changes the values the server receives.
   */
  public JSONObject buildAddMilestoneEvent(MilestoneEvent store, int milestoneIsActive) {
    JSONObject addMilestone = new JSONObject();
    JSONObject attributes = new JSONObject();
    try {
      Person personInfo = PersonManager.getInstance().getCurrentPerson();
      addMilestone.put(WebServiceAttributes.EventType.value, EventType.addMilestone.apiName);
      addMilestone.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      attributes.put(WebServiceAttributes.CreatedTimestamp.value, DateUtils.formatIsoTimestampUtc(store.getCreatedTimestamp()));
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      if (store.getMilestoneType() != null) {
        attributes.put("milestoneType", store.getMilestoneType().ordinal());
        attributes.put("milestoneTypeId", store.getMilestoneType().ordinal());
      }
      attributes.put("milestoneDate", DateUtils.formatIsoTimestampUtc(store.getDueDate()));
      attributes.put("isActive", milestoneIsActive);

      // getReminders must return a list, even an empty one, because isEmpty is called on it
      // directly.
      ArrayList<ReminderRecord> reminderRecords = store.getReminders();

      if (!reminderRecords.isEmpty()) {

        // Reminders are numbered by list position starting at 1, and a null entry is skipped
        // without renumbering: [r0, null, r2] gives reminder1 and reminder3.
        for (int key = 0; key < reminderRecords.size(); key++) {
          ReminderRecord reminderRecord = reminderRecords.get(key);
          if (reminderRecord != null)
            attributes.put("reminder" + (key + 1), reminderRecord.getFireDate());
        }
      }
      JSONArray recipientsArray = new JSONArray();
      recipientsArray.put(personInfo.getJanrainId());
      attributes.put(WebServiceAttributes.recipientList.value, recipientsArray);
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());

      addMilestone.put("attributes", attributes);

    } catch (JSONException e) {
    }
    return addMilestone;
  }

  /**
   * Builds the milestone event for the quit team. Recipients and notice recipients come from the
   * caller, at most two reminders are sent, and the inner circle and notice texts are chosen by
   * milestone type. The event's sent time goes out as the original creation date.
   */
  public JSONObject buildMilestoneDetailEvent(MilestoneEvent store, int isActive, JSONArray recipientList, JSONArray ncRecipientList) {
    JSONObject addMilestone = new JSONObject();
    try {
      addMilestone.put(WebServiceAttributes.EventType.value, EventType.addMilestone.apiName);
      addMilestone.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.CreatedTimestamp.value, DateUtils.formatIsoTimestampUtc(store.getCreatedTimestamp()));
      if (store.getMilestoneType() != null) {
        attributes.put("milestoneType", store.getMilestoneType().ordinal());
        attributes.put("milestoneTypeId", store.getMilestoneType().ordinal());
      }
      attributes.put("milestoneDate", DateUtils.formatIsoTimestampUtc(store.getDueDate()));
      attributes.put("isActive", isActive);

      ArrayList<ReminderRecord> reminderRecords = store.getReminders();
      if (!reminderRecords.isEmpty()) {
        // Capped at two, so a third reminder in the list is not sent here, while
        // buildAddMilestoneEvent sends every reminder.
        for (int key = 0; key < reminderRecords.size() && key < 2; key++) {
          ReminderRecord reminderRecord = reminderRecords.get(key);
          if (reminderRecord != null)
            attributes.put("reminder" + (key + 1), reminderRecord.getFireDate());
        }
      }
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      attributes.put(WebServiceAttributes.recipientList.value, recipientList);
      String date = DateUtils.formatShortDate(store.getDueDate());
      String firstName = PersonManager.getInstance().getCurrentPerson().getFirstName();
      // A null milestone type throws NullPointerException at this switch, and that exception is
      // not caught, so callers must set the type before building this event.
      switch (store.getMilestoneType()) {
        case DoctorsAppointment : {
          attributes.put(WebServiceAttributes.innerCircleText.value, QCApplication.getInstance().getString(R.string.set_a_milestone_to_see_doctor, firstName));
          attributes.put(WebServiceAttributes.NCText.value, QCApplication.getInstance().getString(R.string.set_a_milestone_to_see_doctor, firstName));
        } break;
        case PharmacyVisit : {
          // The pharmacy-visit and quit-fund texts also take the due date in short form; the
          // doctor and quit-date texts take only the first name.
          attributes.put(WebServiceAttributes.innerCircleText.value, QCApplication.getInstance().getString(R.string.set_a_milestone_to_begin_treatment, firstName, date));
          attributes.put(WebServiceAttributes.NCText.value, QCApplication.getInstance().getString(R.string.set_a_milestone_to_begin_treatment, firstName, date));
        } break;
        case QuitDate : {
          attributes.put(WebServiceAttributes.innerCircleText.value, QCApplication.getInstance().getString(R.string.set_a_quit_date_ic, firstName));
          attributes.put(WebServiceAttributes.NCText.value, QCApplication.getInstance().getString(R.string.set_a_quit_date_ic, firstName));
        } break;
        case SetupQuitFund : {
          attributes.put(WebServiceAttributes.innerCircleText.value, QCApplication.getInstance().getString(R.string.set_a_milestone_to_setup_quit_fund, firstName, date));
          attributes.put(WebServiceAttributes.NCText.value, QCApplication.getInstance().getString(R.string.set_a_milestone_to_setup_quit_fund, firstName, date));
        } break;
        // Types without a case add neither the inner circle text nor the notice text.
        default:
          break;
      }
      attributes.put(WebServiceAttributes.NCRecipientList.value, ncRecipientList);
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      attributes.put(WebServiceAttributes.OriginalCreationDate.value, DateUtils.formatIsoTimestampUtc(store.getSentTime()));
      addMilestone.put(WebServiceAttributes.Attributes.value, attributes);

    } catch (JSONException e) {
    }
    return addMilestone;
  }

  /**
   * Builds the addGoal event for the signed-in person alone. It carries the caller's active flag
   * together with the goal value, the duration and the start date.
   */
  public JSONObject buildAddGoalEvent(GoalEvent store, int goalIsActive) {
    JSONObject addGoal = new JSONObject();
    JSONObject attributes = new JSONObject();
    try {
      Person personInfo = PersonManager.getInstance().getCurrentPerson();
      addGoal.put(WebServiceAttributes.EventType.value, EventType.addGoal.apiName);
      addGoal.put(WebServiceAttributes.JanrainId.value, String.valueOf(personInfo.getJanrainId()));
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      attributes.put("goalValue", store.getGoalValue());
      attributes.put("goalStartDate", DateUtils.formatIsoTimestampUtc(store.getStartDate()));
      attributes.put("goalDuration", store.getDuration());
      attributes.put("isActive", goalIsActive);
      JSONArray recipientsArray = new JSONArray();
      recipientsArray.put(personInfo.getJanrainId());
      attributes.put(WebServiceAttributes.recipientList.value, recipientsArray);
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());

      addGoal.put("attributes", attributes);

    } catch (JSONException e) {
    }
    return addGoal;
  }

  /**
   * Builds the goal event for the quit team, with recipients from the caller. The inner circle
   * text depends on the goal value, and the notice text is always the generic has-set-a-goal
   * string.
   */
  public JSONObject buildGoalDetailEvent(GoalEvent store, int goalIsActive, JSONArray recipientList, JSONArray ncRecipientList) {
    JSONObject addGoal = new JSONObject();
    try {
      addGoal.put(WebServiceAttributes.EventType.value, EventType.addGoal.apiName);
      addGoal.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.CreatedTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      attributes.put("goalValue", store.getGoalValue());
      attributes.put("goalStartDate", DateUtils.formatIsoTimestampUtc(store.getStartDate()));
      attributes.put("goalDuration", store.getDuration());
      attributes.put("isActive", goalIsActive);
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      attributes.put(WebServiceAttributes.recipientList.value, recipientList);
      int goal = store.getGoalValue();
      int time = store.getDuration();
      String firstName = PersonManager.getInstance().getCurrentPerson().getFirstName();
      // The unit words are singular or plural, and the day word carries a leading space. Example:
      // a goal of 1 over 3 days passes "cigarette" and " days" to the fewer-cigarettes string.
      String date = (time == 1) ? " day" : " days";
      String cigarette = goal == 1 ? "cigarette" : "cigarettes";
      // A goal of 0 uses the smoke-zero text, a positive goal the fewer-cigarettes text, and a
      // negative value the generic has-set-a-goal text.
      if (goal == 0)
        attributes.put(WebServiceAttributes.innerCircleText.value, QCApplication.getInstance().getString(R.string.set_a_goal_to_smoke_zero, firstName, time, date));
      else if (goal > 0)
        attributes.put(WebServiceAttributes.innerCircleText.value, QCApplication.getInstance().getString(R.string.set_a_goal_to_smoke_fewer, firstName, goal, cigarette, time, date));
      else
        attributes.put(WebServiceAttributes.innerCircleText.value, QCApplication.getInstance().getString(R.string.has_set_a_goal, firstName));

      attributes.put(WebServiceAttributes.NCRecipientList.value, ncRecipientList);
      attributes.put(WebServiceAttributes.NCText.value, QCApplication.getInstance().getString(R.string.has_set_a_goal, firstName));
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      addGoal.put(WebServiceAttributes.Attributes.value, attributes);

    } catch (JSONException e) {
    }
    return addGoal;
  }

  /**
   * Builds the event that removes one connection. Only a path equal to /removequitters, ignoring
   * case, makes it a removeQuitter with the id under quitters; any other path gives
   * removeSupporter with the id under supporters.
   */
  public JSONObject buildRemoveConnectionEvent(String supportId, String URI_API_PATH) {

    JSONObject removeConnection = new JSONObject();
    JSONObject attributes = new JSONObject();
    try {
      JSONArray ids = new JSONArray();
      ids.put(supportId);
      removeConnection.put("janrainId", PersonManager.getInstance().getCurrentPerson().getJanrainId());
      String keyName = ((URI_API_PATH.equalsIgnoreCase("/removequitters"))) ? "quitters" : "supporters";
      if ((URI_API_PATH.equalsIgnoreCase("/removequitters"))) {
        removeConnection.put("eventType", EventType.removeQuitter.apiName);
      } else {
        removeConnection.put("eventType", EventType.removeSupporter.apiName);
      }
      attributes.put(keyName, ids);
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      removeConnection.put("attributes", attributes);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return removeConnection;
  }


  /**
   * Announces that a supporter joined a quit team. quitterId may hold several comma-separated ids,
   * and each becomes both a recipient and a notice recipient. supporterId is sent as the quit-team
   * id, and the posted text and the notice text are the same joined string.
   */
  public JSONObject buildSupporterJoinedEvent(String supportedFirstName, String quitterName, String quitterId, String supporterId) {
    JSONObject supporterJoined = new JSONObject();
    try {
      supporterJoined.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      supporterJoined.put(WebServiceAttributes.EventType.value, EventType.supporterQuitTeam.apiName);
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      JSONArray recipients = new JSONArray();
      JSONArray ncRecipients = new JSONArray();
      attributes.put(WebServiceAttributes.PostedText.value, QCApplication.getInstance().getString(R.string.has_joined_quit_team, quitterName, supportedFirstName));

      // The split runs only for a non-empty value that contains a comma; otherwise the value is
      // added whole, as the single element of both arrays.
      if (!TextUtils.isEmpty(quitterId) && quitterId.contains(",")) {
        for (String str : quitterId.split(",")) {
          recipients.put(str);
          ncRecipients.put(str);
        }
      } else {
        recipients.put(quitterId);
        ncRecipients.put(quitterId);
      }
      attributes.put(WebServiceAttributes.recipientList.value, recipients);
      attributes.put(WebServiceAttributes.NCText.value, QCApplication.getInstance().getString(R.string.has_joined_quit_team, quitterName, supportedFirstName));
      attributes.put(WebServiceAttributes.NCRecipientList.value, ncRecipients);
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, supporterId);

      supporterJoined.put(WebServiceAttributes.Attributes.value, attributes);
    } catch (JSONException e) {
    }

    return supporterJoined;
  }

  /**
   * Builds the day-one journey message. The event and reminder timestamps are set by nextDay from
   * the current time, and the registration timestamp is now. The quitter and the supporters
   * receive different texts, and the supporters' text names firstName.
   */
  public JSONObject buildDayOneEvent(String firstName, JSONArray recipientList) {
    JSONObject onDayOne = new JSONObject();

    try {
      onDayOne.put(WebServiceAttributes.EventType.value, EventType.day1.apiName);
      onDayOne.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.nextDay(System.currentTimeMillis())));
      attributes.put(WebServiceAttributes.registrationTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      attributes.put(WebServiceAttributes.reminderTimestamp.value, DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.nextDay(System.currentTimeMillis())));
      attributes.put(WebServiceAttributes.recipientList.value, recipientList);
      attributes.put(WebServiceAttributes.ICQuitterText.value, QCApplication.getInstance().getString(R.string.day_one_quit_journey));
      attributes.put(WebServiceAttributes.ICSupportersText.value, QCApplication.getInstance().getString(R.string.day_one_quit_journey_quitter, firstName));
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());

      onDayOne.put(WebServiceAttributes.Attributes.value, attributes);

    } catch (JSONException e) {
    }
    return onDayOne;

  }

  /**
   * Builds the appUpgraded event with the caller's role flags and registration code. For a quitter
   * it also reads the stored quit-history answers and quit reasons, and rewrites some stored
   * answers along the way. When isQuitter is false, only the basic attributes are sent.
   */
  public JSONObject buildAppUpgradedEvent(String quitterRegistrationCode, boolean isQuitter, boolean isSupporter) {
    JSONObject addUser = new JSONObject();
    try {
      SharedPreferencesStore prefs = new SharedPreferencesStore(QCApplication.getInstance());

      addUser.put(WebServiceAttributes.EventType.value, EventType.appUpgraded.apiName);
      addUser.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      attributes.put(WebServiceAttributes.isQuitter.value, isQuitter);
      attributes.put(WebServiceAttributes.isSupporter.value, isSupporter);
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put(WebServiceAttributes.quitterRegistrationCode.value, quitterRegistrationCode);
      // The reminder window is given in minutes after midnight, the same form
      // buildFullProfileEvent computes from hour * 60 + minute: 480 is 8:00 and 1320 is 22:00.
      attributes.put("startAt", "480");
      attributes.put("endAt", "1320");
      attributes.put("appVersion", AppUtils.getAppVersion());

      if (isQuitter) {
        String[] quitHistoryQ1Options = QCApplication.getInstance().getResources().getStringArray(R.array.quit_history_q1);
        QuitHistoryAnswer answer1 = (QuitHistoryAnswer) (new QuitHistoryStore(QCApplication.getInstance())).findById("quitHistoryAnswer1");
        int pos = 0;
        if (answer1 != null) {
          String answer1Text = answer1.getAnswer();
          if (!TextUtils.isEmpty(answer1Text)) {
            // An answer containing a space is taken as option text and matched against the first
            // four options, so the quit_history_q1 array must hold at least four entries. Any
            // other answer must be a plain integer, and parseInt throws NumberFormatException for
            // anything else.
            if (answer1Text.contains(" ")) {
              for (int i = 0; i <= 3; i++) {
                String choice = quitHistoryQ1Options[i];
                if (choice.contentEquals(answer1Text)) {
                  pos = i + 1;
                  break;
                }
              }
            } else {
              int answer1Int = Integer.parseInt(answer1Text);
              // Values outside 1 to 100 are left as they are. Values inside fall into four bands,
              // 1 to 5, 6 to 10, 11 to 20 and 21 to 100; a 5 goes to the first band because its
              // test runs first.
              if (answer1Int <= 0 || answer1Int > 100)
                ;
              else {
                if (answer1Int >= 1 && answer1Int <= 5)
                  pos = 1;
                else if (answer1Int >= 5 && answer1Int <= 10)
                  pos = 2;
                else if (answer1Int > 10 && answer1Int <= 20)
                  pos = 3;
                else if (answer1Int > 20 && answer1Int <= 100)
                  pos = 4;

                // Every value in range lands in a band, so pos is at least 1 here, and the stored
                // answer is rewritten to the option text for that band. Example: 12 falls in band
                // 3 and is stored as the third option.
                new QuitHistoryStore(QCApplication.getInstance()).updateById(new QuitHistoryAnswer("quitHistoryAnswer1", QCApplication.getInstance().getResources().getString(R.string.qh_how_long_have_you_smoked), quitHistoryQ1Options[pos - 1]));
              }
            }
          }
          // The payload carries the text read before any rewrite, so on this pass a numeric answer
          // is sent as that number's text.
          attributes.put("quitHistoryAnswer1", answer1Text);
        }

        QuitHistoryAnswer answer2 = (QuitHistoryAnswer) (new QuitHistoryStore(QCApplication.getInstance())).findById("quitHistoryAnswer2");
        if (answer2 != null) {
          // A stored 100 is rewritten to 99 in the store; the value sent below is parsed from the
          // answer object read earlier.
          if (Integer.parseInt(answer2.getAnswer()) == 100) {
            int updateCigPackInfo = Integer.parseInt(answer2.getAnswer()) - 1;
            new QuitHistoryStore(QCApplication.getInstance()).updateById(new QuitHistoryAnswer("quitHistoryAnswer2", QCApplication.getInstance().getResources().getString(R.string.qh_how_many_do_you_smoke_per_day), String.valueOf(updateCigPackInfo)));
          } else {
            int answer2Int = Integer.parseInt(answer2.getAnswer());
          }
          int answer2BeforeSentFinal = Integer.parseInt(answer2.getAnswer());
          attributes.put("quitHistoryAnswer2", answer2BeforeSentFinal);
        }

        QuitHistoryAnswer answer3 = (QuitHistoryAnswer) (new QuitHistoryStore(QCApplication.getInstance())).findById("quitHistoryAnswer3");
        if (answer3 != null) {
          // Answers 3 and 5 must be integer strings and answer 6 a decimal string; a parse failure
          // throws NumberFormatException out of the method.
          int answer3BeforeSentFinal = Integer.parseInt(answer3.getAnswer());
          attributes.put("quitHistoryAnswer3", answer3BeforeSentFinal);
        }

        QuitHistoryAnswer answer4 = (QuitHistoryAnswer) (new QuitHistoryStore(QCApplication.getInstance())).findById("quitHistoryAnswer4");
        // A missing or empty fourth answer is sent as "NA".
        if (answer4 != null && !TextUtils.isEmpty(answer4.getAnswer()))
          attributes.put("quitHistoryAnswer4", answer4.getAnswer());
        else
          attributes.put("quitHistoryAnswer4", "NA");

        QuitHistoryAnswer answer5 = (QuitHistoryAnswer) (new QuitHistoryStore(QCApplication.getInstance())).findById("quitHistoryAnswer5");
        if (answer5 != null) {
          int answer5BeforeSentFinal = Integer.parseInt(answer5.getAnswer());
          attributes.put("quitHistoryAnswer5", answer5BeforeSentFinal);
        }

        QuitHistoryAnswer answer6 = (QuitHistoryAnswer) (new QuitHistoryStore(QCApplication.getInstance())).findById("quitHistoryAnswer6");
        if (answer6 != null) {
          float answer6BeforeSentFinal = (float) Double.parseDouble(answer6.getAnswer());
          attributes.put("quitHistoryAnswer6", answer6BeforeSentFinal);
        }

        String[] reason = QCApplication.getInstance().getResources().getStringArray(R.array.quit_reasons);
        boolean[] currentReasons = prefs.getQuitReasons();

        StringBuilder reasons = new StringBuilder();
        int len = 0;
        // Builds a comma-separated list of the selected reasons, so the quit_reasons array must be
        // at least as long as the stored flags. A comma is added only after a reason has already
        // been written. Example: with reasons A, B and C, flags [false, true, true] give "B,C",
        // and no flag set gives "NA".
        for (int i = 0; i < currentReasons.length; i++) {
          if (currentReasons[i]) {

            if (i > 0 && len > 0) {
              reasons.append(",");
            }
            reasons.append(reason[i]);
            len++;
          }
        }
        String majorReasons = (len == 0) ? "NA" : new String(reasons);
        attributes.put("quitReasons", majorReasons);
      }
      addUser.put(WebServiceAttributes.Attributes.value, attributes);
    } catch (JSONException e) {
    }
    return addUser;
  }

  /**
   * Returns the supporter ids saved in preferences, split by splitToJsonArray, followed by the
   * signed-in person's id, so the array always has at least one element.
   */
  public JSONArray buildRecipientArray() {
    SharedPreferencesStore saveData = new SharedPreferencesStore(QCApplication.getInstance());
    String supporterId = saveData.getSupporterId();
    JSONArray supporterIdsArray = splitToJsonArray(supporterId);
    supporterIdsArray.put(PersonManager.getInstance().getCurrentPerson().getJanrainId());
    return supporterIdsArray;
  }


  /**
   * Builds the registerUser event from the signed-in person's role flags and the given
   * registration code.
   */
  public JSONObject buildRegisterUserEvent(String quitterCode) {
    JSONObject addUser = new JSONObject();
    JSONObject attributes = new JSONObject();
    try {
      Person personInfo = PersonManager.getInstance().getCurrentPerson();
      addUser.put(WebServiceAttributes.EventType.value, EventType.registerUser.apiName);
      addUser.put(WebServiceAttributes.JanrainId.value, personInfo.getJanrainId());
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      attributes.put("isQuitter", personInfo.isQuitterFlag());
      attributes.put("isSupporter", personInfo.isSupporterFlag());
      attributes.put("quitterRegistrationCode", quitterCode);
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put("appVersion", AppUtils.getAppVersion());
      addUser.put("attributes", attributes);

    } catch (JSONException e) {
    }
    return addUser;
  }

  /**
   * Has the same shape as buildDayOneEvent, with the event and reminder timestamps set by
   * dayAfterTomorrow and the day-two strings.
   */
  public JSONObject buildDayTwoEvent(String firstName, JSONArray recipientList) {
    JSONObject onDayTwo = new JSONObject();

    try {
      onDayTwo.put(WebServiceAttributes.EventType.value, EventType.day2.apiName);
      onDayTwo.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.dayAfterTomorrow(System.currentTimeMillis())));
      attributes.put(WebServiceAttributes.registrationTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      attributes.put(WebServiceAttributes.reminderTimestamp.value, DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.dayAfterTomorrow(System.currentTimeMillis())));

      attributes.put(WebServiceAttributes.recipientList.value, recipientList);
      attributes.put(WebServiceAttributes.ICQuitterText.value, QCApplication.getInstance().getString(R.string.day_two_quit_journey));
      attributes.put(WebServiceAttributes.ICSupportersText.value, QCApplication.getInstance().getString(R.string.day_two_quit_journey_quitter, firstName));
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());

      onDayTwo.put(WebServiceAttributes.Attributes.value, attributes);
    } catch (JSONException e) {
    }

    return onDayTwo;
  }

  /**
   * Returns the supporter ids from preferences as an array, without the signed-in person that
   * buildRecipientArray appends.
   */
  public JSONArray getSupporterIdArray() {
    SharedPreferencesStore saveData = new SharedPreferencesStore(QCApplication.getInstance());
    String supportedId = saveData.getSupporterId();

    return splitToJsonArray(supportedId);
  }


  /**
   * Builds a minimal event: the given type, the signed-in person, a timestamp and the platform
   * tag. buildSimpleEvent builds the same shape.
   */
  public JSONObject buildGenericEvent(String eventType) {
    JSONObject event = new JSONObject();
    JSONObject attributes = new JSONObject();
    try {
      event.put(WebServiceAttributes.EventType.value, eventType);
      event.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc((System.currentTimeMillis())));
      attributes.put(WebServiceAttributes.Platform.value, "Android");

      event.put("attributes", attributes);
    } catch (JSONException e) {
    }
    return event;
  }


  /**
   * Has the same shape as buildDayOneEvent, timed with plusOneWeek and using the week-one strings.
   */
  public JSONObject buildWeekOneEvent(String firstName, JSONArray recipientArray) {
    JSONObject onWeekOne = new JSONObject();

    try {
      onWeekOne.put(WebServiceAttributes.EventType.value, EventType.week1.apiName);
      onWeekOne.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.plusOneWeek(System.currentTimeMillis())));
      attributes.put(WebServiceAttributes.registrationTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      attributes.put(WebServiceAttributes.reminderTimestamp.value, DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.plusOneWeek(System.currentTimeMillis())));

      attributes.put(WebServiceAttributes.recipientList.value, recipientArray);
      attributes.put(WebServiceAttributes.ICQuitterText.value, QCApplication.getInstance().getString(R.string.week_one_quit_journey));
      attributes.put(WebServiceAttributes.ICSupportersText.value, QCApplication.getInstance().getString(R.string.week_one_quit_journey_quitter, firstName));
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      onWeekOne.put(WebServiceAttributes.Attributes.value, attributes);

    } catch (JSONException e) {
    }

    return onWeekOne;

  }

  /**
   * Carries only the type, the person and a timestamp, with no platform tag.
   */
  public JSONObject buildSupporterBecameQuitterEvent() {
    JSONObject supporterBecameQuitter = new JSONObject();

    try {
      supporterBecameQuitter.put(WebServiceAttributes.EventType.value, EventType.supporterBecameQuitter.apiName);
      supporterBecameQuitter.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      supporterBecameQuitter.put(WebServiceAttributes.Attributes.value, attributes);
    } catch (JSONException e) {
    }

    return supporterBecameQuitter;
  }

  /**
   * Builds the full profile of the signed-in person under the given id. It first sets that id on
   * the current person held by PersonManager, so every later reader of that person sees the
   * change. Role, consent, reminder window and registration data are then gathered from the
   * person, preferences and local stores, plus quit history and reasons for a quitter.
   */
  public JSONObject buildFullProfileEvent(String janrainId) {
    JSONObject getFullProfile = new JSONObject();
    JSONObject attributes = new JSONObject();
    try {
      SharedPreferencesStore saveDataSubPfile = new SharedPreferencesStore(QCApplication.getInstance());
      Person personInfo = PersonManager.getInstance().getCurrentPerson();
      personInfo.setJanrainId(janrainId);
      getFullProfile.put(WebServiceAttributes.JanrainId.value, janrainId);
      getFullProfile.put("firstName", personInfo.getFirstName());
      getFullProfile.put("lastName", personInfo.getLastName());
      getFullProfile.put("email", personInfo.getEmail());
      attributes.put("profilePhotoURL", personInfo.getServerProfilePhotoPath());
      attributes.put("isSupportedQuitter", personInfo.isSupportedQuitter());
      attributes.put("isSupporter", personInfo.isSupporterFlag());
      attributes.put("isQuitter", personInfo.isQuitterFlag());
      // The terms and age flags are not stored separately; each one mirrors the matching role
      // flag.
      attributes.put("isTermsForQuitterSelected", personInfo.isQuitterFlag());
      attributes.put("isTermsForSupporterSelected", personInfo.isSupporterFlag());
      attributes.put("ageForSupporterSelected", personInfo.isSupporterFlag());
      attributes.put("ageForQuitterSelected", personInfo.isQuitterFlag());
      attributes.put("isOptIn", personInfo.isOptInPreferences());
      // Stays false when no birthday is stored; otherwise isTeenAge decides, and the same value is
      // sent for both parental consent and teen supporter.
      boolean isTeenSupporter = false;
      if (personInfo.getDateOfBirth() != null) {
        attributes.put("birthday", personInfo.getDateOfBirth());
        isTeenSupporter = DateUtils.isTeenAge(personInfo.getDateOfBirth());
      }
      if (!TextUtils.isEmpty(personInfo.getGender()))
        attributes.put("gender", personInfo.getGender());
      attributes.put("isParentalConsentGranted", isTeenSupporter);
      attributes.put("isTeenSupporter", isTeenSupporter);
      attributes.put("serviceProvider", saveDataSubPfile.isUserFromSocialSignedIn() ? "facebook" : "Traditional");
      ReminderTime.TimeOfDay startTime = saveDataSubPfile.getStartAt();
      // Times go out as a string of minutes after midnight: 7:30 gives "450".
      String startAtMinutes = String.valueOf(startTime.hour * 60 + startTime.minute);
      ReminderTime.TimeOfDay endTime = saveDataSubPfile.getEndAt();
      String endAtMinutes = String.valueOf(endTime.hour * 60 + endTime.minute);
      attributes.put("startAt", startAtMinutes);
      attributes.put("endAt", endAtMinutes);
      attributes.put("showDailyLogPopup", saveDataSubPfile.isCheckInState());
      attributes.put("registrationTimestamp", DateUtils.formatIsoTimestampUtc(personInfo.getRegistrationTimestamp()));

      // registrationTimestamp is already set above, so the else branch writes the same value
      // again; roleChangeTimestamp is sent only when it is non-zero.
      if (personInfo.getRoleChangeTimestamp() != 0)
        attributes.put("roleChangeTimestamp", DateUtils.formatIsoTimestampUtc(personInfo.getRoleChangeTimestamp()));
      else
        attributes.put("registrationTimestamp", DateUtils.formatIsoTimestampUtc(personInfo.getRegistrationTimestamp()));

      attributes.put("androidChannelId", UAirship.a().o().w());

      // The first condition implies the second, so the block runs for any person whose quitter
      // flag is set.
      if ((personInfo.isDualRole() && personInfo.isQuitterFlag()) ||
              (personInfo.isQuitterFlag())) {

        QuitHistoryAnswer answer1 = (QuitHistoryAnswer) (new QuitHistoryStore(QCApplication.getInstance())).findById("quitHistoryAnswer1");
        // "NO VALUE" for answer 1 and -1 for the numeric answers mark unanswered questions, which
        // are left out. Answers 2, 3 and 5 must be integer strings and answer 6 a decimal string,
        // or parsing throws.
        if (answer1 != null && !answer1.getAnswer().equalsIgnoreCase("NO VALUE"))
          attributes.put("quitHistoryAnswer1", answer1.getAnswer());

        QuitHistoryAnswer answer2 = (QuitHistoryAnswer) (new QuitHistoryStore(QCApplication.getInstance())).findById("quitHistoryAnswer2");
        if (answer2 != null && Integer.parseInt(answer2.getAnswer()) != -1)
          attributes.put("quitHistoryAnswer2", Integer.parseInt(answer2.getAnswer()));

        QuitHistoryAnswer answer3 = (QuitHistoryAnswer) (new QuitHistoryStore(QCApplication.getInstance())).findById("quitHistoryAnswer3");
        if (answer3 != null && Integer.parseInt(answer3.getAnswer()) != -1)
          attributes.put("quitHistoryAnswer3", Integer.parseInt(answer3.getAnswer()));

        QuitHistoryAnswer answer4 = (QuitHistoryAnswer) (new QuitHistoryStore(QCApplication.getInstance())).findById("quitHistoryAnswer4");
        if (answer4 != null) {
          attributes.put("quitHistoryAnswer4", answer4.getAnswer());
        }

        QuitHistoryAnswer answer5 = (QuitHistoryAnswer) (new QuitHistoryStore(QCApplication.getInstance())).findById("quitHistoryAnswer5");
        if (answer5 != null && Integer.parseInt(answer5.getAnswer()) != -1)
          attributes.put("quitHistoryAnswer5", Integer.parseInt(answer5.getAnswer()));

        QuitHistoryAnswer answer6 = (QuitHistoryAnswer) (new QuitHistoryStore(QCApplication.getInstance())).findById("quitHistoryAnswer6");
        if (answer6 != null && (float) Double.parseDouble(answer6.getAnswer()) != -1)
          attributes.put("quitHistoryAnswer6", (float) Double.parseDouble(answer6.getAnswer()));

        String[] reason = QCApplication.getInstance().getResources().getStringArray(R.array.quit_reasons);
        boolean[] currentReasons = saveDataSubPfile.getQuitReasons();

        StringBuilder reasons = new StringBuilder();
        int len = 0;
        for (int i = 0; i < currentReasons.length; i++) {
          if (currentReasons[i]) {

            if (i > 0 && len > 0) {
              reasons.append(",");
            }
            reasons.append(reason[i]);
            len++;
          }
        }
        String majorReasons = (len == 0) ? "NA" : new String(reasons);
        attributes.put("quitReasons", majorReasons);
      }
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put("appVersion", AppUtils.getAppVersion());
      attributes.put("osVersion", AppUtils.getOsVersion());

      // organizationId is sent whenever the person has one. The name and the provider flag are
      // added only if the matching asset record is found, and that record's content must be
      // OrganisationInfo; a provider id of 1 gives true.
      if (!TextUtils.isEmpty(personInfo.getOrganizationId())) {
        final AssetDao assetsTable = new AssetDao(QCApplication.getInstance());
        Record record = (Record) assetsTable.findById(personInfo.getOrganizationId());
        attributes.put("organizationId", personInfo.getOrganizationId());
        if (record != null) {
          attributes.put("organizationName", record.getName());
          attributes.put("isProvider", ((OrganisationInfo) record.getContent()).getProviderId() == 1 ? true : false);
        }
      }
      // A registered-on version of -1 is not sent.
      if (personInfo.getUserRegisteredOnVersion() != -1)
        attributes.put("userRegisteredOnVersion", personInfo.getUserRegisteredOnVersion());
      getFullProfile.put("attributes", attributes);

    } catch (JSONException e) {
    }
    return getFullProfile;
  }

  /**
   * Has the same shape as buildDayOneEvent, timed with plusTwoWeeks and using the week-two
   * strings.
   */
  public JSONObject buildWeekTwoEvent(String firstName, JSONArray recipientArray) {
    JSONObject onWeekTwo = new JSONObject();

    try {
      onWeekTwo.put(WebServiceAttributes.EventType.value, EventType.week2.apiName);
      onWeekTwo.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      JSONObject attributes = new JSONObject();

      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.plusTwoWeeks(System.currentTimeMillis())));
      attributes.put(WebServiceAttributes.registrationTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      attributes.put(WebServiceAttributes.reminderTimestamp.value, DateUtils.formatIsoTimestampUtc(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.plusTwoWeeks(System.currentTimeMillis())));

      attributes.put(WebServiceAttributes.recipientList.value, recipientArray);
      attributes.put(WebServiceAttributes.ICQuitterText.value, QCApplication.getInstance().getString(R.string.week_two_quit_journey));
      attributes.put(WebServiceAttributes.ICSupportersText.value, QCApplication.getInstance().getString(R.string.week_two_quit_journey_quitter, firstName));
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());

      onWeekTwo.put(WebServiceAttributes.Attributes.value, attributes);

    } catch (JSONException e) {
    }

    return onWeekTwo;
  }

  /**
   * Like buildSupporterBecameQuitterEvent, it carries only the type, the person and a timestamp.
   */
  public JSONObject buildQuitterBecameSupporterEvent() {
    JSONObject onBecameSupporter = new JSONObject();

    try {
      onBecameSupporter.put(WebServiceAttributes.EventType.value, EventType.quitterBecameSupporter.apiName);
      onBecameSupporter.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      onBecameSupporter.put(WebServiceAttributes.Attributes.value, attributes);
    } catch (JSONException e) {
    }

    return onBecameSupporter;

  }

  /**
   * Sends the given registration code with the signed-in person's id, passed through
   * String.valueOf.
   */
  public JSONObject buildAddQuitterEvent(String quitterRegistrationCode) {
    JSONObject addQuitter = new JSONObject();
    JSONObject attributes = new JSONObject();
    try {
      addQuitter.put(WebServiceAttributes.EventType.value, EventType.addQuitter.apiName);
      addQuitter.put(WebServiceAttributes.JanrainId.value, String.valueOf(PersonManager.getInstance().getCurrentPerson().getJanrainId()));
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc((System.currentTimeMillis())));
      attributes.put("quitterRegistrationCode", quitterRegistrationCode);
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      addQuitter.put("attributes", attributes);

    } catch (JSONException e) {
    }
    return addQuitter;
  }

  /**
   * Carries only the type, the person and a timestamp.
   */
  public JSONObject buildCreateQuitKitEvent() {
    JSONObject createQuitKit = new JSONObject();

    try {
      createQuitKit.put(WebServiceAttributes.EventType.value, EventType.createQuitKit.apiName);
      createQuitKit.put(WebServiceAttributes.JanrainId.value, PersonManager.getInstance().getCurrentPerson().getJanrainId());
      JSONObject attributes = new JSONObject();
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(System.currentTimeMillis()));
      createQuitKit.put(WebServiceAttributes.Attributes.value, attributes);
    } catch (JSONException e) {
    }

    return createQuitKit;
  }

  /**
   * Builds the same payload as buildGenericEvent, but the id goes through String.valueOf before it
   * is stored.
   */
  public JSONObject buildSimpleEvent(final String eventName) {
    JSONObject simpleEvent = new JSONObject();
    JSONObject attributes = new JSONObject();
    try {
      simpleEvent.put(WebServiceAttributes.EventType.value, eventName);
      simpleEvent.put(WebServiceAttributes.JanrainId.value, String.valueOf(PersonManager.getInstance().getCurrentPerson().getJanrainId()));
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc((System.currentTimeMillis())));
      attributes.put(WebServiceAttributes.Platform.value, "Android");

      simpleEvent.put("attributes", attributes);
    } catch (JSONException e) {
    }
    return simpleEvent;
  }

  /**
   * A comment (isComment true) or a reply on an inner circle post, in the form parseEvents reads
   * back: the image names as the comment text, the post or comment replied to as the parent.
   */
  public JSONObject buildCommentEvent(QCEvent comment, boolean isComment) {
    JSONObject commentEvent = new JSONObject();
    JSONObject attributes = new JSONObject();
    try {
      commentEvent.put(WebServiceAttributes.EventType.value, EventType.quitterMsgSupporters.apiName);
      // The sender is the comment's own person rather than the signed-in one; the event
      // description is sent as the user name and is also filled into the notice text.
      commentEvent.put(WebServiceAttributes.JanrainId.value, comment.getPerson());
      attributes.put(WebServiceAttributes.ParentId.value, comment.getParentEvent());
      attributes.put(WebServiceAttributes.SenderId.value, comment.getPerson());
      attributes.put(WebServiceAttributes.CommentText.value, comment.getInnerCircleText());
      attributes.put(WebServiceAttributes.IsComment.value, isComment);
      attributes.put("userName", comment.getEventDescription());
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(comment.getCreatedTimestamp()));
      // The recipient list is copied from the comment's stored list into a new JSON array.
      attributes.put(WebServiceAttributes.recipientList.value, new JSONArray(comment.getRecipientList()));
      // The notice goes to whoever wrote what this answers: the post's owner, or the comment's.
      attributes.put(WebServiceAttributes.NCText.value, QCApplication.getInstance().getString(isComment ? R.string.commented_on_your_post : R.string.replied_to_your_comment, comment.getEventDescription()));
      // The notice recipient is looked up in the local event database by the parent event's id and
      // sent as a one-element array.
      attributes.put(WebServiceAttributes.NCRecipientList.value, new JSONArray().put(new EventDatabase(QCApplication.getInstance()).getEventPerson(comment.getParentEvent())));
      attributes.put(WebServiceAttributes.Platform.value, "Android");

      commentEvent.put("attributes", attributes);
    } catch (JSONException e) {
    }
    return commentEvent;
  }

  /**
   * A check-in (count, mood, or both) in the form parseEvents reads back as a quitterCheckIn: the
   * signed count, and the mood as 3, 2, 1 for good, okay, bad (0 for none).
   */
  public JSONObject buildCheckInEvent(QCEvent checkIn) {
    JSONObject checkInEvent = new JSONObject();
    JSONObject attributes = new JSONObject();
    try {
      checkInEvent.put(WebServiceAttributes.EventType.value, EventType.quitterCheckIn.apiName);
      checkInEvent.put(WebServiceAttributes.JanrainId.value, checkIn.getPerson());
      attributes.put(WebServiceAttributes.EventTimestamp.value, DateUtils.formatIsoTimestampUtc(checkIn.getCreatedTimestamp()));
      // The smoked time comes from the event's sent time, which is separate from its creation
      // time.
      attributes.put(WebServiceAttributes.SmokedTimestamp.value, DateUtils.formatIsoTimestampUtc(checkIn.getSentTime()));
      // The cigarette count is kept in the event's position field and is sent unchanged.
      attributes.put(WebServiceAttributes.NumberOfCigarettes.value, checkIn.getPosition());
      // 3 - ordinal ties the mood values to the declaration order of the mood enum; reordering
      // that enum changes what is sent.
      attributes.put(WebServiceAttributes.MoodValue.value, checkIn.getMoodEventType() == null ? 0 : 3 - checkIn.getMoodEventType().ordinal());
      attributes.put(WebServiceAttributes.PostedText.value, checkIn.getEventDescription());
      // Recipients are the saved supporters plus the signed-in person, taken from
      // buildRecipientArray rather than from the event's own list.
      attributes.put(WebServiceAttributes.recipientList.value, buildRecipientArray());
      attributes.put(WebServiceAttributes.Platform.value, "Android");
      attributes.put(WebServiceAttributes.QuitTeamQuitterId.value, checkIn.getPerson());
      checkInEvent.put(WebServiceAttributes.Attributes.value, attributes);
    } catch (JSONException e) {
    }
    return checkInEvent;
  }
  /**
   * Picks an order value for a tile that no active tile already uses. It returns 1.01 when there
   * is no current tile (id "-1") or no stored state or order. If the tile's asset record exists,
   * the start is the chain count from countChain plus 0.01. Without it, the start is the stored
   * order plus 0.01 in update mode, or the stored order unchanged otherwise. The loop then rounds
   * and steps by 0.01 until no active tile row has that order_id.
   */
  private static double nextUniqueOrderId(final boolean updateMode){
    // getCurrentTile must return a non-null id, because equals is called on it directly.
    final String tileId = TriggerManager.getInstance().getCurrentTile();
    if(tileId.equals("-1"))
      return 1.01;
    final AssetDao dao = new AssetDao(QCApplication.getInstance());
    final Record payload = (Record)dao.findById(tileId);
    final EventDatabase eventsTable = new EventDatabase(QCApplication.getInstance());
    // getTileState gives the tile's last stored state row; its extraDataTwo holds the order, the
    // same field buildTileActivationEvent sends as indexOfTile.
    final StoredEvent lastEvent = eventsTable.getTileState(tileId);
    if(lastEvent==null || lastEvent.getExtraDataTwo()==null)
      return 1.01;
    double order;
    if(payload!=null){
      // The stored order is parsed as a decimal and cut to a long before it goes to countChain, so
      // a stored 2.5 is passed as 2.
      double level = QuitPlanTriggers.countChain(payload,(long)Double.parseDouble(lastEvent.getExtraDataTwo()));
      order = level + 0.01;
    }
    else{
      if(updateMode)
        order = Double.parseDouble(lastEvent.getExtraDataTwo()) + 0.01;
      else
        order = Double.parseDouble(lastEvent.getExtraDataTwo());
    }
    // Check constraints and pick a appropiate order if necessary
    while(true){
      // Rounding through a float on every pass keeps the value at two decimals after each 0.01
      // step. Example: with no asset record in update mode, a stored 2.0 gives 2.01; if an active
      // tile already has 2.01, the next pass tries 2.02.
      order = AppUtils.roundToTwoDecimals(Float.valueOf((float) order));
      final ActiveTilesTable activeTable = new ActiveTilesTable(QCApplication.getInstance());
      // The lookup compares String.valueOf(order), so 2.01 is looked up as "2.01" and 3.0 as
      // "3.0".
      if(activeTable.findByField("order_id",String.valueOf(order))!=null){
        order += 0.01;
      }
      else break;
    }
    return order;
  }
}
