/*
 * Defines the labels attached to Google Analytics events, one constant for each tracked button,
 * screen step or choice. Each constant carries a fixed display text that getText returns
 * unchanged. toString wraps that text with a prefix and a trailing line break.
 */
package com.pelletix.us.QuittersCircle.googleanalytics;

/**
 * Here will be labels for Events category in Google Analytics.
 */
public enum Label
{

    /**
     * Each constant's text is the exact string passed to the constructor, with spaces and
     * punctuation kept as written.
     */
    NOTIFICATION_TAP("Notification tap"),
    RADIO_THUMBS_UP_BUTTON("Radio thumbs up button"),
    RADIO_OK_BUTTON("Radio ok button"),
    RADIO_THUMBS_DOWN_BUTTON("Radio thumbs down button"),
    CLOSE_SUBMIT_INPUT_BUTTON("Close/submit input button"),
    POST_BUTTON("Post button"),
    INNER_ID_CARD_EMAIL("Inner ID card email"),
    INNER_ID_CARD_CALL("Inner ID card call"),
    INNER_ID_CARD_TEXT("Inner ID card text"),
    FRIENDS_BUTTON("Friends button"),
    LOG_OUT_BUTTON("Log Out button"),
    ADD_A_SUPPORTER_BUTTON("Add a Supporter button"),
    ADD_A_QUITTER_BUTTON("Add a Quitter button"),
    ADD_A_SUPPORTER_TEXT("Add a Supporter text"),
    ADD_A_SUPPORTER_EMAIL("Add a Supporter email"),
    /**
     * The escaped quotes are part of the text, so the value is Add a Quitter "add" button.
     */
    ADD_A_QUITTER_ADD_BUTTON("Add a Quitter \"add\" button"),
    INVITE_A_QUITTER_BUTTON("Invite a Quitter button"),
    NEXT_BUTTON_STEP_2("Next button step 2"),
    JOIN_AS_SUPPORTER_SWIPE_UP_STEP_3_1("Join as a supporter swipe up Step 3.1"),
    /**
     * The text says "swipe down" while the constant name says SWIPE_UP; the text is what getText
     * returns.
     */
    JOIN_AS_QUITTER_SWIPE_UP_STEP_3_2("Join as a quitter swipe down Step 3.2"),
    GET_STARTED_BUTTON_STEP_4("Get Started button Step 4"),
    TERMS_AND_AGE_CONFIRMATION_DONE_BUTTON_STEP_5("Terms and age confirmation Done button Step 5"),
    INVITE_SUPPORTERS_BUTTON_STEP_6("Invite supporters button Step 6"),
    INVITE_SUPPORTERS_MAIL_BUTTON_STEP_6_1("Invite supporters Mail button Step 6.1"),
    INVITE_SUPPORTERS_MESSAGE_BUTTON_STEP_6_2("Invite supporters Message button Step 6.2"),
    INVITE_SUPPORTERS_SEND_1_INVITE_BUTTON_STEP_6_3("Invite supporters Send 1 invite button Step 6.3"),
    TERMS_AND_AGE_CONFIRMATION_DONE_BUTTON_STEP_11("Terms and age confirmation Done button Step 11"),
    SIGN_IN_BUTTON("Sign In button"),
    SEND_BUTTON("Send button"),
    NOTIFICATION_3_YES_BUTTON("Notification 3 Yes button"),
    NOTIFICATION_3_NO_BUTTON("Notification 3 No button"),
    /**
     * This text matches POST_BUTTON exactly, so the two constants cannot be told apart by their
     * text alone.
     */
    COMMENT_POST_BUTTON("Post button"),
    DOCTOR_ON_DEMAND_STEP_1("Doctor on Demand Step 1"),
    /**
     * Contains two spaces before "Step", and AMERICAN_WELL_STEP_2_CONTINUE_BUTTON has the same
     * double space.
     */
    AMERICAN_WELL_STEP_1("American Well  Step 1"),
    VITALS_STEP_1("Vitals Step 1"),
    DOCTOR_ON_DEMAND_STEP_2_CONTINUE_BUTTON("Doctor on Demand Step 2 Continue button"),
    AMERICAN_WELL_STEP_2_CONTINUE_BUTTON("American Well  Step 2 Continue button"),
    VITALS_STEP_2_CONTINUE_BUTTON("Vitals Step 2 Continue button"),
    /**
     * The text names a Step 2 Continue button, not just the download the constant name suggests.
     */
    DOWNLOAD_PDF("Download PDF Step 2 Continue button"),
    QUIT_STATUS_BUTTON("Quit Status Button"),
    /**
     * The four SHARE texts begin with a space, and QUIT_CARD ends with one, so exact-match
     * comparisons must include it.
     */
    SHARE_STEP_1(" Share 1"),
    SHARE_STEP_1_1(" Share 1.1"),
    SHARE_STEP_1_2(" Share 1.2"),
    SHARE_STEP_2(" Share 2"),
    QUIT_CARD("Quit Card "),
    QUIT_TEAMS_BUTTON("Quit Teams button"),
    CONNECT_TO_A_DOCTOR_BUTTON("Connect to a Doctor button"),
    DR_DISCUSSION_GUIDE_PDF_DOWNLOAD("Dr. Discussion Guide PDF Download"),
    FB_REGISTER_STEP_1("FB Register step 1"),
    INFO_NEXT_STEP_2("Info next step 2"),
    BIRTHDAY_OVER_18_CONTINUE_4_1("Birthday Over 18 Continue 4.1"),
    BIRTHDAY_UNDER_18_ERROR_OK_4_2("Birthday Under 18 Error OK 4.2"),
    BIRTHDAY_OVER_13_CONTINUE_4_3("Birthday Over 13 Continue 4.3"),
    BIRTHDAY_UNDER_13_ERROR_OK_4_4("Birthday Under 13 Error OK 4.4"),
    TERMS_CHECK_BUTTON_STEP_5_1("Terms check button Step 5.1"),
    AGE_CHECK_BUTTON_STEP_5_2("Age check button Step 5.2"),
    TERMS_AND_AGE_BACK_5_3("Terms and Age Back 5.3"),
    TERMS_AND_AGE_CONFIRMATION_NEXT_BUTTON_STEP_6("Terms and age confirmation Next button Step 6"),
    FACEBOOK_LOGIN_BUTTON("Facebook Login button"),
    QUIT_TEAMS("Quit Teams"),
    QUIT_FUND("Quit Fund"),
    CONNECT_TO_A_DOCTOR("Connect to a Doctor"),
    QUIT_STATUS("Quit Status"),
    SETTINGS("Settings"),
    TERMS_AND_PRIVACY_NOTICE("Terms and Privacy Notice"),
    SQD_STEP_1("Set my Quit Date Step 1"),
    SQD_DONE("Set my Quit Date Done Step 2.1"),
    SQD_CANCEL("Set my Quit Date Cancel 2.2"),
    QH_HEALTH_CARE_PROVIDER_DONE("Yes I've talked to a healthcare provider Done"),
    QH_HEALTH_CARE_PROVIDER_CANCEL("No I haven't talked to a healthcare provider Done"),
    ADD_TO_MY_CALENDAR_DONE("Add to my calendar Done"),
    EXIT_TO_QC_3_MONTHS_SMOKE_FREE("Exit to QC.com 3 month smoke free"),
    EXIT_TO_QC_CELEBRATE_2("Exit to QC.com Celebrate 2"),
    EXIT_TO_QC_HCP_PAGE("Exit to QC.com HCP page check in with your HCP"),
    DAILY_REFLECTION_NUMBER_CLICK("Daily Reflection number click"),
    INSTANT_CHECK_IN_PLUS("Instant check in plus"),
    INSTANT_CHECK_IN_MINUS("Instant check in minus"),
    INSTANT_CHECK_IN_UP("Instant check in thumbs up"),
    INSTANT_CHECK_IN_DOWN("Instant check in thumbs down"),
    INSTANT_CHECK_IN_OK("Instant check in ok"),
    INSTANT_CHECK_IN_CLOSE("Instant check in close"),
    INSTANT_CHECK_IN_DONE("Instant check in done"),
    /**
     * The trailing space is the only thing that separates this text from INSTANT_CHECK_IN_UP's
     * "Instant check in thumbs up".
     */
    INSTANT_CHECK_IN_THUMBS_UP_ANSWERS("Instant check in thumbs up "),
    INSTANT_CHECK_IN_THUMBS_UP_TWITTER("Instant check in thumbs up twitter"),
    INSTANT_CHECK_IN_THUMBS_UP_FB("Instant check in thumbs up Facebook"),
    INSTANT_CHECK_IN_THUMBS_UP_INNER_CIRCLE("Instant check in thumbs up Inner circle"),
    NOT_REFERRED("Not Referred"),
    UPDATE_ORGANIZATION_NAME("Update Organization Name"),
    DISMISS_ORGANIZATION_SUPPORT("Dismiss Organization Support"),
    PLAY_TELEMEDICINE_VIDEO("Play Telemedicine Video"),
    /**
     * The two gender labels are plain "Male" and "Female", with no prefix naming the screen.
     */
    GENDER_MALE("Male"),
    GENDER_FEMALE("Female");

    /**
     * Assigned once in the constructor and never changed afterwards.
     */
    private String text;

    Label(String text) {
        this.text = text;
    }

    /**
     * Returns the raw text as written, without the decoration that toString adds.
     */
    public String getText()
    {
        return text;
    }

    @Override
    public String toString()
    {
        // For POST_BUTTON this gives "Label : Post button" followed by a newline and a space, so
        // compare getText values, not toString output.
        return "Label : " + text + "\n ";
    }
}
