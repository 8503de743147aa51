package com.velsatec.aviation.camera.zoom

import com.velsatec.aviation.camera.record.getAsciiInt
import java.nio.ByteBuffer

/**
 * TCP zoom request sent to a camera, and the camera's answer read back in the same form:
 * command byte, camera id and zoom level as ASCII digits, then \r\n.
 *
 * @param command Zoom command.
 * @param cameraId Camera id.
 * @param zoomLevel Zoom level (0-99).
 */
class ZoomRequest(
    val command: Command,
    val cameraId: Int,
    val zoomLevel: Int,
) {

    companion object {
        /**
         * 6 bytes: command, camera id, two zoom digits, \r and \n.
         */
        internal const val MAX_SIZE_BYTE_RESPONSE = 6

        /** Response given when the camera has answered nothing. */
        val NO_RESPONSE = ZoomRequest(Command.UNDEFINED, 0, 0)

        /**
         * Allows getting a zoom request from a byte format; NO_RESPONSE when the bytes hold none.
         */
        fun getFromByteArray(bytes: ByteArray): ZoomRequest {
            // UNDEFINED is excluded, so a first byte of 0x00 never parses as a command. An empty
            // array yields no command without indexing.
            val command = Command.values().find { it != Command.UNDEFINED && bytes.isNotEmpty() && it.byteCommand == bytes[0] }
            // Needs at least command, id and two digits; the trailing \r\n is not checked. Shorter
            // or unknown input gives NO_RESPONSE.
            return if (command != null && bytes.size >= 4) ZoomRequest(
                command = command,
                cameraId = bytes[1].getAsciiInt(),
                zoomLevel = bytes[2].getAsciiInt() * 10 + bytes[3].getAsciiInt(),
            ) else NO_RESPONSE
        }
    }

    enum class Command(val byteCommand: Byte) {
        ZOOM_IN(0x49),
        ZOOM_OUT(0x4F),
        UNDEFINED(0x00)
    }

    fun toByteArray(): ByteArray {
        val byteBuffer = ByteBuffer.allocate(MAX_SIZE_BYTE_RESPONSE)
            .apply {
                put(command.byteCommand)
                // cameraId takes one byte, so it is written as a single digit.
                put(cameraId.getAsciiInt().toByte())
                // The zoom level is split into two digits, e.g. 42 gives 4 then 2.
                put((zoomLevel / 10).getAsciiInt().toByte())
                put((zoomLevel % 10).getAsciiInt().toByte())
                put(0x0D.toByte()) // Byte to finish response reading on server side
                put(0x0A.toByte()) // Byte to finish response reading on server side
            }
        // All 6 bytes are written, so the backing array has no unused tail.
        return byteBuffer.array()
    }

    /**
     * E.g. ZOOM_IN, camera 1, zoom 42 gives "49 31 34 32 0D 0A".
     */
    fun toHexString(): String = toByteArray().joinToString(" ") { "%02X".format(it) }

    override fun toString() = "ZoomRequest(command=$command, cameraId=$cameraId, zoomLevel=$zoomLevel)"
}
