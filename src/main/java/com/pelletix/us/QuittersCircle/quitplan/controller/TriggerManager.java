/*
 * Drives the quit-plan tile flow. Alarm identifiers go through triggerAsync to handleTrigger on a
 * worker thread, which may save a tile as current in preferences and then broadcasts a quit-plan
 * reload. When a tile is completed, advanceTiles or advanceTilesFrom load the following tiles,
 * give each a carousel index and mark them shown. loadPlanTiles reconciles the computed active
 * tiles with the active tiles table. The singleton holds only a weak context reference; the
 * current tile and the next-tile index are shared through preferences.
 */
package com.pelletix.us.QuittersCircle.quitplan.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.IntentDispatcher;
import com.pelletix.us.QuittersCircle.Utils.ServiceRequest;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.ActiveTilesTable;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.JournalAnswers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class TriggerManager {

    /**
     * Created on the first getInstance call from the application object.
     */
    private static TriggerManager instance;
    private final WeakReference<Context> contextRef;

    private TriggerManager(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Private preferences file holding the current tile id written by saveCurrentTile.
     */
    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("com.pelletix.us.QuittersCircle.QUITPLAN_PREF", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that first calls from several worker threads create a single instance.
     */
    public static synchronized TriggerManager getInstance() {
        if (instance == null) {
            instance = new TriggerManager(QCApplication.getInstance());
        }
        return instance;
    }

    /**
     * The string is split with AppUtils.splitAndTrim, and the resulting names are looked up in the
     * asset database.
     */
    private ArrayList<Record> loadByIdentifiers(String items) {
        String[] identifiers = AppUtils.splitAndTrim(items);
        AssetDao dao = new AssetDao(contextRef.get());
        return dao.findByNames(Arrays.asList(identifiers));
    }

    private ArrayList<Record> loadActiveTiles() {
        AssetDao dao = new AssetDao(contextRef.get());
        ArrayList<Record> tiles=new ArrayList<>();
        // Both additions check the same quitter flag, so a non-quitter passes an empty list to
        // getTriggeredItems, while a quitter gets the non-journal tiles followed by the fixed
        // asset four records.
        if(PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
            tiles.addAll(dao.findByTypeExcludingJournal());
        }
        if(PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
            tiles.addAll(dao.findFixedAssetFour());
        }
        return QuitPlanTriggers.getTriggeredItems(tiles);
    }

    /**
     * Synchronized on the singleton, so triggers started on separate threads by triggerAsync run
     * one at a time. An unknown identifier changes nothing but still sends the reload broadcast.
     */
    private synchronized void handleTrigger(String identifier) {
        Log.d("Trigger Quitter " + this.getClass().getSimpleName(), "identifier " + identifier);
        AssetDao dao ;
        switch (identifier) {
            case "QD_MT3":
                dao = new AssetDao(contextRef.get());
                Record nqdTile = dao.findByName(identifier);
                // The tile becomes current only if it exists and already has a stored event; the
                // tile-movement-pending flag is then cleared.
                if (nqdTile != null && QuitPlanTriggers.findEvent(nqdTile) != null) { 
                    saveCurrentTile(nqdTile.getId());
                    SharedPreferencesStore.setTileMovementPending(false);
                }
                break;
            case "DOC1_MT2":
                dao = new AssetDao(contextRef.get());
                Record docTile = dao.findByName(identifier);
                if (docTile != null && QuitPlanTriggers.findEvent(docTile) != null) {
                    saveCurrentTile(docTile.getId());
                    SharedPreferencesStore.setTileMovementPending(false);
                }
                break;
            case "journal":
                if(PersonManager.getInstance().getCurrentPerson().isQuitterFlag()) {
                    checkJournalTrigger();
                }
                break;
        }
        // The quit plan reloads, so a tile made current here appears in the carousel.
        android.support.v4.content.LocalBroadcastManager.getInstance(QCApplication.getInstance())
                .sendBroadcast(new android.content.Intent("com.pelletix.us.QuittersCircle.QUITPLAN_BROADCAST_ACTION"));
    }
    
    /**
     * Creates or renews the reflection tile at most once per cutoff day, and only when a journal
     * tile exists and isReflectionDue holds. The tile whose event results is saved as current.
     */
    private void checkJournalTrigger() {
        AssetDao dao = new AssetDao(QCApplication.getInstance());
        Record journalTile = dao.findJournal();
        if (journalTile != null) {
            if (isReflectionDue()) {
                ArrayList<StoredEvent> journalEvents =
                        (new EventDatabase(QCApplication.getInstance())).getTileStatesByDescription(journalTile.getId());
                StoredEvent event = null;
                // The first ever reflection gets a new tile-state event with state 1 through
                // request 300.
                if (journalEvents == null || journalEvents.isEmpty()) {
                    event = (StoredEvent) IntentDispatcher.dispatchRequest(new ServiceRequest(300,
                            EventPayloadBuilder.buildTileStateEvent(journalTile, 1)));
                } else {
                    // The first entry of the returned list is taken as the most recent event.
                    StoredEvent latestEvent = journalEvents.get(0);
                    // If the latest event falls in today's cutoff day, event stays null and
                    // nothing changes.
                    if (!DateUtils.isSameCutoffDay(latestEvent.getEventTime())) {
                        String state = latestEvent.getExtraDataOne();
                        // The state is stored as text in extra data one, so it is compared with
                        // "3" as a string.
                        if (state.equals(String.valueOf(3))) { // State 3: add a new goal
                            event = (StoredEvent) IntentDispatcher.dispatchRequest(new ServiceRequest(300,
                                    EventPayloadBuilder.buildTileStateEvent(journalTile, 1)));
                        } else { // Otherwise remove it from the active tiles and re-activate it (request 297)
                            (new ActiveTilesTable(QCApplication.getInstance())).deleteById(latestEvent.getEventId());
                            // The previous journal answers are cleared so the reactivated tile
                            // starts empty.
                            latestEvent.setPlanItem((JournalAnswers) null);
                            event = (StoredEvent) IntentDispatcher.dispatchRequest(new ServiceRequest(297,
                                    EventPayloadBuilder.buildTileActivationEvent(latestEvent,true), latestEvent.getEventId()));
                        }
                    }
                }
                // Null when no request was sent or when dispatchRequest returned no event.
                if (event != null) {
                    saveCurrentTile(event.getEventId());
                    SharedPreferencesStore.setTileMovementPending(false);
                }
            }
        }
    }

    /**
     * True only when today's cutoff time is strictly later than the person's last week end, so on
     * the day equal to lastWeekEnd it returns false.
     */
    private boolean isReflectionDue() {
        long currentTime = com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis();
        long today = DateUtils.getCutoffMillis(currentTime);
        long lastWeekEnd = PersonManager.getInstance().getCurrentPerson().getLastWeekEnd();
        return today > lastWeekEnd;
    }

    /**
     * Advances to the next set of tiles when the current tile is completed.
     *
     * @param record the current tile
     * @return a list of upcoming tiles, or <b>null</b> if the tile has no
     * dependent tiles.
     */
    public ArrayList<Record> advanceTiles(Record record) {
        // Null when the tile has no content or no dependent id list.
        ArrayList<Record> tiles = loadNextTiles(record);
        if (tiles != null) {
            for (Record nextTile : tiles) {
                // A CT2 tile is placed right after the current tile: extra data two "4.0" parses
                // to 4, giving index 5. Without a stored event for the current tile, its index is
                // left unchanged.
                if (nextTile.getDescription().equalsIgnoreCase("CT2")) {
                    StoredEvent currentEvent = QuitPlanTriggers.findEvent(record);
                    if (currentEvent != null) {
                        long index = (long) Double.parseDouble(currentEvent.getExtraDataTwo()) + 1; // Shift next tile to a generic position according to the current tile position
                        nextTile.contentAs(PlanTile.class).setIndex(index);
                    }
                } else {
                    // Other tiles take the shared next-tile index and push it past their chain:
                    // with index 7, if countChain returns 9, the stored next index becomes 10.
                    long index = (long) SharedPreferencesStore.getNextTileIndex();
                    nextTile.contentAs(PlanTile.class).setIndex(index);
                    SharedPreferencesStore.setNextTileIndex(QuitPlanTriggers.countChain(nextTile, index) + 1);
                }
                // Every next tile gets state 1, whichever index branch it took.
                markShown(nextTile);
            }
            return tiles;
        }
        return null;
    }

    /**
     * Advances to the tiles specified by the identifiers when the current tile is completed.
     *
     * @param currentTile the current tile
     * @param identifiers identifiers for the next tiles' record
     * @return a list of upcoming tiles, or <b>null</b> if no upcoming tiles
     * exist.
     */
    public ArrayList<Record> advanceTilesFrom(Record currentTile, String identifiers) {
        ArrayList<Record> nextTiles = loadByIdentifiers(identifiers);
        long index;
        // The current tile's position comes from its event's extra data two, truncated to a whole
        // number; it is 0 when there is no event.
        StoredEvent currentEvent = QuitPlanTriggers.findEvent(currentTile);
        if (currentEvent != null) {
            index = (long) Double.parseDouble(currentEvent.getExtraDataTwo());
        } else {
            index = 0;
        }
        int count = 0;
        for (Record nextTile : nextTiles) {
            // RQD_CT1 takes the shared next-tile index and advances it the same way advanceTiles
            // does.
            if (nextTile.getName().equals("RQD_CT1")) {
                long tileIndex = (long) SharedPreferencesStore.getNextTileIndex();
                nextTile.contentAs(PlanTile.class).setIndex(tileIndex);
                long counCount = QuitPlanTriggers.countChain(nextTile, tileIndex);
                SharedPreferencesStore.setNextTileIndex(counCount+1);
            }
            else {
                double stepIndex = countStepsTo(currentTile, nextTile, index);
                // The step index is applied only when the current tile has a stored event;
                // otherwise the tile keeps its existing index.
                if (QuitPlanTriggers.findEvent(currentTile) != null) {
                    nextTile.contentAs(PlanTile.class).setIndex(stepIndex);
                }
            }
            markShown(nextTile);
            count++;
        }
        // count equals the number of loaded tiles, so an empty result returns null.
        if (count <= 0)
            return null;
        return nextTiles;
    }

    /**
     * Counts the tiles on the dependency chain from currentTile up to nextTile,
     * starting at startIndex.
     */
    private double countStepsTo(Record currentTile, Record nextTile, double startIndex) {
        // Walks the dependency tree depth-first and adds 1 for each dependent passed, and for each
        // dependent of theirs. Example: current A has dependents [B, C], B has [D], D has none,
        // the next tile is C, and the start is 4. B gives 5, recursion into B gives 6 for D, and C
        // then matches, so the result is 7. A match only stops the loop it occurs in, and names
        // with no record are not counted.
        double stepCount = startIndex;
        ArrayList<String> dependents;
        if (currentTile != null) {
            dependents = currentTile.contentAs(PlanTile.class).getDependentTileIds();
            if (dependents != null && !dependents.isEmpty()) {
                AssetDao dao = new AssetDao(QCApplication.getInstance());
                for (String dependent : dependents) {
                    if (dependent.equals(nextTile.getName())) {
                        stepCount++;
                        break;
                    } else {
                        Record subTile = dao.findByName(dependent);
                        if (subTile != null) {
                            stepCount = stepCount + 1;
                            if (subTile.contentAs(PlanTile.class).getDependentTileIds() != null) {
                                stepCount = countStepsTo(subTile, nextTile, stepCount);
                            }
                        }
                    }
                }
            }

        }
        return stepCount;
    }

    /**
     * On a new thread, loads the current person's latest milestone of this type and compares the
     * point 90 days ago with its due date using isAfter. When that holds, a doctor's appointment
     * reschedules the appointment reminders, and a quit date stores the goal's start (sent time)
     * and end (due date) before scheduling the streak reminders. Other types do nothing.
     */
    public void triggerMilestone(final MilestoneType type) {
        new Thread() {
            @Override
            public void run() {
                EventDatabase db = new EventDatabase(contextRef.get());
                MilestoneEvent milestone = db.getLatestMilestone(type, PersonManager.getInstance().getCurrentPerson().getJanrainId());
                if (milestone != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -90);
                    if (com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isAfter(calendar.getTimeInMillis(), milestone.getDueDate())) {
                        switch (milestone.getMilestoneType()) {
                            case DoctorsAppointment:
                                    AppSyncManager.scheduleAppointmentReminders();
                                break;
                            case QuitDate:
                                SharedPreferencesStore.setQuitGoalStartDate(milestone.getSentTime());
                                SharedPreferencesStore.setQuitGoalEndDate(milestone.getDueDate());
                                AppSyncManager.scheduleStreakReminders();
                                break;
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Returns at once and starts one thread per call; the synchronized handleTrigger keeps
     * concurrent triggers from overlapping.
     */
    public void triggerAsync(final String identifier) {
        new Thread() {
            @Override
            public void run() {
                handleTrigger(identifier);
            }
        }.start();
    }

    /**
     * Returns the tiles from the asset DB based on the specified identifiers.
     *
     * @param identifiers the array of the tile identifiers to load
     */
    public ArrayList<Record> loadTiles(ArrayList<String> identifiers) {
        AssetDao dao = new AssetDao(contextRef.get());
        return dao.findByNames(identifiers);
    }

    /**
     * Loads the tiles that depend on the current tile.
     *
     * @param currentTile the current tile
     * @return a list of upcoming tiles, or <b>null</b> if the tile has no
     * content or no dependent tiles.
     */
    private ArrayList<Record> loadNextTiles(Record currentTile) {
        // An empty dependent list is still passed to loadTiles; only a missing list or missing
        // content returns null.
        if (currentTile.getContent() != null) {
            PlanTile planTile = currentTile.contentAs(PlanTile.class);
            if (planTile.getDependentTileIds() != null) {
                return loadTiles(currentTile.contentAs(PlanTile.class).getDependentTileIds());
            }
        }
        return null;
    }

    /**
     * Removes the tile from the active tiles table and marks it with state 2 (completed).
     *
     * @param record the current tile
     */
    public void markCompleted(Record record) {
        (new ActiveTilesTable(QCApplication.getInstance())).deleteById(record.getId());
        // The row leaves the active tiles table before the state changes to 2, so later calls to
        // loadPlanTiles no longer read it from the table.
        QuitPlanTriggers.applyStateChange(record, 2);
    }

    public void markShown(Record record) {
        QuitPlanTriggers.applyStateChange(record, 1);
    }

    /**
     * Saves the specified tile.
     *
     * @param tile the identifier for the tile record
     */
    public void saveCurrentTile(String tile) {
        // apply writes in the background; getCurrentTile reads the same file and returns "-1" when
        // nothing has been saved.
        SharedPreferences.Editor e = getPrefs(contextRef.get()).edit();
        e.putString("com.pelletix.us.QuittersCircle.CURRENT_TILE", tile);
        e.apply();
    }

    public String getCurrentTile() {
        return getPrefs(QCApplication.getInstance()).getString("com.pelletix.us.QuittersCircle.CURRENT_TILE", "-1");
    }

    /**
     * Load and return all active tiles (and persist them if necessary).
     *
     * @return an array list of tiles
     */
    public ArrayList<Record> loadPlanTiles() {
        // Recomputes the triggered tiles each time. A non-empty table is overwritten only when it
        // no longer matches them, and its stored rows are returned. An empty table is filled with
        // the computed list, and that list is returned directly, even when it is empty.
        ArrayList<Record> tiles;
        ActiveTilesTable table = new ActiveTilesTable(contextRef.get());
        tiles = loadActiveTiles();
        if (!table.isEmpty()) {
            if (!table.matchesTiles(tiles)) {
                table.saveTiles(tiles);
            }
            tiles = table.getActiveTiles();
        } else {
            table.saveTiles(tiles);
        }
        return tiles;
    }
}
