/*
 * Fills the toolbar with an inflated layout holding a title, a "previous" element made of an icon
 * and text, and a flight info panel that callers can reach directly. It keeps two backgrounds: the
 * one the toolbar had at construction, and a transparent one chosen by attribute or a default
 * drawable. Video mode and menu mode swap between these backgrounds and fade the title and
 * previous elements in opposite directions. Both title setters are overridden so text lands in the
 * inflated title view.
 */
package com.velsatec.aviation.display.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.velsatec.aviation.camera.UI.R
import com.velsatec.aviation.resources.hideOrShowByFadeAnimation
import com.velsatec.aviation.resources.isHidden
import com.velsatec.aviation.resources.setOnClickListenerAndDispatchEvent

class FlightToolbar
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : Toolbar(context, attrs, defStyleAttr) {

    private var titleContainerView: View? = null
    private var titleView: TextView? = null

    private var previousContainerView: View? = null
    private var previousIconView: ImageView? = null
    private var previousTitleView: TextView? = null

    var flightInfoView: FlightInfoView? = null
    private var transparentBackground: Drawable? = null
    private var regularBackground: Drawable? = null


    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.toolbar_flight, this, true)

        titleContainerView = findViewById(R.id.toolbar_flight_title_container)
        titleView = findViewById(R.id.toolbar_flight_title)

        previousContainerView = findViewById(R.id.toolbar_flight_previous_container)
        previousIconView = findViewById(R.id.toolbar_flight_previous_icon)
        previousTitleView = findViewById(R.id.toolbar_flight_previous_title)

        flightInfoView = findViewById(R.id.view_flight_info)



        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.FlightToolbar, 0, 0)
            // The attribute's resource id falls back to the video background drawable when unset,
            // so the field stays null only if the drawable lookup itself returns null.
            transparentBackground = ContextCompat
                    .getDrawable(context, array
                            .getResourceId(R.styleable.FlightToolbar_transparentBackground, R.drawable.bg_flightbar_video))
            array.recycle()
        }

        if (transparentBackground == null) {
            transparentBackground = ContextCompat.getDrawable(context, R.drawable.bg_flightbar_video)
        }
        // Captures whatever background the toolbar already had from attributes or style before
        // wrapping it; both modes later assign these drawables directly, replacing the
        // TransitionDrawable.
        regularBackground = background
        background = TransitionDrawable(arrayOf(regularBackground, transparentBackground))
    }

    override fun setTitle(titleChar: CharSequence) {
        titleView?.text = titleChar
    }

    override fun setTitle(resId: Int) {
        // Resolves the string and then delegates to the CharSequence overload, so both paths end
        // in the same inflated view.
        context?.getString(resId)?.also {
            setTitle(it)
        }
    }

    fun isTitleHidden(): Boolean {
        // Treated as hidden when the container is absent from the layout.
        return titleContainerView?.isHidden() ?: true
    }

    fun setTitleHidden(hidden: Boolean) {
        titleContainerView?.hideOrShowByFadeAnimation(hidden)
    }

    fun getPreviousTitle(): CharSequence? {
        return previousTitleView?.text
    }

    fun setPreviousTitle(text: CharSequence?) {
        previousTitleView?.text = text
    }

    fun isPreviousHidden(): Boolean {
        return previousContainerView?.isHidden() ?: true
    }

    fun setPreviousHidden(hidden: Boolean) {
        previousContainerView?.hideOrShowByFadeAnimation(hidden)
    }

    fun setPreviousClickListener(onClickListener: (previousIconView: ImageView?, previousTitleView: TextView?) -> Unit) {
        // Only the icon is made clickable; the callback still receives both the icon and the title
        // view.
        previousIconView?.setOnClickListenerAndDispatchEvent {
            onClickListener(previousIconView, previousTitleView)
        }
    }

    // The two mode switches mirror each other: each one fades both containers, so after either
    // switch exactly one of title and previous element is set visible.
    fun switchToVideoMode() {
        setPreviousHidden(false)
        setTitleHidden(true)
        background = transparentBackground
    }

    fun switchToMenuMode() {
        background = regularBackground
        setPreviousHidden(true)
        setTitleHidden(false)
    }

}
