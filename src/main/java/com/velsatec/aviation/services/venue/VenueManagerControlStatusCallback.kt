/*
 * Filters control status responses and turns camera entries into UI events. Responses whose header
 * holds a command other than GET are dropped, and so are empty ones. Entries for devId "507" have
 * their controlId mapped to a camera id, and each match is reported on the UI thread: first as
 * subscribed, then as accessible, inaccessible or deactivated, depending on the value string.
 */
package com.velsatec.aviation.services.venue

import com.velsatec.aviation.factory.CameraMediaFactory
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType
import timber.log.Timber

class VenueManagerControlStatusCallback(private val venueManager: VenueManager) : ControlStatusCallback {

    override fun statusUpdate(result: ControlStatus) {
        // A missing header lets the update through; only a header that is present with a non-GET
        // cmd is rejected.
        if (result.appHdr != null) {
            val appHeader = result.appHdr!!

            if (appHeader.cmd != CmdType.GET) {
                return
            }
        }
        // This check also guards the index-0 access in the log line below.
        if (result.appDataArray.size == 0) {
            return
        }

        Timber.d("CAM: Received Update size: %d. DevKey[0]: %s", result.appDataArray.size, result.appDataArray[0].key)
        result.appDataArray.forEach {
            val devId = it.devId
            val controlId = it.controlId

            if (devId == "507") {
                val CamId = CameraMediaFactory.getCameraIdFromCamVenueId(controlId)
                // Entries whose controlId yields an empty camera id are skipped.
                if (CamId.isNotEmpty()) {
                    Timber.i("CAM: %s Status: %s", CamId, it.value)
                    venueManager.mActivity?.runOnUiThread {
                        venueManager.venueCameraListener?.onCameraSubscribed(CamId, true)
                        // "true" means accessible and "false" means inaccessible; any other
                        // string, the empty one included, means deactivated.
                        // onCameraSubscribed(CamId, true) is sent before each of these.
                        when (it.value) {
                            "true" -> {
                                venueManager.venueCameraListener?.onCameraAccessible(CamId)
                            }
                            "false" -> {
                                venueManager.venueCameraListener?.onCameraInaccessible(CamId)
                            }
                            else -> {
                                venueManager.venueCameraListener?.onCameraDeactivated(CamId)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Errors are only logged; no listener is told.
     */
    override fun error(error: ControlStatus) {
        Timber.e("Error Response: %s", error.toString())
    }

}
