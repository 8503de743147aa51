package com.velsatec.aviation.camera.listeners

import com.velsatec.aviation.camera.VideoViewerFragment
import com.velsatec.aviation.camera.states.VideoState

/**
 * VideoState Listener.
 */
interface VideoStateListener {

    /**
     * The state has just changed
     * @param oldState
     *          The state we just left
     * @param video
     *          The Video which changed its state
     * @param newState
     *          The state we just entered
     */
    fun onChangeVideoState(oldState: VideoState, newState: VideoState, video: VideoViewerFragment.VIDEO)
}
