package com.cyrorio.liketoknowit.api;

/**
 * Unchecked base type for all mapped API errors, so callers need not declare it.
 */
public class ApiException extends RuntimeException{
    public ApiException() {}

    public ApiException(final String message) {
        super(message);
    }

    protected ApiException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
