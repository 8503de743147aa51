/*
 * View extensions for visibility, press handling and toolbar slide animations. Hiding always uses
 * GONE, while isHidden also counts INVISIBLE as hidden. translate turns a position and a direction
 * into a translationY target and animates there over 300 ms with deceleration. cancelTranslate
 * stops the animation that translate started.
 */
package com.velsatec.aviation.resources

import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener

const val ANIMATION_DURATION = 300L

public fun View.isHidden(): Boolean = visibility != View.VISIBLE

public fun View.hideOrShow(hide: Boolean) {
    visibility = if (hide) View.GONE else View.VISIBLE
}

public fun View.hideOrShowByFadeAnimation(hide: Boolean) {
    // Showing happens before the fade so the fade-in is visible; hiding waits for alpha to reach 0
    // so the fade-out can be seen.
    if (!hide) hideOrShow(hide)
    animate()?.alpha(if (hide) 0f else 1f)?.withEndAction { if (hide) hideOrShow(hide) } // hidden once faded out
}


public inline fun View.setOnClickListenerAndDispatchEvent(crossinline onClickListener: () -> Unit) {

    // Fires on ACTION_DOWN, that is on press rather than release, and replaces any existing touch
    // listener.
    setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            onClickListener()
            playSoundEffect(SoundEffectConstants.CLICK)
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED)

        }
        // Returning false leaves the event unconsumed, so normal click and touch handling still
        // runs.
        false
    }

}

public fun View.translate(firstPosition: ToolbarPosition, direction: ToolbarDirection, viewPropertyAnimatorListener: ViewPropertyAnimatorListener? = null) {
    val animate = ViewCompat.animate(this)

    // Example: for a 56 px view, TOP with UP targets -56, sliding it above its slot, and BOTTOM
    // with DOWN targets +56. Either other combination returns the view to 0.
    when (firstPosition) {
        ToolbarPosition.TOP -> {
            when (direction) {
                ToolbarDirection.UP -> animate.translationY(-height.toFloat())
                ToolbarDirection.DOWN -> animate.translationY(0f)
            }
        }
        ToolbarPosition.BOTTOM -> {
            when (direction) {
                ToolbarDirection.UP -> animate.translationY(0f)
                ToolbarDirection.DOWN -> animate.translationY(height.toFloat())
            }
        }
    }
    animate.setDuration(ANIMATION_DURATION)
    animate.interpolator = DecelerateInterpolator()
    viewPropertyAnimatorListener?.let { animate.setListener(it) }
    animate.start()
}

public fun Toolbar.cancelTranslate() {
    ViewCompat.animate(this).cancel()
}
