/*
 * Fans one volume change out to every registered listener. It is a listener itself, so it can
 * stand wherever a single listener is expected.
 */
package com.cyrorio.liketoknowit.video.k1.core

import com.cyrorio.liketoknowit.video.k1.core.media.VolumeInfo

/**
 * The listeners of one player's volume, told in the order they were added. Not synchronized:
 * add, remove and notify on one thread.
 */
class VolumeChangedListeners : VolumeChangedListener {
    /**
     * A LinkedHashSet keeps insertion order and ignores a listener that is added twice.
     */
    private val listeners = LinkedHashSet<VolumeChangedListener>()

    fun add(listener: VolumeChangedListener) {
        listeners.add(listener)
    }

    fun remove(listener: VolumeChangedListener?) {
        if (listener != null) listeners.remove(listener)
    }

    override fun onVolumeChanged(volumeInfo: VolumeInfo) {
        // Iterating over a copy lets a listener remove itself or add another during notification
        // without a ConcurrentModificationException.
        for (listener in listeners.toList()) {
            listener.onVolumeChanged(volumeInfo)
        }
    }
}
