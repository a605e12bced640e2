/*
 * Carries a numeric request type, a payload and an optional query, which WebServiceIntents reads
 * when it builds a request intent.
 */
package com.pelletix.us.QuittersCircle.Utils;

public class ServiceRequest {

    private final int type;
    private final String payload;
    /**
     * Stays null unless the three-argument constructor is used.
     */
    private String query;

    public ServiceRequest(int type, String payload) {
        this.type = type;
        this.payload = payload;
    }

    public ServiceRequest(int type, String payload, String query) {
        this(type, payload);
        this.query = query;
    }

    public int getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }

    public String getQuery() {
        return query;
    }
}
