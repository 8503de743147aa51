@file:JvmName("RecordResponseKt")

package com.velsatec.aviation.camera.record

/**
 * Extension to get the char and return the digit it represents as an Int;
 * a try & catch returns 0 when the char is not a digit.
 */
fun Byte.getAsciiInt() = try {
    this.toInt().toChar().toString().toInt() // convert int into char & extract to digit.
} catch (e: NumberFormatException) {
    0
}
