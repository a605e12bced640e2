/*
 * Holds an enum of HTTP methods, each carrying its verb string.
 */
package com.pelletix.us.QuittersCircle.quitplan.webservices;

public final class TilesUrls {

	public static enum Method {
		GET("GET");

		public final String value;

		Method(String value) {
			this.value = value;
		}
	}


}
