/*
 * A singleton Runnable whose run method does nothing when called.
 */
package com.velsatec.aviation.services

internal object MediaTransceiverVideoStateRunnable : Runnable {
    override fun run() {

    }

}
