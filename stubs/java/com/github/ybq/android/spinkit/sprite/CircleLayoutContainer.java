/*
 * Stand-in for Android-SpinKit's CircleLayoutContainer, written from views/LoadingView.kt: it fits the children on a
 * circle inside its bounds, each one placed at the top of the circle, as wide as its share of the circumference
 * allows; drawChild turns each into its place around the centre.
 */
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Rect;

public abstract class CircleLayoutContainer extends SpriteContainer {

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int radius = Math.min(bounds.width(), bounds.height()) / 2;
        int size = (int) (Math.PI * radius / getChildCount());
        int left = bounds.centerX() - size / 2;
        int top = bounds.centerY() - radius;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setDrawBounds(left, top, left + size, top + size);
        }
    }
}
