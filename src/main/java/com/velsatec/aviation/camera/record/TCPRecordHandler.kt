/*
 * Sends record start and stop requests for cameras over TCP and turns the server's responses into
 * listener callbacks. startClientAndServer must run first: it creates the client that sends
 * requests and the server that listens on a second port for responses. Each request stores its
 * video under the camera id until a matching response arrives. A confirmed start also arms a timer
 * on a shared background thread that reports a stop after maxRecordTimeInMinutes.
 */
package com.velsatec.aviation.camera.record

import android.os.Handler
import android.os.HandlerThread
import com.velsatec.aviation.camera.VideoViewerFragment
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object TCPRecordHandler {
    private var mClient: RecordClientThread? = null
    private var mServer: RecordServerThread? = null
    /**
     * Held weakly so this object does not keep the listener alive; once it is cleared, every
     * callback is skipped.
     */
    private var mRecordListener: WeakReference<TCPRecordListener>? = null
    /**
     * Videos waiting for a response, keyed by camera id; a newer request for the same camera
     * replaces the older entry.
     */
    private val mVideoHolder = ConcurrentHashMap<Int, VideoViewerFragment.VIDEO>()
    /**
     * Created and started on first use; every max-time handler posts onto its looper.
     */
    private val handlerThread: HandlerThread by lazy {
        val handlerThread = HandlerThread("maxRecordTimeHandlerThread")
        handlerThread.start()
        handlerThread
    }
    /**
     * One handler per camera id, replaced each time a start is confirmed.
     */
    var videoMaxRecordTimeHandlers = HashMap<Int, Handler>()

    /**
     * Example: 5 gives a delay of 5 * 1000 * 60 = 300000 ms.
     */
    var maxRecordTimeInMinutes = 5

    fun startClientAndServer(recordListener: WeakReference<TCPRecordListener>, tcpServerIp: String, tcpServerPort: Int, tcpClientPort: Int) {
        mRecordListener = recordListener
        mClient = RecordClientThread(tcpServerIp, tcpServerPort, {
            onClientConnected()
        }, {
            onClientError()
        }).apply {
            execute()
        }
        mServer = RecordServerThread(tcpClientPort, {
            onMessageReceived(it)
        }).apply {
            execute()
        }

    }

    fun stopClientAndServer() {
        mClient?.stop()
        mClient = null
        mServer?.stop()
        mServer = null
    }

    fun requestStartRecording(cameraId: Int, video: VideoViewerFragment.VIDEO) {
        sendRequest(RecordRequest(RecordRequest.Command.RECORD_START, cameraId), video)
    }

    fun requestStopRecording(cameraId: Int, video: VideoViewerFragment.VIDEO) {
        sendRequest(RecordRequest(RecordRequest.Command.RECORD_STOP, cameraId), video)
    }

    private fun sendRequest(recordRequest: RecordRequest, video: VideoViewerFragment.VIDEO) {
        // With no client the request is not sent, but the video is still stored.
        mClient?.sendRequest(recordRequest)
        mVideoHolder[recordRequest.cameraId] = video
    }

    internal fun onMessageReceived(recordResponse: RecordResponse) {
        val command = recordResponse.command
        val status = recordResponse.status
        val cameraID = recordResponse.cameraId

        val video = mVideoHolder[cameraID]
        // Responses for a camera id with no stored video are ignored.
        if (video != null && command == RecordResponse.Command.RECORD && status == RecordResponse.Status.COMPLETE) {
            mRecordListener?.get()?.onTCPRecordStarted(video)
            mVideoHolder.remove(cameraID)

            /*schedule a task to stop recording after a specific period of time*/
            videoMaxRecordTimeHandlers[cameraID]?.removeCallbacksAndMessages(null)

            // The earlier timer for this camera was cleared just above, so only this one can fire;
            // it only notifies the listener and sends no stop request.
            videoMaxRecordTimeHandlers[cameraID] = Handler(handlerThread.looper).apply {
                postDelayed({
                    mRecordListener?.get()?.onTCPRecordStopped(video)
                }, maxRecordTimeInMinutes.toLong() * 1000 * 60)
            }
        } else if (video != null && command == RecordResponse.Command.STOP && status == RecordResponse.Status.COMPLETE) {
            mRecordListener?.get()?.onTCPRecordStopped(video)
            mVideoHolder.remove(cameraID)
            // Cancels the pending timeout so the listener is not told about this stop a second
            // time.
            videoMaxRecordTimeHandlers[cameraID]?.removeCallbacksAndMessages(null)
        } else if (video != null && status == RecordResponse.Status.INCOMPLETE) {
            // Drops the waiting video but leaves any running timer for this camera in place.
            mRecordListener?.get()?.onTCPRecordResponseIncomplete(video)
            mVideoHolder.remove(cameraID)
        }
    }

    internal fun onClientConnected() {
        mRecordListener?.get()?.onTCPRecordClientConnected()
    }

    internal fun onClientError() {
        mRecordListener?.get()?.onTCPRecordClientError()
    }
}
