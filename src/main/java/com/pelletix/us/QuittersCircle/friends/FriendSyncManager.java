/*
 * Keeps the signed-in user's friend list in local storage in step with the server. refreshFriends
 * records the current person and starts a background thread at most once every 30 seconds, and
 * only when no sync is already running. The thread fetches the user's quitter IDs, then their
 * supporter IDs, then the supporters of each quitter. It loads a profile and registration code for
 * every collected ID, then rewrites the stored persons to match. It finally saves the joined
 * quitter and supporter IDs to preferences, and getFriendIds exposes the per-quitter supporter map
 * built along the way.
 */
package com.pelletix.us.QuittersCircle.friends;

import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.BitmapCache;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.WebServiceClient;
import com.pelletix.us.QuittersCircle.Utils.WebServiceURLs;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendSyncManager {
    private static final String TAG = "com.pelletix.us.QuittersCircle.h.a";
    /**
     * Private Singleton instance
     */
    private static final FriendSyncManager INSTANCE = new FriendSyncManager();
    /**
     * Replaced with a new client on every fetchIdList call; fetchUserProfiles reuses whichever one
     * was created last, so at least one fetchIdList must run before it.
     */
    private WebServiceClient serviceClient;
    /**
     * Monotonic seconds at which the last sync thread was started; the initial -1 lets the first
     * request through.
     */
    private long lastSyncSeconds = -1;
    /**
     * Volatile because the sync thread writes it and callers of syncIfDue read it; set true only
     * once run begins and cleared in run's finally block.
     */
    private volatile boolean syncInProgress = false;
    /**
     * Set by refreshFriends before a thread starts; every fetch and save in the thread reads its
     * Janrain ID to leave the user out of their own friend list.
     */
    private Person currentUser = null;
    private static final SharedPreferencesStore preferences = new SharedPreferencesStore(QCApplication.getInstance());
    /**
     * Maps each quitter ID to its comma-joined supporter IDs, filled by fetchSupporters; stays
     * null until the first sync reaches that step.
     */
    private HashMap<String,String> friendIdsByUser = null;
    /**
     * Returns the singleton instance of FriendSyncManager
     *
     * @return FriendSyncManager
     */
    public static FriendSyncManager getInstance() {
        return INSTANCE;
    }

    private interface QuitterUrls {
        String baseUrl = WebServiceURLs.GetAllQuitters.url;
        String path = WebServiceURLs.GetAllQuitters.method;
    }

    private interface SupporterUrls {
        String baseUrl = WebServiceURLs.GetAllSupporter.url;
        String path = WebServiceURLs.GetAllSupporter.method;
    }

    /**
     * Joins the hashset of user IDs by commas.
     *
     * @param ids The hashset of user IDs.
     * @return A string of user IDs separated by commas, or null if the set is null or empty.
     */
    private String joinIds(HashSet<String> ids) {
        String joinedIds = null;
        if (ids != null && !ids.isEmpty()) {
            // For example, {"a","b"} becomes "a,b"; HashSet order is unspecified, so the order of
            // IDs in the string can vary.
            joinedIds = TextUtils.join(",", ids.toArray(new String[ids.size()]));
        }
        return joinedIds;
    }

    /**
     * Response from the server in response to Sync request.
     */
    private class SyncResponse {
        int status = -1;
        HashSet<String> ids = null;

        SyncResponse() {

        }

        SyncResponse(int status, HashSet<String> ids) {
            this.status = status;
            this.ids = ids;
        }
    }

    /**
     * Returns the current value of the system's high-resolution time source.
     *
     * @return current time, in nanoseconds
     */
    private long elapsedNanos() {
        return System.nanoTime();
    }

    /**
     * Starts sync thread.
     * <ul>
     * <li>The Sync thread is started only if at least 30 seconds elapsed since the last sync request</li>
     * <li>If another sync is in progress, this request is ignored</li>
     * </ul>
     */
    private void syncIfDue() {
        // Uses nanoTime rather than wall-clock time, so changing the device clock does not shift
        // the 30-second gate.
        long nowSeconds = TimeUnit.SECONDS.convert(elapsedNanos(), TimeUnit.NANOSECONDS);
        // Example: last sync at 100 s, a call at 125 s gives 25 and is ignored, while a call at
        // 130 s starts a new thread.
        if (((nowSeconds - lastSyncSeconds) >= 30) && !syncInProgress) {
            lastSyncSeconds = nowSeconds;
            FriendSyncThread thread = new FriendSyncThread();
            thread.start();
        }
    }

    /**
     *
     * Private Thread class to sync friends
     */
    private class FriendSyncThread extends Thread {

        FriendSyncThread() {
            super("SyncFriendThread");
            // A daemon thread does not keep the process alive if it is still running when
            // everything else stops.
            setDaemon(true);
        }

        /**
         * Makes Web Service call to request the IDs of Quitters/Supporters of the given user.
         *
         * @param friendListType The ListType can take values Quitters (1) or Supporters (2)
         * @return SyncResponse The IDs of Quitters/Supporters of the given user
         */
        private SyncResponse fetchIdList(String userId, int friendListType) {
            String serviceUrl = null;
            String method = null;
            String resultJsonName = null;
            switch (friendListType) {
                case 1: {
                    // The list URL is the base URL, then the user ID, then a fixed suffix; only
                    // the first 100 IDs are requested.
                    serviceUrl = concatUrl(QuitterUrls.baseUrl, userId, "/quitters?offset=0&limit=100");
                    method = QuitterUrls.path;
                    resultJsonName = "quitterIds";
                    break;
                }

                case 2: {
                    serviceUrl = concatUrl(SupporterUrls.baseUrl, userId, "/supporters?offset=0&limit=100");
                    method = SupporterUrls.path;
                    resultJsonName = "supporterIds";
                    break;
                }

                default:
                    // Unknown list types yield null, which callers treat as a failed fetch.
                    return null;

            }

            String resultJsonString;
            SyncResponse response = new SyncResponse();
            serviceClient = new WebServiceClient();
            resultJsonString = serviceClient.sendJson(serviceUrl, method, null);
            if (!TextUtils.isEmpty(resultJsonString)) {
                try {
                    // parseResponse writes the parsed status into response and returns the body
                    // only for status 200, so a non-null result means success.
                    JSONObject resultJSON = parseResponse(resultJsonString, response);
                    if (resultJSON != null) {
                        // The ID list sits in the body as a string, under "quitterIds" or
                        // "supporterIds", and is parsed as a JSON array.
                        response.ids = parseIdSet(resultJSON.getString(resultJsonName));
                    } else {
                        // Response is error
                        response = new SyncResponse(-1, null);
                    }
                } catch (JSONException e) {
                    response = new SyncResponse(-1, null);
                }
            } else {
                // Response is empty
                response = new SyncResponse(-1, null);
            }

            // A non-null result always has status 200 with a parsed set, or status -1 with null
            // IDs.
            return response;
        }

        private void saveFriends(HashSet<Person> friends) {
            PersonTable personTable = new PersonTable(QCApplication.getInstance());
            // Get all stored persons
            ArrayList<Person> allPersons = personTable.getOtherPersons();
            ArrayList<Person> friendList = new ArrayList<Person>();
            Person user;
            for (Person friend : friends) {
                // Case-insensitive, so the current user is never stored as their own friend.
                if(!friend.getJanrainId().equalsIgnoreCase(currentUser.getJanrainId())){
                    user = findUserById(allPersons, friend.getJanrainId());
                    if (user == null) {
                        friendList.add(friend);
                        // Added here so the removeAll below takes the new friend out of the
                        // deletion list along with the others.
                        allPersons.add(friend);
                        // Download profile pic here and set profile path
                        friend.setProfilePhotoPath(WebServiceClient.downloadImage(friend.getServerProfilePhotoPath
                                (), friend.getJanrainId(), false));
                    } else {
                        // Compare 2 persons and update database and bitmap cache accordingly.
                        // Note person and user have same UserId in this scenario
                        if (user.equals(friend)) {
                            // An unchanged friend is neither re-saved nor counted for a reminder.
                            continue;
                        }
                        user.setFirstName(friend.getFirstName());
                        user.setLastName(friend.getLastName());
                        user.setSupportedQuitter(friend.isSupportedQuitter
                                ());
                        user.setSupporter(friend.isSupporter());
                        // The image is downloaded again only when the server photo URL has
                        // changed; then any BitmapCache entry held under the returned local path
                        // is removed.
                        if (!user.getServerProfilePhotoPath().equals(friend.getServerProfilePhotoPath())) {
                            user.setProfilePhotoPath(WebServiceClient.downloadImage(friend.getServerProfilePhotoPath(), friend.getJanrainId(), false));
                            if (user.getProfilePhotoPath() != null
                                    && BitmapCache.getInstance().get(user.getProfilePhotoPath()) != null) {
                                BitmapCache.getInstance().remove(user.getProfilePhotoPath());
                            }
                        }
                        user.setServerProfilePhotoPath(friend.getServerProfilePhotoPath());
                        friendList.add(user);
                    }
                    // Runs once for each friend that was new or changed.
                    AppSyncManager.scheduleMorningReminder();
                }
            }
            personTable.savePersons(friendList);
            // removeAll relies on Person.equals, so only stored persons that equal a fetched
            // friend are kept; the rest are removed from the table.
            allPersons.removeAll(friends);
            personTable.removePersons(allPersons);
            // Sent after the table writes, so receivers read the updated friend list.
            QCApplication.sendMessageBroadcast(PfizerMessage.FriendRefresh);
        }

        @Override
        public void run() {
            syncInProgress = true;
            try {
            // Each step must return status 200 before the next runs; any failure ends the sync
            // without touching storage or preferences.
            SyncResponse resQuitters = fetchIdList(currentUser.getJanrainId(), 1);
            String quitterIds = null;
            String supporterIds = null;
            if (resQuitters != null && resQuitters.status == 200) {
                quitterIds = joinIds(resQuitters.ids);
                SyncResponse resSupporters = fetchIdList(currentUser.getJanrainId(), 2);
                if(resSupporters != null && resSupporters.status == 200) {
                    supporterIds = joinIds(resSupporters.ids);
                }else {
                    syncInProgress = false;
                    return ;
                }

                ArrayList<String> supportersFriendIds = fetchSupporters(resQuitters.ids);
                if (supportersFriendIds == null) {
                    return;
                }
                // This is the quitter set itself, so adding to it also changes resQuitters.ids;
                // duplicates across the three sources merge because it is a set.
                HashSet<String> allFriendIds = resQuitters.ids;
                allFriendIds.addAll(resSupporters.ids);
                allFriendIds.addAll(supportersFriendIds);
                // A friend whose profile returns a non-200 status is missing from this set, so
                // saveFriends deletes them from storage. A failed profile fetch ends the sync.
                HashSet<Person> friends = fetchUserProfiles(allFriendIds);
                if (friends == null) {
                    return;
                }
                saveFriends(friends);
                // Save and update the quitter and Supporters IDs
                preferences.setQuitterId(quitterIds);
                preferences.setSupporterId(supporterIds);

                AppSyncManager.updatePushTags();
            }
            } finally {
                // Clears the flag on every exit path, including the early returns and any runtime
                // exception.
                syncInProgress = false;
            }
        }

        /**
         * Find a user with the given Id from array list of users
         *
         * @param allUsers The users.
         * @param userId   The user id to find.
         * @return user if exists else return null.
         */
        private Person findUserById(ArrayList<Person> allUsers, String userId) {

            for (Person user : allUsers) {
                // Case-sensitive, unlike the current-user check in saveFriends.
                if (user.getJanrainId().equals(userId)) {
                    return user;
                }
            }
            return null;
        }

        private Person parseUser(JSONObject jsonUser) throws JSONException {
            Person person = new Person();
            person.setJanrainId(jsonUser.getString("janrainId"));
            person.setFirstName(jsonUser.getString("firstName"));
            person.setLastName(jsonUser.getString("lastName"));
            person.setEmail(jsonUser.getString("email"));
            // "attributes" holds a JSON object encoded as a string, so it is read with getString
            // and parsed again.
            JSONObject attributeObject = new JSONObject(jsonUser.getString("attributes"));

            person.setRegistrationTimestamp(DateUtils.parseUtcTimestamp(attributeObject.getString(
                    "registrationTimestamp")));
            person.setQuitterFlag(attributeObject.getBoolean(
                    "isQuitter"));
            person.setSupporterFlag(attributeObject.getBoolean(
                    "isSupporter"));

            // isSupporter and isQuitter each fill two Person fields with the same value.
            person.setSupporter(attributeObject.getBoolean(
                    "isSupporter"));
            person.setSupportedQuitter(attributeObject.getBoolean(
                    "isQuitter"));
            if (attributeObject.has("profilePhotoURL")) {
                // A literal "null" string is skipped, so the server photo path keeps whatever
                // value Person starts with.
                if (!attributeObject.getString("profilePhotoURL").equals("null")) {
                    person.setServerProfilePhotoPath(attributeObject.getString("profilePhotoURL"));
                }
            }
            return person;
        }

        private String concatUrl(String baseUrl, String userId, String suffix) {
            return baseUrl + userId + suffix;
        }

        private ArrayList<String> fetchSupporters(HashSet<String> quitterIds) {
            if(friendIdsByUser == null)
                friendIdsByUser = new HashMap<String,String>();
            SyncResponse syncResponse;
            ArrayList<String> supportersId = new ArrayList<String>();
            // Makes one supporter-list request per quitter, so the number of requests grows with
            // the quitter count.
            for (String quitterId : quitterIds) {
                // Returns null at the first failed quitter.
                syncResponse = fetchIdList(quitterId, 2);
                if (syncResponse != null) {
                    if (syncResponse.status == 200) {
                        // A quitter whose request fails ends the loop before anything is recorded
                        // for them, but earlier map entries stay in place.
                        friendIdsByUser.put(quitterId,joinIds(syncResponse.ids));
                        supportersId.addAll(syncResponse.ids);
                        continue;
                    }
                }
                return null;
            }
            return supportersId;
        }

        private HashSet<String> parseIdSet(String arrString) throws JSONException {

            HashSet<String> friendIdSet = new HashSet<>();
            String janrainId = null;
            // An empty body or the text "null" yields an empty set rather than an error; for
            // example, ["a","ME","b"] with current user "me" gives {a, b}.
            if (!TextUtils.isEmpty(arrString) && !arrString.trim().equalsIgnoreCase("null")) {

                JSONArray idArr = new JSONArray(arrString);

                for (int i = 0; i < idArr.length(); i++) {
                    janrainId = idArr.getString(i);
                    if(!janrainId.equalsIgnoreCase(currentUser.getJanrainId())){
                        friendIdSet.add(janrainId);
                    }
                }
            }
            return friendIdSet;
        }

        private String fetchRegistrationCode(String janrainId) throws  JSONException{
            // One extra request per friend. A missing body or registrationCode throws, and the
            // sync ends.
            String regUrl = WebServiceURLs.GetQuitterRegCode.url + janrainId + "/quittercode";
            String  result = new WebServiceClient().sendJson(regUrl, WebServiceURLs.GetQuitterRegCode.method, null);
            if (result == null) {
                throw new JSONException("No response");
            }
            JSONObject respObj = new JSONObject(result);
            // The code is nested one level down: the response's "body" string is itself parsed as
            // JSON.
            respObj = new JSONObject(respObj.getString("body"));
            return respObj.getString("registrationCode");
        }

        private HashSet<Person> fetchUserProfiles(HashSet<String> quitterIds) {
            // Passed in only so parseResponse has somewhere to write each status; the value itself
            // is never read.
            SyncResponse syncResponse = new SyncResponse();
            HashSet<Person> userProfiles = new HashSet<Person>();
            JSONObject personJSONObject;
            for (String quitterId : quitterIds) {
                String userUrl = PersonUrls.baseUrl + quitterId;
                try {
                    String responseString = serviceClient.sendJson(userUrl, PersonUrls.path, null);
                    // A null response string makes parseResponse throw, so a network failure ends
                    // the whole profile fetch.
                    personJSONObject = parseResponse(responseString,syncResponse);
                    if(personJSONObject != null) {
                        Person person = parseUser(personJSONObject);
                        person.setQuitterCode(fetchRegistrationCode(person.getJanrainId()));
                        userProfiles.add(person);
                    }
                } catch (JSONException e) {
                    // One malformed profile or missing registration code discards every profile
                    // gathered so far.
                    return null;
                }
            }

            return userProfiles;
        }
    }

    private JSONObject parseResponse(String response,SyncResponse syncResponse) throws JSONException {
        if (response == null) {
            throw new JSONException("No response");
        }
        JSONObject responseJson = new JSONObject(response);
        // The status arrives as a string, such as "200", and is trimmed and parsed; a non-numeric
        // value throws NumberFormatException, not JSONException.
        int responseCode = Integer.parseInt(responseJson.getString("status").trim());
        JSONObject bodyJson = null;
        if (responseCode == 200) {
            bodyJson = new JSONObject(responseJson.getString("body"));
        }
        syncResponse.status = responseCode;
        return bodyJson;
    }

    private interface PersonUrls {
        String baseUrl = WebServiceURLs.GetPerson.url;
        String path = WebServiceURLs.GetPerson.method;
    }

    public void refreshFriends(){
        // No sync starts without a signed-in person whose Janrain ID is non-empty.
        if (PersonManager.getInstance().getCurrentPerson() != null
                && !PersonManager.getInstance().getCurrentPerson().getJanrainId().isEmpty()) {
            currentUser = PersonManager.getInstance().getCurrentPerson();
            syncIfDue();
        }
    }

    public HashMap<String,String> getFriendIds(){
        // Returns the live map, not a copy, and it is null until a sync has reached the supporter
        // step.
        return friendIdsByUser;
    }
}
