/*
 * Declares the callbacks a quit plan tile reports to its host: load completion, selection, value
 * updates, detail changes, and records added, deleted or removed.
 */
package com.pelletix.us.QuittersCircle.quitplan.adapter;

import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;

public interface QuitPlanListener {

    void onLoaded();

    void onItemSelected(Record item);

    void onItemUpdated(Record item, String updateValue);

    void onDetailsChanged(PlanTile planTile);

    void onItemAdded(Record record);

    void onItemDeleted(Record created);

    void onItemRemoved(Record item);

}
