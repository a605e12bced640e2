package com.pelletix.questionnaire.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelletix.questionnaire.R;

/**
 * Class that should be used whenever a Button should be inflated within this Questionnaire library
 */
public class QuestionnaireButton extends Button {
    /**
     * These are the values read from the typeface attribute; any other value falls back to
     * regular.
     */
    public static final int ROBOTO_MEDIUM = 1;
    private static final int ROBOTO_REGULAR = 0;

    /**
     * Code-only construction skips parseAttributes, so caps and typeface keep platform defaults
     * until setTypeFaceAndRemoveCaps is called.
     */
    public QuestionnaireButton(Context context) {
        super(context);
    }

    public QuestionnaireButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public QuestionnaireButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(attrs);
    }

    /**
     * Performs the dynamic type face selection based on the received attribute int value.
     * <p/>
     * When this information is not passed, the Roboto Regular TypeFace should be set :
     *
     * @see #setTypeFace(int)
     */
    private void parseAttributes(AttributeSet attrs) {
        // With null attrs nothing is applied, including the caps change.
        if (attrs != null) {
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.customTextView);

            // A missing typeface attribute reads as ROBOTO_REGULAR, and all-caps is switched off
            // whenever attrs are present.
            setTypeFaceAndRemoveCaps(styledAttributes.getInt(R.styleable.customTextView_typeface, ROBOTO_REGULAR));
            // The TypedArray must be recycled once it has been read.
            styledAttributes.recycle();
        }
    }

    /**
     * Setter for the type face correct respective value
     *
     * @param typeface one of the available values in the list below :
     *                 ROBOTO_MEDIUM
     *                 ROBOTO_REGULAR : which is the standard font used
     */
    private void setTypeFace(int typeface) {
        Typeface tf;

        switch (typeface) {
            case ROBOTO_MEDIUM:
                tf = CustomTypeFaceFactory.getInstance().getRobotoMediumTypeface(getContext());
                break;
            default:
                tf = CustomTypeFaceFactory.getInstance().getRobotoRegularTypeface(getContext());
                break;
        }

        setTypeface(tf);
    }

    /**
     * All-caps is turned off before the typeface is applied; rows built in code call this
     * directly.
     */
    public void setTypeFaceAndRemoveCaps(int typeface) {
        setAllCaps(false);
        setTypeFace(typeface);
    }
}
