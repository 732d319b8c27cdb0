/*
 * A single callback through which an implementer is told to end its loading state.
 */
package com.cyrorio.liketoknowit.discover;

public interface StopLoadingDelegate {
    void stopLoading();
}
