package com.pelletix.questionnaire.model;

/**
 * This class represents a Generic Response Object
 *
 * @param <T> represented as a Generic
 */
public class Response<T> {
    private static final String EMPTY_RESPONSE = "";

    private T response;

    public Response(T responseItem) {
        setResponse(responseItem);
    }

    private void setResponse(T response) {
        this.response = response;
    }

    public T getResponse() {
        return response;
    }

    public String getResponseAsString() {
        return getResponse() == null ? EMPTY_RESPONSE : String.valueOf(getResponse());
    }
}
