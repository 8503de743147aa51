/*
 * Parcelable value holding a stream URL and two latency settings, so it can travel in intents and
 * bundles.
 */
package com.velsatec.aviation.camera

import android.os.Parcel
import android.os.Parcelable

data class VideoViewer(var url: String? = "",
                       var latency: Int = 800,
                       var rtpJitterLatency: Int = 400): Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them; readString may return null,
     * which is why url is nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(latency)
        parcel.writeInt(rtpJitterLatency)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so Android finds the Parcelable creator it needs for unparceling.
     */
    companion object CREATOR : Parcelable.Creator<VideoViewer> {
        override fun createFromParcel(parcel: Parcel): VideoViewer = VideoViewer(parcel)

        override fun newArray(size: Int): Array<VideoViewer?> = arrayOfNulls(size)
    }
}
