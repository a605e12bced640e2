/*
 * Works directly on the app's local store through PersonTable, EventDatabase and QuitHistoryStore,
 * with no screens involved. A person is written and read back equal, then the raw personTable
 * columns are read over a separate connection to check that no identifying value is stored as
 * plain text. Events of several kinds are saved and fetched by type and must come back as their
 * own subclass with their fields, and quit tips are changed and saved again.
 */
package com.pelletix.us.QuittersCircle.database;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelletix.sharedresources.MoodEventType;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.event.mood2.MoodEvent;
import com.pelletix.us.QuittersCircle.model.event.moodcount.MoodAndCountEvent;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipEvent;
import com.pelletix.us.QuittersCircle.model.event.quittip.QuitTipPostEvent;
import com.pelletix.us.QuittersCircle.model.event.smoking.SmokingEvent;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.quithistory.QuitHistoryAnswer;
import com.pelletix.us.QuittersCircle.model.quithistory.QuitHistoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The local store as the app uses it, with the application class from the manifest: persons are
 * kept encrypted in personTable, events in eventTable with their type, quit-history answers
 * through ModelDao.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void personSavedAndReadBackIsEqualAndStoredEncrypted() {
        Application app = RuntimeEnvironment.getApplication();
        // Positional constructor: the values asserted below, such as the quitter code, gender and
        // timestamp 1500, must survive the round trip.
        Person person = new Person("janrain-42", "Ada", "Quitter", "secret", "ada@example.org",
                true, false, true, "", "https://img.example.org/ada.png", 1500L, "QC-7781", "",
                false, false, "1990-04-01", "org-9", "female", 4.2, 0L);

        PersonTable table = new PersonTable(app);
        table.insertPerson(person);
        Person back = table.findPerson("janrain-42");

        // Equality covers the whole object; the single-field checks below still report which value
        // differs if equals ever compares fewer fields.
        assertEquals(person, back);
        assertEquals("QC-7781", back.getQuitterCode());
        assertEquals("female", back.getGender());
        assertTrue(back.isQuitterFlag());
        assertTrue(back.isOptInPreferences());
        assertEquals(1500L, back.getRegistrationTimestamp());

        // A second connection reads the same tables beneath PersonTable, so the values are seen as
        // stored, not as PersonTable returns them.
        DatabaseConnection connection = new DatabaseConnection(app);
        SQLiteDatabase raw = connection.getDatabase();
        Cursor row = raw.rawQuery("SELECT janrainID, firstName, lastName, email, password FROM personTable", null);
        assertTrue(row.moveToFirst());
        // Same order as the SELECT columns, so index i pairs each stored column with its plain
        // value.
        String[] plain = {"janrain-42", "Ada", "Quitter", "ada@example.org", "secret"};
        // A do-while loop, since moveToFirst already stands on the first row; every row in the
        // table is checked, not only this test's row.
        do {
            for (int i = 0; i < plain.length; i++) {
                String stored = row.getString(i);
                assertNotNull(stored);
                assertFalse(stored, stored.contains(plain[i]));
            }
        } while (row.moveToNext());
        row.close();
        connection.closeDatabase();
    }

    @Test
    public void eventsReadBackWithTheirType() {
        Application app = RuntimeEnvironment.getApplication();
        EventDatabase db = new EventDatabase(app);

        MoodEvent mood = new MoodEvent();
        mood.setPerson("janrain-42");
        mood.setMoodEventType(MoodEventType.GOOD);
        mood.setSentTime(1000L);
        mood.setCreatedTimestamp(1000L);
        db.saveEvent(mood);

        SmokingEvent smoke = new SmokingEvent();
        smoke.setPerson("janrain-42");
        smoke.setType(EventType.CountUpdate);
        smoke.setCigaretteCount(3);
        smoke.setCreatedTimestamp(2000L);
        db.saveEvent(smoke);

        QCEvent moodBack = find(db.getEventsByType(EventType.MoodUpdate), mood.getEventId());
        assertTrue(moodBack instanceof MoodEvent);
        assertEquals(EventType.MoodUpdate, moodBack.getType());
        assertEquals(MoodEventType.GOOD, moodBack.getMoodEventType());
        // Fetching by another type must not return the mood event: its id is absent from the
        // CountUpdate list, so find gives null.
        assertEquals(null, find(db.getEventsByType(EventType.CountUpdate), mood.getEventId()));

        QCEvent smokeBack = find(db.getEventsByType(EventType.CountUpdate), smoke.getEventId());
        assertTrue(smokeBack instanceof SmokingEvent);
        assertEquals(EventType.CountUpdate, smokeBack.getType());
        // The cigarette count set to 3 reads back through getPosition.
        assertEquals(3, smokeBack.getPosition());

        QuitHistoryStore history = new QuitHistoryStore(app);
        history.updateById(new QuitHistoryAnswer("quitHistoryAnswer1", "How long have you smoked?", "10 years"));
        // Saved under the id quitHistoryAnswer1, the answer is looked up by the key 1.
        assertEquals("10 years", history.getAnswerFor("1"));
    }

    @Test
    public void aQuitterCheckInReadsBackWithItsMoodAndCount() {
        EventDatabase db = new EventDatabase(RuntimeEnvironment.getApplication());
        MoodAndCountEvent checkIn = new MoodAndCountEvent();
        checkIn.setPerson("janrain-42");
        checkIn.setType(EventType.quitterCheckIn);
        checkIn.setMoodEventType(MoodEventType.GOOD);
        // A check-in carries both a mood and a count; the count is set through setPosition and
        // must read back as 4.
        checkIn.setPosition(4);
        checkIn.setCreatedTimestamp(3000L);
        db.saveEvent(checkIn);

        QCEvent back = find(db.getEventsByType(EventType.quitterCheckIn), checkIn.getEventId());
        assertEquals(MoodEventType.GOOD, back.getMoodEventType());
        assertEquals(4, back.getPosition());
    }

    /** Quit tips shared or posted read back as quit tips, so a change to one is saved. */
    @Test
    public void quitTipsReadBackAndSaveAgain() {
        EventDatabase db = new EventDatabase(RuntimeEnvironment.getApplication());
        for (QCEvent tip : new QCEvent[]{new QuitTipEvent(), new QuitTipPostEvent()}) {
            tip.setPerson("janrain-42");
            tip.setEventDescription("Drink water");
            // The timestamp is 4000 plus the type's ordinal, so the two tips' timestamps differ
            // whenever their types do.
            tip.setCreatedTimestamp(4000L + tip.getType().ordinal());
            db.saveEvent(tip);

            QCEvent back = find(db.getEventsByType(tip.getType()), tip.getEventId());
            back.setEventDescription("Take a walk");
            // updateEventTimestamp is the call that must write the changed description, as the
            // next line checks.
            db.updateEventTimestamp(back);
            assertEquals("Take a walk", find(db.getEventsByType(tip.getType()), tip.getEventId()).getEventDescription());
        }
    }

    /**
     * Linear search by id; returns null when no event in the list has it, which the check on
     * CountUpdate relies on.
     */
    private static QCEvent find(ArrayList<QCEvent> events, String eventId) {
        for (QCEvent event : events) {
            if (eventId.equals(event.getEventId())) {
                return event;
            }
        }
        return null;
    }
}
