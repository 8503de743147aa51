/*
 * Stand-in for Android-SpinKit's Sprite, written from views/LoadingView.kt: a Drawable with a colour, an alpha, the
 * rectangle it draws in and an animation (made by onCreateAnimation) that it runs, after its delay, while started.
 */
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Unlike SpinKit's Sprite, which keeps scale, rotation and translation values and applies them to
 * the canvas in draw before drawing its shape, this stub has none of them and leaves draw wholly
 * to its subclasses.
 */
public abstract class Sprite extends Drawable implements Animatable {
    private final Rect drawBounds = new Rect();
    private int alpha = 255;
    private int animationDelay;
    private ValueAnimator animator;

    public abstract void setColor(int color);

    public abstract ValueAnimator onCreateAnimation();

    public int getAnimationDelay() {
        return animationDelay;
    }

    public void setAnimationDelay(int animationDelay) {
        this.animationDelay = animationDelay;
    }

    protected Rect getDrawBounds() {
        return drawBounds;
    }

    public void setDrawBounds(Rect drawBounds) {
        this.drawBounds.set(drawBounds);
    }

    public void setDrawBounds(int left, int top, int right, int bottom) {
        drawBounds.set(left, top, right, bottom);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (animator == null) {
            animator = onCreateAnimation();
            if (animator == null) {
                return;
            }
            animator.addUpdateListener(animation -> invalidateSelf());
        }
        if (!animator.isStarted()) {
            // a negative delay starts the animation that far into its cycle
            animator.setStartDelay(Math.max(animationDelay, 0));
            animator.start();
            if (animationDelay < 0) {
                animator.setCurrentPlayTime(-animationDelay);
            }
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isStarted();
    }
}
