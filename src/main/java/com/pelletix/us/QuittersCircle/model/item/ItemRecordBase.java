/*
 * Marker type for item records that adds nothing beyond Identifiable.
 */
package com.pelletix.us.QuittersCircle.model.item;

import com.pelletix.us.QuittersCircle.model.Identifiable;

public abstract interface ItemRecordBase extends Identifiable
{
}
