/*
 * Time-lapse states whose numbers step by ten, with the temp-file capture and video builder phases
 * numbered 31 to 36 between PROGRESS (30) and FINISH (40). getStateByNumber returns NULL for any
 * other number, such as 25.
 */
package com.velsatec.aviation.camera.states;

public enum TimeLapseState {
    NULL(10), READY(20), PROGRESS(30), CAPTURE_TEMP_FILES_START(31), CAPTURE_TEMP_FILES_PROGRESS(32),CAPTURE_TEMP_FILES_FINISH(33), VIDEO_BUILDER_START(34),
    VIDEO_BUILDER_PROGRESS(35), VIDEO_BUILDER_DESTROY(36) , FINISH(40);

    private int number;

    private TimeLapseState(int number) {
        this.number = number;
    }

    public static TimeLapseState getStateByNumber(int number) {
        for (TimeLapseState state :
                TimeLapseState.values()) {
            if (state.number == number) {
                return state;
            }
        }
        return TimeLapseState.NULL;
    }
}
