package com.pelberen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A one-line ticker: after startScroll() the text runs in from the right edge, out past the left
 * edge, and starts again.
 */
public class ScrollTextView extends TextView {

    private static final int PIXELS_PER_SECOND = 80;

    private Scroller scroller;

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(null);
        setHorizontallyScrolling(true);
    }

    public void startScroll() {
        if (scroller == null) {
            scroller = new Scroller(getContext(), new LinearInterpolator());
            setScroller(scroller);
        }
        CharSequence text = getText();
        int textWidth = (int) getPaint().measureText(text, 0, text.length());
        int distance = getWidth() + textWidth;
        if (distance > 0) {
            // scrollX runs from -width (text at the right edge) to textWidth (text gone on the left)
            scroller.startScroll(-getWidth(), 0, distance, 0, distance * 1000 / PIXELS_PER_SECOND);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller != null && scroller.isFinished() && getWidth() > 0) {
            startScroll();
        }
    }
}
