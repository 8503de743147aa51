/*
 * Per-state flags for whether a camera is shown and whether it is usable.
 */
package com.velsatec.aviation.model

enum class CameraState(var visible: Boolean, var enable: Boolean) {
    ACCESSIBLE(true, true),
    INACCESSIBLE(true, false),
    DEACTIVATE(false, false);
}
