/*
 * Keeps one scale factor, 1.0 until setScaleBoth changes it, and applies it only while drawing
 * children. Layout size and touch handling are untouched while the drawn content shrinks or grows
 * around the centre.
 */
package com.pelberen;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A page of the product carousel; setScaleBoth shrinks or grows its drawing around its centre.
 */
public class CarouselLinearLayout extends LinearLayout {

    private float scale = 1.0f;

    public CarouselLinearLayout(Context context) {
        super(context);
    }

    public CarouselLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleBoth(float scale) {
        this.scale = scale;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Restoring to the saved count stops the scale from affecting anything the parent draws
        // afterwards. Example: scale 0.7 on a 300x200 view pivots at (150, 100).
        int saved = canvas.save();
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
