/*
 * Keeps one shared instance that loads the regular and medium Roboto faces from assets the first
 * time each is asked for, then returns the cached faces. The extra-bold face is built from the
 * cached medium face. The light faces come from the system sans-serif-light family on each call
 * and do not use the context.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app's typefaces once (Roboto from assets, the light faces from the system) and hands
 * the same instances to every Quitter text widget.
 */
public class FontManager {

    private static final FontManager instance = new FontManager();

    private Typeface regular;
    private Typeface bold;

    private FontManager() {
    }

    public static FontManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so two threads cannot both load the asset; only the first caller's context is
     * used.
     */
    public synchronized Typeface getRegular(Context context) {
        if (regular == null) {
            regular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        }
        return regular;
    }

    public synchronized Typeface getBold(Context context) {
        if (bold == null) {
            bold = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
        }
        return bold;
    }

    /**
     * Builds a new bold-styled face on each call, while getBold supplies the cached base.
     */
    public Typeface getExtraBold(Context context) {
        return Typeface.create(getBold(context), Typeface.BOLD);
    }

    public Typeface getLight(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public Typeface getLightItalic(Context context) {
        return Typeface.create("sans-serif-light", Typeface.ITALIC);
    }
}
