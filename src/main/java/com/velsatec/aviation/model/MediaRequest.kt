/*
 * A Parcelable playback request naming the media, its type, the start position, whether to start
 * playing and whether to loop. Any of the three strings may be null. Each boolean travels as one
 * byte, written as 1 or 0, and any nonzero byte reads back as true.
 */
package com.velsatec.aviation.model

import android.os.Parcel
import android.os.Parcelable

data class MediaRequest(
    val requestId: String? = null,
    val mediaId: String?,
    val mediaType: String?,
    val position: Long = 0L,
    val playWhenReady : Boolean = true,
    val loop: Boolean = false
) : Parcelable {
    /**
     * Fields are read in exactly the order `writeToParcel` writes them; a mismatch would shift
     * every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(requestId)
        parcel.writeString(mediaId)
        parcel.writeString(mediaType)
        parcel.writeLong(position)
        parcel.writeByte(if (playWhenReady) 1 else 0)
        parcel.writeByte(if (loop) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MediaRequest> {
        override fun createFromParcel(parcel: Parcel): MediaRequest {
            return MediaRequest(parcel)
        }

        override fun newArray(size: Int): Array<MediaRequest?> {
            return arrayOfNulls(size)
        }
    }
}
