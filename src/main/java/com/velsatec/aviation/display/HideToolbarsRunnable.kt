/*
 * When run, slides the fragment's flight toolbar up and its commands toolbar down, but only while
 * the start-side drawer is closed. Only the flight toolbar's animation reports progress: it sends
 * HIDE_START and HIDE_FINISH to the fragment's toolbarStateChangeListener, while the commands
 * toolbar animates with no callbacks.
 */
package com.velsatec.aviation.display

import android.view.Gravity
import android.view.View
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.drawerlayout.widget.DrawerLayout
import com.velsatec.aviation.camera.UI.R
import com.velsatec.aviation.resources.ToolbarDirection
import com.velsatec.aviation.resources.ToolbarPosition
import com.velsatec.aviation.resources.ToolbarState
import com.velsatec.aviation.resources.translate

/**
 * Runnable to hide the toolbars while the drawer is closed
 */
internal class HideToolbarsRunnable(
    private val fragment: ControllerInteractionFragment
) : Runnable {
    override fun run() {
        // The `!!` throws if the fragment has no view, so this must only run while the fragment's
        // view exists.
        val drawerLayout = fragment.view!!.findViewById<DrawerLayout>(R.id.interaction_ui_drawer_layout)
        if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.START)) {
            fragment.mFlightToolbar?.translate(
                ToolbarPosition.TOP,
                ToolbarDirection.UP,
                object : ViewPropertyAnimatorListener {
                    override fun onAnimationStart(view: View) {
                        fragment.toolbarStateChangeListener?.invoke(ToolbarState.HIDE_START)
                    }

                    override fun onAnimationEnd(view: View) {
                        fragment.toolbarStateChangeListener?.invoke(ToolbarState.HIDE_FINISH)
                    }

                    // A cancelled hide reports nothing, so the listener can see HIDE_START with no
                    // matching HIDE_FINISH.
                    override fun onAnimationCancel(view: View) {}
                })
            fragment.mCommandsToolbar?.translate(
                ToolbarPosition.BOTTOM, ToolbarDirection.DOWN
            )
        }
    }
}
