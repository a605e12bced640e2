/*
 * Lazily created singleton that builds the tile fragment class registered in
 * PlanTypeRegistry.secondaryPlanClasses for a record, looking it up first by the record's name and
 * then by its description.
 */
package com.pelletix.us.QuittersCircle.quitplan.dialog;

import com.pelletix.us.QuittersCircle.Utils.PlanTypeRegistry;
import com.pelletix.us.QuittersCircle.model.entity.Record;

public class TileFactory {
    private static TileFactory instance;

    private TileFactory() {
    }

    public static synchronized TileFactory getInstance() {
        if (instance == null) {
            instance = new TileFactory();
        }
        return instance;
    }

    public synchronized TileFragment createTile(Record plan) {
        TileFragment tile = null;
        try {
            // If neither key is registered, the resulting NullPointerException is printed and null
            // is returned. A class that cannot be instantiated falls back to a HeaderTextTile that
            // has no record set.
            tile = (TileFragment) ((PlanTypeRegistry.secondaryPlanClasses.containsKey(plan.getName())) ?
                    PlanTypeRegistry.secondaryPlanClasses.get(plan.getName()).newInstance() :
                    PlanTypeRegistry.secondaryPlanClasses.get(plan.getDescription()).newInstance());
            tile.setRecord(plan);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (InstantiationException | IllegalAccessException ie) {
            tile = new HeaderTextTile();
        }
        return tile;
    }
}
