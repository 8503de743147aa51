/*
 * Records surface-created reports per video in a concurrent map and fires onAllSurfacesInitialized
 * once the number of distinct reporting videos equals the fragment's controller count.
 */
package com.velsatec.aviation.camera

import android.view.View

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

internal class SurfaceViewCreatedCallback(
    val surfaceViewInitMap: ConcurrentHashMap<VideoViewerFragment.VIDEO, Int>,
    val onAllSurfacesInitialized: () -> Unit,
    val surfaceViewCreated: AtomicReference<*>,
    val fragment: VideoViewerFragment,
    val surfacesViewsInitialize: () -> Unit,
    val mainVideoView: View
) : (VideoViewerFragment.VIDEO) -> Unit {

    override fun invoke(videoKey: VideoViewerFragment.VIDEO) {
        // The map is keyed by video, so repeated reports don't add to the count: with two
        // controllers, two reports from the same video leave the size at 1.
        surfaceViewInitMap.put(videoKey, 0)
        // Runs once every video controller has reported its surface
        if (surfaceViewInitMap.size == fragment.mVideoControllerList.size) {
            onAllSurfacesInitialized()
        }
    }
}
