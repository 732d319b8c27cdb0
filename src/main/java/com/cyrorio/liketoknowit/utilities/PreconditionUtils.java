/*
 * Provides a static null check that returns its argument, so it can be used inline in an
 * assignment.
 */
package com.cyrorio.liketoknowit.utilities;

/** Argument checks. */
public final class PreconditionUtils {

    private PreconditionUtils() {
    }

    /** Returns [reference], or throws NullPointerException when it is null. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
