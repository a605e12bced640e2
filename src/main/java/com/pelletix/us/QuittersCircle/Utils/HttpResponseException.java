package com.pelletix.us.QuittersCircle.Utils;

/*
 * Static class to handle HttpResponseException Error Conditions
 */
public class HttpResponseException {
    /**
     * Every exception becomes an IO error, and the message is null when the exception carries
     * none.
     */
    public static HttpResult fromException(Exception e) {
        return new HttpResult(e.getMessage(), Exceptions.IO.ordinal());
    }

    public enum Exceptions {
        IO,
    }

}
