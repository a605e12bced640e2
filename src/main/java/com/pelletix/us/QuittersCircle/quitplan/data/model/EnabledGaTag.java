/*
 * Adds to GaTag an enabled flag that stays false until setEnabled runs.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model;

public class EnabledGaTag extends GaTag {
	private boolean enabled;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getEnabled() {
		return enabled;
	}
}
