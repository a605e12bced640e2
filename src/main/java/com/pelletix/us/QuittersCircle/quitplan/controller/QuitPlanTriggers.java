/*
 * Decides which quit-plan tiles are shown and in what order, keeping each tile's state in a
 * StoredEvent: extraDataOne holds the state, and the index is read from extraDataTwo.
 * getTriggeredItems is the main path. It loads stored states and keeps tiles in state "1". It
 * triggers other eligible tiles and gives them indices and state "1" through scheduleItems and
 * applyStateChange. It then adds journal-based records and sorts everything by index. Changes are
 * saved to EventDatabase and sent as ServiceRequests through IntentDispatcher, while
 * pendingMilestoneTime and the next tile index in SharedPreferencesStore carry values between
 * steps of one pass.
 */
package com.pelletix.us.QuittersCircle.quitplan.controller;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelletix.tasks.Callback;
import com.pelletix.tasks.TaskRunner;
import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.EventPayloadBuilder;
import com.pelletix.us.QuittersCircle.Utils.IntentDispatcher;
import com.pelletix.us.QuittersCircle.Utils.ServiceRequest;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.Utils.DateUtils;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.entity.Rule;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneEvent;
import com.pelletix.us.QuittersCircle.model.event.milestone2.MilestoneType;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.notifications.AppSyncManager;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.DailyJournal;
import com.pelletix.us.QuittersCircle.regex.eval.ExpressionEvaluator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitPlanTriggers {

    /**
     * Due time of the milestone or tile movement found in the current getTriggeredItems pass; it
     * is reset to 0 at the start of each pass, so 0 means none found yet. recordMilestoneDeadline
     * and scheduleItems both read it before setting it.
     */
    private static long pendingMilestoneTime;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// BUSINESS LOGIC
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static long countChain(final Record record,
                                  long count) {
        // Counts, depth first, every dependent tile that AssetDao finds, starting from count.
        // Example: start at 5, where A depends on B and C, and B depends on D. B gives 6, D gives
        // 7 and C gives 8, so 8 is returned. Names that are not found are skipped, and a null
        // record returns count unchanged.
        if (record != null) {
            ArrayList<String> nextTiles =
                    record.contentAs(PlanTile.class).getDependentTileIds();

            if (nextTiles != null && !nextTiles.isEmpty()) {
                AssetDao assetDao = new AssetDao(QCApplication.getInstance());

                for (String rId : nextTiles) {
                    Record next = assetDao.findByName(rId);

                    if (next != null) {
                        count += 1;

                        if (next.contentAs(PlanTile.class).getDependentTileIds() != null) {
                            count = countChain(next,
                                    count);
                        }
                    }
                }
            }
        }

        return count;
    }

    /**
     * Looks up the stored state by the record's id; a new EventDatabase is built for each call.
     */
    public static StoredEvent findEvent(final Record record) {
        return new EventDatabase(QCApplication.getInstance()).getTileState(record.getId());
    }

    /**
     * Sorts in place by ascending PlanTile index and returns the same list.
     */
    public static ArrayList<Record> sortByPriority(ArrayList<Record> records) {
        Collections.sort(records,
                new Comparator<Record>() {

                    @Override
                    public int compare(final Record o, final Record o2) {

                        if (o.contentAs(PlanTile.class).getIndex() >
                                o2.contentAs(PlanTile.class).getIndex()) {
                            return 1;
                        }

                        if (o.contentAs(PlanTile.class).getIndex() <
                                o2.contentAs(PlanTile.class).getIndex()) {
                            return -1;
                        }

                        return 0;
                    }
                }
        );

        return records;
    }

    /**
     * Synchronized because it resets and reuses the static pendingMilestoneTime. The result
     * combines tiles already in state "1", newly triggered ones and journal records, all sorted by
     * index.
     */
    public static synchronized ArrayList<Record> getTriggeredItems(List<Record> records) {
        ArrayList<Record> activeItems = new ArrayList<>();
        ArrayList<Record> inactiveItems = new ArrayList<>();
        // Each pass starts with no milestone found, so the first QD_MT3 or DOC1_MT2 due date that
        // lies after 0 is taken.
        pendingMilestoneTime = 0;

        // Load all objects to determine their states.
        HashMap<String, StoredEvent> tileStates = mapEventsById(records);

        for (Record record :
                records) {
            StoredEvent curState = tileStates.get(record.getId());

            // Compared as a string against "1". A state such as "2" is neither active nor eligible
            // in needsUpdate, so that record is left out of the result.
            if (curState != null && TextUtils.equals(curState.getExtraDataOne(),
                    String.valueOf(1))) {
                activeItems.add(record);
            } else {
                if (needsUpdate(record,
                        curState)) {
                    // AUS_CT4 schedules a follow-up sync each time it newly triggers.
                    if (record.getName().contentEquals("AUS_CT4")) {
                        AppSyncManager.scheduleFollowUp();
                    }

                    // Passing the running time means the record with the latest future due date is
                    // the one saved, in either processing order. Example: a quit date due at 1000
                    // and an appointment due at 2000 leave the appointment's record as the current
                    // tile.
                    recordMilestoneDeadline(pendingMilestoneTime,
                            record);
                    inactiveItems.add(record);
                }
            }
        }

        // The stored next index is recomputed from the active tiles only when it is exactly 1, and
        // this happens before scheduleItems numbers the new ones.
        if (!activeItems.isEmpty() &&
                SharedPreferencesStore.getNextTileIndex() == 1) {
            updateLeadTime(activeItems);
        }

        // Runs before scheduleItems, which reads this flag, so with no active tiles the movement
        // branch there cannot fire.
        if (activeItems.isEmpty()) {
            SharedPreferencesStore.setTileMovementPending(false);
        }

        if (!inactiveItems.isEmpty()) {
            activeItems.addAll(scheduleItems(inactiveItems));
        }

        // Journal records carry the index taken from their event's extraDataTwo, so the final sort
        // places them among the tiles.
        activeItems.addAll(loadDynamicItems());

        return applyValuesAndSort(activeItems);
    }

    /**
     * Looks up the quit date or doctor's appointment milestone for the record. If the milestone
     * date is after the given timestamp, stores the milestone date and saves the record as the
     * current tile.
     *
     * @param timestamp - current timestamp used as reference
     * @param record    - current record being checked
     */
    private static void recordMilestoneDeadline(long timestamp,
                                                Record record) {

        // Skipped entirely while the latest journal event falls on today.
        if ((record.getName().equals("QD_MT3") ||
                record.getName().equals("DOC1_MT2")) &&
                !hasPendingEvent()) {
            MilestoneEvent milestoneEvent = null;

            if (record.getName().equals("QD_MT3")) {
                milestoneEvent = AppUtils.getMilestone(MilestoneType.QuitDate);
            } else if (record.getName().equals("DOC1_MT2")) {
                milestoneEvent = AppUtils.getMilestone(MilestoneType.DoctorsAppointment);
            }

            if (milestoneEvent != null &&
                    milestoneEvent.getDueDate() > timestamp) {
                pendingMilestoneTime = milestoneEvent.getDueDate();
                TriggerManager.getInstance()
                        .saveCurrentTile(record.getId());
            }
        }
    }

    /**
     * Nothing is saved or sent when createOrUpdateEvent returns null, that is when the state is
     * unchanged or when no event exists and state is 0.
     */
    public static void applyStateChange(Record record,
                                        int state) {
        StoredEvent event = createOrUpdateEvent(record,
                state);

        if (event != null) {
            persistAndNotifyEvent(event);
        }
    }

    /**
     * Queues the send on a TaskRunner; a null event sends nothing, and nothing is written to
     * EventDatabase here.
     */
    public static void dispatchEventAsync(final StoredEvent event) {

        new TaskRunner()
                .addTask(
                        new Callback() {
                            @Override
                            public void onComplete() {

                                if (event != null) {
                                    IntentDispatcher
                                            .dispatchRequest(
                                                    new ServiceRequest(
                                                            297,
                                                            EventPayloadBuilder.buildTileActivationEvent(
                                                                    event,
                                                                    false
                                                            ),
                                                            event.getEventId()
                                                    )
                                            );
                                }
                            }
                        }
                )
                .executeTasks();
    }

    /**
     * Looks the record up by name, not id, and acts only when its stored state is "2": it resets
     * the state to "0" and sends the event with the record's current index.
     */
    public static void resetPendingEvent(String id) {
        AssetDao assetDao = new AssetDao(QCApplication.getInstance());
        Record record = assetDao.findByName(id);

        if (null != record) {
            StoredEvent event = findEvent(record);

            if (null != event && event.getExtraDataOne().equals(
                    String.valueOf(
                            2
                    )
            )) {
                event.parseRecipientList(String.valueOf(0));
                IntentDispatcher.dispatchRequest(
                        new ServiceRequest(
                                297,
                                EventPayloadBuilder.buildStoredTileEvent(
                                        event,
                                        String.valueOf(record.contentAs(PlanTile.class)
                                                .getIndex())
                                ),
                                event.getEventId()
                        )
                );
            }
        }
    }

    /**
     * True when the latest journal event falls on the current day.
     */
    private static boolean hasPendingEvent() {
        // Takes the last event in the list returned for the journal, so the result depends on that
        // list's order; no journal or no events gives false.
        ArrayList<StoredEvent> storedEvents = loadEventsForCurrent();

        return storedEvents != null &&
                        !storedEvents.isEmpty() &&
                        com.pelletix.us.pfizerdefaultmodule.util.DateUtils.isSameDay(
                                storedEvents.get(storedEvents.size() - 1).getEventTime(),
                                com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis()
                        );
    }

    private static boolean needsUpdate(final Record record,
                                       final StoredEvent state) {
        // Eligible only with no stored state or state "0"; shouldTrigger is evaluated only in that
        // case.
        return (
                state == null ||
                        TextUtils.equals(state.getExtraDataOne(),
                                String.valueOf(
                                        0
                                )
                        )
        ) &&
                shouldTrigger(record);
    }

    /**
     * Returns a new event only when none is stored and the state is non-zero. Returns the stored
     * event, changed in place, when its state differs. Otherwise it returns null, and a JSON
     * failure is printed and also yields null.
     */
    private static StoredEvent createOrUpdateEvent(final Record record,
                                                   final int state) {
        StoredEvent newEvent = null;
        StoredEvent storedEvent = findEvent(record);

        if (storedEvent == null && state != 0) {

            try {
                newEvent = new StoredEvent(
                        new JSONObject(
                                EventPayloadBuilder.buildTileStateEvent(
                                        record,
                                        state
                                )
                        )
                );
                newEvent.setEventId(record.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (storedEvent != null &&
                !TextUtils.equals(storedEvent.getExtraDataOne(),
                        String.valueOf(state)
                )
                ) {
            newEvent = storedEvent;
            newEvent.parseRecipientList(String.valueOf(state));

            // Moving to state 1 writes the tile's current index as a string, for example "4.0" for
            // a double index of 4; any other state keeps the text from extraDataTwo.
            newEvent.setNotificationScreenText(
                    state == 1 ?
                            String.valueOf(record.contentAs(PlanTile.class)
                                    .getIndex()) :
                            newEvent.getExtraDataTwo()
            );
        }

        return newEvent;
    }

    /**
     * Returns the stored due date string, or null when there is no event or no due date.
     */
    public static String getEventLabel(Record record) {
        StoredEvent event = findEvent(record);

        if (event != null &&
                event.getDueDateString() != null) {
            return event.getDueDateString();
        }

        return null;
    }

    /**
     * Builds records from the stored journal events when the current person is a quitter.
     *
     * @return list of records
     */
    private static ArrayList<Record> loadDynamicItems() {
        // Never returns null: the list is empty for a non-quitter, or when buildEventsFromCurrent
        // finds no journal or no events.
        ArrayList<Record> records = new ArrayList<>();

        if (PersonManager.getInstance()
                .getCurrentPerson()
                .isQuitterFlag()) {
            ArrayList<Record> contactEvents = buildEventsFromCurrent();

            if (contactEvents != null) {
                records.addAll(contactEvents);
            }
        }

        return records;
    }

    private static HashMap<String, StoredEvent> mapEventsById(final List<Record> records) {

        // Runs one EventDatabase query per record. Records without a stored state get no entry, so
        // a map lookup returns null for them, the same as having no state.
        HashMap<String, StoredEvent> values = new HashMap<>();
        EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());

        for (final Record record : records) {
            StoredEvent event = eventDatabase.getTileState(record.getId());

            if (event != null) {
                values.put(record.getId(),
                        event
                );
            }
        }

        return values;
    }

    public static void setEventTime(final Record record,
                                    final long dueDate) {
        // In a queued task, sets the due date on the stored event and sends it with its existing
        // extraDataTwo index. Unlike saveAndBroadcast, no saveEvent call is made here, and a
        // record without an event is ignored.
        new TaskRunner()
                .addTask(
                        new Callback() {
                            @Override
                            public void onComplete() {

                                StoredEvent event = findEvent(record);

                                if (event != null) {
                                    event.setDueDate(dueDate);
                                    IntentDispatcher.dispatchRequest(new ServiceRequest(297, EventPayloadBuilder.buildStoredTileEvent(event, event.getExtraDataTwo()), event.getEventId()));
                                }
                            }
                        }
                )
                .executeTasks();
    }

    public static void saveAndBroadcast(final StoredEvent event) {
        // Saves on the calling thread before the send is queued through TaskRunner, so the
        // database holds the event before the request is dispatched.
        EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
        eventDatabase.saveEvent(event);

        new TaskRunner()
                .addTask(
                        new Callback() {
                            @Override
                            public void onComplete() {

                                if (event != null) {
                                    IntentDispatcher.dispatchRequest(
                                            new ServiceRequest(
                                                    297,
                                                    EventPayloadBuilder.buildStoredTileEvent(
                                                            event,
                                                            event.getExtraDataTwo()
                                                    ),
                                                    event.getEventId()
                                            )
                                    );
                                }
                            }
                        }
                )
                .executeTasks();
    }

    /**
     * Sets the next tile index from the chain that follows the last sorted record.
     */
    private static void updateLeadTime(ArrayList<Record> records) {
        // applyValuesAndSort sorts this same list in place, so the last element is the tile with
        // the highest index. Example: extraDataTwo "4.0" on the last event and two chained
        // dependents give countChain 6, stored as 7.0. extraDataTwo must parse as a number.
        Record last = applyValuesAndSort(records).get(records.size() - 1);
        StoredEvent event = findEvent(last);

        if (event != null) {
            SharedPreferencesStore.setNextTileIndex(
                    (float) (countChain(last,
                            (long) Double.parseDouble(event.getExtraDataTwo())) + 1)
            );
        }
    }

    private static ArrayList<Record> buildEventsFromCurrent() {
        // Builds one Record per journal event, copying the journal record's description, name,
        // type and active flag. Returns null when there is no journal record or no events.
        AssetDao assetDao = new AssetDao(QCApplication.getInstance());
        Record descRecord = assetDao.findJournal();

        if (descRecord != null) {
            ArrayList<StoredEvent> storedEvents = loadEventsForCurrent();

            if (storedEvents != null &&
                    !storedEvents.isEmpty()) {
                ArrayList<Record> eventRecords = new ArrayList<>();

                for (StoredEvent se : storedEvents) {
                    // The journal content is parsed again for each event, so every record gets its
                    // own DailyJournal with its own index.
                    String tmpRaw = descRecord.getContent()
                            .toString();
                    Gson gson = AppUtils.createGson();
                    DailyJournal curDetails =
                            gson.fromJson(
                                    tmpRaw,
                                    DailyJournal.class
                            );
                    curDetails.setIndex(
                            Double.valueOf(
                                    se.getExtraDataTwo()
                            )
                    );

                    // The event id becomes the record id, and the creation time, formatted as an
                    // ISO UTC timestamp, fills both timestamp arguments.
                    Record curRecord =
                            new Record(se.getEventId(),
                                    DateUtils.formatIsoTimestampUtc(
                                            se.getCreatedTimestamp()
                                    ),
                                    descRecord.getDescription(),
                                    descRecord.getName(),
                                    descRecord.getType(),
                                    descRecord.isActive(),
                                    curDetails,
                                    DateUtils.formatIsoTimestampUtc(
                                            se.getCreatedTimestamp()
                                    )
                            );
                    eventRecords.add(curRecord);
                }

                return eventRecords;
            }
        }
        return null;
    }

    /**
     * Assigns indices to newly triggered records, stores their triggered state and
     * saves the next tile index.
     *
     * @param records record to materialize and update
     */
    private static ArrayList<Record> scheduleItems(final ArrayList<Record> records) {
        // Numbering continues from the stored next index, for example 5; each record that takes a
        // new index advances the counter past its dependent chain.
        long startScreenIndex = (long) SharedPreferencesStore.getNextTileIndex();
        // Sorts the caller's list in place, so results is that same list in the new order.
        ArrayList<Record> results = sortByDateThenValue(records);

        for (Record record : results) {
            if (record.getName()
                    .equals("WN_CT1") &&
                    hasTagVersion(record)) {

                // Users registered on version 3.3 or later get index 0 for this tile, and the
                // counter does not advance.
                if (PersonManager.getInstance()
                        .getCurrentPerson()
                        .getUserRegisteredOnVersion() >= 3.3) {
                    record.contentAs(PlanTile.class)
                            .setIndex(
                                    0
                            );
                } else {
                    record.contentAs(PlanTile.class)
                            .setIndex(
                                    startScreenIndex
                            );
                    startScreenIndex = (countChain(record,
                            startScreenIndex) + 1);
                }

            } else {
                StoredEvent event = findEvent(record);
                Rule curTrigger = record.contentAs(PlanTile.class).getExpression();

                // Expression type "3" with an existing event keeps the index already stored in
                // that event, also without advancing the counter.
                if (curTrigger != null &&
                        curTrigger.getExpressionType()
                                .equals("3") &&
                        event != null) {
                    record.contentAs(PlanTile.class)
                            .setIndex(
                                    Double.parseDouble(
                                            event.getExtraDataTwo()
                                    )
                            );
                } else {
                    record.contentAs(PlanTile.class)
                            .setIndex(
                                    startScreenIndex
                            );
                    // Example: at 5 with two dependents found, countChain returns 7, so the next
                    // record starts at 8.
                    startScreenIndex = (countChain(record,
                            startScreenIndex) + 1);
                }
            }

            // Every record is marked state 1, whichever branch set its index, and this saves and
            // sends the change.
            applyStateChange(record,
                    1);
        }

        // Stored as a float, the same form updateLeadTime writes and getTriggeredItems compares
        // against 1.
        SharedPreferencesStore.setNextTileIndex((float) startScreenIndex);

        // Runs only when no milestone claimed this pass, no journal event is from today and a
        // movement is pending. results is non-empty here because getTriggeredItems calls this only
        // with items, and its last element becomes the current tile.
        if (pendingMilestoneTime == 0 &&
                !hasPendingEvent() && SharedPreferencesStore.isTileMovementPending()) {
            pendingMilestoneTime = com.pelletix.us.pfizerdefaultmodule.util.DateUtils.getNowMillis();
            TriggerManager.getInstance()
                    .saveCurrentTile(results.get(results.size() - 1).getId());
        }

        return results;
    }

    /**
     * True when any supported version string is contained in "4.0.0", so "4.0" or "4" match as
     * well as "4.0.0"; a null or empty list gives false.
     */
    private static boolean hasTagVersion(Record current) {
        ArrayList<String> versionsSupported = current.contentAs(PlanTile.class).getVersionsSupported();

        if (versionsSupported != null &&
                !versionsSupported.isEmpty()) {
            for (String s : versionsSupported) {

                if ("4.0.0".contains(s)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns null when no journal record exists; otherwise returns the stored events found by
     * description using the journal's id.
     */
    private static ArrayList<StoredEvent> loadEventsForCurrent() {
        AssetDao assetDao = new AssetDao(QCApplication.getInstance());
        Record currentReminderMatrix = assetDao.findJournal();
        ArrayList<StoredEvent> storedEvents = null;

        if (currentReminderMatrix != null) {
            EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
            storedEvents =
                    eventDatabase.getTileStatesByDescription(
                            currentReminderMatrix.getId()
                    );
        }

        return storedEvents;
    }

    /**
     * Records with a stored event first take its extraDataTwo as their index, and the others keep
     * their current index. The list is sorted ascending in place and returned; Collections.sort is
     * stable, so equal indices keep their order.
     */
    private static ArrayList<Record> applyValuesAndSort(ArrayList<Record> records) {

        // Set the index for sorting
        for (Record current : records) {
            StoredEvent curEvent = findEvent(current);

            if (curEvent != null) {
                current.contentAs(PlanTile.class)
                        .setIndex(
                                Double.parseDouble(
                                        curEvent.getExtraDataTwo()
                                )
                        );
            }
        }

        Collections.sort(records,
                new Comparator<Record>() {

                    @Override
                    public int compare(Record o,
                                       Record o2) {

                        if (o.contentAs(PlanTile.class).getIndex() >
                                o2.contentAs(PlanTile.class).getIndex()) {
                            return 1;
                        }

                        if (o.contentAs(PlanTile.class).getIndex() <
                                o2.contentAs(PlanTile.class).getIndex()) {
                            return -1;
                        }

                        return 0;
                    }
                }
        );

        return records;
    }

    /**
     * Saves first, then queues broadcastEvent through TaskRunner.
     */
    private static void persistAndNotifyEvent(final StoredEvent event) {
        EventDatabase eventDatabase = new EventDatabase(QCApplication.getInstance());
        eventDatabase.saveEvent(event);

        new TaskRunner()
                .addTask(
                        new Callback() {
                            @Override
                            public void onComplete() {
                                broadcastEvent(event);
                            }
                        }
                )
                .executeTasks();
    }

    /**
     * Any one condition is enough, checked left to right: the tile's expression evaluates true,
     * NQD_AT2 has a recent count streak, LBB_CT1 has a count today, or the tile is WN_CT1, which
     * always triggers.
     */
    private static boolean shouldTrigger(final Record record) {
        return (
                hasTileExpression(record) &&
                        ExpressionEvaluator
                                .evaluate(
                                        record
                                                .contentAs(PlanTile.class)
                                                .getExpression()
                                                .getExpression()
                                )
        ) ||
                (
                        record
                                .getName()
                                .equals(
                                        "NQD_AT2"
                                ) &&
                                new EventDatabase(QCApplication.getInstance()).hasRecentCountStreak()
                ) ||
                (
                        record
                                .getName()
                                .equals(
                                        "LBB_CT1"
                                ) &&
                                new EventDatabase(QCApplication.getInstance()).hasCountToday()
                ) ||
                record
                        .getName()
                        .equals(
                                "WN_CT1"
                        );
    }

    /**
     * Sorts by expression type parsed as an integer, with no expression or type "-1" placed last
     * as Integer.MAX_VALUE, then by index. Example: types "3", null and "1" sort as "1", "3",
     * null. A non-numeric type other than "-1" makes parseInt throw.
     */
    private static ArrayList<Record> sortByDateThenValue(final ArrayList<Record> records) {

        Collections.sort(records,
                new Comparator<Record>() {

                    @Override
                    public int compare(final Record cur,
                                       final Record after) {
                        int curOrder = 2147483647;
                        final Rule curExpr = cur
                                .contentAs(PlanTile.class)
                                .getExpression();
                        int afterOrder = 2147483647;
                        final Rule afterExpr = after
                                .contentAs(PlanTile.class)
                                .getExpression();

                        if (curExpr != null &&
                                !TextUtils
                                        .equals(curExpr
                                                        .getExpressionType(),
                                                "-1"
                                        )
                                ) {
                            curOrder = Integer.parseInt(
                                    curExpr
                                            .getExpressionType()
                            );
                        }

                        if (afterExpr != null &&
                                !TextUtils
                                        .equals(afterExpr
                                                .getExpressionType(),
                                                "-1"
                                        )
                                ) {
                            afterOrder = Integer.parseInt(
                                    afterExpr.getExpressionType()
                            );
                        }

                        if (curOrder > afterOrder) {
                            return 1;
                        }

                        if (curOrder < afterOrder) {
                            return -1;
                        }

                        if (cur.contentAs(PlanTile.class)
                                .getIndex() >
                                after.contentAs(PlanTile.class)
                                        .getIndex()) {
                            return 1;
                        }

                        if (cur.contentAs(PlanTile.class)
                                .getIndex() <
                                after.contentAs(PlanTile.class)
                                        .getIndex()) {
                            return -1;
                        }

                        return 0;
                    }
                }
        );

        return records;
    }

    /**
     * Chooses request 300 with the event's string form when eventDescription2 equals the event id;
     * otherwise it chooses request 297 with the stored-tile payload and the event id.
     */
    private static void broadcastEvent(final StoredEvent event) {

        IntentDispatcher
                .dispatchRequest(
                        event.getEventDescription2()
                                .equals(event.getEventId()) ?
                                new ServiceRequest(
                                        300,
                                        event.toString()
                                ) :
                                new ServiceRequest(
                                        297,
                                        EventPayloadBuilder.buildStoredTileEvent(
                                                event,
                                                event.getExtraDataTwo()
                                        ),
                                        event.getEventId()
                                )
                );
    }

    /**
     * A tile has a usable expression only when it has content, a Rule, and expression text other
     * than the fixed text below.
     */
    private static boolean hasTileExpression(final Record record) {
        return record.getContent() != null &&
                record.contentAs(PlanTile.class).getExpression() != null &&
                !TextUtils
                        .equals(record.contentAs(PlanTile.class)
                                        .getExpression()
                                        .getExpression(),
                                "<<REGULAR EXPRESSION FOR TILE STATE>>"
                        );
    }
}
