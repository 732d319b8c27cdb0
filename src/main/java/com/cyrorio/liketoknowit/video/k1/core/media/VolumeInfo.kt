/*
 * Holds a mute flag and a volume level, with full-volume and zero-volume presets and a constructor
 * that copies another instance.
 */
package com.cyrorio.liketoknowit.video.k1.core.media

import android.os.Parcel
import android.os.Parcelable

data class VolumeInfo(val mute: Boolean = false, val volume: Float = 1f) : Parcelable {
    companion object {
        val DEFAULT_ACTIVE = VolumeInfo(mute = false, volume = 1f)
        /**
         * Silent through volume 0 alone, while mute stays false.
         */
        val DEFAULT_INACTIVE = VolumeInfo(mute = false, volume = 0f)
    }

    constructor(original: VolumeInfo) : this(
        original.mute,
        original.volume
    )

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) { }
}
