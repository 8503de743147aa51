/*
 * Relays each of the five time-lapse callbacks of a VideoController to the TimeLapseListener
 * method of the same name, adding the VIDEO value fixed at construction so the listener knows
 * which video produced the event.
 */
package com.velsatec.aviation.camera

import com.velsatec.aviation.camera.controller.VideoController
import com.velsatec.aviation.camera.listeners.TimeLapseListener

class TimeLapseListenerForwarder internal constructor(
            val listener: TimeLapseListener,
            val videoController: VideoController,
            val video: VideoViewerFragment.VIDEO
) : VideoController.ControllerTimeLapseListener {

    override fun onTimeLapseReady() {
        listener.onTimeLapseReady(video)
    }

    override fun onTimeLapseProgressed() {
        listener.onTimeLapseProgressed(video)
    }

    override fun onTimeLapseCaptureTempFilesStart() {
        listener.onTimeLapseCaptureTempFilesStart(video)
    }

    override fun onTimeLapseVideoBuilderStart() {
        listener.onTimeLapseVideoBuilderStart(video)
    }

    override fun onTimeLapseFinished() {
        listener.onTimeLapseFinished(video)
    }
}
