/*
 * Button that picks its typeface from the shared FontManager according to an integer font
 * attribute, and shows its text with no transformation method.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.pelletix.us.QuittersCircle.R;

public class QuitterButton extends AppCompatButton {

    /**
     * Instances built in code skip applyTypeface and keep the default typeface and transformation.
     */
    public QuitterButton(Context context) {
        super(context);
    }

    public QuitterButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyTypeface(context, attributeSet);
    }

    public QuitterButton(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        applyTypeface(context, attributeSet);
    }

    /**
     * Maps the customTextView attribute at index 0 as follows: 1 bold, 2 light, 3 light italic, 4
     * extra bold. Any other value, including 0 when the attribute is absent, gives regular.
     */
    private void applyTypeface(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customTextView);
        int fontName = a.getInt(0, 0);
        Typeface typeface;
        switch (fontName) {
            case 1:
                typeface = FontManager.getInstance().getBold(context);
                break;
            case 2:
                typeface = FontManager.getInstance().getLight(context);
                break;
            case 3:
                typeface = FontManager.getInstance().getLightItalic(context);
                break;
            case 4:
                typeface = FontManager.getInstance().getExtraBold(context);
                break;

            default:
                typeface = FontManager.getInstance().getRegular(context);
                break;
        }
        this.setTypeface(typeface);
        a.recycle();
        // Clearing the transformation method stops an all-caps transformation from the button
        // style from altering the text, so it shows as written.
        this.setTransformationMethod(null);
    }
}
