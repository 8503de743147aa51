/*
 * Builds or reuses the VideoController for one video in the fragment's mVideoControllerList map,
 * keyed by the VIDEO value, and returns whatever the map holds for that key afterwards. As a
 * no-argument function object, it leaves the choice of thread to whoever invokes it, and its
 * nullable controller result has the same type that AddCameraViewPostExecute takes as input.
 */
package com.velsatec.aviation.camera

import android.content.Context

import com.velsatec.aviation.camera.controller.VideoController

// Creates and initializes the controller of the added video, or only updates its URL when it already exists
internal class AddCameraViewInBackground(
   val contextReference: Context,
   val videoToAdd: VideoViewerFragment.VIDEO,
   val fragment: VideoViewerFragment,
   val video: VideoViewerFragment.VIDEO?,
   val videoViewer: VideoViewer,
   val actionFinishCallback: (VideoViewerFragment.VIDEO) -> Unit
) : () -> VideoController? {

    override fun invoke() : VideoController? {
        if (fragment.mVideoControllerList.containsKey(videoToAdd)) {
            var controller = fragment.mVideoControllerList.get(videoToAdd)
            if (controller != null){
                controller.setVideoUrl(videoViewer.url)
            }
        } else {

            // VIDEO_A gets the main H264 decoder name, and every other VIDEO value gets the
            // secondary one.
            fragment.mVideoControllerList.put(videoToAdd,
                                   VideoController(videoToAdd.toString(),
                                           if(videoToAdd == VideoViewerFragment.VIDEO.VIDEO_A) fragment.mMainH264DecoderName else fragment.mSecondaryH264DecoderName))

            var controller = fragment.mVideoControllerList.get(videoToAdd)
            if (controller != null){
                controller.init(contextReference, videoViewer)
            }

        }
        return fragment.mVideoControllerList.get(videoToAdd)
    }
}
