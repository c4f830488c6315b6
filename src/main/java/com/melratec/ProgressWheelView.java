/*
 * Draws a 270-degree arc in a fixed blue, 8 px wide, inside the view's bounds. Once spin() is
 * called, each draw advances the start angle and asks for another frame, so the arc keeps turning.
 */
package com.melratec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc: spin() starts it, turning setSpinSpeed degrees each frame.
 */
public class ProgressWheelView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mSpinSpeed = 2;
    private int mAngle = 0;
    private boolean mSpinning = false;

    public ProgressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF1976D2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8);
    }

    public void setSpinSpeed(int speed) {
        mSpinSpeed = speed;
    }

    public void spin() {
        mSpinning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 8 px inset keeps the 8 px stroke, which is centred on the oval's edge, inside the
        // view.
        mBounds.set(8, 8, getWidth() - 8, getHeight() - 8);
        canvas.drawArc(mBounds, mAngle, 270, false, mPaint);
        if (mSpinning) {
            // For example, at speed 2 an angle of 358 wraps to 0. The modulo keeps the angle from
            // growing without bound.
            mAngle = (mAngle + mSpinSpeed) % 360;
            // This asks for another onDraw on the next frame, and that repeated call is what keeps
            // the arc spinning.
            postInvalidateOnAnimation();
        }
    }
}
