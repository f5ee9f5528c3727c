/*
 * A parcelable value for one media row, so that lists of them can travel in intent extras between
 * the picker and its caller.
 */
package com.zenreria.pickmedialib

import android.os.Parcel
import android.os.Parcelable

/** One row of the media store: file path, display name, size in bytes, duration in ms, mime type. */
class PickerMedia(
    val path: String,
    val name: String,
    val size: Long,
    val duration: Long,
    val mimeType: String
) : Parcelable {

    /**
     * The write order (path, name, size, duration, mime type) must match the reads in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(name)
        parcel.writeLong(size)
        parcel.writeLong(duration)
        parcel.writeString(mimeType)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PickerMedia> {
        /**
         * A null string read back becomes "", so the fields stay non-null.
         */
        override fun createFromParcel(parcel: Parcel) = PickerMedia(
            parcel.readString() ?: "", parcel.readString() ?: "",
            parcel.readLong(), parcel.readLong(), parcel.readString() ?: ""
        )

        override fun newArray(size: Int) = arrayOfNulls<PickerMedia>(size)
    }
}
