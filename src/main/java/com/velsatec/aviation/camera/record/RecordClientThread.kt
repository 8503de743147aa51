/*
 * Connects to the camera record server over TCP on a background thread and reports the outcome
 * through onConnectedToServer or onError. execute builds a fresh client and calls
 * startCameraTcpClient, which creates a client if none exists and returns whether reconnect
 * succeeded. sendRequest does the same on its own thread, sends the request, then calls stop,
 * which clears the field so the next call builds a new client.
 */
package com.velsatec.aviation.camera.record

import android.util.Log
import com.velsatec.aviation.camera.utils.CameraTCPClient
import java.io.IOException

class RecordClientThread(
    private val serverCameraIP: String,
    private val serverCameraPortRequest: Int,
    private val onConnectedToServer: () -> Unit = {},
    private val onError: () -> Unit = {}
) {
    companion object {
        val TAG: String = RecordClientThread::class.java.name
    }

    private var cameraTCPClient: CameraTCPClient? = null

    fun execute() {
        Thread {
            Log.d(TAG, "Record server request")
            try {
                cameraTCPClient = CameraTCPClient(serverCameraIP, serverCameraPortRequest)
                if (startCameraTcpClient()) {
                    onConnectedToServer()
                } else {
                    onError()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error during camera server TCP connection: $e")
                onError()
            }
        }.start()
    }

    @Throws(IOException::class)
    fun startCameraTcpClient(): Boolean {
        if (cameraTCPClient == null) {
            cameraTCPClient = CameraTCPClient(serverCameraIP, serverCameraPortRequest)
        }
        // Gives false when reconnect returns false, or when stop has cleared the field in the
        // meantime.
        return cameraTCPClient?.reconnect() == true
    }

    fun sendRequest(recordRequest: RecordRequest) {
        Thread {
            synchronized(this) { // one request at a time on the shared client
                try {
                    if (startCameraTcpClient()) {
                        cameraTCPClient?.sendCameraRecordRequest(recordRequest)
                        // Send the request and disconnect directly
                        stop()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error during camera server TCP connection: $e")
                    // A failed connection that throws nothing reports nothing here; onError runs
                    // only when an exception is thrown.
                    onError()
                }
            }
        }.start()
    }

    fun stop() {
        cameraTCPClient?.stop()
        cameraTCPClient = null
    }
}
