/*
 * A toolbar that inflates its command layout into itself and keeps the child view for each
 * CommandButton. enable and disable pass false and true to hideOrShow on that view.
 * setCommandsClickListener routes taps to a single callback that receives the matching
 * CommandButton.
 */
package com.velsatec.aviation.display.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.velsatec.aviation.camera.UI.R
import com.velsatec.aviation.resources.hideOrShow
import com.velsatec.aviation.resources.setOnClickListenerAndDispatchEvent

class CommandsToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : Toolbar(context, attrs, defStyleAttr) {

  private var shareView: View? = null

  init {
    LayoutInflater.from(context).inflate(R.layout.toolbar_commands, this, true)
    // If the layout has no view with this id, shareView stays null and every method below does
    // nothing, through the safe calls.
    shareView = findViewById(R.id.fragment_interaction_controller_share)
  }

  fun enable(commandButton: CommandButton) {
    when (commandButton) {
      CommandButton.SHARE -> shareView?.hideOrShow(false)
    }
  }

  fun disable(commandButton: CommandButton) {
    when (commandButton) {
      CommandButton.SHARE -> shareView?.hideOrShow(true)
    }
  }

  fun setCommandsClickListener(onClickListener: (CommandButton) -> Unit) {
    shareView?.let {
      // Only the most recently set callback is used, because each call installs a new listener on
      // the same view.
      it.setOnClickListenerAndDispatchEvent {
        onClickListener(CommandButton.SHARE)
      }
    }
  }
}
