/*
 * Bridges library connection events to the app through VenueManager: each callback logs, changes
 * device registration or camera state on the calling thread, then forwards the event to
 * venueConnectionListener on the UI thread through mActivity. If mActivity is null, no listener is
 * told, but registration changes still happen.
 */
package com.velsatec.aviation.services.venue

import com.velsatec.aviation.factory.CameraMediaFactory
import com.galtebex.venueapplibrary.common.ConnectionChangeListener
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo
import timber.log.Timber

class VenueManagerConnectionListener(private val venueManager: VenueManager) : ConnectionChangeListener {

    override fun onConnected(serverInfo: ServerInfo) {
        Timber.i("onConnected: $serverInfo")

        // Devices are registered before the UI listener hears of the connection.
        venueManager.registerDevices()

        venueManager.mActivity?.runOnUiThread {
            venueManager.venueConnectionListener?.onConnected(serverInfo)
        }
    }

    override fun onConnectFailed(cause: Int) {
        Timber.e("onConnectFailed: $cause")

        venueManager.mActivity?.runOnUiThread {
            venueManager.venueConnectionListener?.onConnectFailed(cause)
        }
    }

    override fun onDisconnect(cause: Int) {
        Timber.e("onDisconnect: $cause")
        venueManager.unRegisterDevices()
        // Every camera from CameraMediaFactory is marked as not subscribed, matching the
        // unregistration just done.
        for (cameraMedia in CameraMediaFactory.getCameraMediaList()) {
            cameraMedia.isSubscribed = false
        }

        venueManager.mActivity?.runOnUiThread {
            venueManager.venueConnectionListener?.onDisconnect(cause)
        }
    }

}
