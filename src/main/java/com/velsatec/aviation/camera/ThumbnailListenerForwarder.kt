/*
 * Relays the thumbnail ready, created and finished events from a VideoController to a
 * ThumbnailListener, passing along the VIDEO value fixed at construction; the constructor is
 * visible only inside the module.
 */
package com.velsatec.aviation.camera

import com.velsatec.aviation.camera.controller.VideoController
import com.velsatec.aviation.camera.listeners.ThumbnailListener

class ThumbnailListenerForwarder internal constructor(
            val listener: ThumbnailListener,
            val videoController: VideoController,
            val video: VideoViewerFragment.VIDEO
) : VideoController.ControllerThumbnailListener {

    override fun onThumbnailReady() {
        listener.onThumbnailReady(video)
    }

    override fun onThumbnailCreated() {
        listener.onThumbnailCreated(video)
    }

    override fun onThumbnailFinished() {
        listener.onThumbnailFinished(video)
    }
}
