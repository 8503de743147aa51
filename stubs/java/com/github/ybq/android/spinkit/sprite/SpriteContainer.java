/*
 * Stand-in for Android-SpinKit's SpriteContainer, written from views/LoadingView.kt: a Sprite made of the children
 * that onCreateChild returns; it colours, starts, stops and draws them, and redraws when one of them changes.
 */
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public abstract class SpriteContainer extends Sprite implements Drawable.Callback {
    private final Sprite[] sprites;

    public SpriteContainer() {
        sprites = onCreateChild();
        for (Sprite sprite : sprites) {
            sprite.setCallback(this);
        }
    }

    public abstract Sprite[] onCreateChild();

    public int getChildCount() {
        return sprites.length;
    }

    public Sprite getChildAt(int index) {
        return sprites[index];
    }

    @Override
    public void setColor(int color) {
        for (Sprite sprite : sprites) {
            sprite.setColor(color);
        }
    }

    public void drawChild(Canvas canvas) {
        for (Sprite sprite : sprites) {
            // Each child draws straight onto the shared canvas; the library saves the canvas
            // before each child and restores it after.
            sprite.draw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawChild(canvas);
    }

    // the children animate; the container has no animation of its own
    @Override
    public ValueAnimator onCreateAnimation() {
        return null;
    }

    @Override
    public void start() {
        for (Sprite sprite : sprites) {
            sprite.start();
        }
    }

    @Override
    public void stop() {
        for (Sprite sprite : sprites) {
            sprite.stop();
        }
    }

    @Override
    public boolean isRunning() {
        for (Sprite sprite : sprites) {
            if (sprite.isRunning()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
