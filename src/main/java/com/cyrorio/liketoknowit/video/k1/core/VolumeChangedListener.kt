/*
 * A fun interface, so a Kotlin lambda can be passed wherever a listener is expected.
 */
package com.cyrorio.liketoknowit.video.k1.core

import com.cyrorio.liketoknowit.video.k1.core.media.VolumeInfo

/** Told when a player's volume (level or mute) changes. */
fun interface VolumeChangedListener {
    fun onVolumeChanged(volumeInfo: VolumeInfo)
}
