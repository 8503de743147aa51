package com.velsatec.aviation.camera.listeners

import com.velsatec.aviation.camera.VideoViewerFragment

/**
 * listener for the Time Lapse callbacks
 */
interface TimeLapseListener {

    /**
     * the time lapse is ready to be started
     * @param video
     *          which time lapse is ready to be started
     */
    fun onTimeLapseReady(video: VideoViewerFragment.VIDEO)

    /**
     * the time lapse is in progress.
     * @param video
     *          which time lapse is in progress.
     */
    fun onTimeLapseProgressed(video: VideoViewerFragment.VIDEO)

    /**
     * the time lapse images capture start
     * @param video
     *          which time lapse has been started
     */
    fun onTimeLapseCaptureTempFilesStart(video: VideoViewerFragment.VIDEO)

    /**
     * the time lapse images will start to build the video
     * @param video
     *          which time lapse has been started
     */
    fun onTimeLapseVideoBuilderStart(video: VideoViewerFragment.VIDEO)

    /**
     * the time lapse has just finished.
     * @param video
     *          which time lapse has been finished
     */
    fun onTimeLapseFinished(video: VideoViewerFragment.VIDEO)
}
