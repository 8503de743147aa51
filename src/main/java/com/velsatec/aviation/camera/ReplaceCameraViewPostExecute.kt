package com.velsatec.aviation.camera

import com.velsatec.aviation.camera.controller.VideoController
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs after a camera view has been replaced. The controller argument is not used here.
 */
internal class ReplaceCameraViewPostExecute(
    val fragment: VideoViewerFragment,
    val videoToReplace: VideoViewerFragment.VIDEO,
    val actionFinishCallback: (VideoViewerFragment.VIDEO) -> Unit
) : (VideoController?) -> Unit {
    override fun invoke(controller: VideoController?) {
        // Activity listeners are attached before the refresh starts, so they are in place when the
        // new views come up.
        fragment.attachActivityListeners()
        // Shared flag, updated by the refresh callback
        val forwarderHasStarted = AtomicReference<Boolean?>(false)
        // Refresh the camera views, then run the follow-up callback
        fragment.refreshCamerasViews(ReplaceCameraViewRefreshFinished(this, forwarderHasStarted))
    }
}
