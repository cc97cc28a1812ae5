/*
 * Draws a 270-degree arc whose starting angle moves 4 degrees each time setRect() is called, so a
 * caller ticking it repeatedly makes it spin; 90 calls make one full turn.
 */
package com.obsavio.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A turning arc. setRect() advances it one step and may be called from any thread.
 */
public class LoadProgressView extends View {
    private static final int STEP_DEGREES = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private volatile int startAngle;

    public LoadProgressView(Context context) {
        this(context, null);
    }

    public LoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // 4 dp in pixels, e.g. 8 px at density 2.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setRect() {
        // Wraps at 360: from 356 the next step gives 0.
        startAngle = (startAngle + STEP_DEGREES) % 360;
        // Unlike invalidate, postInvalidate may be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // The stroke is drawn centred on the rectangle's edge, so insetting by the stroke width
        // keeps it inside the view.
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(rect, startAngle, 270, false, paint);
    }
}
