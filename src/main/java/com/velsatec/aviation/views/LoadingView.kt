/*
 * Draws a gray indeterminate spinner of twelve rectangles around a circle that fade in turn. The
 * view installs a FadingRectangle on construction. FadingRectangle creates twelve RectangleSprite
 * children with staggered delays and rotates the canvas for each one while drawing. Each sprite
 * doubles its bottom coordinate and runs a 1200 ms alpha pulse.
 */
package com.velsatec.aviation.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet

import com.dassault.falconskyview.R
import com.github.ybq.android.spinkit.SpinKitView
import com.github.ybq.android.spinkit.animation.SpriteAnimatorBuilder
import com.github.ybq.android.spinkit.sprite.CircleLayoutContainer
import com.github.ybq.android.spinkit.sprite.RectSprite
import com.github.ybq.android.spinkit.sprite.Sprite

class LoadingView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet?,
        defStyleAttr: Int = R.attr.SpinKitViewStyle,
        defStyleRes: Int = R.style.SpinKitView)
: SpinKitView(context, attrs, defStyleAttr, defStyleRes) {

    init {
        val fadingRectangle = FadingRectangle()
        fadingRectangle.setColor(Color.GRAY)
        indeterminateDrawable = fadingRectangle
        isIndeterminate = true
    }
    class FadingRectangle : CircleLayoutContainer() {

        override fun onCreateChild(): Array<Sprite?> {
            val sprites = arrayOfNulls<Sprite>(12)
            for (i in sprites.indices) {
                sprites[i] = RectangleSprite()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    // Delays step by 100 ms per sprite, so the twelve pulses span one 1200 ms
                    // cycle; for example, sprite 3 starts at 300 ms.
                    sprites[i]!!.animationDelay = 100 * i
                }else{
                    // Below API 24 the same stagger is shifted back by one full cycle, so sprite 3
                    // gets -900 ms.
                    sprites[i]!!.animationDelay = 100 * i - 1200
                }
            }
            return sprites
        }

        override fun drawChild(canvas: Canvas) {
            val count = childCount
            var child: Sprite
            var saveCount: Int
            for (i in 0 until count) {
                child = getChildAt(i)
                saveCount = canvas.save()
                // Child i is rotated by 360*i/count degrees about the center, so twelve children
                // sit 30 degrees apart; restoreToCount undoes each rotation before the next child.
                canvas.rotate((360 * i).toFloat() / childCount, bounds.centerX().toFloat(), bounds.centerY().toFloat())
                child.draw(canvas)
                canvas.restoreToCount(saveCount)
            }
        }

        private class RectangleSprite : RectSprite() {

            override fun setDrawBounds(left: Int, top: Int, right: Int, bottom: Int) {
                super.setDrawBounds(left, top, right, bottom * 2)
            }

            override fun setDrawBounds(drawBounds: Rect) {
                // The caller's Rect is changed in place before it is passed up.
                drawBounds.bottom *= 2
                super.setDrawBounds(drawBounds)
            }

            override fun onCreateAnimation(): ValueAnimator {
                val fractions = floatArrayOf(0f, 0.39f, 0.4f, 1f)
                // Alpha stays at 0 until 39% of the cycle, jumps to 255 at 40%, then fades back to
                // 0; the easing uses the same fractions.
                return SpriteAnimatorBuilder(this).alpha(fractions, 0, 0, 255, 0).duration(1200).easeInOut(*fractions).build()
            }
        }
    }
}
