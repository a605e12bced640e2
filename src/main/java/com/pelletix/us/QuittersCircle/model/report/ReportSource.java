/*
 * Marks report types; it adds nothing to Identifiable.
 */
package com.pelletix.us.QuittersCircle.model.report;

import com.pelletix.us.QuittersCircle.model.Identifiable;

public interface ReportSource extends Identifiable {
}
