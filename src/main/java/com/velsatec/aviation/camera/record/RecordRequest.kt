package com.velsatec.aviation.camera.record

import java.nio.ByteBuffer

class RecordRequest(
    private val command: Command,
    val cameraId: Int,
) {

    companion object {
        internal const val MAX_SIZE_BYTE_RESPONSE = 4
    }

    enum class Command(val byteCommand: Byte) {
        RECORD_START(0x4D),
        RECORD_STOP(0x4E)
    }

    /**
     * The OR with 0x30 maps ids 0 to 9 onto ASCII digits: 2 becomes 0x32 ('2'). Larger ids do not
     * give a single digit.
     */
    private val byteCamera: Byte = cameraId.getAsciiInt().toByte()

    fun toByteArray(): ByteArray {
        // This is a fixed four-byte frame: command, camera digit, CR, LF. Starting camera 2 sends
        // 4D 32 0D 0A.
        val byteBuffer = ByteBuffer.allocate(MAX_SIZE_BYTE_RESPONSE)
            .apply {
                put(command.byteCommand)
                put(byteCamera)
                // Use to finish all request TCP connection
                put(0x0D.toByte()) // Byte to finish response reading on server side
                put(0x0A.toByte()) // Byte to finish response reading on server side
            }
        return byteBuffer.array()
    }
}

/**
 * Extension to convert current Int into ASCII Int to the convert camera id in byte data.
 */
fun Int.getAsciiInt() = this or 0x30 // Sets the 0x30 bits (for example 0x03 will be 0x33)
