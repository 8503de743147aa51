package com.velsatec.aviation.display

/**
 * Listener for camera views click
 */
interface NavigationCameraViewsClickListener {
    /**
     * Fired when a camera view is clicked
     */
    fun onCameraViewClick(cameraId: String)
}
