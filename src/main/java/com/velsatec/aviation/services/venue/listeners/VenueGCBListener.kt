/*
 * Two callbacks for Gcb touch-down and touch-up actions.
 */
package com.velsatec.aviation.services.venue.listeners

interface VenueGCBListener {
    fun onGcbTouchActionDown()
    fun onGcbTouchActionUp()
}
