/*
 * Recording states keyed by number. An unknown number maps to NULL, so getStateByNumber(1) and
 * getStateByNumber(9) both return NULL.
 */
package com.velsatec.aviation.camera.states;

public enum RecordState {
    NULL(1), READY(2), PROGRESS(3), FINISH(4) ;

    private int number;

    private RecordState(int number) {
        this.number = number;
    }

    public static RecordState getStateByNumber(int number) {
        for (RecordState state :
                RecordState.values())
        {
            if(state.number == number){
                return state;
            }
        }
        return RecordState.NULL;
    }
}
