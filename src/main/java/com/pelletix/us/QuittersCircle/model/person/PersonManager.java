/*
 * Keeps one process-wide cache of the signed-in person, a list of quitters and a list of
 * supporters, and moves people between that cache, the local person table and the server. The
 * signed-in person is read from the table by the id kept in shared preferences; the two lists are
 * refilled by AsyncTask subclasses whose doWork runs on a background thread and swaps in a new
 * list. Loading tasks bracket their work with loading-persons broadcasts and the loading flag,
 * while background tasks do neither. updatePerson is the write path: it replaces the cached copy,
 * then a task stores it locally and either sends it to the server or queues it for sync when
 * offline.
 */
package com.pelletix.us.QuittersCircle.model.person;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.RESTUtil;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.SyncObject;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.webservice.SessionHelper;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;
import com.pelletix.us.pfizerdefaultmodule.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class PersonManager  {
	private static PersonManager instance = new PersonManager();
	/**
	 * loading is true between a LoadingTask's onPreExecute and onPostExecute; BackgroundTask
	 * subclasses never change it.
	 */
	private boolean loading;

	private Person currentPerson;
	private ArrayList<QCEvent> quitterEvents;
	private ArrayList<QCEvent> supporterEvents;
	/**
	 * persons holds quitters, filled by LoadQuittersTask and LoadQuittersByIdsTask; supporters is
	 * filled by LoadSupportersTask and also by LoadPersonsByIdsTask.
	 */
	private ArrayList<Person> persons;
	private ArrayList<Person> supporters;

	/**
	 * Use the getInstance() method to get an instance of this class.
	 */
	private PersonManager() {
		loading = false;

		currentPerson = null;
		quitterEvents = new ArrayList<QCEvent>();
		supporterEvents = new ArrayList<QCEvent>();
		persons = new ArrayList<Person>();
		supporters = new ArrayList<Person>();
	}

	public static PersonManager getInstance() {
		if (instance == null) {
			instance = new PersonManager();
		}

		return instance;
	}

	private void setPersons(ArrayList<Person> persons) {
		// A null or empty list is ignored and the previous list stays; otherwise null entries are
		// removed from the given list itself before it becomes the cache, so the caller's list
		// changes too. Example: [a, null, b] becomes [a, b].
		if(persons != null && persons.size() > 0){
			ListIterator<Person> iterator = persons.listIterator();
			while(iterator.hasNext()){
				Person person = iterator.next();
				if (person == null)
					iterator.remove();
			}
			this.persons = persons;
		}
	}

	private void setLoading(boolean loading) {
		this.loading = loading;
	}

	public static int getPersonStatus()
	{
		// -1: not a quitter, 0: quitter who is also a supporter, 1: quitter only
		int personStatus = -1;

		// Relies on getCurrentPerson returning a person; that call may read the table
		// synchronously on the calling thread when nothing is cached.
		if(getInstance().getCurrentPerson().isQuitterFlag())
		{
			if(getInstance().getCurrentPerson().isSupporterFlag())
			{
				personStatus = 0;
			}
			else
			{
				personStatus = 1;
			}
		}
		return personStatus;
	}

	/**
	 * Unlike setPersons, this takes any list as given, including an empty one or one holding
	 * nulls.
	 */
	private void setSupporters(ArrayList<Person> supporters) {
		this.supporters = supporters;
	}

	private void showLoadingPersons() {
		QCApplication.sendMessageBroadcast(PfizerMessage.LoadingPersons);
	}

	final void hideLoadingPersons() {
		QCApplication.sendMessageBroadcast(PfizerMessage.LoadingPersonsFinished);
	}

	final void loadCurrentPerson() {
		PersonTable personTable = new PersonTable(QCApplication.getInstance());
		// The key is the janrainId saved in shared preferences, and whatever findPerson returns,
		// null included, becomes the current person.
		Person personFromDBLocal = personTable.findPerson(SharedPreferencesStore.getJanrainId(QCApplication.getInstance()));
		setCurrentPerson(personFromDBLocal);
	}

	public Person getPersonById(String id) {
		// The current person is checked first, then quitters, then supporters; id must not be null
		// because equals is called on it.
		if (getCurrentPerson() != null && id.equals(currentPerson.getJanrainId()))
			return currentPerson;

		Iterator<Person> it1 = persons.iterator();

		while (it1.hasNext()) {
			Person p = it1.next();
			if (p.getJanrainId().equals(id))
				return p;
		}

		Iterator<Person> it2 = supporters.iterator();

		while (it2.hasNext()) {
			Person p = it2.next();
			if (p.getJanrainId().equals(id))
				return p;
		}

		// With no match a fresh empty Person is returned instead of null, so callers see empty
		// strings; it is not added to any list.
		return new Person();
	}

	public void savePerson(Person person) {
		// The person becomes current before the write, so the cache changes even if both insert
		// and update fail.
		setCurrentPerson(person);
		PersonTable personTable = new PersonTable(QCApplication.getInstance());
		long result = personTable.insertPerson(person);

		// -1 from insertPerson is treated as a failed insert and leads to an update of the
		// existing row.
		if(result == -1){
			personTable.updatePerson(person);
		}

	}
	public void updatePerson(Person person) {
		// TextUtils.equals treats two null ids as equal, so a person with a null id replaces a
		// current person whose id is also null.
		if (getCurrentPerson() != null && TextUtils.equals(person.getJanrainId(), currentPerson.getJanrainId())) {
			setCurrentPerson(person);
		} else {
			Person oldPerson = null;
			// The whole list is scanned and the last match kept; the replacement is appended at
			// the end, so the person's position in the list changes.
			Iterator<Person> it1 = persons.iterator();
			while (it1.hasNext()) {
				Person p = it1.next();
				if (TextUtils.equals(p.getJanrainId(), person.getJanrainId()))
					oldPerson = p;
			}

			if (oldPerson != null) {
				persons.remove(oldPerson);
				if (person != null)
					persons.add(person);
			} else {
				// Supporters are searched only when no quitter matched; a person found in neither
				// list is not cached, yet is still stored and sent below.
				Iterator<Person> it2 = supporters.iterator();
				while (it2.hasNext()) {
					Person p = it2.next();
					if (TextUtils.equals(p.getJanrainId(), person.getJanrainId()))
						oldPerson = p;
				}

				if (oldPerson != null) {
					supporters.remove(oldPerson);
					supporters.add(person);
				}
			}
		}
		// Runs on every path, so the database write and server update happen whether or not a
		// cached copy was replaced.
		new UpdatePersonTask(this, person).execute(new Void[0]);
	}
	public void deletePerson(String janrainId){
		PersonTable personTable = new PersonTable(QCApplication.getInstance());
		personTable.deletePerson(janrainId);
	}

	public Person fetchCurrentPerson() {
		if (currentPerson == null) {
			// The load runs in the background, so this returns null right away; a later call sees
			// the loaded person once the task has finished.
			new LoadCurrentPersonTask(this).execute(new Void[0]);
		}

		return currentPerson;
	}

	public void setCurrentPerson(Person person) {
		currentPerson = person;
	}

	public void loadPersonsByIds(String personSupportedIds) {
		showLoadingPersons();
		new LoadPersonsByIdsTask(this, personSupportedIds).execute(new Void[0]);
	}

	public ArrayList<Person> loadPersons() {
		showLoadingPersons();
		new LoadQuittersTask(this).execute(new Void[0]);
		// Returns the list held before the task runs; when the task calls setPersons the field
		// points to the table's list, and the reference returned here is not updated.
		return persons;
	}

	public void loadQuittersByIds(String supportedQuitters) {
		showLoadingPersons();
		new LoadQuittersByIdsTask(this, supportedQuitters).execute(new Void[0]);
	}

	public ArrayList<Person> loadSupporters() {
		showLoadingPersons();
		new LoadSupportersTask(this).execute(new Void[0]);
		return supporters;
	}

	public Person getCurrentPerson() {
		if (currentPerson == null) {
			// Unlike fetchCurrentPerson, this loads synchronously on the calling thread, and can
			// still leave null if the table has no match.
			loadCurrentPerson();
		}
		return currentPerson;
	}

	public String getCurrentPersonId() {
		// Throws NullPointerException when no current person can be loaded.
		return getCurrentPerson().getJanrainId();
	}

	public ArrayList<Person> getPersons() {
		return persons;
	}

	public ArrayList<Person> getSupporters() {
		return supporters;
	}

	class LoadQuittersTask extends LoadingTask {
		final PersonManager manager;

		LoadQuittersTask(PersonManager personmanager) {
			super();
			manager = personmanager;
		}

		@Override
		protected void doWork() {
			PersonTable personTable = new PersonTable(QCApplication.getInstance());
			ArrayList<Person> quitters = personTable.getSupportedQuitters();
			manager.setPersons(quitters);
			// The finished broadcast is sent here from the background thread and again by
			// onLoadFinished once the task completes.
			manager.hideLoadingPersons();
		}

	}

	class LoadSupportersTask extends LoadingTask {
		final PersonManager manager;

		LoadSupportersTask(PersonManager personmanager) {
			super();
			manager = personmanager;
		}

		@Override
		protected void doWork() {
			PersonTable personTable = new PersonTable(QCApplication.getInstance());
			ArrayList<Person> supporters = personTable.getSupporters();
			manager.setSupporters(supporters);
			manager.hideLoadingPersons();
		}

	}

	class LoadPersonsByIdsTask extends LoadingTask {
		final String ids;
		final PersonManager manager;

		LoadPersonsByIdsTask(PersonManager personmanager, String personSupportedIds) {
			super();
			manager = personmanager;
			ids = personSupportedIds;
		}

		@Override
		protected void doWork() {
			PersonTable personTable = new PersonTable(QCApplication.getInstance());
			ArrayList<Person> personsList = new ArrayList<Person>();

			if (ids != null) {
				// ids is comma-separated: "a,b" gives two lookups in order, while a value with no
				// comma is looked up whole. Each lookup result is added as returned, null
				// included.
				if (ids.contains(",")) {
					List<String> idList = Arrays.asList(ids.split(","));
					ArrayList<String> idsList = new ArrayList<String>(idList);
					for (int i = 0; i < idsList.size(); i++) {
						Person person = personTable.findPerson(idsList.get(i));
						personsList.add(person);
					}
				} else {
					Person person = personTable.findPerson(ids);
					personsList.add(person);
				}
			}

			// The results replace the supporters list, even when ids was null and the list is
			// empty.
			manager.setSupporters(personsList);
			manager.hideLoadingPersons();
		}

	}

	class LoadQuittersByIdsTask extends LoadingTask {
		final String ids;
		final PersonManager manager;

		LoadQuittersByIdsTask(PersonManager personmanager, String supportedQuitters) {
			super();
			manager = personmanager;
			ids = supportedQuitters;
		}

		@Override
		protected void doWork() {
			PersonTable personTable = new PersonTable(QCApplication.getInstance());
			ArrayList<Person> personsList = new ArrayList<Person>();

			if (ids != null) {
				if (ids.contains(",")) {
					List<String> idList = Arrays.asList(ids.split(","));
					ArrayList<String> idsList = new ArrayList<String>(idList);
					for (int i = 0; i < idsList.size(); i++) {
						Person person = personTable.findPerson(idsList.get(i));
						personsList.add(person);
					}
				} else {
					Person person = personTable.findPerson(ids);
					personsList.add(person);
				}
			}

			// Goes through setPersons, so null results are dropped and an empty result keeps the
			// previous quitters.
			manager.setPersons(personsList);
			manager.hideLoadingPersons();
		}

	}

	class SavePersonTask extends BackgroundTask {
		Person person;

		@Override
		protected void doWork() {
			PersonTable personTable = new PersonTable(QCApplication.getInstance());
			personTable.insertPerson(person);
		}

		protected SavePersonTask() {
			super();
		}
	}

	class LoadCurrentPersonTask extends LoadingTask {
		final PersonManager manager;

		LoadCurrentPersonTask(PersonManager person) {
			super();
			manager = person;
		}

		@Override
		protected void doWork() {
			// Runs loadCurrentPerson off the main thread; the loading broadcasts come from
			// LoadingTask's hooks.
			manager.loadCurrentPerson();
		}


	}

	class UpdatePersonTask extends BackgroundTask {
		final PersonManager manager;
		final Person person;

		UpdatePersonTask(PersonManager personmanager, Person person1) {
			super();
			manager = personmanager;
			person = person1;
		}

		@Override
		protected void doWork() {

			PersonTable personTable = new PersonTable(QCApplication.getInstance());
			// Same insert-then-update fallback as savePerson, so the local row is current before
			// any network work.
			if (personTable.insertPerson(person) == -1)
				personTable.updatePerson(person);

			WebServiceClient webService = new WebServiceClient();
			// The payload is built from the id alone, not from the person object passed in.
			JSONObject jsonObject = EventPayloadBuilder.getInstance().buildFullProfileEvent(person.getJanrainId());
			JSONObject jsonObjectResponse = null;
			try
			{
				if(QCApplication.getInstance().isNetworkConnected())
				{
					String respStr = webService.sendJson(WebServiceURLs.UpdatePerson.url + person.getJanrainId(), WebServiceURLs.UpdatePerson.method, jsonObject);
					if (!TextUtils.isEmpty(respStr))
					{
						jsonObjectResponse = new JSONObject(respStr);
						// Success means the status field equals 200 after trimming, ignoring case;
						// any other status or an empty response ends the task with no broadcast,
						// and a missing status field throws into the catch below.
						String status = jsonObjectResponse.getString("status").trim();
						if(status.equalsIgnoreCase("200"))
						{
							QCApplication.sendMessageBroadcast(PfizerMessage.LoadingMessagesFinished);

							// create an event as well
							RESTUtil restUtil = new RESTUtil("EventWebService");
							// Only after a successful update is a separate update-profile event
							// posted to the event service.
							restUtil.startPost(WebServiceURLs.CreateEvent.url, WebServiceURLs.CreateEvent.method, EventPayloadBuilder.getInstance().buildUpdateProfileEvent(person).toString(),QCApplication.getInstance());
						}
					}
				}
				else
				{
					// Offline, the request URL, method, current time and payload are saved as a
					// sync record of type PERSON_OBJ instead of being sent.
					SessionHelper.saveModels(new SyncObject(person.getJanrainId(), WebServiceURLs.UpdatePerson.url + person.getJanrainId(),
							WebServiceURLs.UpdatePerson.method, DateUtils.getNowMillis(),
							jsonObject.toString(),
							"PERSON_OBJ"));
				}

			} catch (JSONException e)
			{
				// A malformed response or missing status still sends the same finished broadcast
				// as success.
				QCApplication.sendMessageBroadcast(PfizerMessage.LoadingMessagesFinished);
			}
		}

	}

	/**
	 * Raw AsyncTask: callers pass new Void[0], so the params array really is a Void[] and the cast
	 * in doInBackground holds. onPreExecute and onPostExecute run on the main thread around
	 * doWork.
	 */
	abstract class LoadingTask extends AsyncTask {
		protected Void runTask(Void...params) {
			doWork();
			return null;
		}

		protected abstract void doWork();

		protected void onLoadFinished(Void result) {
			hideLoadingPersons();
			setLoading(false);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return runTask((Void[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onLoadFinished((Void)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingPersons();
			setLoading(true);
		}

	}

	/**
	 * No pre or post hooks, so these tasks send no loading broadcasts and leave the loading flag
	 * alone.
	 */
	abstract class BackgroundTask extends AsyncTask {
		protected Void runTask(Void...params) {
			doWork();
			return null;
		}

		protected abstract void doWork();

		@Override
		protected Object doInBackground(Object[] params) {
			return runTask((Void[])params);
		}
	}

}
