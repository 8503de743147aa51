/*
 * After a camera view is removed, asks the fragment to refresh its views. The refresh callback
 * then finalizes the removed controller's pipeline and reports the video to actionFinishCallback.
 */
package com.velsatec.aviation.camera

import android.util.Log

import com.velsatec.aviation.camera.controller.VideoController

internal class RemoveCameraViewPostExecute(
     val fragment: VideoViewerFragment,
     val videoToRemove :  VideoViewerFragment.VIDEO,
     val actionFinishCallback: (VideoViewerFragment.VIDEO) -> Unit
) : (VideoController?) -> Unit {

    override fun invoke(viewController: VideoController?) {
        fragment.refreshCamerasViews(  {
            // A null controller skips finalization, but the finish callback still runs.
            if (viewController != null) {
                viewController.finalizePipeline()
            }
            Log.d(VideoViewerFragment.TAG, "Finish to destroy : " + (videoToRemove))
            actionFinishCallback(videoToRemove)
        })
    }
}
