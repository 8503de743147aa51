/*
 * Forwards system events to the VenueManager's listeners. A settings change refreshes the
 * media-sharing state and reports the device type. When the client language differs from
 * appLocale, or jObject is null, it also starts a language download and publishes the destination
 * city. The messages "ent_override" and "camera_inhibit" add or remove their id in a shared lock
 * set, and entertainment controls are re-enabled only once that set is empty. Work is posted
 * through the activity's runOnUiThread, so nothing in those blocks happens while mActivity is
 * null, including changes to the lock set.
 */
package com.velsatec.aviation.services.venue

import com.velsatec.aviation.resources.appLocale
import com.velsatec.aviation.resources.jObject
import com.galtebex.venueapplibrary.common.SystemEventListener
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo
import com.galtebex.venueapplibrary.flightinfo.FlightInfoManager
import java.util.Locale
import timber.log.Timber

class VenueManagerSystemEventListener internal constructor(private val venueManager: VenueManager)
    : SystemEventListener {

    // Message ids that currently keep the entertainment controls disabled
    var enableEntertainmentsControlsLock : HashSet<String> = HashSet()

    override fun onSettingsChanged(settingName: String, settingValue: String, clientInfo: ClientInfo) {
        Timber.i("onSettingsChanged: clientInfo: ${clientInfo} settingName: ${settingName} settingValue: ${settingValue}")
        // This runs on the calling thread for every setting, whatever its name, before any UI work
        // is posted.
        venueManager.mediaSharedAllowedChange()
        venueManager.mActivity?.runOnUiThread {
            Timber.i("onDeviceTypeChange: venueDeviceType: ${clientInfo.venueDeviceType}")
            venueManager.venueDeviceTypeListener?.onDeviceTypeChange(clientInfo.venueDeviceType)
            // The language comparison is a case-sensitive string equality.
            if(!appLocale.language.equals(clientInfo.language) || jObject == null) {
                Timber.i("languageChange: venueDeviceType: ${Locale(clientInfo.language)}")
                venueManager.initLanguageFileDownload(clientInfo.language)

                // The city lookup passes null as the code and only the new language.
                val airportCity = FlightInfoManager.getInstance().getCityNameFromCode(null, clientInfo.language)
                // runOnUiThread runs this immediately because the enclosing block is already on
                // the UI thread.
                venueManager.mActivity?.runOnUiThread {
                    venueManager.venueFlightInfoListener?.onDestinationAirportChanged(airportCity)
                }
            }
        }
    }

    override fun onSystemMessage(msgId: String, value: String) {
        Timber.i("onSystemMessage: MsgId: ${msgId} Value: ${value}")
        // For example, " True\n" becomes "true". Any other value, or any other msgId, is ignored.
        val normalizedValue = value.lowercase().replace(Regex("\\s+"), "")
        when(msgId){
            "ent_override" -> when(normalizedValue){
                "true" -> {
                    venueManager.mActivity?.runOnUiThread {
                        venueManager.venueEntertainmentsListener?.pauseEntertainmentsOverride()
                        // The set is a HashSet, so repeated "true" messages store one entry and a
                        // single "false" releases it.
                        enableEntertainmentsControlsLock.add(msgId)
                        venueManager.venueEntertainmentsListener?.disableEntertainmentsControls()
                    }
                }
                "false" -> {
                    venueManager.mActivity?.runOnUiThread {
                        venueManager.venueEntertainmentsListener?.resumeEntertainmentsOverride()
                        enableEntertainmentsControlsLock.remove(msgId)
                        // For example, camera_inhibit true, then ent_override true, then
                        // ent_override false leaves {camera_inhibit}, so the controls stay
                        // disabled.
                        if(enableEntertainmentsControlsLock.isEmpty()) {
                            venueManager.venueEntertainmentsListener?.enableEntertainmentsControls()
                        }
                    }
                }
            }
            "camera_inhibit" -> when(normalizedValue) {
                "true" -> {
                    venueManager.mActivity?.runOnUiThread {
                        enableEntertainmentsControlsLock.add(msgId)
                        venueManager.venueEntertainmentsListener?.disableEntertainmentsControls()
                        venueManager.venueCameraListener?.inhibitCamera()
                    }
                }
                "false" -> {
                    venueManager.mActivity?.runOnUiThread {
                        enableEntertainmentsControlsLock.remove(msgId)
                        if(enableEntertainmentsControlsLock.isEmpty()) {
                            venueManager.venueEntertainmentsListener?.enableEntertainmentsControls()
                        }
                        // The camera is uninhibited even when another lock keeps the controls
                        // disabled.
                        venueManager.venueCameraListener?.uninhibitCamera()
                    }
                }
            }
        }
    }
}
