/*
 * Five toolbar states that separate the start and finish of show and hide.
 */
package com.velsatec.aviation.resources

/** ツールバーのステート
 */
public enum class ToolbarState {
    SHOW_START,
    HIDE_START,
    SHOW_FINISH,
    HIDE_FINISH,
    SHOW_UI_DISABLE;

}
