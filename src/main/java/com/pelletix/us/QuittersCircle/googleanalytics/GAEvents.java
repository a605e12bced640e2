/*
 * Fixed catalogue of analytics events, in which each constant binds one Category, one Action and
 * one Label so callers pick a single value instead of assembling the three parts by hand. GAUtil
 * reads a constant through getCategory, getAction and getLabel, which return the text of the bound
 * parts. It then either sends them as one tracker event or joins them with pipes for
 * AnalyticsTracker. Constants are grouped under screen comments, but several groups, such as Inner
 * Circle Feed, User Profile and HCP Connect, appear more than once, so check the whole list before
 * adding a constant for a screen.
 */
package com.pelletix.us.QuittersCircle.googleanalytics;

public enum GAEvents {


    //Global NTC
    NOTIFICATION_TAP(Category.GLOBAL, Action.APP_ENGAGEMENT, Label.NOTIFICATION_TAP),

    //Check In
    RADIO_THUMBS_UP_BUTTON(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY,
            Label.RADIO_THUMBS_UP_BUTTON),
    /**
     * The check-in constants share Category.CHECK_IN and Action.QUIT_PLAN_ACTIVITY, so the Label
     * alone tells which answer or button produced the event.
     */
    RADIO_OK_BUTTON(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY,
            Label.RADIO_OK_BUTTON),
    RADIO_THUMBS_DOWN_BUTTON(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY,
            Label.RADIO_THUMBS_DOWN_BUTTON),
    CLOSE_SUBMIT_INPUT_BUTTON(Category.CHECK_IN, Action.QUIT_PLAN_ACTIVITY,
            Label.CLOSE_SUBMIT_INPUT_BUTTON),

    //Inner Circle Feed
    POST_BUTTON(Category.INNER_CIRCLE, Action.APP_ENGAGEMENT, Label.POST_BUTTON),
    /**
     * The three ID card constants share category and action, and only the Label separates email,
     * call and text.
     */
    INNER_ID_CARD_EMAIL(Category.INNER_CIRCLE, Action.APP_ENGAGEMENT, Label.INNER_ID_CARD_EMAIL),
    INNER_ID_CARD_CALL(Category.INNER_CIRCLE, Action.APP_ENGAGEMENT, Label.INNER_ID_CARD_CALL),
    INNER_ID_CARD_TEXT(Category.INNER_CIRCLE, Action.APP_ENGAGEMENT, Label.INNER_ID_CARD_TEXT),

    //User Profile
    FRIENDS_BUTTON(Category.USER_PROFILE, Action.APP_ENGAGEMENT, Label.FRIENDS_BUTTON),
    LOG_OUT_BUTTON(Category.USER_PROFILE, Action.APP_ENGAGEMENT, Label.LOG_OUT_BUTTON),

    //Friends
    ADD_A_SUPPORTER_BUTTON(Category.FRIENDS,Action.APP_ENGAGEMENT, Label.ADD_A_SUPPORTER_BUTTON),
    /**
     * ADD_A_QUITTER_BUTTON and ADD_A_QUITTER_ADD_BUTTON are distinct constants with distinct
     * labels under the same category and action, so analytics counts them separately.
     */
    ADD_A_QUITTER_BUTTON(Category.FRIENDS,Action.APP_ENGAGEMENT, Label.ADD_A_QUITTER_BUTTON),
    ADD_A_SUPPORTER_TEXT(Category.FRIENDS,Action.APP_ENGAGEMENT, Label.ADD_A_SUPPORTER_TEXT),
    ADD_A_SUPPORTER_EMAIL(Category.FRIENDS,Action.APP_ENGAGEMENT, Label.ADD_A_SUPPORTER_EMAIL),
    ADD_A_QUITTER_ADD_BUTTON(Category.FRIENDS,Action.APP_ENGAGEMENT, Label.ADD_A_QUITTER_ADD_BUTTON),
    INVITE_A_QUITTER_BUTTON(Category.FRIENDS,Action.APP_ENGAGEMENT, Label.INVITE_A_QUITTER_BUTTON),

    //Register Step 2
    NEXT_BUTTON_STEP_2(Category.REG_STEP_2, Action.REGISTRATION_FUNNEL,
            Label.NEXT_BUTTON_STEP_2),

    //Login
    SIGN_IN_BUTTON(Category.LOG_IN, Action.APP_ENGAGEMENT, Label.SIGN_IN_BUTTON),

    //Select Supporter or Quitter
    JOIN_AS_SUPPORTER_SWIPE_UP_STEP_3_1(Category.ROLE_SELECTION, Action.REGISTRATION_FUNNEL,
            Label.JOIN_AS_SUPPORTER_SWIPE_UP_STEP_3_1),
    JOIN_AS_QUITTER_SWIPE_UP_STEP_3_2(Category.ROLE_SELECTION, Action.REGISTRATION_FUNNEL,
            Label.JOIN_AS_QUITTER_SWIPE_UP_STEP_3_2),

    //Confirm Quitter
    GET_STARTED_BUTTON_STEP_4(Category.QUITTER_CONFIRMATION, Action.REGISTRATION_FUNNEL,
            Label.GET_STARTED_BUTTON_STEP_4),
    /**
     * Category.QUITTER_CONFIRMATION is also used by the Quitter Confirmation group further down,
     * so events of both groups report under the same category string.
     */
    TERMS_AND_AGE_CONFIRMATION_DONE_BUTTON_STEP_5(Category.QUITTER_CONFIRMATION, Action.REGISTRATION_FUNNEL,
            Label.TERMS_AND_AGE_CONFIRMATION_DONE_BUTTON_STEP_5),

    //Invite Supporters
    INVITE_SUPPORTERS_BUTTON_STEP_6(Category.SUPPORTER_INVITE, Action.REGISTRATION_FUNNEL,
            Label.INVITE_SUPPORTERS_BUTTON_STEP_6),
    INVITE_SUPPORTERS_MAIL_BUTTON_STEP_6_1(Category.SUPPORTER_INVITE, Action.REGISTRATION_FUNNEL,
            Label.INVITE_SUPPORTERS_MAIL_BUTTON_STEP_6_1),
    INVITE_SUPPORTERS_MESSAGE_BUTTON_STEP_6_2(Category.SUPPORTER_INVITE, Action.REGISTRATION_FUNNEL,
            Label.INVITE_SUPPORTERS_MESSAGE_BUTTON_STEP_6_2),
    INVITE_SUPPORTERS_SEND_1_INVITE_BUTTON_STEP_6_3(Category.SUPPORTER_INVITE, Action.REGISTRATION_FUNNEL,
            Label.INVITE_SUPPORTERS_SEND_1_INVITE_BUTTON_STEP_6_3),

    //Confirm Supporter
    TERMS_AND_AGE_CONFIRMATION_DONE_BUTTON_STEP_11(Category.SUPPORTER_CONFIRMATION, Action.REGISTRATION_FUNNEL,
            Label.TERMS_AND_AGE_CONFIRMATION_DONE_BUTTON_STEP_11),

    //Forgot Password
    FORGOT_PASSWORD(Category.FORGOT_PASSOWRD, Action.APP_ENGAGEMENT, Label.SEND_BUTTON),

    //Notifications
    NOTIFICATION_3_YES_BUTTON(Category.NOTIFICATIONS, Action.APP_ENGAGEMENT, Label.NOTIFICATION_3_YES_BUTTON),
    NOTIFICATION_3_NO_BUTTON(Category.NOTIFICATIONS, Action.APP_ENGAGEMENT, Label.NOTIFICATION_3_NO_BUTTON),

    //Inner Circle Feed
    COMMENT_POST_BUTTON(Category.INNER_CIRCLE, Action.APP_ENGAGEMENT, Label.COMMENT_POST_BUTTON),

    //HCP Connect
    DOCTOR_ON_DEMAND_STEP_1(Category.HCP_CONNECT, Action.APP_ENGAGEMENT, Label.DOCTOR_ON_DEMAND_STEP_1),
    /**
     * Each of these three step-1 constants has a STEP_2_CONTINUE_BUTTON counterpart with the same
     * prefix just below, and all of them share Category.HCP_CONNECT and Action.APP_ENGAGEMENT.
     */
    AMERICAN_WELL_STEP_1(Category.HCP_CONNECT, Action.APP_ENGAGEMENT, Label.AMERICAN_WELL_STEP_1),
    VITALS_STEP_1(Category.HCP_CONNECT, Action.APP_ENGAGEMENT, Label.VITALS_STEP_1),
    DOCTOR_ON_DEMAND_STEP_2_CONTINUE_BUTTON(Category.HCP_CONNECT, Action.APP_ENGAGEMENT, Label.DOCTOR_ON_DEMAND_STEP_2_CONTINUE_BUTTON),
    AMERICAN_WELL_STEP_2_CONTINUE_BUTTON(Category.HCP_CONNECT, Action.APP_ENGAGEMENT, Label.AMERICAN_WELL_STEP_2_CONTINUE_BUTTON),
    VITALS_STEP_2_CONTINUE_BUTTON(Category.HCP_CONNECT, Action.APP_ENGAGEMENT, Label.VITALS_STEP_2_CONTINUE_BUTTON),
    DOWNLOAD_PDF(Category.HCP_CONNECT, Action.APP_ENGAGEMENT, Label.DOWNLOAD_PDF),

    //Inner Circle Feed
    QUIT_STATUS_BUTTON(Category.INNER_CIRCLE, Action.APP_ENGAGEMENT, Label.QUIT_STATUS_BUTTON),

    //User Profile
    QUIT_TEAMS_BUTTON(Category.USER_PROFILE, Action.APP_ENGAGEMENT, Label.QUIT_TEAMS_BUTTON),
    CONNECT_TO_A_DOCTOR_BUTTON(Category.USER_PROFILE, Action.APP_ENGAGEMENT, Label.CONNECT_TO_A_DOCTOR_BUTTON),

    //HCP Connect
    DR_DISCUSSION_GUIDE_PDF_DOWNLOAD(Category.HCP_CONNECT, Action.APP_ENGAGEMENT, Label.DR_DISCUSSION_GUIDE_PDF_DOWNLOAD),

    //Register with Facebook
    FB_REGISTER_STEP_1(Category.REGISTER_WITH_FACEBOOK, Action.REGISTRATION_FUNNEL, Label.FB_REGISTER_STEP_1),

    //Register
    INFO_NEXT_STEP_2(Category.REGISTER, Action.REGISTRATION_FUNNEL, Label.INFO_NEXT_STEP_2),

    //Age Verification Quitter
    BIRTHDAY_OVER_18_CONTINUE_4_1(Category.AGE_VERIFICATION_QUITTER, Action.REGISTRATION_FUNNEL, Label.BIRTHDAY_OVER_18_CONTINUE_4_1),
    /**
     * The age values appear only in the Label names; this enum performs no age check and only
     * names the button that was pressed.
     */
    BIRTHDAY_UNDER_18_ERROR_OK_4_2(Category.AGE_VERIFICATION_QUITTER, Action.REGISTRATION_FUNNEL, Label.BIRTHDAY_UNDER_18_ERROR_OK_4_2),

    //Age Verification Supporter
    BIRTHDAY_OVER_13_CONTINUE_4_3(Category.AGE_VERIFICATION_SUPPORTER, Action.REGISTRATION_FUNNEL, Label.BIRTHDAY_OVER_13_CONTINUE_4_3),
    BIRTHDAY_UNDER_13_ERROR_OK_4_4(Category.AGE_VERIFICATION_SUPPORTER, Action.REGISTRATION_FUNNEL, Label.BIRTHDAY_UNDER_13_ERROR_OK_4_4),

    //Quitter Confirmation
    QUITTER_TERMS_CHECK_BUTTON_STEP_5_1(Category.QUITTER_CONFIRMATION, Action.REGISTRATION_FUNNEL, Label.TERMS_CHECK_BUTTON_STEP_5_1),
    /**
     * The QUITTER_ and SUPPORTER_ variants pass the same Label constants and differ only in
     * Category, so getLabel returns identical text for a pair such as
     * QUITTER_TERMS_CHECK_BUTTON_STEP_5_1 and SUPPORTER_TERMS_CHECK_BUTTON_STEP_5_1, and only
     * getCategory tells the two flows apart.
     */
    QUITTER_AGE_CHECK_BUTTON_STEP_5_2(Category.QUITTER_CONFIRMATION, Action.REGISTRATION_FUNNEL, Label.AGE_CHECK_BUTTON_STEP_5_2),
    QUITTER_TERMS_AND_AGE_BACK_5_3(Category.QUITTER_CONFIRMATION, Action.REGISTRATION_FUNNEL, Label.TERMS_AND_AGE_BACK_5_3),
    QUITTER_TERMS_AND_AGE_CONFIRMATION_NEXT_BUTTON_STEP_6(Category.QUITTER_CONFIRMATION, Action.REGISTRATION_FUNNEL, Label.TERMS_AND_AGE_CONFIRMATION_NEXT_BUTTON_STEP_6),

    //Supporter Confirmation
    SUPPORTER_TERMS_CHECK_BUTTON_STEP_5_1(Category.SUPPORTER_CONFIRMATION, Action.REGISTRATION_FUNNEL, Label.TERMS_CHECK_BUTTON_STEP_5_1),
    SUPPORTER_AGE_CHECK_BUTTON_STEP_5_2(Category.SUPPORTER_CONFIRMATION, Action.REGISTRATION_FUNNEL, Label.AGE_CHECK_BUTTON_STEP_5_2),
    SUPPORTER_TERMS_AND_AGE_BACK_5_3(Category.SUPPORTER_CONFIRMATION, Action.REGISTRATION_FUNNEL, Label.TERMS_AND_AGE_BACK_5_3),
    SUPPORTER_TERMS_AND_AGE_CONFIRMATION_NEXT_BUTTON_STEP_6(Category.SUPPORTER_CONFIRMATION, Action.REGISTRATION_FUNNEL, Label.TERMS_AND_AGE_CONFIRMATION_NEXT_BUTTON_STEP_6),

    //Facebook login
    FACEBOOK_LOGIN_BUTTON(Category.LOG_IN, Action.APP_ENGAGEMENT, Label.FACEBOOK_LOGIN_BUTTON),

    //Menu Items
    QUIT_TEAMS(Category.MENU_ACTIONS, Action.APP_ENGAGEMENT, Label.QUIT_TEAMS),
    /**
     * These menu constants differ from similarly named ones such as QUIT_TEAMS_BUTTON in both
     * Category (MENU_ACTIONS rather than USER_PROFILE) and Label, so the same feature reached from
     * the menu and from the profile yields two different events.
     */
    QUIT_FUND(Category.MENU_ACTIONS, Action.APP_ENGAGEMENT, Label.QUIT_FUND),
    CONNECT_TO_A_DOCTOR(Category.MENU_ACTIONS, Action.APP_ENGAGEMENT, Label.CONNECT_TO_A_DOCTOR),
    QUIT_STATUS(Category.MENU_ACTIONS, Action.APP_ENGAGEMENT, Label.QUIT_STATUS),
    SETTINGS(Category.MENU_ACTIONS, Action.APP_ENGAGEMENT, Label.SETTINGS),
    TERMS_AND_PRIVACY_NOTICE(Category.MENU_ACTIONS, Action.APP_ENGAGEMENT, Label.TERMS_AND_PRIVACY_NOTICE),

    //Gender selection
    SETTINGS_GENDER_MALE(Category.SETTINGS,Action.APP_ENGAGEMENT, Label.GENDER_MALE),
    /**
     * Each gender pair shares one Label but differs in Category and Action. SETTINGS_ constants
     * use APP_ENGAGEMENT and REGISTRATION_ constants use REGISTRATION_FUNNEL, so choose the
     * constant by the screen the selection happens on.
     */
    REGISTRATION_GENDER_MALE(Category.REGISTRATION,Action.REGISTRATION_FUNNEL, Label.GENDER_MALE),
    SETTINGS_GENDER_FEMALE(Category.SETTINGS,Action.APP_ENGAGEMENT, Label.GENDER_FEMALE),
    REGISTRATION_GENDER_FEMALE(Category.REGISTRATION,Action.REGISTRATION_FUNNEL, Label.GENDER_FEMALE),


    /**
     * The semicolon closes the constant list, and every constant above ends with a comma, so a new
     * constant goes above this line with its own trailing comma.
     */
    ;

    /**
     * All three fields are final and set only by the constructor, and their declaration order
     * differs from the constructor's parameter order (category, action, label).
     */
    private final Action action;
    private final Label label;
    private final Category category;


    /**
     * Each constant's arguments must be given in the order category, action, label to land in the
     * matching fields.
     */
    GAEvents(Category category, Action action, Label label) {

        this.category = category;
        this.action = action;
        this.label = label;
    }


    public String getCategory() {
        // This returns the Category's own label text rather than the enum constant's name, and
        // that text is the category string the analytics calls send.
        return category.getLabel();
    }

    public String getAction() {
        return action.getLabel();
    }

    public String getLabel() {
        // Label exposes its string through getText, while Category and Action use getLabel.
        return label.getText();
    }

    @Override
    public String toString() {

        // The three parts' toString values are concatenated with no separator; the GAUtil send
        // methods use the getters rather than this string.
        return category.toString() + action.toString() + label.toString();
    }


}
