/*
 * The four operators a player Request can carry, written in lowercase as they are matched by name.
 */
package com.galtebex.venueapplibrary.avplayer.message;

public enum OperatorType {
    play, stop, pause, resume
}
