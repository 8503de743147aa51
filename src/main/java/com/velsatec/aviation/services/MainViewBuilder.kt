/*
 * Contract for a screen to supply its name, Boolean options and a message view, which may be null.
 * It also fills a given background image view and interaction container.
 */
package com.velsatec.aviation.services

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

public interface MainViewBuilder {

    public fun nameScreen(): String

    public fun containsGcb(): Boolean

    public fun createVideoFragmentAtStart(): Boolean

    public fun showDebugView(): Boolean

    public fun retrieveMessageView(): TextView?

    public fun buildBackgroundImageView(backgroundImageView: ImageView)

    public fun buildInteractionView(containerView: ViewGroup)
}
