/*
 * Relays the snapshot ready, created and finished events from a VideoController to a
 * SnapshotListener, adding the VIDEO value fixed at construction; the constructor is visible only
 * inside the module.
 */
package com.velsatec.aviation.camera

import com.velsatec.aviation.camera.controller.VideoController
import com.velsatec.aviation.camera.listeners.SnapshotListener

class SnapshotListenerForwarder internal constructor(
            val listener: SnapshotListener,
            val videoController: VideoController,
            val video: VideoViewerFragment.VIDEO
) : VideoController.ControllerSnapshotListener {

    override fun onSnapshotReady() {
        listener.onSnapshotReady(video)
    }

    override fun onSnapshotCreated() {
        listener.onSnapshotCreated(video)
    }

    override fun onSnapshotFinished() {
        listener.onSnapshotFinished(video)
    }
}
