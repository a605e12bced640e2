/*
 * Two fixed lookup tables map a tile plan code string to a class: primaryPlanClasses to the tile
 * model classes and secondaryPlanClasses to the dialog fragment classes, so a caller holding one
 * code can find both. The eleven letter-digit codes and "journal" appear in both maps, while
 * "QH_AT1" and "RTQ_AT1" exist only in the secondary map. Each map is filled once in an anonymous
 * HashMap subclass's instance initializer and then wrapped read-only, so a put or remove on it
 * throws UnsupportedOperationException. Lookups are case-sensitive and return null for an unknown
 * code, and the raw Class values must be cast or checked by the caller.
 */
package com.pelletix.us.QuittersCircle.Utils;

import com.pelletix.us.QuittersCircle.quitplan.dialog.BadgeShareFragment;
import com.pelletix.us.QuittersCircle.quitplan.dialog.BaseTileFragment;
import com.pelletix.us.QuittersCircle.quitplan.dialog.ButtonsTile;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DailyJournalFragment;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DateSelectFragment;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DoctorAppointmentFragment;
import com.pelletix.us.QuittersCircle.quitplan.dialog.HeaderTextTile;
import com.pelletix.us.QuittersCircle.quitplan.dialog.MilestoneTileFragment;
import com.pelletix.us.QuittersCircle.quitplan.dialog.NoHeaderTile;
import com.pelletix.us.QuittersCircle.quitplan.dialog.PlainTileFragment;
import com.pelletix.us.QuittersCircle.quitplan.dialog.QuitHistoryFragment;
import com.pelletix.us.QuittersCircle.quitplan.dialog.ReasonsToQuitTile;
import com.pelletix.us.QuittersCircle.quitplan.dialog.SavingsShareFragment;
import com.pelletix.us.QuittersCircle.quitplan.dialog.ShareTileFragment;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.AT1Screen;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.AT2Screen;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.AT3Screen;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.CT1Screen;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.CT2Screen;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.CT3Screen;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.CT4Screen;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.DailyJournal;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.MT1Screen;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.MT2Screen;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.MT3Screen;
import com.pelletix.us.QuittersCircle.quitplan.data.model.tile.MT4Screen;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Holds the mappings between tile plan codes and plan classes */
public final class PlanTypeRegistry {
	/** Map of the tile plan codes to the classes for the main view */
    public static final Map<String, Class> primaryPlanClasses = Collections.unmodifiableMap(
		new HashMap<String, Class>() {{
			// Entry order does not matter for lookup, since a HashMap ignores insertion order; a
			// code added here has a secondary class only if secondaryPlanClasses also gets the
			// same key.
			put("AT1", AT1Screen.class);
			put("AT2", AT2Screen.class);
			put("AT3", AT3Screen.class);
			put("CT1", CT1Screen.class);
			put("CT2", CT2Screen.class);
			put("CT3", CT3Screen.class);
			put("CT4", CT4Screen.class);
			put("MT1", MT1Screen.class);
			put("MT2", MT2Screen.class);
			put("MT3", MT3Screen.class);
			put("MT4", MT4Screen.class);
			// "journal" breaks the three-character code pattern, so a lookup must use exactly this
			// lowercase string; get("JOURNAL") returns null.
			put("journal", DailyJournal.class);
		}}
    );
	
	/** Map of the tile plan codes to the classes for the secondary view */
	public static final Map<String, Class> secondaryPlanClasses = Collections.unmodifiableMap(
 		new HashMap<String, Class>() {{
 			put("AT1", BaseTileFragment.class);
 			put("AT2", ButtonsTile.class);
 			put("AT3", NoHeaderTile.class);
 			put("CT1", HeaderTextTile.class);
 			put("CT2", BadgeShareFragment.class);
 			put("CT3", PlainTileFragment.class);
 			put("CT4", SavingsShareFragment.class);
 			put("MT1", DateSelectFragment.class);
 			put("MT2", DoctorAppointmentFragment.class);
 			put("MT3", MilestoneTileFragment.class);
 			put("MT4", ShareTileFragment.class);
			put("journal", DailyJournalFragment.class);
			// This key and the next have no primary class, so primaryPlanClasses.get("QH_AT1")
			// returns null while this map resolves it.
			put("QH_AT1", QuitHistoryFragment.class);
			put("RTQ_AT1", ReasonsToQuitTile.class);
 		}}
 	);
}
