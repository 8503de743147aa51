package com.velsatec.aviation.camera

internal object VideoViewerFragmentAddCameraViewClosure1x1x1 : () -> Unit {

    override fun invoke() {
    }
}
