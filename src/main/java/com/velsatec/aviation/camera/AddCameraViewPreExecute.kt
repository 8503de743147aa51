/*
 * A no-argument step that does nothing when invoked before adding a view.
 */
package com.velsatec.aviation.camera

internal object AddCameraViewPreExecute : () -> Unit {

    override fun invoke() {
    }
}
