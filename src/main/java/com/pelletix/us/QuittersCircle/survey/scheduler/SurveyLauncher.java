/*
 * Decides which survey the current person sees and schedules alarms for survey days. getSurveyMap
 * maps trigger day to survey record, using active fixed assets whose audience matches the person's
 * role. findSurveyForDay and findDayOffset pick the largest trigger day not above the day count.
 * isSurveyAllowed checks that day against survey events already stored. showPendingSurvey runs on
 * a TaskRunner, records the launch day, converts each SurveyQuestion into a questionnaire Question
 * and launches it through SurveyBuilder.
 */
package com.pelletix.us.QuittersCircle.survey.scheduler;

import com.pelletix.questionnaire.SurveyBuilder;
import com.pelletix.questionnaire.model.Question;
import com.pelletix.questionnaire.model.Response;
import com.pelletix.recall.RecallManager;
import com.pelletix.tasks.Callback;
import com.pelletix.tasks.TaskRunner;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.survey.SurveyEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.survey.model.SurveyDefinition;
import com.pelletix.us.QuittersCircle.survey.model.SurveyQuestion;
import com.pelletix.us.QuittersCircle.survey.trigger.SurveyDayAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

public class SurveyLauncher {

	/**
	 * A trigger that is not a decimal integer makes Integer.valueOf throw NumberFormatException,
	 * and getSurveyMap lets it propagate.
	 */
	private static int parseId(String id){
		return Integer.valueOf(id);
	}

	public static void showPendingSurvey(){

		new TaskRunner().addTask(new Callback() {
			@Override
			public void onComplete() {

				// Nothing is shown without a current person or for persons registered on a version
				// below 4.2. It is also skipped while RecallManager reports a version conflict or
				// an org customer step is pending.
				if(PersonManager.getInstance().getCurrentPerson() == null
					|| PersonManager.getInstance().getCurrentPerson().getUserRegisteredOnVersion() < 4.2
					|| RecallManager.isVersionConflict()
					|| SharedPreferencesStore.isOrgCustomerPending()){
					return;
				}

				long days = daysSinceRegistration();

				// May return the survey for an earlier stored launch day rather than for days,
				// because findSurveyForDay never looks below that stored day.
				Record surver = findSurveyForDay(days);

				if(surver != null){
					SurveyDefinition definition = (SurveyDefinition) surver.getContent();

					if(!definition.isCompleted() && isSurveyAllowed(days)){
						// The raw day count is stored before any question is built, so later calls
						// start their search from this day.
						SharedPreferencesStore.setSurveyLastLaunchDate(days);
						ArrayList<SurveyQuestion> coreQuestions = definition.getQuestions();
						if(coreQuestions.size() > 0){
							ArrayList<Question> cardQuestions = new ArrayList<>();

							for(SurveyQuestion coreQuestion : coreQuestions){
								Question cardQuestion = new Question();
								cardQuestion.setId(String.valueOf(coreQuestion.getQuestionId()));
								cardQuestion.setMandatory(coreQuestion.isMandatory());
								// Questionnaire type 8 is used for SLIDER in any letter case, and
								// 7 for every other type.
								cardQuestion.setQuestionType(coreQuestion.getQuestionType().equalsIgnoreCase("SLIDER") ? 8 : 7);
								cardQuestion.setAttribute(coreQuestion.getAttributes());
								// The initial answer comes from the question's attributes JSON,
								// which getParsedResponse parses on first use and caches.
								cardQuestion.setResponse(new Response<String>(coreQuestion.getParsedResponse().getResponse()));
								cardQuestions.add(cardQuestion);
							}

							new SurveyBuilder()
								.setSurveyID(surver.getId())
								.setQuestions(cardQuestions)
								.setSubmitButtonText(QCApplication.getInstance().getString(R.string.submit))
								.setToolbarVisibility(true)
								.setToolbarTitleText(surver.getName())
								.setNumberingVisibility(true)
								.setToolbarSubTitleText(surver.getDescription())
								.setBroadcastAction("com.pelletix.us.QuittersCircle.survey.SURVEY_COMPLETED")
								.setContinualBroadcast(true)
								.setSubmitAlwaysClickable(false)
								.setSurveyDestructionHandled(true)
								.build().createAndLaunch(QCApplication.getInstance());
						}
					}
				}
			}
		}).executeTasks();

	}

	/**
	 * Schedules the alarm for every current survey day; the sort does not change
	 * the result.
	 */
	public static void scheduleAlarms() {
		// Creates one SurveyDayAlarm per trigger day, each keyed by that day.
		HashMap<Integer, Record> surveyMap = getSurveyMap();
		if (surveyMap != null && surveyMap.size() > 0) {
			ArrayList<Integer> keys = new ArrayList<>(surveyMap.keySet());
			Collections.sort(keys);
			for (int key : keys) {
				SurveyDayAlarm alarm = new SurveyDayAlarm(QCApplication.getInstance(), key);
				alarm.schedule();
			}
		}
	}

	/**
	 * Each alarm is cancelled and then scheduled again. The trigger time is recomputed from the
	 * current start timestamp, so a changed start moves every alarm.
	 */
	public  static void rescheduleAlarms(){
		HashMap<Integer, Record> surveyMap = getSurveyMap();
		if(surveyMap != null && surveyMap.size() > 0){

			ArrayList<Integer> keys = new ArrayList<>(surveyMap.keySet());
			Collections.sort(keys);

			for(int key : keys){
				SurveyDayAlarm alarm = new SurveyDayAlarm(QCApplication.getInstance(), key);
				alarm.cancel();
				alarm.schedule();
			}
		}
	}

	/**
	 * Uses the same search as findSurveyForDay but returns the day, not the record. With keys {0,
	 * 7, 30}, days 10 gives 7 and days 45 gives 30. With keys {7, 30}, days 3 matches nothing and
	 * comes back as 3. With a single key the loop does not run, and only the final check applies.
	 */
	private static int findDayOffset(long days){
		int result = (int) days;

		HashMap<Integer, Record> surveyMap = getSurveyMap();
		if(surveyMap != null && surveyMap.size() > 0){

			ArrayList<Integer> keys = new ArrayList<>(surveyMap.keySet());
			Collections.sort(keys);

			for(int i=0; i<keys.size()-1; i++){
				if(days >= keys.get(i) && days < keys.get(i+1)){
					result = keys.get(i);
					break;
				}
			}

			if(days >= keys.get(keys.size()-1)){
				result = keys.get(keys.size()-1);
			}
		}

		return result;
	}

	/**
	 * Days are first raised to the last launch day. With keys {0, 7, 30}, a stored 30 and days 12,
	 * the search uses 30 and returns that record. A day below the smallest key yields null.
	 */
	private static Record findSurveyForDay(long days){
		Record result = null;

		HashMap<Integer, Record> surveyMap = getSurveyMap();
		if(surveyMap != null && surveyMap.size() > 0){
			long lastCompletedDay = SharedPreferencesStore.getSurveyLastLaunchDate();
			if(days < lastCompletedDay){
				days = lastCompletedDay;
			}
			int daysInt = (int) days;

			ArrayList<Integer> keys = new ArrayList<>(surveyMap.keySet());
			Collections.sort(keys);

			for(int i=0; i<keys.size()-1; i++){
				if(daysInt >= keys.get(i) && daysInt < keys.get(i+1)){
					result = surveyMap.get(keys.get(i));
					break;
				}
			}

			if(daysInt >= keys.get(keys.size()-1)){
				result = surveyMap.get(keys.get(keys.size()-1));
			}
		}

		return result;
	}

	/**
	 *	@return The number of full days passed since the start day
	 */
	private static long daysSinceRegistration(){
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(AppUtils.getInstance().getStartTimestamp());
		date.set(Calendar.HOUR_OF_DAY,0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		// The start is truncated to local midnight and the division truncates. A start on Monday
		// at 23:00 checked on Tuesday at 01:00 is 25 hours, which gives 1. Both times carry their
		// daylight-saving offset, so a 23-hour day does not make the count one lower.
		Calendar now = Calendar.getInstance();
		return (now.getTimeInMillis() + now.get(Calendar.DST_OFFSET) - date.getTimeInMillis() - date.get(Calendar.DST_OFFSET)) / 86400000; // 24 * 60 * 60 * 1000 = 86400000
	}

	/**
	 * Returns false as soon as any stored survey event's milestone type is at or above the current
	 * trigger day. With keys {0, 7, 30} on day 10, an event holding 7 blocks the survey and one
	 * holding 0 does not. findDayOffset is recomputed for each event.
	 */
	private static boolean isSurveyAllowed(long days){
		boolean result = true;

		EventDatabase database = new EventDatabase(QCApplication.getInstance());
		for(QCEvent event : database.getEventsByMilestoneType(EventType.SurveyEvent)){
			SurveyEvent surveyEvent = (SurveyEvent)event;
			if(surveyEvent.getMilestoneType() >= findDayOffset(days)){
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * Returns null when the asset query returns nothing, and an empty map when no record is active
	 * or matches; callers check both cases. A person flagged as both quitter and supporter gets
	 * both audiences. When two surveys share a trigger day, the later one in the list wins.
	 */
	private static HashMap<Integer, Record> getSurveyMap(){
		HashMap<Integer, Record> surveyMap = null;

		AssetDao assetDao = new AssetDao(QCApplication.getInstance());
		ArrayList<Record> surveys = assetDao.findFixedAssetOne();

		if(surveys.size() > 0){
			surveyMap = new HashMap<>();
			for(Record record : surveys){
				if(record.isActive()){
					SurveyDefinition definition = (SurveyDefinition) record.getContent();
					if(definition != null){
						// Audience comparison ignores case.
						if(PersonManager.getInstance().getCurrentPerson().isQuitterFlag() && definition.getAudience().equalsIgnoreCase("Quitter")){
							surveyMap.put(parseId(definition.getTrigger()), record);
						}
						if(PersonManager.getInstance().getCurrentPerson().isSupporter() && definition.getAudience().equalsIgnoreCase("Supporter")){
							surveyMap.put(parseId(definition.getTrigger()), record);
						}
					}
				}
			}
		}

		return surveyMap;
	}
}
