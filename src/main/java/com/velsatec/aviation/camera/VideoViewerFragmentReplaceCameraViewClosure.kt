package com.velsatec.aviation.camera

internal object VideoViewerFragmentReplaceCameraViewClosure : () -> Unit {

    override  fun invoke() {
    }
}
