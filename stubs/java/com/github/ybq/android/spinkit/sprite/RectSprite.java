/*
 * Stand-in for Android-SpinKit's RectSprite, written from views/LoadingView.kt: a Sprite that fills its draw bounds
 * with its colour, at its alpha.
 */
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public abstract class RectSprite extends Sprite {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;

    @Override
    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * getAlpha() / 255);
        canvas.drawRect(getDrawBounds(), paint);
    }
}
