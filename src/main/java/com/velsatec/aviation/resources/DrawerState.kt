/*
 * Two constants naming a drawer's open and closed state.
 */
package com.velsatec.aviation.resources

public enum class DrawerState {
    DRAWER_OPEN,
    DRAWER_CLOSE
}
