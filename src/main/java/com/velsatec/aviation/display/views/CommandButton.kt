/*
 * Names the commands CommandsToolbar can show, hide and report clicks for.
 */
package com.velsatec.aviation.display.views

enum class CommandButton {
  SHARE
}
