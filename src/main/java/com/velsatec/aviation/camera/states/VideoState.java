/*
 * Video playback states keyed by number. getStateByNumber returns the matching state, or NULL when
 * none matches, for example for 0.
 */
package com.velsatec.aviation.camera.states;

public enum VideoState {
    NULL(1), READY(2), PAUSED(3), PLAYING(4);

    private int number;

    private VideoState(int number) {
        this.number = number;
    }

    public static VideoState getStateByNumber(int number) {
        for (VideoState state :
                VideoState.values()) {
            if(state.number == number){
                return state;
            }
        }
        return VideoState.NULL;
    }
}
