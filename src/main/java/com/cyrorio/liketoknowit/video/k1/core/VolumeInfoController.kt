/*
 * Contract for volume control in VolumeInfo terms: setVolumeInfo reports whether anything changed,
 * listeners added here are told of later changes, and removing null is allowed.
 */
package com.cyrorio.liketoknowit.video.k1.core

import com.cyrorio.liketoknowit.video.k1.core.media.VolumeInfo

/** A player whose volume is set and read as a VolumeInfo, with listeners of its changes. */
interface VolumeInfoController {
    fun getVolumeInfo(): VolumeInfo

    /** Returns true when the volume changed. */
    fun setVolumeInfo(volumeInfo: VolumeInfo): Boolean

    fun addVolumeChangedListener(listener: VolumeChangedListener)

    fun removeVolumeChangedListener(listener: VolumeChangedListener?)
}
