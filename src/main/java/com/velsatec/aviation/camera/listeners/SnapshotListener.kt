package com.velsatec.aviation.camera.listeners

import com.velsatec.aviation.camera.VideoViewerFragment

/**
 * listener for the Snapshot callbacks
 */
interface SnapshotListener {

    /**
     * the Snapshot is ready to be created
     * @param video
     *          which Snapshot is ready to be created
     */
    fun onSnapshotReady(video: VideoViewerFragment.VIDEO)

    /**
     * the Snapshot has been created.
     * @param video
     *          which Snapshot has been created
     */
    fun onSnapshotCreated(video: VideoViewerFragment.VIDEO)

    /**
     * the Snapshot has just finished
     * @param video
     *          which Snapshot
     */
    fun onSnapshotFinished(video: VideoViewerFragment.VIDEO)
}
