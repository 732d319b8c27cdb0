/*
 * Makes a tag and an aspect ratio parcelable, so the pair can be passed through Android parcels.
 */
package com.cyrorio.liketoknowit.video

import android.os.Parcel
import android.os.Parcelable

data class InitData(
    val tag: String,
    val aspectRatio: Float
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tag)
        parcel.writeFloat(aspectRatio)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InitData> = object : Parcelable.Creator<InitData> {
            override fun createFromParcel(parcel: Parcel): InitData {
                // Fields are read in the order writeToParcel wrote them, tag then ratio; the !!
                // throws if a null string is read where the tag should be.
                return InitData(
                    parcel.readString()!!,
                    parcel.readFloat()
                )
            }

            override fun newArray(size: Int): Array<InitData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
