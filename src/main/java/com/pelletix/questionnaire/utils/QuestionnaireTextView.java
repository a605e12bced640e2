package com.pelletix.questionnaire.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelletix.questionnaire.R;

/**
 * Class which the fields uses the Roboto font, it should be extended whenever
 * a new TextView needs to be created using a given typeface
 * <p>
 */
public class QuestionnaireTextView extends TextView {

    /**
     * These are the values read from the typeface attribute, which shares the customTextView
     * styleable with QuestionnaireButton; any other value gives regular.
     */
    private static final int ROBOTO_MEDIUM = 1;
    private static final int ROBOTO_REGULAR = 0;

    /**
     * Code-only construction keeps the platform typeface, since no attributes are parsed.
     */
    public QuestionnaireTextView(Context context) {
        super(context);
    }

    public QuestionnaireTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public QuestionnaireTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(attrs);
    }

    /**
     * Performs the dynamic type face selection based on the received attribute int value.
     * <p>
     * When this information is not passed, the Roboto Regular TypeFace should be set :
     *
     * @see #setTypeFace(int)
     */
    private void parseAttributes(AttributeSet attrs) {
        // With null attrs the default typeface is left unchanged.
        if (attrs != null) {
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.customTextView);

            // A missing typeface attribute reads as ROBOTO_REGULAR.
            setTypeFace(styledAttributes.getInt(R.styleable.customTextView_typeface, ROBOTO_REGULAR));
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
}
