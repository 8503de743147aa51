/*
 * Listens on a port for a camera to connect back, then streams its record responses. start opens
 * the server socket, accepts one client and then calls onServerStarted, and acceptNewClient can be
 * called again to replace that client. readCameraRecordResponse pairs bytes from the accepted
 * client into RecordResponse values, and stop closes the streams, the client and the server.
 */
package com.velsatec.aviation.camera.utils

import android.util.Log
import com.velsatec.aviation.camera.record.RecordResponse
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket

class CameraTCPServer(
    private val cameraPortRequest : Int,
    val onServerStarted : () -> Unit = {},
) {

    private var cameraSocketResponse : ServerSocket? = null
    private var clientSocket: Socket? = null
    private var mOutput: OutputStream? = null
    private var mInput: InputStream? = null

    fun start(acceptedResponsesLength: Int? = null) : Boolean {
        return try {
            Log.d(TAG, "Start Camera TCP server $cameraPortRequest...")
            cameraSocketResponse = ServerSocket(cameraPortRequest)
            // The length is raised by one here and again in acceptNewClient, so start(2) keeps a
            // client only when 4 bytes are waiting.
            acceptNewClient(if (acceptedResponsesLength != null) acceptedResponsesLength + 1 else null)
            onServerStarted()
            true
        } catch (e: Exception) {
            Log.e(TAG, "Camera TCP error: ${e.message}")
            false
        }
    }

    fun acceptNewClient(acceptedResponsesLength: Int? = null) {
        val tmpSocket = cameraSocketResponse?.accept()
        val tmpInput = tmpSocket?.getInputStream()
        // Polls 20 times at 10 ms, about 200 ms at most, sleeping only while no byte is available
        // yet.
        repeat(20) { if ((tmpInput?.available() ?: 0) == 0) Thread.sleep(10) } // the answer follows the connection: let it arrive
        // When a length is given, a client whose buffered byte count differs from length plus one
        // is closed, and the previous client and streams stay in place; with no length, any client
        // is kept.
        if (acceptedResponsesLength != null && acceptedResponsesLength + 1 != (tmpInput?.available() ?: -1)) {
            tmpSocket?.close()
        } else {
            clientSocket = tmpSocket
            mOutput = clientSocket?.getOutputStream()
            mInput = tmpInput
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
        clientSocket?.close()
        cameraSocketResponse?.close()
        mInput = null
        mOutput = null
    }

    fun isClosed() : Boolean = cameraSocketResponse?.isClosed ?: false

    fun readCameraRecordResponse(onMessageReceive: (RecordResponse) -> Unit) {
        if (mInput != null) {
            var bytes = ByteArray(2) { 0 } // be sure the response byte array is clean
            var bufferLength = 0
            try {
                var bufferByte = readByte(mInput!!)
                // Reads until end of stream or an IOException, and no read timeout is set on the
                // client socket. Every second byte completes a pair, so 01 02 0A 03 04 gives
                // callbacks for 01 02 and 03 04, and a trailing odd byte is never reported.
                while (-1 != bufferByte) {
                    if((bufferLength % 2) < bytes.size) {
                        bytes[bufferLength % 2] = bufferByte.toByte()
                        if(bufferLength % 2 == 1) {
                            onMessageReceive(RecordResponse.getFromByteArray(bytes))
                            bytes = ByteArray(2) { 0 }
                        }
                    }
                    bufferByte = readByte(mInput!!)
                    bufferLength++
                }
            } catch (e: IOException) {
                Log.w(TAG, "Error during read the TCP response")
            }
        }
    }

    private fun readByte(inputStream: InputStream) : Int {
        // skip line feeds and carriage returns
        var read = inputStream.read()
        // Returns -1 at end of stream, since only 0x0A and 0x0D are skipped.
        while (read == 0x0A || read == 0x0D) {
            read = inputStream.read()
        }
        Log.d(TAG, "Get byte ${read.toByte()}, ${"%8s".format(Integer.toBinaryString(read)).replace(' ', '0')}")
        return read
    }

    companion object {
        private val TAG = CameraTCPServer::class.java.name
    }
}
