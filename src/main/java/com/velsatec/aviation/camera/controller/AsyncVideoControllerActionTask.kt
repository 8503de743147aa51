/*
 * Runs three lambdas as an Android AsyncTask: one on the main thread before the work, one that
 * builds a VideoController on a background thread, and one that gets that controller back on the
 * main thread.
 */
package com.velsatec.aviation.camera.controller

import android.os.AsyncTask

class AsyncVideoControllerActionTask(
    private var onPreExecute: () -> Unit,
    private var actionInBackground: () -> VideoController?,
    private var onPostExecute: (controller: VideoController?) -> Unit
) : AsyncTask<Void, Void, VideoController?>() {

    override fun onPreExecute() {
        super.onPreExecute()
        onPreExecute.invoke()
    }

    override fun doInBackground(vararg params: Void?): VideoController? {
        return actionInBackground.invoke()
    }

    override fun onPostExecute(result: VideoController?) {
        super.onPostExecute(result)
        // The result may be null and is passed to the callback as it is.
        onPostExecute.invoke(result)
    }
}
