/*
 * Callback a list loader uses to report each change to the screen showing it, passing both sizes
 * so the receiver need not track them.
 */
package com.cyrorio.liketoknowit.influencercarousel.delegates;

import com.cyrorio.liketoknowit.notify.NotifyType;

import java.util.List;

/**
 * Told when a list's data changed: what kind of change, the sizes before and after and the new
 * data (null when the load failed or the end was reached). A Java interface, so implementers may
 * take the data as a list of nullable items or as a nullable list, as the screens do.
 */
public interface NotifyDelegate {
    void notifyChange(NotifyType type, int sizeBefore, int sizeAfter, List<Object> data);
}
