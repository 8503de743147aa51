package com.velsatec.aviation.display

/**
 * Navigation view camera view menu constants
 */
class CameraConstants {
    companion object {
        /**
         * Values are lookup keys rather than display text, so renaming a value breaks any lookup
         * that uses the old string.
         */
        const val AFT_CAMERA = "CAMERA_NAME_AFT"
        const val DOWN_CAMERA = "CAMERA_NAME_DOWN"
        const val FORWARD_CAMERA = "CAMERA_NAME_FORWARD"
        const val TAIL_CAMERA = "CAMERA_NAME_TAIL"
        const val CAMERA_NAME_LEFT = "CAMERA_NAME_LEFT"
        const val CAMERA_NAME_RIGHT = "CAMERA_NAME_RIGHT"
        /**
         * The hand camera keys join the side and HAND with no underscore between them.
         */
        const val LEFT_HAND_CAMERA = "CAMERA_NAME_LEFTHAND"
        const val RIGHT_HAND_CAMERA = "CAMERA_NAME_RIGHTHAND"

        /** Camera connection lost */
        const val CAMERA_CONNECTION_LOST = "CAMERA_CONNECTION_LOST"

        /** Camera disabled by pilot */
        const val CAMERA_DISABLED_BY_PILOT = "CAMERA_DISABLED_BY_PILOT"

        /** Camera view toolbar title */
        const val CAMERA_VIEW_TOOLBAR_TITLE = "CAMERA_VIEW_NAME"

        /** Camera hand view name suffix */
        const val CAMERA_VIEW_NAME_HAND_SUFFIX = "CAMERA_VIEW_NAME_HAND_SUFFIX"

        /**
         * Unlike the other keys, these two carry a NAV_ prefix.
         */
        const val CAMERA_VIEW_TITLE = "NAV_CAMERA_VIEWS_TITLE"

        const val CAMERA_VIEW_SUBTITLE = "NAV_CAMERA_VIEWS_SUBTITLE"
    }
}
