package com.velsatec.aviation.camera

internal object VideoViewerFragmentRemoveCameraViewClosure : () -> Unit {

    override fun invoke() {
    }
}
