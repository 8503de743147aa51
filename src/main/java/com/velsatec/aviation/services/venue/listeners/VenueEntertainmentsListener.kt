/*
 * Argument-free callbacks that toggle entertainment controls and pause or resume an override.
 */
package com.velsatec.aviation.services.venue.listeners

interface VenueEntertainmentsListener {
    fun disableEntertainmentsControls()
    fun enableEntertainmentsControls()
    fun pauseEntertainmentsOverride()
    fun resumeEntertainmentsOverride()
}
