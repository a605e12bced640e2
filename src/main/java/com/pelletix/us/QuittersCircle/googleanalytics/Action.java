/*
 * Defines a fixed set of action constants, each holding a readable label; getLabel returns the
 * bare label, while toString adds a prefix and a trailing newline and space.
 */
package com.pelletix.us.QuittersCircle.googleanalytics;

public enum Action
{
    APP_ENGAGEMENT("App Engagement"),
    QUIT_PLAN_ACTIVITY("Quit Plan Activity"),
    REGISTRATION_FUNNEL("Registration Funnel"),
    CONTINUE("Continue"),
    SKIP_THIS_STEP("Skip This Step"),
    DISMISS("Dismiss");

    private final String label;

    Action(String label) {this.label = label;}

    public String getLabel()
    {
        return this.label;
    }

    @Override
    public String toString()
    {
        return "Action : " + this.label + "\n ";
    }
}
