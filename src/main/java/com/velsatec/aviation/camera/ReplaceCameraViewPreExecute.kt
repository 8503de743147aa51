/*
 * A no-argument step that does nothing when invoked before a replace.
 */
package com.velsatec.aviation.camera

internal object ReplaceCameraViewPreExecute : () -> Unit {

    override  fun invoke() {
    }
}
