/*
 * Builds a cached list of camera metadata from the build-time `CAMERAS` configuration and serves
 * lookups, state changes and navigation over it. Every entry starts as DEACTIVATE. The enable,
 * disable and deactivate calls change the shared entries in place, so the filtered views reflect
 * whichever of those calls ran before. Previous and next move only through cameras that are not
 * deactivated, and they wrap at both ends.
 */
package com.velsatec.aviation.factory

import android.content.res.Resources
import com.dassault.falconskyview.R
import com.velsatec.aviation.camera.BuildConfig
import com.velsatec.aviation.model.CameraMediaMetadata
import com.velsatec.aviation.model.CameraState
import java.net.Inet4Address

object CameraMediaFactory {
    private var cameraMediaInitList = ArrayList<CameraMediaMetadata>()

    fun getCameraMediaList(): ArrayList<CameraMediaMetadata> {
        // The list is filled lazily, only while it is empty; if `CAMERAS` has no entries, it is
        // rescanned on every call.
        if (cameraMediaInitList.isEmpty()) {
            // Camera configuration placed in Variant "CAMERAS". see App Gradle file.
            for (cameraConfiguration in BuildConfig.CAMERAS) {
                // Each configuration entry must hold the id at index 0, the address text at 1 and
                // the decimal port at 2; a non-numeric port makes `toInt` throw
                // NumberFormatException.
                val cameraMetadata = CameraMediaMetadata(
                    cameraConfiguration[0],
                    Inet4Address.getByName(cameraConfiguration[1]),
                    cameraConfiguration[2].toInt(),
                    CameraState.DEACTIVATE
                )
                cameraMediaInitList.add(cameraMetadata)
            }
        }
        return cameraMediaInitList
    }

    fun getConfiguredCamerasMediaList(): List<CameraMediaMetadata> {
        return getCameraMediaList().filter { it.state != CameraState.DEACTIVATE }
    }

    /**
     * The index counts only non-deactivated cameras, not the full list, and is -1 if the id is
     * absent or deactivated. Example: tail (DEACTIVATE), forward (ACCESSIBLE), down (INACCESSIBLE)
     * gives "down" the index 1.
     */
    fun getCameraMediaIndex(cameraId: String): Int {
        return getCameraMediaList()
            .filter { it.state != CameraState.DEACTIVATE }
            .indexOfFirst { it.cameraId == cameraId }
    }

    /**
     * Unrecognised ids yield an empty string rather than a fallback name.
     */
    fun getCameraNameFromId(id: String, resources: Resources): String = when (id) {
        "tail" -> resources.getString(R.string.camera_name_tail)
        "lefthand" -> resources.getString(R.string.camera_name_left)
        "righthand" -> resources.getString(R.string.camera_name_right)
        "forward" -> resources.getString(R.string.camera_name_forward)
        "down" -> resources.getString(R.string.camera_name_down)
        "aft" -> resources.getString(R.string.camera_name_aft)
        else -> ""
    }

    fun getCameraIdFromCamVenueId(camVenueId: String): String = when (camVenueId) {
        "1" -> "tail"
        "2" -> "forward"
        "3" -> "righthand"
        "4" -> "aft"
        "5" -> "lefthand"
        "6" -> "down"
        else -> ""
    }

    /**
     * The first entry with a matching id wins; a null id never matches, since every stored id is
     * non-null.
     */
    fun getCameraMedia(cameraId: String?): CameraMediaMetadata? {
        return getCameraMediaList().find{it.cameraId == cameraId}
    }

    /**
     * An unknown or null id is silently ignored, here and in the other setters.
     */
    fun enableCamera(cameraId: String?) {
        getCameraMedia(cameraId)?.state = CameraState.ACCESSIBLE
    }

    fun disableCamera(cameraId: String?) {
        getCameraMedia(cameraId)?.state = CameraState.INACCESSIBLE
    }

    fun deactivateCamera(cameraId: String?) {
        getCameraMedia(cameraId)?.state = CameraState.DEACTIVATE
    }

    fun updateSubscribedStatus(cameraId: String?, status: Boolean) {
        getCameraMedia(cameraId)?.isSubscribed = status
    }

    fun getSubscribedStatus(cameraId: String?): Boolean {
        // Comparing with true turns a missing camera into false.
        return getCameraMedia(cameraId)?.isSubscribed == true
    }

    /**
     * `indexOf` relies on equality by `cameraId` alone, so a copy holding a different state is
     * still found. Example: in [a, b, c] the previous of a is c, and a single camera returns
     * itself.
     */
    fun getPreviousCameraMedia(currentCameraData: CameraMediaMetadata) : CameraMediaMetadata? {
        return getConfiguredCamerasMediaList().let {
            val index = it.indexOf(currentCameraData)
            when {
                index == -1 -> null
                index == 0 -> it[it.size - 1]
                else -> it[index - 1]
            }
        }
    }

    fun getNextCameraMedia(currentCameraData: CameraMediaMetadata) : CameraMediaMetadata? {
        return getConfiguredCamerasMediaList().let {
            val index = it.indexOf(currentCameraData)
            when {
                index == -1 -> null
                // The last camera wraps around to the first.
                index == it.size - 1 -> it[0]
                else -> it[index + 1]
            }
        }
    }
}
