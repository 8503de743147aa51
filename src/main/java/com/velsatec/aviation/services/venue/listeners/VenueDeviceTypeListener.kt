/*
 * A single callback that receives a changed VenueDeviceType value.
 */
package com.velsatec.aviation.services.venue.listeners

import com.galtebex.venueapplibrary.common.clientinfo.VenueDeviceType

interface  VenueDeviceTypeListener {
    fun onDeviceTypeChange(vdt : VenueDeviceType)
}
