/*
 * Callbacks for a camera's accessibility, subscription and deactivation by id, plus calls to
 * inhibit or uninhibit it.
 */
package com.velsatec.aviation.services.venue.listeners

interface VenueCameraListener {
    fun onCameraAccessible(cameraId : String)
    fun onCameraInaccessible(cameraId : String)
    fun onCameraSubscribed(cameraId: String, isOverlayCamera : Boolean)
    fun onCameraDeactivated(cameraId : String)
    fun uninhibitCamera()
    fun inhibitCamera()

}
