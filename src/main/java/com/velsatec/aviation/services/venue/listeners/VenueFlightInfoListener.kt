/*
 * Callbacks for remaining time in seconds, destination city, remaining distance and flight-path
 * progress percentage.
 */
package com.velsatec.aviation.services.venue.listeners

interface VenueFlightInfoListener {
    fun onTimeToDestinationChanged(timeRemainingInSeconds : Long)
    fun onDestinationAirportChanged(destinationCityName : String)
    fun onDistanceToDestinationChanged(distanceRemaining : Long)
    fun onFlightPathPercentChanged(percent : Int)
}
