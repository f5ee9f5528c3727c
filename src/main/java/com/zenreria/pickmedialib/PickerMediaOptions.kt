/*
 * Parcelable settings that the caller hands to the picker: the media type and the fewest and most
 * items to choose, all defaulting to 1. @JvmOverloads gives Java callers the shorter constructors.
 */
package com.zenreria.pickmedialib

import android.os.Parcel
import android.os.Parcelable

/** What the picker offers: type 1 images, 2 videos, anything else audio; how many may be chosen. */
class PickerMediaOptions @JvmOverloads constructor(
    private val type: Int = 1,
    private val minCount: Int = 1,
    private val maxCount: Int = 1
) : Parcelable {

    fun type() = type

    fun minCount() = minCount

    fun maxCount() = maxCount

    /**
     * These are written as type, min, max, and createFromParcel reads them in that order, so the
     * two must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(minCount)
        parcel.writeInt(maxCount)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PickerMediaOptions> {
        override fun createFromParcel(parcel: Parcel) =
            PickerMediaOptions(parcel.readInt(), parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<PickerMediaOptions>(size)
    }
}
