/*
 * Animates a view's bottom padding between its value at construction and that value plus a given
 * height, either over 300 ms or instantly.
 */
package com.velsatec.aviation.display.views

import android.animation.ValueAnimator
import android.view.View

class GCBViewManager(private val viewToAddGcb: View) {

    private var mGcbAnimator: ValueAnimator? = null
    /**
     * Captured once, so every new height is measured from the original padding.
     */
    private val mInitPaddingBottom = viewToAddGcb.paddingBottom

    private val mGcbUpdateListener: ValueAnimator.AnimatorUpdateListener = ValueAnimator.AnimatorUpdateListener { animator ->
        viewToAddGcb.setPadding(
                viewToAddGcb.paddingLeft,
                viewToAddGcb.paddingTop,
                viewToAddGcb.paddingRight,
                animator.animatedValue as Int
        )
    }


    fun setNewGcbHeight(gcbHeight: Int) {
        mGcbAnimator?.cancel()
        mGcbAnimator?.removeAllUpdateListeners()
        // The old animator is cancelled and detached so it stops writing padding. Resetting first
        // makes the new range start at the initial value, for example 16 to 64 for a height of 48.
        viewToAddGcb.setPadding(viewToAddGcb.paddingLeft,
                viewToAddGcb.paddingTop,
                viewToAddGcb.paddingRight,
                mInitPaddingBottom)

        mGcbAnimator = ValueAnimator.ofInt(
                viewToAddGcb.paddingBottom,
                viewToAddGcb.paddingBottom + gcbHeight
        )
        mGcbAnimator?.addUpdateListener(mGcbUpdateListener)

        addGcbPadding()
    }

    /**
     * Does nothing until setNewGcbHeight has created an animator; removeGcbPadding reverses the
     * same range back to the initial padding.
     */
    fun addGcbPadding(animate: Boolean = true) {
        mGcbAnimator?.duration = if (animate) 300 else 0
        mGcbAnimator?.start()
    }

    fun removeGcbPadding(animate: Boolean = true) {
        mGcbAnimator?.duration = if (animate) 300 else 0
        mGcbAnimator?.reverse()
    }
}
