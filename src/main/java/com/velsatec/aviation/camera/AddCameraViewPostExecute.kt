/*
 * After a camera view has been added, re-attaches the fragment's activity listeners and asks the
 * fragment to refresh its camera views. The added video is reported to actionFinishCallback from
 * inside the refresh callback.
 */
package com.velsatec.aviation.camera

import android.util.Log

import com.velsatec.aviation.camera.controller.VideoController

internal class AddCameraViewPostExecute(
   val videoToAdd: VideoViewerFragment.VIDEO,
   val fragment: VideoViewerFragment,
   val video: VideoViewerFragment.VIDEO?,
   val videoViewer: VideoViewer,
   val actionFinishCallback: (VideoViewerFragment.VIDEO) -> Unit
) : (VideoController?) -> Unit {

    override fun invoke(controller: VideoController?) {
        fragment.attachActivityListeners()
        // Captured by the lambda below and created anew for each invoke call, so each invocation
        // reports at most once.
        var taskExecuted = false

        // The finish callback is reported only once, even if the views are refreshed again
        fragment.refreshCamerasViews(  {
                if (!taskExecuted) {
                    taskExecuted = true
                    Log.d(VideoViewerFragment.TAG, "Finish to build : " + (videoToAdd))
                    actionFinishCallback(videoToAdd)
                }
            })
    }
}
