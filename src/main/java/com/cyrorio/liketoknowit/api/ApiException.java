package com.cyrorio.liketoknowit.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Headers;

/**
 * Unchecked base type for all mapped API errors, so callers need not declare it.
 */
public class ApiException extends RuntimeException{
    /** The message the code throws when a creator still has to accept the latest terms. */
    public static final String UNSIGNED_TOS_MESSAGE = "latest terms";
    /** Response header that carries the page where the latest terms are accepted. */
    public static final String TOS_ACCEPTANCE_URI_HEADER = "X-Tos-Acceptance-Uri";

    public ApiException() {}

    public ApiException(final String message) {
        super(message);
    }

    protected ApiException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /** True when this error says that the latest terms of service are not signed. */
    public boolean isUnsignedTOS() {
        return UNSIGNED_TOS_MESSAGE.equals(getMessage());
    }

    /** Returns the throwable itself when it is an ApiException, else an ApiException around it. */
    @NonNull
    public static ApiException wrap(@Nullable Throwable throwable) {
        if (throwable instanceof ApiException) {
            return (ApiException) throwable;
        }
        if (throwable == null) {
            return new ApiException();
        }
        return new ApiException(throwable.getMessage(), throwable);
    }

    public static boolean isUnsignedTOS(@Nullable Headers headers) {
        return unsignedTosAcceptanceUriStringFromHeaders(headers) != null;
    }

    /** The acceptance page of an unsigned-terms response, or null when the headers carry none. */
    @Nullable
    public static String unsignedTosAcceptanceUriStringFromHeaders(@Nullable Headers headers) {
        if (headers == null) {
            return null;
        }
        String uri = headers.get(TOS_ACCEPTANCE_URI_HEADER);
        return uri == null || uri.trim().isEmpty() ? null : uri.trim();
    }
}
