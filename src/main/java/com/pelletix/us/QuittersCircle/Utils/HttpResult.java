package com.pelletix.us.QuittersCircle.Utils;

/**
 * Body and status code of one HTTP exchange. For an I/O failure the body is the error message
 * (see HttpResponseException).
 */
public class HttpResult {

    private final String body;
    private final int statusCode;

    public HttpResult(String body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
