/*
 * translate() maps each direction to a translationY target.
 */
package com.velsatec.aviation.resources

public enum class ToolbarDirection {
    UP,
    DOWN
}
