/*
 * Relays the record ready, progressed and finished events from a VideoController to a
 * RecordListener, tagging each one with the VIDEO it was constructed for so the listener can tell
 * which video raised it.
 */
package com.velsatec.aviation.camera

import com.velsatec.aviation.camera.controller.VideoController
import com.velsatec.aviation.camera.listeners.RecordListener

class RecordListenerForwarder internal constructor(
        val listener: RecordListener,
        val videoController: VideoController,
        val video: VideoViewerFragment.VIDEO
) : VideoController.ControllerRecordListener {

    override  fun onRecordReady() {
        listener.onRecordReady(video)
    }

    override  fun onRecordProgressed() {
        listener.onRecordProgressed(video)
    }

    override   fun onRecordFinished() {
        listener.onRecordFinished(video)
    }
}
