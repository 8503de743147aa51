/*
 * Callbacks for an overlay opening, identified by an integer id, and for it closing.
 */
package com.velsatec.aviation.services.venue.listeners

interface VenueOverlayListener {
    fun onOverlayOpened(overlayID : Int)
    fun onOverlayClosed()
}
