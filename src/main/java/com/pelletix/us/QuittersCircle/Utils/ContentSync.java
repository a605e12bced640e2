/*
 * Turns server JSON into local app state: a user profile with quit-history answers, a list of
 * typed feed events, and downloaded quit cards and three groups of articles stored in the content
 * repository. Callers get the shared instance from getInstance and pass it raw JSON strings. The
 * parse methods return objects. The save methods write to the database, shared preferences and
 * downloaded files, then record the server's last-update time and broadcast a completion message.
 * parseEvents drops expired, inactive or unknown entries and may delete local people, and the
 * static refreshPending flag carries a friend-list refresh request from the event loop to its end.
 * JSON errors are printed and swallowed, so callers get partial results rather than exceptions.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.database.event.ContentDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.friends.FriendSyncManager;
import com.pelletix.us.QuittersCircle.model.content.ContentItem;
import com.pelletix.us.QuittersCircle.model.content.ContentRepository;
import com.pelletix.us.QuittersCircle.model.content.ContentType;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.article.ArticleEvent;
import com.pelletix.us.QuittersCircle.model.event.article.ArticleEventManager;
import com.pelletix.us.QuittersCircle.model.event.checkin.CheckInPreviousEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.CommentChildEvent;
import com.pelletix.us.QuittersCircle.model.event.comment.CommentEvent;
import com.pelletix.us.QuittersCircle.model.event.day1.ArticleDay1Event;
import com.pelletix.us.QuittersCircle.model.event.day2.ArticleDay2Event;
import com.pelletix.us.QuittersCircle.model.event.doctor.DoctorVisitEvent;
import com.pelletix.us.QuittersCircle.model.event.goal2.GoalEvent;
import com.pelletix.us.QuittersCircle.model.event.goal.CompletedGoalEvent;
import com.pelletix.us.QuittersCircle.model.event.share.InnerCircleShareEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestonetoday.MilestoneTodayEvent;
import com.pelletix.us.QuittersCircle.model.event.mood2.MoodEvent;
import com.pelletix.us.QuittersCircle.model.event.moodring.MoodRingEvent;
import com.pelletix.us.QuittersCircle.model.event.moodcount.MoodAndCountEvent;
import com.pelletix.us.QuittersCircle.model.event.quitcard.QuitCardEvent;
import com.pelletix.us.QuittersCircle.model.event.quitfund.CreateQuitFundEvent;
import com.pelletix.us.QuittersCircle.model.event.supporterquitteam.SupporterQuitTeamEvent;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipEvent;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipPostEvent;
import com.pelletix.us.QuittersCircle.model.event.smokefree.SmokeFreeEvent;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEvent;
import com.pelletix.us.QuittersCircle.model.event.survey.SurveyEvent;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.model.event.week1.Week1Event;
import com.pelletix.us.QuittersCircle.model.event.week2.Week2Event;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.model.quithistory.QuitHistoryAnswer;
import com.pelletix.us.QuittersCircle.model.quithistory.QuitHistoryStore;
import com.pelletix.us.QuittersCircle.data.LastUpdatePrefs;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentSync{
	
	/**
	 * Created by getInstance on its first call and kept for the life of the process.
	 */
	private static ContentSync instance;
	/**
	 * Set when parseEvents meets a supporterQuitTeam event and cleared once it has asked
	 * FriendSyncManager to refresh. A loop that throws before its end leaves it set, so the
	 * refresh then happens at the end of the next call that finishes its loop.
	 */
	private static boolean refreshPending;

	private ContentSync() {
		super();
	}

	/**
	 * Returns the single shared instance, creating it on the first call.
	 */
	public static ContentSync getInstance() {
		if (instance == null) {
			instance = new ContentSync();
		}
		return instance;
	}
	
	/**
	 * Maps an article group key to the ordinal of its ContentType, which is stored as the item's
	 * type index. The welcome key must match exactly, while the quitter and supporter keys ignore
	 * case; any other key yields -1.
	 */
	private int getArticleTypeIndex(String articleType) {
		int index = -1;
		if (articleType.equals("articleWelcome")) {
			index = ContentType.WelcomeArticles.ordinal();
		} else if (articleType.equalsIgnoreCase("articleQuitter")) {
			index = ContentType.ForQuitterArticles.ordinal();
		} else if (articleType.equalsIgnoreCase("articleSupporter")) {
			index = ContentType.ForSupporterArticles.ordinal();
		}
		return index;
	}
	
	/**
	 * Removes every id equal to idToRemove, ignoring case, from a comma-separated list and keeps
	 * the rest in order. For "a,b,c" and "b", it keeps "a,", skips "b" and appends the last id
	 * "c", giving "a,c". For "c", it builds "a,b," and then trims the trailing comma to "a,b". A
	 * list with no comma is returned unchanged, or as an empty string if it equals the id.
	 */
	private String removeFromList(String idList, String idToRemove) {
		StringBuilder sb = new StringBuilder();
		
		if (idList.contains(",")) {
			String[] ids = idList.split(",");
			for (int i = 0; i < ids.length; i++) {
				// The last id gets no trailing separator, so it is handled apart from the others.
				if (i == ids.length - 1) {
					if (!ids[i].equalsIgnoreCase(idToRemove)) {
						sb.append(ids[i]);
					} else if (sb.length() > 0) {
						// drop the separator left after the previous id
						sb.setLength(sb.length() - 1);
					}
				} else if (ids[i].equalsIgnoreCase(idToRemove)){
					continue;
				} else {
					sb.append(ids[i]);
					sb.append(",");
				}
			}
		} else {
			sb = new StringBuilder(idList);
			if (idList.equalsIgnoreCase(idToRemove)) {
				sb = new StringBuilder();
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds a Person from the server profile JSON. Along the way it downloads the profile photo,
	 * writes the check-in popup state and the start and end minutes to shared preferences, and
	 * rewrites the local quit history. The name, email and id fields, the attributes object,
	 * registrationTimestamp and the flags read with getBoolean are required. A missing one throws,
	 * the error is printed and the partly filled Person is returned.
	 */
	public Person parseUserProfile(String json, String quitCode) {
		Person person = new Person();

		try {
			SharedPreferencesStore prefs = new SharedPreferencesStore(QCApplication.getInstance());
			JSONObject obj = new JSONObject(json);
			person.setQuitterCode(quitCode);
			person.setJanrainId(obj.getString(WebServiceAttributes.JanrainId.value));
			person.setFirstName(obj.getString(WebServiceAttributes.firstName.value));
			person.setLastName(obj.getString(WebServiceAttributes.lastName.value));
			person.setEmail(obj.getString(WebServiceAttributes.Email.value));
			JSONObject attributes = obj.getJSONObject(WebServiceAttributes.Attributes.value);

			// Optional attributes are read only when present and not null; otherwise the Person
			// keeps its defaults.
			if (!attributes.isNull("profilePhotoURL")) {
				person.setServerProfilePhotoPath(attributes.getString("profilePhotoURL"));
				// Keeps both the server URL and the local path that WebServiceClient.downloadImage
				// returns for it.
				person.setProfilePhotoPath(WebServiceClient.downloadImage(attributes.getString("profilePhotoURL"), person.getJanrainId(), true));
			}
			if (!attributes.isNull("birthday")) {
				person.setDateOfBirth(attributes.getString("birthday"));
			}
			if (!attributes.isNull("gender")) {
				person.setGender(attributes.getString("gender"));
			}
			// Without a role change time the registration time is used, so the role change
			// timestamp is always set once the profile parses this far.
			if (!attributes.isNull("roleChangeTimestamp")) {
				person.setRoleChangeTimestamp(DateUtils.parseUtcTimestamp(attributes.getString("roleChangeTimestamp")));
			} else {
				person.setRoleChangeTimestamp(DateUtils.parseUtcTimestamp(attributes.getString("registrationTimestamp")));
			}
			// isSupporter feeds both setSupporter and setSupporterFlag.
			person.setSupporter(attributes.getBoolean("isSupporter"));
			person.setQuitterFlag(attributes.getBoolean("isQuitter"));
			person.setSupporterFlag(attributes.getBoolean("isSupporter"));
			person.setOptInPreferences(attributes.getBoolean("isOptIn"));
			person.setRegistrationTimestamp(DateUtils.parseUtcTimestamp(attributes.getString("registrationTimestamp")));
			if (!attributes.isNull("organizationId")) {
				person.setOrganizationId(attributes.getString("organizationId"));
			}
			if (!attributes.isNull("userRegisteredOnVersion")) {
				person.setUserRegisteredOnVersion(attributes.getDouble("userRegisteredOnVersion"));
			}
			// These three settings are required and are read before the quit history is cleared,
			// so a missing one leaves the stored history untouched.
			prefs.setCheckInState(attributes.getBoolean("showDailyLogPopup"));
			prefs.setStartAtFromMinutes(attributes.getString("startAt"));
			prefs.setEndAtFromMinutes(attributes.getString("endAt"));

			// Quit History
			QuitHistoryStore quitHistoryStore = new QuitHistoryStore(QCApplication.getInstance());
			// Cleared first so that answers the server no longer has do not linger. If parsing
			// fails further down, only the answers written before the failure remain.
			quitHistoryStore.deleteAll();

			if (!attributes.isNull("quitHistoryAnswer1")) {
				QuitHistoryAnswer qHA = new QuitHistoryAnswer("quitHistoryAnswer1", QCApplication.getInstance()
						.getResources().getString(R.string.qh_how_long_have_you_smoked), attributes.getString("quitHistoryAnswer1"));
				quitHistoryStore.updateById(qHA);
			}

			if (!attributes.isNull("quitHistoryAnswer2")) {
				// Numeric answers are read as ints and stored as their decimal text, so 20 is
				// stored as "20".
				QuitHistoryAnswer qHA = new QuitHistoryAnswer("quitHistoryAnswer2", QCApplication.getInstance()
						.getResources().getString(R.string.qh_how_many_do_you_smoke_per_day), String.valueOf(attributes.getInt("quitHistoryAnswer2")));
				quitHistoryStore.updateById(qHA);
			}

			if (!attributes.isNull("quitHistoryAnswer3")) {
				QuitHistoryAnswer qHA = new QuitHistoryAnswer("quitHistoryAnswer3", QCApplication.getInstance()
						.getResources().getString(R.string.qh_how_many_times_have_you_tried_to_quit), String.valueOf(attributes.getInt("quitHistoryAnswer3")));
				quitHistoryStore.updateById(qHA);
			}

			if (!attributes.isNull("quitHistoryAnswer4")) {
				String cipheredQuitAids = attributes.getString("quitHistoryAnswer4");
				// An empty value or "NA" means no answer, so nothing is stored and the cleared
				// entry stays absent.
				if (!TextUtils.isEmpty(cipheredQuitAids) && !cipheredQuitAids.equalsIgnoreCase("NA")) {
					QuitHistoryAnswer qHA = new QuitHistoryAnswer("quitHistoryAnswer4", QCApplication.getInstance()
							.getResources().getString(R.string.qh_what_methods_have_you_tried), cipheredQuitAids);
					quitHistoryStore.updateById(qHA);
				}
			}

			if (!attributes.isNull("quitReasons")) {
				String cipheredQuitReasons = attributes.getString("quitReasons");
				if (!TextUtils.isEmpty(cipheredQuitReasons) && !cipheredQuitReasons.equalsIgnoreCase("NA")) {
					// Each comma-separated reason is matched, ignoring case, against the
					// quit_reasons resource array, and the flag at the matching index is set. With
					// an array of "Health", "Money", "Family" and a value of "money,family", the
					// stored flags are false, true, true. Reasons not found in the array are
					// ignored, and the array length fixes the number of flags.
					String[] qAs = QCApplication.getInstance().getResources().getStringArray(R.array.quit_reasons);
					String[] splitByComma = cipheredQuitReasons.split(",");
					boolean[] boolArray = new boolean[qAs.length];
					for (String s : splitByComma) {
						for (int i = 0; i < qAs.length; i++) {
							if (s.equalsIgnoreCase(qAs[i])) {
								boolArray[i] = true;
							}
						}
					}
					prefs.setQuitReasons(boolArray);
				}
			}

			if (!attributes.isNull("quitHistoryAnswer5")) {
				QuitHistoryAnswer qHA = new QuitHistoryAnswer("quitHistoryAnswer5", QCApplication.getInstance()
						.getResources().getString(R.string.quitHistoryQuestions_spokenToDoctor), String.valueOf(attributes.getInt("quitHistoryAnswer5")));
				quitHistoryStore.updateById(qHA);
			}

			if (!attributes.isNull("quitHistoryAnswer6")) {
				// A price above 99.99 is stored as "99.99". Any other price keeps the full double
				// read again from the JSON, so 8.5 is stored as "8.5"; the float is used only for
				// the comparison.
				float pricePerPack = (float) attributes.getDouble("quitHistoryAnswer6");
				if (pricePerPack > 99.99) {
					QuitHistoryAnswer qHA = new QuitHistoryAnswer("quitHistoryAnswer6", QCApplication.getInstance()
							.getResources().getString(R.string.qh_how_much_do_you_pay_per_pack),String.valueOf( 99.99));
					quitHistoryStore.updateById(qHA);
				} else {
					QuitHistoryAnswer qHA = new QuitHistoryAnswer("quitHistoryAnswer6", QCApplication.getInstance()
							.getResources().getString(R.string.qh_how_much_do_you_pay_per_pack), String.valueOf(attributes.getDouble("quitHistoryAnswer6")));
					quitHistoryStore.updateById(qHA);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return person;
	}
	
	/**
	 * Matches the server's event type against each type's label, then its constant name; null when
	 * neither matches.
	 */
	private static EventType toEventType(String name) {
		for (EventType type : EventType.values()) {
			if (type.apiName.equals(name) || type.name().equals(name)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Turns a JSON array of server events into typed events. In the switch, a case that breaks has
	 * set qcEvent, which is then added after the switch. A case that continues has either added
	 * its own event or dropped the entry. An entry of an unknown type is skipped. Any exception
	 * not caught inside a case ends the loop. The events collected so far are still returned.
	 */
	public ArrayList<QCEvent> parseEvents(String json) {
		ArrayList<QCEvent> events = new ArrayList<QCEvent>();

		try {
			JSONArray eventsJSONArray = new JSONArray(json);
			for (int i = 0; i < eventsJSONArray.length(); i++) {
				JSONObject eventObj = eventsJSONArray.getJSONObject(i);
				QCEvent qcEvent = null;
				// A missing type key throws JSONException, which the outer catch turns into the
				// end of the loop.
				EventType eventType = toEventType(eventObj.getString(WebServiceAttributes.EventType.value));
				if (eventType == null) {
					continue;
				}
				switch (eventType) {
					case moodRingShare:
						qcEvent = new MoodRingEvent();
						qcEvent.fromJson2(eventObj);
						break;
					case quitCardShare:
						qcEvent = new QuitCardEvent();
						qcEvent.fromJson2(eventObj);
						break;
					case quitTipPost:
						qcEvent = new QuitTipPostEvent();
						qcEvent.fromJson2(eventObj);
						break;
					case quitTipShare:
						qcEvent = new QuitTipEvent();
						qcEvent.fromJson2(eventObj);
						break;
					// Only active goals are returned, but every goal's timestamp is still written
					// to the event database, inactive ones included.
					case addGoal:
						GoalEvent goalEvent = new GoalEvent();
						goalEvent.fromJson2(eventObj);
						JSONObject attributes = eventObj.getJSONObject(WebServiceAttributes.Attributes.value);
						if (attributes.getInt(WebServiceAttributes.IsActive.value) == 1) {
							events.add(goalEvent);
						}
						EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
						eventDatabase.updateEventTimestamp(goalEvent);
						continue;
					case completedGoal:
						qcEvent = new CompletedGoalEvent();
						qcEvent.fromJson2(eventObj);
						break;
					// Day and week reminders are kept only when their reminder timestamp falls
					// today or later; a past reminder is dropped. Each has its own catch, so a
					// JSON error drops only this entry instead of ending the loop.
					case day1:
						try {
							ArticleDay1Event day1Event = new ArticleDay1Event();
							day1Event.fromJson2(eventObj);
							// eventObj is reassigned to the attributes object here; it is a
							// per-iteration local, so the next entry is unaffected.
							eventObj = eventObj.getJSONObject(WebServiceAttributes.Attributes.value);
							long timestamp = DateUtils.parseUtcTimestamp(eventObj.getString(WebServiceAttributes.reminderTimestamp.value));
							if (com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isSameDay(timestamp, com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()) || com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isAfter(timestamp, com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis())) {
								events.add(day1Event);
							}
							continue;
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}
					// Same rule as day1: kept only when the reminder is today or later.
					case day2:
						try {
							ArticleDay2Event day2Event = new ArticleDay2Event();
							day2Event.fromJson2(eventObj);
							eventObj = eventObj.getJSONObject(WebServiceAttributes.Attributes.value);
							long timestamp = DateUtils.parseUtcTimestamp(eventObj.getString(WebServiceAttributes.reminderTimestamp.value));
							if (com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isSameDay(timestamp, com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()) || com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isAfter(timestamp, com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis())) {
								events.add(day2Event);
							}
							continue;
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}
					// Same rule as day1: kept only when the reminder is today or later.
					case week1:
						try {
							Week1Event week1Event = new Week1Event();
							week1Event.fromJson2(eventObj);
							eventObj = eventObj.getJSONObject(WebServiceAttributes.Attributes.value);
							long timestamp = DateUtils.parseUtcTimestamp(eventObj.getString(WebServiceAttributes.reminderTimestamp.value));
							if (com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isSameDay(timestamp, com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()) || com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isAfter(timestamp, com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis())) {
								events.add(week1Event);
							}
							continue;
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}
					// Same rule as day1: kept only when the reminder is today or later.
					case week2:
						try {
							Week2Event week2Event = new Week2Event();
							week2Event.fromJson2(eventObj);
							eventObj = eventObj.getJSONObject(WebServiceAttributes.Attributes.value);
							long timestamp = DateUtils.parseUtcTimestamp(eventObj.getString(WebServiceAttributes.reminderTimestamp.value));
							if (com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isSameDay(timestamp, com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()) || com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isAfter(timestamp, com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis())) {
								events.add(week2Event);
							}
							continue;
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}
					// An active milestone breaks to the shared add. An IsActive of 0 or false, or
					// one that is neither an Integer nor a Boolean, drops the entry even though
					// qcEvent was already built. A missing IsActive throws and ends the loop.
					case addMilestone:
						qcEvent = new MilestoneEvent();
						qcEvent.fromJson2(eventObj);

						JSONObject attr = eventObj.getJSONObject(WebServiceAttributes.Attributes.value);

						// the active flag may arrive either as a number or as a boolean
						Object isActiveValue = attr.get(WebServiceAttributes.IsActive.value);
						if (isActiveValue instanceof Integer) {
							if (attr.getInt(WebServiceAttributes.IsActive.value) == 1) {
								break;
							}
						} else if (isActiveValue instanceof Boolean) {
							if (attr.getBoolean(WebServiceAttributes.IsActive.value)) {
								break;
							}
						}
						//End of adding Milestone
						continue;
					// Added here only when IsActive is 1 and the milestone date is today or later;
					// otherwise it is dropped. Unlike addMilestone, the flag must be numeric: a
					// boolean makes getInt throw and ends the loop.
					case milestoneToday:
						qcEvent = new MilestoneTodayEvent();
						qcEvent.fromJson2(eventObj);
						JSONObject attr2 = eventObj.getJSONObject(WebServiceAttributes.Attributes.value);
						if (attr2.getInt(WebServiceAttributes.IsActive.value) == 1) {
							if (com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isSameDay(com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis(), DateUtils.parseUtcTimestamp(attr2.getString(WebServiceAttributes.MilestoneDate.value))) ||
									com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isAfter(DateUtils.parseUtcTimestamp(attr2.getString(WebServiceAttributes.MilestoneDate.value)), com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis())) {
								events.add(qcEvent);
							}
						}
						continue; //End of Milestone Today
					case visitedDoctor:
						qcEvent = new DoctorVisitEvent();
						qcEvent.fromJson2(eventObj);
						break;
					case articleShare:
						qcEvent = new ArticleEvent();
						qcEvent.fromJson2(eventObj);
						break;
					// The kind of check-in depends on mood and cigarette count. Mood 0 gives a
					// SmokingEvent, kept only when its position is above 0. A positive mood with 0
					// cigarettes, or a negative count, gives a MoodEvent. A positive mood with a
					// positive count gives a MoodAndCountEvent. Any other combination is
					// dropped.
					case quitterCheckIn:
						JSONObject attributes2 = eventObj.getJSONObject(WebServiceAttributes.Attributes.value);
						String moodValue = attributes2.getString(WebServiceAttributes.MoodValue.value);
						int noOfcig = attributes2.getInt(WebServiceAttributes.NumberOfCigarettes.value);

						// Worked cases: mood "3" with 0 cigarettes gives a MoodEvent, and mood "3"
						// with 5 gives a MoodAndCountEvent. Mood "-1" with 2 matches no branch and
						// is dropped. A mood that is not an integer makes parseInt throw, which
						// ends the loop.
						int mood = 0;
						if (moodValue != null)
							mood = Integer.parseInt(moodValue);
						if (mood == 0) {
							qcEvent = new SmokingEvent();
							qcEvent.fromJson2(eventObj);
							// A SmokingEvent whose position is 0 or less falls through to continue
							// and is dropped.
							if (((SmokingEvent) qcEvent).getPosition() > 0) {
								break;
							}
						} else if ( (mood > 0 && noOfcig == 0) || noOfcig < 0) {
							qcEvent = new MoodEvent();
							qcEvent.fromJson2(eventObj);
							break;
						} else if( (mood > 0 && noOfcig > 0) ){
							qcEvent = new MoodAndCountEvent();
							qcEvent.fromJson2(eventObj);
							break;
						}
						continue;

					// Both flags are read from IsComment, so they always hold the same value: true
					// gives a CommentEvent and false a CommentChildEvent.
					case quitterMsgSupporters:
						JSONObject attributes3 = eventObj.getJSONObject(WebServiceAttributes.Attributes.value);
						boolean isReply = attributes3.getBoolean(WebServiceAttributes.IsComment.value);
						boolean isComment = attributes3.getBoolean(WebServiceAttributes.IsComment.value);

						if (isReply) {
							qcEvent = new CommentEvent();
							qcEvent.fromJson2(eventObj);
						} else if (isComment) {
							continue;
						} else {
							qcEvent = new CommentChildEvent();
							qcEvent.fromJson2(eventObj);
						}
						break;
					case smokeFree:
						qcEvent = new SmokeFreeEvent();
						qcEvent.fromJson2(eventObj);
						break;
					case innerCircleShare:
						qcEvent = new InnerCircleShareEvent();
						qcEvent.fromJson2(eventObj);
						break;
					case createQuitFund:
						qcEvent = new CreateQuitFundEvent();
						qcEvent.fromJson2(eventObj);
						break;
					case quitterCheckInPrevious:
						qcEvent = new CheckInPreviousEvent();
						qcEvent.fromJson2(eventObj);
						break;
					// Added directly. Rather than refreshing for each event, it sets
					// refreshPending, so the friend list is refreshed once after the loop.
					case supporterQuitTeam:
						SupporterQuitTeamEvent supporterQuitTeamEvent = new SupporterQuitTeamEvent();
						supporterQuitTeamEvent.fromJson2(eventObj);
						events.add(supporterQuitTeamEvent);
						refreshPending = true;
						continue;
					// Never yields an event; it only applies a person removal. When the top-level
					// id is present and isPersonDeleted is true, the local person row is deleted
					// unless it belongs to the current user. The id is then taken out of the
					// stored quitter list if isQuitterRemoved is true, or out of the supporter
					// list if it is false. JSON errors drop only this entry.
					case NCQuitterMsgSupporters:
						try {
							if (!eventObj.isNull(WebServiceAttributes.JanrainId.value)) {
								JSONObject attrsObj = eventObj.getJSONObject(WebServiceAttributes.Attributes.value);
								if (!attrsObj.isNull(WebServiceAttributes.isPersonDeleted.value)) {
									boolean shouldDelete = attrsObj.getBoolean(WebServiceAttributes.isPersonDeleted.value);
									if (shouldDelete) {
										String janrainId = eventObj.getString(WebServiceAttributes.JanrainId.value);
										PersonTable dao = new PersonTable(QCApplication.getInstance());
										Person currentUser = PersonManager.getInstance().getCurrentPerson();
										String currentJanrainId = currentUser.getJanrainId();
										if (!janrainId.equalsIgnoreCase(currentJanrainId)) {
											dao.deletePerson(janrainId);

										}
										SharedPreferencesStore prefs = new SharedPreferencesStore(QCApplication.getInstance());
										if(!attrsObj.isNull("isQuitterRemoved")) {
											if(attrsObj.getBoolean("isQuitterRemoved")){
												String quitterIds = prefs.getQuitterId();
												quitterIds = removeFromList(quitterIds, janrainId);
												prefs.setQuitterId(quitterIds);
											}else {
												String supporterIds = prefs.getSupporterId();
												supporterIds = removeFromList(supporterIds, janrainId);
												prefs.setSupporterId(supporterIds);

											}
										}


									}
								}
							}
							continue;
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}
					// Built from a copy made by a toString round trip, so the event holds its own
					// JSONObject rather than the loop's.
					case SurveyEvent:
						qcEvent = new SurveyEvent(new JSONObject(eventObj.toString()));
						break;
					case setTileState:
						StoredEvent storedEvent = new StoredEvent(new JSONObject(eventObj.toString()));
						qcEvent = storedEvent;
						// journal tiles flagged 1 are only kept on the current cutoff day
						if((storedEvent.getEventId().equals("IDNEW_JOURNAL_CT2") || storedEvent.getEventId().contains("IDNEW_journal"))
								&& storedEvent.getExtraDataOne().equals(String.valueOf(1))
								&& !DateUtils.isSameCutoffDay(storedEvent.getEventTime())) {
							continue;
						}
						break;

					// Types that have no case here are skipped, just like unknown ones.
					default:
						continue;
				}

				events.add(qcEvent);
			}
			// Runs once per call after all entries, so several supporterQuitTeam events lead to a
			// single refresh.
			if (refreshPending) {
				FriendSyncManager.getInstance().refreshFriends();
				refreshPending = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return events;
	}
	
	/**
	 * Stores the server's quit cards. Active entries are collected into parallel lists, downloaded
	 * into QuitCardsDir and saved as QuitCard content items, while inactive ones are deleted from
	 * the content table. The last-update time and the completion broadcast come only after every
	 * step succeeds. Any exception is printed and swallowed, so a failed sync keeps the previous
	 * last-update time.
	 */
	public void saveQuitCardAssets(String json, String lastUpdate) {
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray assetsJSONArray = new JSONArray(obj.getJSONArray("assets").toString());

			String id;
			String createTime;
			String description;
			String name;
			String attributes;

			ArrayList<String> resourceIds = new ArrayList<String>();
			ArrayList<String> urls = new ArrayList<String>();
			ArrayList<String> resourceDescriptions = new ArrayList<String>();
			ArrayList<String> createTimes = new ArrayList<String>();
			ArrayList<String> resourceNames = new ArrayList<String>();
			HashMap<String, String> urlHashMap = new HashMap<String, String>();
			for (int i = 0; i < assetsJSONArray.length(); i++) {
				JSONObject objct = assetsJSONArray.getJSONObject(i);
				// An entry without isActive counts as active. The flag is compared as text, so the
				// number 1 or the string "1" is active, while true or 0 deletes the rows whose
				// localId equals the entry's id.
				if (objct.has("isActive")) {
					if (objct.get("isActive").toString().equals("1")) {
						id = objct.getString(WebServiceAttributes.Id.value);
						createTime = objct.getString("createTime");
						description = objct.getString("description");
						name = objct.getString("name");
						attributes = objct.getJSONObject(WebServiceAttributes.Attributes.value).getString("content");
						// The URL map is keyed by card name, so two cards sharing a name leave one
						// map entry, while urls keeps both.
						urlHashMap.put(name, attributes);
						urls.add(attributes);
						resourceIds.add(id);
						resourceDescriptions.add(description);
						resourceNames.add(name);
						createTimes.add(createTime);
					} else {
						ContentDao dao = new ContentDao(QCApplication.getInstance());
						dao.deleteWhere("localId", objct.getString(WebServiceAttributes.Id.value));
					}
				} else {
					id = objct.getString(WebServiceAttributes.Id.value);
					createTime = objct.getString("createTime");
					description = objct.getString("description");
					name = objct.getString("name");
					attributes = objct.getJSONObject(WebServiceAttributes.Attributes.value).getString("content");
					urlHashMap.put(name, attributes);
					urls.add(attributes);
					resourceIds.add(id);
					resourceDescriptions.add(description);
					resourceNames.add(name);
					createTimes.add(createTime);
				}
			}

			FileDownloader downloader = new FileDownloader(QCApplication.getInstance(), urlHashMap, urls);
			ArrayList<String> paths = downloader.downloadAll("QuitCardsDir");
			// Path i is paired with the metadata at index i of the parallel lists, so the pairing
			// holds only while downloadAll returns paths in the order of urls. The loop runs over
			// the returned paths, so if fewer paths come back the trailing entries are not saved.
			for (int i = 0; i < paths.size(); i++) {
				SharedPreferencesStore prefs = new SharedPreferencesStore(QCApplication.getInstance());
				long createTimestamp = DateUtils.parseWithPattern("yyyy-MM-dd", createTimes.get(i));
				// A fresh temporary local id is generated for every item on every sync.
				String localId = prefs.generateTempId();
				ContentItem item = new ContentItem(localId, paths.get(i), resourceDescriptions.get(i), 0, resourceNames.get(i), 0, 0.0, 0, ContentType.QuitCard, "", createTimestamp, resourceIds.get(i), 0);
				ContentRepository.getInstance().updateItem(item);
			}
			// Recorded only after all items are saved, so an earlier exception leaves the previous
			// time in place.
			LastUpdatePrefs.setQuitCardLastUpdate(DateUtils.convertRfcDateToIso(lastUpdate));

			QCApplication.sendMessageBroadcast(PfizerMessage.QuitCardDownloadComplete);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores welcome articles. Unlike the other syncs, it has no isActive check, so every asset is
	 * downloaded into WelcomeArticleDir and saved with the welcome type index. An inner-circle
	 * article also becomes the intro feed event when none exists yet. Only JSONException is
	 * caught; other exceptions reach the caller.
	 */
	public void saveWelcomeArticles(String json, String lastUpdate) {
		try {
			ArrayList<String> resourceIds = new ArrayList<String>();
			ArrayList<String> urls = new ArrayList<String>();
			ArrayList<String> articleDescriptions = new ArrayList<String>();
			ArrayList<String> articleTitles = new ArrayList<String>();
			ArrayList<String> createTimes = new ArrayList<String>();
			ArrayList<Integer> innerCircle = new ArrayList<Integer>();
			HashMap<String, String> urlHashMap = new HashMap<String, String>();

			JSONObject jsonObject = new JSONObject(json);
			JSONArray assetsJSONArray = jsonObject.getJSONArray("assets");
			for (int i = 0; i < assetsJSONArray.length(); i++) {
				JSONObject assetObj = assetsJSONArray.getJSONObject(i);
				JSONObject objct = assetObj.getJSONObject(WebServiceAttributes.Attributes.value);
				String url = objct.getString("articleImage");
				String desc = objct.getString("articleContent");
				String title = objct.getString("articleTitle");
				String createTime = objct.getString("articleDate");
				String resourceId = objct.getString("articleId");
				// FileDownloader.headers is a static map shared by all the article syncs; each
				// article id is mapped to its image URL before the download runs.
				FileDownloader.headers.put(resourceId, url);
				// displayInnercircle defaults to 0, so only an explicit 1 puts the article into
				// the inner circle feed.
				if (objct.has("displayInnercircle")) {
					innerCircle.add(objct.getInt("displayInnercircle"));
				}else{
					innerCircle.add(0);
				}
				// Keys are welcomeArticle followed by the asset index, such as welcomeArticle0 and
				// welcomeArticle1.
				urlHashMap.put("welcomeArticle" + i, url);
				urls.add(url);
				resourceIds.add(resourceId);
				articleDescriptions.add(desc);
				articleTitles.add(title);
				createTimes.add(createTime);
			}
			FileDownloader downloader = new FileDownloader(QCApplication.getInstance(), urlHashMap, urls);
			ArrayList<String> paths = downloader.downloadAll("WelcomeArticleDir");
			int typeIndex = getArticleTypeIndex("articleWelcome");
			for (int i = 0; i < paths.size(); i++) {
				SharedPreferencesStore prefs = new SharedPreferencesStore(QCApplication.getInstance());
				long createTimestamp = DateUtils.parseWithPattern("yyyy-MM-dd", createTimes.get(i));
				String localId = prefs.generateTempId();
				ContentItem item = new ContentItem(localId, paths.get(i), articleDescriptions.get(i), typeIndex, articleTitles.get(i), 0, 0.0, 0, ContentType.Article, "", createTimestamp, resourceIds.get(i), innerCircle.get(i));
				ContentRepository.getInstance().updateItem(item);
				// hasIntroArticle is checked for each item. The event gets a fixed id and is dated
				// at the user's registration time rather than now.
				if(innerCircle.get(i) == 1 && !ArticleEventManager.getInstance().hasIntroArticle()) {
                    // The image name is the text after the last slash of the image URL, so
                    // ".../img/cover.png" gives "cover.png".
                    ArticleEvent articleEvent = new ArticleEvent(PersonManager.getInstance().getCurrentPerson().getRegistrationTimestamp(), item.getText(), "",
                            null, item.getLocalId(), "", null, EventType.articleShare, "", 0L, QCApplication.getInstance().getResources().getString(R.string.quitter_circle_says),
                            "", item.getTitle(), item.getImageUrl().substring(item.getImageUrl().lastIndexOf("/") + 1).trim(), "");
					articleEvent.setEventId("com.pelletix.us.QuittersCircle.LOCAL_WELCOME_ARTICLE_ID");
                    ArticleEventManager.getInstance().saveArticle(articleEvent);
					QCApplication.sendMessageBroadcast(PfizerMessage.RefreshInnerCircleData);
                }
			}
			LastUpdatePrefs.setWelcomeArticleLastUpdate(DateUtils.convertRfcDateToIso(lastUpdate));

			QCApplication.sendMessageBroadcast(PfizerMessage.ArticleDownloadComplete);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Follows the same flow as the supporter sync, with three differences: the date comes from the
	 * entry's updatedTime when present and otherwise from articleDate, a missing value defaults to
	 * "0", and the downloader gets no URL map. Inactive entries delete the content rows whose
	 * localId equals their articleId.
	 */
	public void saveQuitterArticles(String json, String lastUpdate) {
		try {
			ArrayList<String> resourceIds = new ArrayList<String>();
			ArrayList<String> urls = new ArrayList<String>();
			ArrayList<String> articleDescriptions = new ArrayList<String>();
			ArrayList<String> articleTitles = new ArrayList<String>();
			ArrayList<String> createTimes = new ArrayList<String>();
			ArrayList<Integer> innerCircle = new ArrayList<Integer>();

			JSONObject jsonObject = new JSONObject(json);
			JSONArray assetsJSONArray = new JSONArray(jsonObject.getJSONArray("assets").toString());

			for (int i = 0; i < assetsJSONArray.length(); i++) {
				JSONObject objct = assetsJSONArray.getJSONObject(i);
				if (objct.has("isActive")) {
					if (objct.get("isActive").toString().equals("1")) {
						JSONObject object = objct.getJSONObject(WebServiceAttributes.Attributes.value);
						String url = object.getString("articleImage");
						String desc = object.getString("articleContent");
						String tit = object.getString("articleTitle");
						String createT = objct.has("updatedTime") ? objct.optString("updatedTime", "0") : object.optString("articleDate", "0");
						String resourceId = object.getString("articleId");
						if (object.has("displayInnercircle")) {
							innerCircle.add(object.getInt("displayInnercircle"));
						} else {
							innerCircle.add(0);
						}
						urls.add(url);
						resourceIds.add(resourceId);
						articleDescriptions.add(desc);
						articleTitles.add(tit);
						createTimes.add(createT);
						FileDownloader.headers.put(resourceId, url);
					} else {
						ContentDao dao = new ContentDao(QCApplication.getInstance());
						dao.deleteWhere("localId", objct.getJSONObject(WebServiceAttributes.Attributes.value).getString("articleId"));
					}
				} else {
					JSONObject object = objct.getJSONObject(WebServiceAttributes.Attributes.value);
					String url = object.getString("articleImage");
					String desc = object.getString("articleContent");
					String tit = object.getString("articleTitle");
					String createT = objct.has("updatedTime") ? objct.optString("updatedTime", "0") : object.optString("articleDate", "0");
					String resourceId = object.getString("articleId");
					if (object.has("displayInnercircle")) {
						innerCircle.add(object.getInt("displayInnercircle"));

					} else {
						innerCircle.add(0);
					}
					urls.add(url);
					resourceIds.add(resourceId);
					articleDescriptions.add(desc);
					articleTitles.add(tit);
					createTimes.add(createT);
					FileDownloader.headers.put(resourceId, url);
				}
			}
			int typeIndex = getArticleTypeIndex("articleQuitter");

			FileDownloader downloader = new FileDownloader(QCApplication.getInstance(), urls);
			ArrayList<String> paths = downloader.downloadAll("QuitterArticleDir");
			for (int i = 0; i < paths.size(); i++) {
				SharedPreferencesStore prefs = new SharedPreferencesStore(QCApplication.getInstance());
				long createTimestamp = DateUtils.parseWithPattern("yyyy-MM-dd", createTimes.get(i));
				String localId = prefs.generateTempId();

				ContentItem item = new ContentItem(localId, paths.get(i), articleDescriptions.get(i), typeIndex, articleTitles.get(i), 0, 0.0, 0, ContentType.Article, "", createTimestamp, resourceIds.get(i), innerCircle.get(i));
				ContentRepository.getInstance().updateItem(item);
				// Inner-circle feed events are created only until the dumped flag is set after the
				// loop, so later syncs store the articles without adding events again. Each event
				// is dated now and gets a fresh temporary id.
				if (!SharedPreferencesStore.isQuitterArticleDumped(QCApplication.getInstance()))
					if (innerCircle.get(i) == 1) {
						ArticleEvent displayArticleEvent = new ArticleEvent(System.currentTimeMillis(), item.getText(), "", null, item.getLocalId(), "", null,
								EventType.articleShare, "", 0L, QCApplication.getInstance().getResources().getString(R.string.quitter_circle_says), "",
								item.getTitle(), item.getImageUrl().substring(item.getImageUrl().lastIndexOf("/") + 1).trim(), "");
						displayArticleEvent.setEventId(prefs.generateTempId());
						ArticleEventManager.getInstance().saveArticle(displayArticleEvent);
					}

			}
			LastUpdatePrefs.setQuitterArticleLastUpdate(DateUtils.convertRfcDateToIso(lastUpdate));
			// Set only after every item is saved. If an error stops the sync first, the next run
			// still creates the feed events.
			SharedPreferencesStore.setQuitterArticleDumped(QCApplication.getInstance(), true);

			QCApplication.sendMessageBroadcast(PfizerMessage.ArticleDownloadComplete);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores supporter articles. Active entries, and entries without the flag, are downloaded into
	 * SupporterArticleDir and saved with the supporter type index. Inactive entries delete the
	 * content rows whose localId equals their articleId. Inner-circle articles become feed events
	 * only until the first sync that completes its loop.
	 */
	public void saveSupporterArticles(String json, String lastUpdate) {
		try {
			ArrayList<String> resourceIds = new ArrayList<String>();
			ArrayList<String> urls = new ArrayList<String>();
			ArrayList<String> articleDescriptions = new ArrayList<String>();
			ArrayList<String> articleTitles = new ArrayList<String>();
			ArrayList<String> createTimes = new ArrayList<String>();
			ArrayList<Integer> innerCircle = new ArrayList<Integer>();

			HashMap<String, String> urlHashMap = new HashMap<String, String>();

			JSONObject jsonObject = new JSONObject(json);
			JSONArray assetsJSONArray = new JSONArray(jsonObject.getJSONArray("assets").toString());

			for (int i = 0; i < assetsJSONArray.length(); i++) {
				JSONObject obj = assetsJSONArray.getJSONObject(i);
				if (obj.has("isActive")) {
					if (obj.get("isActive").toString().equals("1")) {
						JSONObject objct = obj.getJSONObject(WebServiceAttributes.Attributes.value);
						String url = objct.getString("articleImage");
						String desc = objct.getString("articleContent");
						String title = objct.getString("articleTitle");
						String createTime = objct.getString("articleDate");
						String resourceId = objct.getString("articleId");
						FileDownloader.headers.put(resourceId, url);
						if (objct.has("displayInnercircle")) {
							innerCircle.add(objct.getInt("displayInnercircle"));

						} else {
							innerCircle.add(0);
						}
						// Keys use the asset index, so skipped inactive entries leave gaps, such
						// as supporterArticle0 followed by supporterArticle2.
						urlHashMap.put("supporterArticle" + i, url);
						urls.add(url);
						resourceIds.add(resourceId);
						articleDescriptions.add(desc);
						articleTitles.add(title);
						createTimes.add(createTime);
					} else {
						ContentDao dao = new ContentDao(QCApplication.getInstance());
						dao.deleteWhere("localId", obj.getJSONObject(WebServiceAttributes.Attributes.value).getString("articleId"));
					}
				} else {
					JSONObject objct = obj.getJSONObject(WebServiceAttributes.Attributes.value);
					String url = objct.getString("articleImage");
					String desc = objct.getString("articleContent");
					String title = objct.getString("articleTitle");
					String createTime = objct.getString("articleDate");
					String resourceId = objct.getString("articleId");
					FileDownloader.headers.put(resourceId, url);
					if (objct.has("displayInnercircle")) {
						innerCircle.add(objct.getInt("displayInnercircle"));

					} else {
						innerCircle.add(0);
					}
					urlHashMap.put("supporterArticle" + i, url);
					urls.add(url);
					resourceIds.add(resourceId);
					articleDescriptions.add(desc);
					articleTitles.add(title);
					createTimes.add(createTime);
				}
			}
			FileDownloader downloader = new FileDownloader(QCApplication.getInstance(), urlHashMap, urls);
			ArrayList<String> paths = downloader.downloadAll("SupporterArticleDir");
			int typeIndex = getArticleTypeIndex("articleSupporter");
			for (int i = 0; i < paths.size(); i++) {
				SharedPreferencesStore prefs = new SharedPreferencesStore(QCApplication.getInstance());
				long createTimestamp = DateUtils.parseWithPattern("yyyy-MM-dd", createTimes.get(i));
				String localId = prefs.generateTempId();
				ContentItem item = new ContentItem(localId, paths.get(i), articleDescriptions.get(i), typeIndex, articleTitles.get(i), 0, 0.0, 0, ContentType.Article, "", createTimestamp, resourceIds.get(i), innerCircle.get(i));
				ContentRepository.getInstance().updateItem(item);
				// Same once-only rule as the quitter sync, guarded by the supporter dumped flag
				// that is set after the loop.
				if (!SharedPreferencesStore.isSupporterArticleDumped(QCApplication.getInstance())) {

					if (innerCircle.get(i) == 1) {
						ArticleEvent displaySupportedQTArticleEvent = new ArticleEvent(System.currentTimeMillis(), item.getText(), "", null, item.getLocalId(), "", null,
								EventType.articleShare, "", 0L, QCApplication.getInstance().getResources().getString(R.string.quitter_circle_says), "",
								item.getTitle(), item.getImageUrl().substring(item.getImageUrl().lastIndexOf("/") + 1).trim(), "");
						displaySupportedQTArticleEvent.setEventId(prefs.generateTempId());
						ArticleEventManager.getInstance().saveArticle(displaySupportedQTArticleEvent);
					}

				}

			}
			LastUpdatePrefs.setSupporterArticleLastUpdate(DateUtils.convertRfcDateToIso(lastUpdate));
			SharedPreferencesStore.setSupporterArticleDumped(QCApplication.getInstance(), true);
			QCApplication.sendMessageBroadcast(PfizerMessage.ArticleDownloadComplete);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
}
