/*
 * Stand-in for circleprogress's ArcProgress (com.github.lzyzsd:circleprogress, not served here), written from
 * display/views/FlightInfoView.kt: a View drawing an open arc (the track) and, over it, the part of the arc that
 * stands for progress out of max.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float arcAngle = 288f;
    private final float strokeWidth;
    private final int finishedColor = Color.WHITE;
    private final int unfinishedColor = Color.argb(0x60, 0xFF, 0xFF, 0xFF);
    private final int max = 100;
    private int progress;

    /**
     * Angle, colours, max and stroke are fixed here; attrs are not read for them, unlike the
     * library's view.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        arcBounds.set(left + strokeWidth / 2, top + strokeWidth / 2, left + size - strokeWidth / 2, top + size - strokeWidth / 2);
        // the arc opens at the bottom, symmetric about the vertical
        float startAngle = 270 - arcAngle / 2;
        paint.setColor(unfinishedColor);
        canvas.drawArc(arcBounds, startAngle, arcAngle, false, paint);
        paint.setColor(finishedColor);
        canvas.drawArc(arcBounds, startAngle, arcAngle * progress / max, false, paint);
    }
}
