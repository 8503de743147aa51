package com.velsatec.aviation.camera.listeners

import com.velsatec.aviation.camera.VideoViewerFragment

/**
 * a pipeline error was encountered
 */
interface PipelineErrorListener {
    /**
     * a pipeline error was encountered
     */
    fun onErrorEncountered(video: VideoViewerFragment.VIDEO)
}
