package com.velsatec.aviation.camera.listeners

import com.velsatec.aviation.camera.VideoViewerFragment

/**
 * listener for the Thumbnail callbacks
 */
interface ThumbnailListener {

    /**
     * the Thumbnail is ready to be created
     * @param video
     *          which Thumbnail is ready to be created
     */
    fun onThumbnailReady(video: VideoViewerFragment.VIDEO)

    /**
     * the Thumbnail has been created.
     * @param video
     *          which Thumbnail has been created
     */
    fun onThumbnailCreated(video: VideoViewerFragment.VIDEO)

    /**
     * the Thumbnail has just finished.
     * @param video
     *          which Thumbnail has finished
     */
    fun onThumbnailFinished(video: VideoViewerFragment.VIDEO)
}
