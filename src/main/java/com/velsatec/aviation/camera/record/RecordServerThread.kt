/*
 * Runs a TCP server on a background thread that reads camera record responses and passes each
 * parsed RecordResponse to onMessageReceive. execute starts the worker, which starts the server
 * for up to two clients. It then alternates between reading responses and accepting another client
 * until the server reports it is closed. stop closes the server and interrupts the worker thread.
 */
package com.velsatec.aviation.camera.record

import android.util.Log
import com.velsatec.aviation.camera.utils.CameraTCPServer

class RecordServerThread(
    private val serverCameraPortRequest: Int,
    private val onMessageReceive: (RecordResponse) -> Unit
) {
    companion object {
        val TAG: String = RecordServerThread::class.java.name
    }

    private var mCameraTCPServerThread: Thread? = null
    private var mCameraTCPServerRunnable: Runnable? = null
    private var mCameraTCPServer: CameraTCPServer? = null

    fun execute() {
        try {
            mCameraTCPServerRunnable = CameraTCPServerRunnable()
            mCameraTCPServerThread = Thread(mCameraTCPServerRunnable).apply { start() }
        } catch (e: Exception) {
            Log.e(TAG, "Error during record server TCP connection: $e")
        }
    }

    inner class CameraTCPServerRunnable : Runnable {
        override fun run() {
            // The server is created on the worker thread, so a stop call made before this line
            // runs finds no server to close.
            mCameraTCPServer = CameraTCPServer(serverCameraPortRequest)
            val maxClientNumber = 2
            if (true == mCameraTCPServer?.start(maxClientNumber)) {
                while (mCameraTCPServer?.isClosed() == false) {
                    Log.d(TAG, "Wait record server for a response")
                    readRecordResponse()
                    try {
                        // Failures while accepting are ignored so the loop goes on reading.
                        mCameraTCPServer?.acceptNewClient(maxClientNumber)
                    } catch (e: Exception) {
                        // nothing to do
                    }
                }
            }
        }
    }

    private fun readRecordResponse() {
        mCameraTCPServer?.readCameraRecordResponse { cameraResponse ->
            onMessageReceive(cameraResponse)
        }
    }

    fun stop() {
        try {
            mCameraTCPServer?.stop()
            mCameraTCPServerThread?.interrupt()
        } catch (e: Exception) {
          // nothing to do
        }
    }
}
