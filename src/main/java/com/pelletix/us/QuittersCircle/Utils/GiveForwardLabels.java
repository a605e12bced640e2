/*
 * Holds four fixed button labels, two per step for the quitter and supporter roles, in one lazily
 * created shared instance; callers read the public final fields through getInstance.
 */
package com.pelletix.us.QuittersCircle.Utils;

public class GiveForwardLabels {
    private static GiveForwardLabels instance;

    public final String goToStep1Quitter;
    public final String goToStep1Supporter;
    public final String continueStep2Quitter;
    public final String continueStep2Supporter;

    private GiveForwardLabels(){
        goToStep1Quitter = "Go to GiveForward Step 1 - Quitter";
        goToStep1Supporter = "Go to GiveForward Step 1 - Supporter";
        continueStep2Quitter = "Continue GiveForward Step 2 - Quitter";
        continueStep2Supporter = "Continue GiveForward Step 2 - Supporter";
    }

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static GiveForwardLabels getInstance(){
        if(instance==null) instance = new GiveForwardLabels();
        return instance;
    }
}
