package com.pelletix.us.QuittersCircle.Utils;

import com.pelletix.us.QuittersCircle.quitplan.tiles.BadgeShareFragment;
import com.pelletix.us.QuittersCircle.quitplan.tiles.BaseTileFragment;
import com.pelletix.us.QuittersCircle.quitplan.tiles.ButtonsTile;
import com.pelletix.us.QuittersCircle.quitplan.tiles.DailyJournalFragment;
import com.pelletix.us.QuittersCircle.quitplan.tiles.DateSelectFragment;
import com.pelletix.us.QuittersCircle.quitplan.tiles.DoctorAppointmentFragment;
import com.pelletix.us.QuittersCircle.quitplan.tiles.HeaderTextTile;
import com.pelletix.us.QuittersCircle.quitplan.tiles.MilestoneTileFragment;
import com.pelletix.us.QuittersCircle.quitplan.tiles.NoHeaderTile;
import com.pelletix.us.QuittersCircle.quitplan.tiles.PlainTileFragment;
import com.pelletix.us.QuittersCircle.quitplan.tiles.QuitHistoryFragment;
import com.pelletix.us.QuittersCircle.quitplan.tiles.ReasonsToQuitTile;
import com.pelletix.us.QuittersCircle.quitplan.tiles.SavingsShareFragment;
import com.pelletix.us.QuittersCircle.quitplan.tiles.ShareTileFragment;
import com.pelletix.us.QuittersCircle.quitplan.view.main.screens.AT1Screen;
import com.pelletix.us.QuittersCircle.quitplan.view.main.screens.AT2Screen;
import com.pelletix.us.QuittersCircle.quitplan.view.main.screens.AT3Screen;
import com.pelletix.us.QuittersCircle.quitplan.view.main.screens.CT1Screen;
import com.pelletix.us.QuittersCircle.quitplan.view.main.screens.CT2Screen;
import com.pelletix.us.QuittersCircle.quitplan.view.main.screens.CT3Screen;
import com.pelletix.us.QuittersCircle.quitplan.view.main.screens.CT4Screen;
import com.pelletix.us.QuittersCircle.quitplan.view.main.screens.DailyJournal;
import com.pelletix.us.QuittersCircle.quitplan.view.main.screens.MT1Screen;
import com.pelletix.us.QuittersCircle.quitplan.view.main.screens.MT2Screen;
import com.pelletix.us.QuittersCircle.quitplan.view.main.screens.MT3Screen;
import com.pelletix.us.QuittersCircle.quitplan.view.main.screens.MT4Screen;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Holds the mappings between tile plan codes and plan classes */
public final class PlanTypeRegistry {
	/** Map of the tile plan codes to the classes for the main view */
    public static final Map<String, Class> primaryPlanClasses = Collections.unmodifiableMap(
		new HashMap<String, Class>() {{
			// Keys are exact, case-sensitive codes; a code absent here yields null from get, so
			// callers must handle a missing class.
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
			// "journal" is lower case, unlike the tile codes, and must be looked up exactly so.
			put("journal", DailyJournal.class);
		}}
    );
	
	/** Map of the tile plan codes to the classes for the secondary view */
	public static final Map<String, Class> secondaryPlanClasses = Collections.unmodifiableMap(
 		new HashMap<String, Class>() {{
 			// Uses the same codes as primaryPlanClasses so one code can resolve both its main
 			// screen and its tile.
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
			// These two codes exist only here, so looking them up in primaryPlanClasses returns
			// null.
			put("QH_AT1", QuitHistoryFragment.class);
			put("RTQ_AT1", ReasonsToQuitTile.class);
 		}}
 	);
}
