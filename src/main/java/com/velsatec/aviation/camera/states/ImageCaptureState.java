/*
 * Image capture states with numeric codes. getStateByNumber maps a number back to its state and
 * falls back to NULL for unknown numbers, such as 5.
 */
package com.velsatec.aviation.camera.states;

public enum ImageCaptureState {
    NULL(1), READY(2), CREATE(3), FINISH(4);

    private int number;

    private ImageCaptureState(int number) {
        this.number = number;
    }

    public static ImageCaptureState getStateByNumber(int number) {
        for (ImageCaptureState state :
                ImageCaptureState.values()) {
            if(state.number == number){
                return state;
            }
        }
        return ImageCaptureState.NULL;
    }
}
