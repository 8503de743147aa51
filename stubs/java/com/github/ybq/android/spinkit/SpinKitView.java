/*
 * Stand-in for Android-SpinKit's SpinKitView (com.github.ybq:Android-SpinKit, not served here), written from
 * views/LoadingView.kt: a ProgressBar styled by the caller's attr and style, whose indeterminate drawable is a Sprite.
 * ProgressBar itself starts the Sprite (an Animatable) while shown and stops it when hidden or detached.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    /**
     * Unlike the library's view, this sets no Sprite itself.
     */
    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
