/*
 * Wraps a TCP socket to a camera: the socket connects at construction, start sets socket options
 * and opens the streams, and the send methods write serialized zoom or record requests.
 * readCameraZoomResponse collects one reply of up to six bytes and hands it to a callback. stop
 * closes the streams and the socket, and reconnect opens a fresh socket if the old one is closed
 * before calling start again. Sends and reads do nothing until start has succeeded.
 */
package com.velsatec.aviation.camera.utils

import android.util.Log
import com.velsatec.aviation.camera.record.RecordRequest
import com.velsatec.aviation.camera.zoom.ZoomRequest
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

class CameraTCPClient(
    private val cameraIp : String,
    private val cameraPortRequest : Int
) {

    /**
     * Connects during construction with a 10000 ms timeout, so creating the client blocks and
     * throws if the camera is unreachable.
     */
    private var cameraSocketRequest: Socket = Socket().apply {
        connect(InetSocketAddress(cameraIp, cameraPortRequest), 10000) }

    private var mOutput: OutputStream? = null
    private var mInput: InputStream? = null

    fun start(): Boolean {
        return try {
            Log.d(TAG, "Start Camera TCP client $cameraIp:$cameraPortRequest...")
            cameraSocketRequest.apply {
                tcpNoDelay = true
                keepAlive = true
                // Reads wait at most 500 ms, and a timeout surfaces as an IOException, which ends
                // a zoom read with whatever bytes already arrived.
                soTimeout = 500
            }
            mOutput = cameraSocketRequest.getOutputStream()
            mInput = cameraSocketRequest.getInputStream()
            true
        } catch (e: Exception) {
            Log.e(TAG, "Camera TCP error: ${e.message}")
            false
        }
    }

    fun stop() {
        Log.d(TAG, "Stop Camera TCP client...")
        if(mInput != null) {
            mInput?.close()
        }
        if(mOutput != null) {
            mOutput?.flush()
            mOutput?.close()
        }
        cameraSocketRequest.close()
        mInput = null
        mOutput = null
    }

    fun sendCameraZoomRequest(request: ZoomRequest) {
        if (mOutput != null) {
            Log.d(TAG, "Camera TCP Sending: $request ${request.toHexString()}")
            mOutput?.write(request.toByteArray())
            mOutput?.flush()
        }
    }

    fun sendCameraRecordRequest(request: RecordRequest) {
        if (mOutput != null) {
            Log.d(TAG, "Camera TCP Sending: $request")
            mOutput?.write(request.toByteArray())
            mOutput?.flush()
        }
    }

    fun readCameraZoomResponse(onMessageReceive: (ZoomRequest) -> Unit) {
        if (mInput != null) {
            val buffer = ByteArray(6) { 0 }
            var bufferLength = 0
            try {
                var bufferByte = mInput?.read()
                // Stops at end of stream or once six bytes are stored; for example, four bytes
                // followed by a timeout leave bufferLength at 4, and only those four are decoded.
                while (bufferByte != -1 && bufferLength < buffer.size) {
                    buffer[bufferLength++] = bufferByte!!.toByte()
                    bufferByte = mInput?.read()
                }
            } catch (e: IOException) {
                Log.w(TAG, "Error during read the TCP response")
            }
            if (bufferLength <= 0) {
                Log.d(TAG, "TCP no message receive")
                onMessageReceive(ZoomRequest.NO_RESPONSE)
            } else {
                val zoomByteResponse = ByteArray(bufferLength) { buffer[it] }
                val zoomResponse = ZoomRequest.getFromByteArray(zoomByteResponse)
                Log.d(TAG, "TCP message receive: $zoomResponse")
                onMessageReceive(zoomResponse)
            }
        }
    }

    fun reconnect() : Boolean {
        // Only a closed socket is replaced; an open one is reused, and start just reapplies the
        // options and reopens the streams.
        if(cameraSocketRequest.isClosed) {
            cameraSocketRequest = Socket().apply { connect(InetSocketAddress(cameraIp, cameraPortRequest), 10000) }
        }

        return start()
    }

    companion object {
        private val TAG = CameraTCPClient::class.java.name
    }
}
