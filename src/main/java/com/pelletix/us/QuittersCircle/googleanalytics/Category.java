/*
 * Defines a fixed set of category constants, each holding the readable label given in its
 * constructor call; getLabel returns that text unchanged, and toString wraps it for display or
 * logging.
 */
package com.pelletix.us.QuittersCircle.googleanalytics;

public enum Category
{
    GLOBAL("Global"),
    CHECK_IN("Check In"),
    INNER_CIRCLE("Inner Circle"),
    USER_PROFILE("User Profile"),
    FRIENDS("Friends"),
    REG_STEP_2("Registration step 2"),
    ROLE_SELECTION("Role selection"),
    QUITTER_CONFIRMATION("Quitter Confirmation"),
    SUPPORTER_INVITE("Supporter Invite"),
    QUIT_HISTORY("Quit History"),
    SUPPORTER_CONFIRMATION("Supporter Confirmation"),
    LOG_IN("Log In"),
    FORGOT_PASSOWRD("Forgot Password"),
    NOTIFICATIONS("Notifications"),
    QUISPIRATION_ARTICLE_SHARE_BUTTON_TOP("Quitspiration Article Share button top"),
    QUISPIRATION_ARTICLE_SHARE_BUTTON_BOTTOM("Quitspiration Article Share button bottom"),
    QUITSPIRATION_ARTICLE_SHARE_WITH_QUIT_TEAM("Quitspiration Article Share with quit team"),
    QUIT_TIP_SHARE("Quit Tip Share"),
    QUITSPIRATION_ARTICLE_WELCOME("Quitspiration Article Welcome"),
    QUITSPIRATION_ARTICLE_FOR_QUITTERS("Quitspiration Article For Quitters"),
    QUITSPIRATION_TIPS("Quitspiration Tips"),
    QUITSPIRATION_QUIT_CARD("Quitspiration Quit Card"),
    QUITSPIRATION_ARTICLE_FOR_SUPPORTER("Quitspiration Article For Supporter"),
    HCP_CONNECT("HCP Connect"),
    CROWD_FUND_QUITTER("Crowd Fund Quitter"),
    CROWD_FUND_SUPPORTER("Crowd Fund Supporter"),
    REGISTER_WITH_FACEBOOK("Register with Facebook"),
    REGISTER("Register"),
    AGE_VERIFICATION_QUITTER("Age Verification Quitter"),
    AGE_VERIFICATION_SUPPORTER("Age Verification Supporter"),
    MENU_ACTIONS("Menu Actions"),
    SET_QUIT_DATE("Set Quit Date"),
    MAKE_APPOINTMENT("Make Appointment"),
    QUIT_CARD("Quit Card"),
    EXIT_TO_QC_SITE("Exit to QC Site"),
    QUIT_MILESTONE("Quit Milestone"),
    HEALTHCARE_REFERRAL("Healthcare Referral"),
    SETTINGS("Settings"),
    REGISTRATION("Registration");

    /**
     * This is the exact text getLabel returns, so editing a label changes the value callers
     * receive for that constant, while renaming only the constant leaves the label as it was.
     */
    private final String label;

    Category(String label) {this.label = label;}

    public String getLabel()
    {
        return this.label;
    }

    /**
     * The output is not the bare label: for CHECK_IN it is "Category : Check In" followed by a
     * newline and a space, so use getLabel wherever only the label is wanted.
     */
    @Override
    public String toString()
    {
        return "Category : " + this.label + "\n ";
    }
}
