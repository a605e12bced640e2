/*
 * Tile model with exactly the PlanTile fields and nothing added.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model.tile;

import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;

public class CT3Screen extends PlanTile {
}
