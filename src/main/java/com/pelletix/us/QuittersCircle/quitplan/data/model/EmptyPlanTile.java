package com.pelletix.us.QuittersCircle.quitplan.data.model;

import com.pelletix.us.QuittersCircle.model.entity.JsonModel;

/**
 * An empty model class.
 */
public class EmptyPlanTile extends JsonModel {

}
