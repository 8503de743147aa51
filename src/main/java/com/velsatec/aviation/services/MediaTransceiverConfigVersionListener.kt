/*
 * Once the config version is ready, works on the UI thread and registers an update listener that
 * marks the decision made, hides the update alert and finishes framework init. If an update is
 * required and no decision exists yet, it shows the store alert unless one is already showing,
 * then stops. Otherwise it notifies the listeners at once, so init finishes straight away.
 */
package com.velsatec.aviation.services

import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo
import com.galtebex.venueapplibrary.core.util.AndroidUtil

internal class MediaTransceiverConfigVersionListener(val activity: MediaTransceiverActivity) : ClientInfo.ConfigVersionListener {
    override fun onConfigVersionReady() {
        activity.runOnUiThread {
            // A new listener is added on each call of onConfigVersionReady.
            AndroidUtil.addAppUpdateListener(object : AndroidUtil.AppUpdateListener {
                override fun onAppUpdateInput() {
                    // Set first, so later readiness callbacks skip the alert branch.
                    activity.isUpdateDecisionReady = true

                    if (AndroidUtil.appUpdateAlert != null && AndroidUtil.appUpdateAlert.isShowing) {
                        AndroidUtil.appUpdateAlert.hide()
                    }
                    activity.finishVenueAppFrameworkInit()
                }
            })
            if (!activity.isDestroyed && ClientInfo.getInstance().isAppUpdateRequired && !activity.isUpdateDecisionReady) {
                // An update alert is already on screen; the listener above handles the user's choice
                if (AndroidUtil.appUpdateAlert != null && AndroidUtil.appUpdateAlert.isShowing) {
                    return@runOnUiThread
                }
                AndroidUtil.showAppUpdateAlert(activity, "market://details?id=com.example.inflightapp")
                return@runOnUiThread
            }
            AndroidUtil.notifyAppUpdateListeners()
        }
    }

}
