@file:JvmName("RecordRequestKt")

package com.velsatec.aviation.camera.record

/**
 * Extension to convert current Int into ASCII Int to the convert camera id in byte data.
 */
fun Int.getAsciiInt() = this or 0x30 // Sets the 0x30 bits (for example 0x03 will be 0x33)
