package com.pelletix.questionnaire.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typeface factory
 *
 */
public class CustomTypeFaceFactory {
    /**
     * The single instance is created eagerly, so every caller in the process shares the same
     * cached typefaces.
     */
    private static final CustomTypeFaceFactory instance = new CustomTypeFaceFactory();

    private Typeface mRobotoRegular = null;
    private Typeface mRobotoMedium = null;

    public static CustomTypeFaceFactory getInstance() {
        return instance;
    }

    /**
     * Convenience method to get the Roboto medium typeface, loaded once from the assets
     *
     * @param context the context used to access the assets
     * @return the Roboto medium typeface
     */
    public Typeface getRobotoMediumTypeface(Context context) {
        // Only the first call's context loads the font; later calls ignore the context and return
        // the cached typeface. createFromAsset throws if the font file is missing from the assets.
        if (mRobotoMedium == null) {
            mRobotoMedium = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
        }

        return mRobotoMedium;
    }

    /**
     * Convenience method to get the default Roboto regular typeface, loaded once from the assets
     *
     * @param context the context used to access the assets
     * @return the Roboto regular typeface
     */
    public Typeface getRobotoRegularTypeface(Context context) {
        if (mRobotoRegular == null) {
            mRobotoRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        }

        return mRobotoRegular;
    }
}
