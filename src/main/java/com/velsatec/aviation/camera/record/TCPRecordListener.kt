/*
 * Receives TCPRecordHandler's connection state and per-video results; it is held weakly, so it
 * must be referenced elsewhere.
 */
package com.velsatec.aviation.camera.record

import com.velsatec.aviation.camera.VideoViewerFragment

interface TCPRecordListener {
    fun onTCPRecordStarted(video: VideoViewerFragment.VIDEO)

    /**
     * Also called on a background thread when the maximum record time runs out.
     */
    fun onTCPRecordStopped(video: VideoViewerFragment.VIDEO)

    fun onTCPRecordClientConnected()

    fun onTCPRecordClientError()

    fun onTCPRecordResponseIncomplete(video: VideoViewerFragment.VIDEO)
}
