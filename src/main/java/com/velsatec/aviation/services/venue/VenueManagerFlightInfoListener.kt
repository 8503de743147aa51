/*
 * Turns library flight data changes into UI events. It looks up the destination city for the
 * airport code in the client's language and logs the values. Then, on the UI thread, it passes
 * time to destination, a distance, path percent and city to venueFlightInfoListener.
 */
package com.velsatec.aviation.services.venue

import com.galtebex.venueapplibrary.flightinfo.FlightInfoManager
import com.galtebex.venueapplibrary.flightinfo.api.BasicFlightData
import com.galtebex.venueapplibrary.flightinfo.api.IFlightInfoManager
import timber.log.Timber

class VenueManagerFlightInfoListener(private val venueManager: VenueManager) : IFlightInfoManager.FlightInfoListener {

    /**
     * Closing the flight info panel triggers nothing here.
     */
    override fun onFlightInfoPanelClosed(cause: Int) {

    }

    override fun onBasicFlightDataChanged(basicFlightData: BasicFlightData) {
        val instance = FlightInfoManager.getInstance()
        val airportCode = basicFlightData.destAirportCode

        val venueMessageBus = venueManager.mVenueMessageBus
        // The language passed is null when mVenueMessageBus or its clientInfo is null.
        val airportCity = instance.getCityNameFromCode(airportCode, venueMessageBus?.clientInfo?.language)


        Timber.i(
            "onBasicFlightDataChanged: " +
                    "- ttd:${basicFlightData.ttd}" +
                    " - flightPathPercent:${basicFlightData.flightPathPercent}" +
                    " - airportCode:${basicFlightData.destAirportCode}" +
                    " - airportCity:$airportCity"
        )

        // All four callbacks run in this order within one UI-thread task. Nothing is sent if
        // mActivity or venueFlightInfoListener is null, though the log line above has already been
        // written.
        venueManager.mActivity?.runOnUiThread {
            venueManager.venueFlightInfoListener?.onTimeToDestinationChanged(basicFlightData.ttd)

            // Fixed distance value, not taken from the flight data
            venueManager.venueFlightInfoListener?.onDistanceToDestinationChanged(230)

            venueManager.venueFlightInfoListener?.onFlightPathPercentChanged(basicFlightData.flightPathPercent)
            venueManager.venueFlightInfoListener?.onDestinationAirportChanged(airportCity)
        }

    }

}
