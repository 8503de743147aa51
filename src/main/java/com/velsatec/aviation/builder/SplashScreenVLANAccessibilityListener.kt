/*
 * Shows whether the VLAN host is reachable in the splash screen's VLAN text view, posting each
 * update to the UI thread first.
 */
package com.velsatec.aviation.builder

import android.widget.TextView
import com.velsatec.aviation.camera.R
import com.velsatec.aviation.camera.network.NetworkManager
import com.velsatec.aviation.resources.hideOrShow

class SplashScreenVLANAccessibilityListener(private val activity: SplashScreenActivity): NetworkManager.IPAccessibilityListener {

    override fun onIPAccessible(IPAddress: String, numberOfAttempts: Int, maxAttempts: Int?) {
        activity.runOnUiThread {
            // Passes true when the host is reachable and false when it is not, the same way the
            // activity's internet listener does.
            activity.findViewById<TextView>(R.id.connection_vlan_text).hideOrShow(true)
        }
    }

    override fun onIPInaccessible(IPAddress: String, numberOfAttempts: Int, maxAttempts: Int?) {
        activity.runOnUiThread {
            activity.findViewById<TextView>(R.id.connection_vlan_text).hideOrShow(false)
        }
    }
}
