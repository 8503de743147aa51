package com.velsatec.aviation.camera.listeners

import com.velsatec.aviation.camera.VideoViewerFragment

/**
 * listener for the recording callbacks
 */
interface RecordListener {
    /**
     * the recording is ready to be started
     * @param video
     *          which video is ready to record
     */
    fun onRecordReady(video: VideoViewerFragment.VIDEO)

    /**
     * the recording is in progress.
     * @param video
     *          which video is being recorded
     */
    fun onRecordProgressed(video: VideoViewerFragment.VIDEO)

    /**
     * the recording has just finished.
     * @param video
     *          which video has finished
     */
    fun onRecordFinished(video: VideoViewerFragment.VIDEO)
}
