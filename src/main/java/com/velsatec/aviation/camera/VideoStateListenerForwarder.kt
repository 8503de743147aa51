/*
 * Relays a controller's video state change to a VideoStateListener, passing the old and new
 * VideoState through unchanged and adding the VIDEO value fixed at construction.
 */
package com.velsatec.aviation.camera

import com.velsatec.aviation.camera.controller.VideoController
import com.velsatec.aviation.camera.listeners.VideoStateListener
import com.velsatec.aviation.camera.states.VideoState

internal class VideoStateListenerForwarder(
   val listener: VideoStateListener,
   val videoController: VideoController,
   val video: VideoViewerFragment.VIDEO
) : VideoController.ControllerVideoStateListener {

    override fun onChangeVideoState(oldState: VideoState, newState: VideoState) {
        listener.onChangeVideoState(oldState, newState, video)
    }
}
