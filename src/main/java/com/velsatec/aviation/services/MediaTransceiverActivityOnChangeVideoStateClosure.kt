package com.velsatec.aviation.services

internal object MediaTransceiverActivityOnChangeVideoStateClosure : Runnable {
    override fun run() {

    }

}
