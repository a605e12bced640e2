/*
 * Measures an image view as a square whose side is its measured width less a spacing value read
 * from the GridImageView styleable attributes. The spacing is read once, in the constructors that
 * take attributes, and is then subtracted on every measure pass.
 */
package com.pelletix.us.QuittersCircle.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.pelletix.us.QuittersCircle.R;

public class GridImageView extends AppCompatImageView {

    private int spacing = -1;

    public GridImageView(Context context) {
        super(context);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public GridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.GridImageView);

        // first attribute of the styleable holds the spacing
        spacing = a.getDimensionPixelSize(0, 5);

        // Recycling hands the TypedArray back for reuse, so it must come after the read; values
        // cannot be fetched from a recycled array.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions come from the measured width, so the height spec does not affect the
        // result; with the default spacing of 5 pixels, a measured width of 100 gives a 95 by 95
        // view.
        setMeasuredDimension(getMeasuredWidth() - spacing, getMeasuredWidth() - spacing);
    }

}
