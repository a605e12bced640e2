/*
 * Marks quit-history records; it adds nothing beyond Identifiable.
 */
package com.pelletix.us.QuittersCircle.model.quithistory;

import com.pelletix.us.QuittersCircle.model.Identifiable;

public interface QuitHistoryRecord extends Identifiable {
}
