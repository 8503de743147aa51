/*
 * Describes one camera stream and carries it through a Parcel in a fixed field order: id, host
 * address text, port and state ordinal. `isSubscribed` is not written, so it comes back false
 * after unparcelling.
 */
package com.velsatec.aviation.model

import android.os.Parcel
import android.os.Parcelable
import java.net.InetAddress

data class CameraMediaMetadata(val cameraId: String, val address: InetAddress, val port: Int, var state : CameraState = CameraState.DEACTIVATE, var isSubscribed : Boolean = false) : Parcelable {
    /**
     * Reads must mirror the write order in `writeToParcel`; a null id becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        InetAddress.getByName(parcel.readString()),
        parcel.readInt(),
        CameraState.values()[parcel.readInt()],
        false
    ) {
    }

    val videoUrl: String
        get() = "udp://" + address.hostAddress + ":" + port

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cameraId)
        parcel.writeString(address.hostAddress)
        parcel.writeInt(port)
        parcel.writeInt(state.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality and hash use only `cameraId`, so changing state or subscription keeps list and hash
     * lookups stable.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CameraMediaMetadata

        return cameraId == other.cameraId
    }

    override fun hashCode(): Int {
        return cameraId.hashCode()
    }

    override fun toString() = cameraId

    companion object CREATOR : Parcelable.Creator<CameraMediaMetadata> {
        override fun createFromParcel(parcel: Parcel): CameraMediaMetadata {
            return CameraMediaMetadata(parcel)
        }

        override fun newArray(size: Int): Array<CameraMediaMetadata?> {
            return arrayOfNulls(size)
        }
    }
}
