package com.pelletix.us.QuittersCircle.quitplan;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.AssetDao;
import com.pelletix.us.QuittersCircle.loaders.QuitPlanLoader;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.quitplan.data.model.TileGroup;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.CT1Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/**
 * The quit-plan tiles a new quitter was shown stay shown on a later load, when their rules no longer
 * hold, beside a tile whose rule holds by then. The tile assets are
 * stored as the asset download stores them (quitter tile type), each with the server rule the rule
 * engine evaluates; the carousel's loader then builds the tile group.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitPlanTilesTest {

    private static final String QUITTER_TILES = "cefe514f-864e-4dca-b531-21328c4bc331";
    private static final long DAY = 86400000L;

    /** Holds within a week of registration. */
    private static final String FIRST_WEEK =
            "{Person.ToNumber(currentTime)} - {Person.ToNumber(Person.registrationTimestamp)} < {Person.ToMilliseconds(7)}";
    /** Holds only a month after registration. */
    private static final String AFTER_A_MONTH =
            "{Person.ToNumber(currentTime)} - {Person.ToNumber(Person.registrationTimestamp)} > {Person.ToMilliseconds(30)}";

    @Before
    public void newQuitter() {
        Person quitter = new Person();
        quitter.setJanrainId("quitter-1");
        quitter.setFirstName("Quinn");
        quitter.setQuitterFlag(true);
        quitter.setRegistrationTimestamp(System.currentTimeMillis() - DAY);
        // Stored as the signed-in person, as registration leaves it.
        SharedPreferencesStore.setJanrainId("quitter-1", RuntimeEnvironment.getApplication());
        PersonManager.getInstance().savePerson(quitter);

        AssetDao assets = new AssetDao(RuntimeEnvironment.getApplication());
        assets.insert2(tile("t-1", "WELCOME_CT1", "Welcome to your quit plan", 1, FIRST_WEEK));
        assets.insert2(tile("t-2", "MONTH_CT1", "A month in", 2, AFTER_A_MONTH));
        assets.insert2(tile("t-3", "HELLO_CT1", "Say hello to your circle", 3, FIRST_WEEK));
    }

    @Test
    public void theShownTilesStayShownOnTheNextLoad() {
        QCApplication app = QCApplication.getInstance();
        assertEquals(set("WELCOME_CT1", "HELLO_CT1"), names(new QuitPlanLoader(app).loadPlan()));
        // A month on, the first week's rule no longer holds and the month's does.
        Person quitter = PersonManager.getInstance().getCurrentPerson();
        quitter.setRegistrationTimestamp(System.currentTimeMillis() - 40 * DAY);
        PersonManager.getInstance().savePerson(quitter);

        assertEquals(set("WELCOME_CT1", "HELLO_CT1", "MONTH_CT1"), names(new QuitPlanLoader(app).loadPlan()));
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    private static Set<String> names(TileGroup plan) {
        Set<String> names = new HashSet<>();
        for (Record record : plan.getItems()) {
            names.add(record.getName());
        }
        return names;
    }

    private static Record tile(String id, String name, String title, int index, String rule) {
        String attributes = "{\"tileTitleString\":\"" + title + "\","
                + "\"indexOfTile\":\"" + index + "\","
                + "\"showDismissButton\":true,"
                + "\"expression\":{\"ruleExpression\":\"" + rule + "\",\"expressionType\":\"-1\"}}";
        CT1Screen screen = AppUtils.createGson().fromJson(attributes, CT1Screen.class);
        return new Record(id, "2026-01-01T00:00:00.000Z", "CT1", name, QUITTER_TILES, true, screen,
                "2026-01-01T00:00:00.000Z");
    }
}
