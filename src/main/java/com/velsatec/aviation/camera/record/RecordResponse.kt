package com.velsatec.aviation.camera.record

/**
 * TCP class to manage a record TCP response. It can get contains status and command information.
 *
 * @param command Server's command attached to the response.
 * @param status Defined by a byte indicating the server's status of the recording
 *               for the current camera.
 * @param cameraId Camera id
 */
class RecordResponse(
    val command: Command,
    val status: Status,
    val cameraId: Int,
) {

    companion object {
        /** Maximum size of the byte array to determine the length of the response to read.
         * It does not include the end of the array which is made up of \r\n
         */
        internal const val MAX_SIZE_BYTE_RESPONSE = 2

        /**
         * Default undefined response if nothing is found.
         */
        private val UNDEFINED = RecordResponse(
            command = Command.UNDEFINED,
            status = Status.UNDEFINED,
            cameraId = 0
        )

        /** Status byte mask to use with & on the byte to get the status server's value */
        private const val STATUS_BYTE_MASK = 0xF0

        /** Command byte mask to use with & on the byte to get the command server's value */
        private const val COMMAND_BYTE_MASK = 0x0F

        /**
         * Allows getting a response record from a byte format.
         *
         * @param bytes Array of Byte containing data from the server.
         * @return The processed message.
         */
        fun getFromByteArray(bytes: ByteArray): RecordResponse {
            // These are assigned only on the two-byte path, because every other length returns
            // early.
            val command: Command?
            val status: Status?
            // Check if response length is alright
            if (MAX_SIZE_BYTE_RESPONSE == bytes.size) {
                // Find the corresponding command from server data receive
                command = Command.values()
                    .find { command ->
                        (bytes[0].toInt() and COMMAND_BYTE_MASK) == command.byteCommand.toInt()
                    }
                // Find the corresponding status from server data receive
                status = Status.values()
                    .find { status ->
                        (bytes[0].toInt() and STATUS_BYTE_MASK) == status.byteStatus.toInt()
                    }
            } else {
                // Try again after dropping the last byte.
                var currentResponse = UNDEFINED
                // A longer array loses one byte from the end on each call until exactly two bytes
                // remain. This way a trailing \r\n is ignored and only the first two bytes are
                // decoded. Arrays of zero or one byte give UNDEFINED.
                if (bytes.size > 1) {
                    currentResponse = getFromByteArray(bytes.dropLast(1).toByteArray())
                }
                return if (currentResponse != UNDEFINED) currentResponse else UNDEFINED
            }
            // Byte 0 carries both fields. For 0x6D, the low nibble 0x0D gives RECORD and the high
            // nibble 0x60 gives COMPLETE. A second byte of 0x33 gives cameraId 3. A nibble with no
            // exact enum match gives UNDEFINED.
            return if (command != null && status != null) RecordResponse(
                command = command,
                status = status,
                cameraId = bytes[1].getAsciiInt(),
            ) else UNDEFINED
        }
    }

    /**
     * Define all command that we can get from record protocol.
     */
    enum class Command(val byteCommand: Byte) {
        /* Server has received a record start request from the client. */
        RECORD(0x0D),

        /* Server has received a record end request from the client. */
        STOP(0x0E),

        /* Client has received a response but he has not do anything about it. */
        UNDEFINED(0x00),
    }

    /**
     * Values sit in the high nibble and are matched exactly, so 0x6_ gives only COMPLETE even
     * though it shares the 0x40 bit.
     */
    enum class Status(val byteStatus: Byte) {
        /* Status indicate a complete success. */
        COMPLETE(0x60),

        /* Status indicate an incomplete request. */
        INCOMPLETE(0x40),

        /* Server or client has not done anything. */
        UNDEFINED(0x00)
    }
}

/**
 * Extension to get the char and return the digit it represents as an Int;
 * a try & catch returns 0 when the char is not a digit.
 */
fun Byte.getAsciiInt() = try {
    // 0x37 ('7') gives 7. Any non-digit byte gives 0, which cannot be told apart from camera 0.
    this.toInt().toChar().toString().toInt() // convert int into char & extract to digit.
} catch (e: NumberFormatException) {
    0
}
