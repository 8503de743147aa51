/*
 * Relays network changes to the splash activity on its UI thread. An available connection starts
 * the venue framework only if location is already granted, without prompting, and a lost
 * connection disconnects it.
 */
package com.velsatec.aviation.builder

import com.velsatec.aviation.camera.network.NetworkManager

class SplashScreenNetworkConnectionListener(private val activity: SplashScreenActivity) : NetworkManager.NetworkConnectionListener {
    override fun onConnectionAvailable() {
        activity.runOnUiThread {
            activity.checkPermission(false) {
                activity.connectVenueAppFramework()
            }
        }
    }

    override fun onConnectionUnavailable() {
        activity.runOnUiThread {
            activity.disconnectVenueAppFramework()
        }
    }
}
