/*
 * Shows a flight's destination name, a remaining time, a remaining distance and an arc progress
 * gauge inside a clickable container inflated from a layout. When XML attributes are given, they
 * pass through the same public setters, with time set before percent, so the stored time decides
 * how a zero percent is drawn. Each setter stores or renders its value. The getters return either
 * the stored numbers or what the child views currently show, with defaults when a child view is
 * absent.
 */
package com.velsatec.aviation.display.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.github.lzyzsd.circleprogress.ArcProgress
import com.velsatec.aviation.camera.UI.R
import com.velsatec.aviation.resources.isHidden
import com.velsatec.aviation.resources.setOnClickListenerAndDispatchEvent

class FlightInfoView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
: RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TIME_REMAINING_POSITION = 0
        private const val DISTANCE_REMAINING_POSITION = 1
    }

    private var infoContainerView: View? = null

    private var infoAircraftProgressView: ArcProgress? = null
    private var infoDestinationView: TextView? = null
    private var infoAutoScrollViewPager: AutoScrollInfoViewPager? = null

    // Remaining time as last accepted by setTimeToDestination, with negative input stored as 0;
    // setFlightPathPercent reads it to decide how a zero percent is shown.
    private var mTimeRemainingDestination: Long = 60

    private var mDistanceRemainingDestination: Long = 0L


    init {
        LayoutInflater.from(context).inflate(R.layout.view_flight_info, this, true)

        infoContainerView = findViewById<View>(R.id.view_flight_info_container)
        infoAircraftProgressView = findViewById(R.id.view_flight_info_aircraft)
        infoDestinationView = findViewById(R.id.view_flight_info_destination)

        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.FlightInfoView, 0, 0)

            setDestinationCity(array.getString(R.styleable.FlightInfoView_destinationCity))
            // Must run before setFlightPathPercent below: with no timeRemaining attribute the
            // stored time becomes 0, so a percent of 0 then draws the gauge at 50.
            setTimeToDestination(array.getInteger(R.styleable.FlightInfoView_timeRemaining, 0).toLong())
            setDistanceToDestination(array.getInteger(R.styleable.FlightInfoView_destinationRemaining, 0).toLong())
            setFlightPathPercent(array.getInteger(R.styleable.FlightInfoView_percent, 0))

            array.recycle()
        }
    }

    fun setInfoClickListener(onClickListener: () -> Unit) {
        infoContainerView?.setOnClickListenerAndDispatchEvent(onClickListener)
    }

    fun setDestinationCity(city: CharSequence?) {
        // Null or empty text shows a single question mark instead of a blank label.
        if (city == null || city == "") {
            infoDestinationView?.text = "?"
            return
        }
        var dest: CharSequence = city
        // long names are cut to 7 characters followed by an ellipsis
        if (dest.length > 10) {
            // For example an 11-character name keeps its first 7 characters plus three dots, 10 in
            // all, while a 10-character name stays whole.
            dest = dest.subSequence(0, 7).toString() + "..."
        }
        infoDestinationView?.text = dest
    }

    fun getDestinationCity(): CharSequence? {
        return infoDestinationView?.text
    }

    fun isDestinationHidden(): Boolean {
        // Reports hidden when the destination view was not found in the layout.
        return infoDestinationView?.isHidden() ?: true
    }

    fun getTimeToDestination(): Long {
        return mTimeRemainingDestination
    }

    fun getDistanceToDestination(): Long {
        return mDistanceRemainingDestination
    }

    fun setTimeToDestination(value: Long) {
        if (value < 0L) {
            mTimeRemainingDestination = 0L
            // The time label is looked up by id on every call rather than cached; if it is
            // missing, only the stored value changes.
            val timeToDestinationView = findViewById<AppCompatTextView>(R.id.view_simple_info_text)
            timeToDestinationView?.text = "?".format()
            return
        }
        val newValue = if (value < 0L) 0L else value
        mTimeRemainingDestination = value
        val timeToDestinationView = findViewById<AppCompatTextView>(R.id.view_simple_info_text)
        // Splits the value by 60 into two zero-padded fields: 125 shows as 02:05, and 6000 as
        // 100:00, since the padding sets only a minimum width.
        timeToDestinationView?.text = "%02d:%02d".format(newValue / 60, newValue % 60)
    }

    fun setDistanceToDestination(value: Long) {
        mDistanceRemainingDestination = value
        infoAutoScrollViewPager?.setInfo(DISTANCE_REMAINING_POSITION, "$value")
    }

    fun setFlightPathPercent(value: Int) {
        // Positive values, or zero while some time remains, are capped at 100; for example 130
        // shows as 100.
        if ((value > 0 || (value == 0) && mTimeRemainingDestination > 0L)) {
            infoAircraftProgressView?.let {
                it.progress = when {
                    value < 0 -> 0
                    value > 100 -> 100
                    else -> value
                }
            }
            return
        }
        // value < 0 or (value == 0 && mTimeRemainingDestination <= 0)
        infoAircraftProgressView?.progress = 50


    }

    fun getFlightPathPercent(): Int {
        // Reads the gauge itself, so it returns the capped or midpoint value actually shown, not
        // the argument last passed.
        return infoAircraftProgressView?.progress ?: 0
    }

}
