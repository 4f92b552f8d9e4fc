package com.braletix.asia.coinslibrary.exceptions;

/**
 * Thrown by the HTTP helpers for any response outside 200-204. The message is the response body
 * (or "Unexpected error" when there is none), so callers parse it as the server's JSON error.
 */
public class ErrorResponseException extends Exception {

    public final int statusCode;
    public final String url;

    public ErrorResponseException(String message, int statusCode, String url) {
        super(message);
        this.statusCode = statusCode;
        this.url = url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public String getUrl() {
        return url;
    }
}
