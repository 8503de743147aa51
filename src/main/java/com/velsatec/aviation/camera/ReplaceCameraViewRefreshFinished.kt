/*
 * Refresh-finished callback for a replace: it reads videoToReplace and actionFinishCallback from
 * the given ReplaceCameraViewPostExecute and uses a shared AtomicReference flag to decide whether
 * to report.
 */
package com.velsatec.aviation.camera

import android.util.Log

import java.util.concurrent.atomic.AtomicReference

internal class ReplaceCameraViewRefreshFinished(
    val callback: ReplaceCameraViewPostExecute,
    val taskExecuted: AtomicReference<Boolean?>
) : () -> Unit {

    // The finish callback is reported only once
    override   fun invoke() {
        // A null flag and a false flag both count as not yet reported.
        if (taskExecuted.get() != true) {
            taskExecuted.set(true)
            Log.d(VideoViewerFragment.TAG, "Finish to replace : " + (callback.videoToReplace))
            callback.actionFinishCallback(callback.videoToReplace)
        }
    }
}
