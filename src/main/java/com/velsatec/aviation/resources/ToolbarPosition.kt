/*
 * translate() uses this edge to decide which direction moves the view off screen.
 */
package com.velsatec.aviation.resources

/** ツールバーのポジション
 */
public enum class ToolbarPosition {
    TOP,
    BOTTOM
}
