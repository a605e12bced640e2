/*
 * Holds the id, URL, HTTP method and JSON payload text for one web service call. Every field
 * starts as an empty string, and toString() prints all four.
 */
package com.pelletix.us.QuittersCircle.webservice;

class WebServiceObj {
    public String id = "";
    public String url = "";
    public String method = "";
    public String payload = "";

    public WebServiceObj() { }

    @Override
    public String toString() {
        return "WebServiceObj{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", payload='" + payload + '\'' +
                '}';
    }
}
