/*
 * Holds one welcome page. Its title, HTML description and image are fixed at construction. Footer
 * state and button text are set by chained setters that return the same object, as in new
 * WelcomeScreen(t, d, img).setFooterState(FOOTER_SHOW_WITH_ACTION).
 */
package com.pelletix.us.QuittersCircle.welcomemodal.model;

import android.graphics.drawable.Drawable;

public class WelcomeScreen {
    /**
     * Only this value shows the footer in WelcomeFragment; any other value, including the default
     * 0, hides it.
     */
    public static final int FOOTER_SHOW_WITH_ACTION = -1;
    private int footerState;
    private final String title;
    private final String description;
    private final Drawable image;
    private String buttonText;

    public WelcomeScreen(String title, String description, Drawable image) {
        this.title = title;
        this.description = description;
        this.image = image;
    }

    public Drawable getImage(){
        return this.image;
    }

    public WelcomeScreen setFooterState(int footerState) {
        this.footerState = footerState;
        return this;
    }
    public WelcomeScreen setButtonText(String text){
        this.buttonText = text;
        return this;

    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getFooterState(){
        return this.footerState;
    }

    public String getButtonText(){
        return this.buttonText;
    }

}
