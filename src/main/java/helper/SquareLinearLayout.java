/*
 * A LinearLayout that always reports a square size for itself. It picks one side length from the
 * parent's measure specs and applies that length to both width and height.
 */
package helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelberen.R;

public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);// call super, so i get the estimation of the width

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int wantedSize;//I will specify the dimension of square in this variable

        // When neither axis is constrained the spec sizes carry no meaning, so the side length is
        // read from the default_size dimension resource.
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            wantedSize = getContext().getResources().getDimensionPixelSize(R.dimen.default_size);
        } else {
            if ((widthMode != MeasureSpec.UNSPECIFIED && heightMode != MeasureSpec.UNSPECIFIED) ||
                    (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED)) {

                // When both axes are constrained the smaller size wins; for example, 300 wide and
                // 500 high gives a 300x300 square. When only one axis is constrained, the larger
                // of the two sizes is taken.
                wantedSize = (width > height) ? height : width;
            } else {
                wantedSize = (width > height) ? width : height;
            }
        }
        int measuredWidth = wantedSize;
        int measuredHeight = wantedSize;
        // super.onMeasure has already measured the children against the original specs; this call
        // overrides only the size this layout reports for itself.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
