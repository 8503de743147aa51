/*
 * Adapts a controller's pipeline error callback to a PipelineErrorListener, adding the VIDEO value
 * this forwarder was constructed with.
 */
package com.velsatec.aviation.camera

import com.velsatec.aviation.camera.controller.VideoController
import com.velsatec.aviation.camera.listeners.PipelineErrorListener

internal class PipelineErrorListenerForwarder(
   val listener: PipelineErrorListener,
   val videoController: VideoController,
   val video: VideoViewerFragment.VIDEO
) : VideoController.ControllerErrorListener {

    override fun onErrorEncountered() {
        listener.onErrorEncountered(video)
    }
}
