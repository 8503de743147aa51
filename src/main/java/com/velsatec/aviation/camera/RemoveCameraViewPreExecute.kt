/*
 * A singleton no-argument function whose invoke does nothing.
 */
package com.velsatec.aviation.camera

internal object RemoveCameraViewPreExecute : () -> Unit {

    override fun invoke() {
    }
}
