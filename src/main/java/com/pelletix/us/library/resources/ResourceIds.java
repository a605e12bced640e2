/*
 * Groups fixed int values under two nested holder classes, read as ResourceIds.ViewIds.name and
 * ResourceIds.LayoutIds.name. There are no methods and no state beyond these constants, so nothing
 * here needs an instance or a call order. Within each class the entries are listed by name, and
 * their values rise in that same order.
 */
package com.pelletix.us.library.resources;

/**
 * Declared final with no fields of its own; its nested classes are its only members, so every
 * value is reached through one of them.
 */
public final class ResourceIds
{
    /**
     * Being a static nested class, it needs no ResourceIds instance. Every field is a static final
     * int set from a literal, which makes it a compile-time constant: javac copies the value into
     * each class that reads it, so a changed number takes effect there only after those classes
     * are recompiled too.
     */
    public final static class ViewIds
    {
        /**
         * Values are not contiguous: action0 is 2131296266 and action_bar is 2131296269. No
         * entry's value can be worked out from its neighbour, so read each constant by name.
         */
        public static final int action0 = 2131296266;
        public static final int action_bar = 2131296269;
        public static final int action_bar_activity_content = 2131296270;
        public static final int action_bar_container = 2131296271;
        public static final int action_bar_root = 2131296272;
        public static final int action_bar_spinner = 2131296273;
        public static final int action_bar_subtitle = 2131296274;
        public static final int action_bar_title = 2131296275;
        public static final int action_container = 2131296276;
        public static final int action_context_bar = 2131296277;
        public static final int action_divider = 2131296278;
        public static final int action_image = 2131296281;
        public static final int action_menu_divider = 2131296282;
        public static final int action_menu_presenter = 2131296283;
        public static final int action_mode_bar = 2131296284;
        public static final int action_mode_bar_stub = 2131296285;
        public static final int action_mode_close_button = 2131296286;
        public static final int action_text = 2131296293;
        public static final int actions = 2131296294;
        public static final int activity_chooser_view_content = 2131296295;
        public static final int adjust_height = 2131296303;
        public static final int adjust_width = 2131296304;
        public static final int alertTitle = 2131296306;
        public static final int always = 2131296308;
        public static final int async = 2131296318;
        public static final int auto = 2131296319;
        public static final int beginning = 2131296329;
        public static final int blocking = 2131296331;
        public static final int buttonPanel = 2131296387;
        public static final int cancel_action = 2131296394;
        public static final int checkbox = 2131296411;
        public static final int chronometer = 2131296413;
        public static final int collapseActionView = 2131296429;
        public static final int container = 2131296446;
        public static final int contentPanel = 2131296454;
        public static final int custom = 2131296461;
        public static final int customPanel = 2131296462;
        public static final int dark = 2131296467;
        public static final int decor_content_parent = 2131296482;
        public static final int default_activity_button = 2131296484;
        public static final int disableHome = 2131296514;
        public static final int edit_query = 2131296527;
        public static final int end = 2131296545;
        public static final int end_padder = 2131296548;
        public static final int expand_activities_button = 2131296565;
        public static final int expanded_menu = 2131296566;
        public static final int forever = 2131296581;
        public static final int home = 2131296606;
        public static final int homeAsUp = 2131296607;
        public static final int icon = 2131296611;
        public static final int icon_group = 2131296612;
        public static final int icon_only = 2131296613;
        public static final int ifRoom = 2131296614;
        public static final int image = 2131296615;
        public static final int info = 2131296648;
        public static final int italic = 2131296657;
        public static final int light = 2131296733;
        public static final int line1 = 2131296734;
        public static final int line3 = 2131296736;
        public static final int listMode = 2131296742;
        public static final int list_item = 2131296743;
        public static final int media_actions = 2131296774;
        public static final int middle = 2131296787;
        public static final int multiply = 2131296803;
        public static final int never = 2131296808;
        public static final int none = 2131296811;
        public static final int normal = 2131296812;
        public static final int notification_background = 2131296813;
        public static final int notification_main_column = 2131296814;
        public static final int notification_main_column_container = 2131296815;
        public static final int parentPanel = 2131296830;
        public static final int progress_circular = 2131296851;
        public static final int progress_horizontal = 2131296852;
        public static final int radio = 2131296891;
        public static final int right_icon = 2131296917;
        public static final int right_side = 2131296918;
        public static final int screen = 2131296950;
        public static final int scrollView = 2131296956;
        public static final int search_badge = 2131296959;
        public static final int search_bar = 2131296960;
        public static final int search_button = 2131296961;
        public static final int search_close_btn = 2131296962;
        public static final int search_edit_frame = 2131296963;
        public static final int search_go_btn = 2131296964;
        public static final int search_mag_icon = 2131296965;
        public static final int search_plate = 2131296966;
        public static final int search_src_text = 2131296967;
        public static final int search_voice_btn = 2131296968;
        public static final int select_dialog_listview = 2131296972;
        public static final int shortcut = 2131296986;
        public static final int showCustom = 2131296987;
        public static final int showHome = 2131296988;
        public static final int showTitle = 2131296989;
        public static final int split_action_bar = 2131297008;
        public static final int src_atop = 2131297009;
        public static final int src_in = 2131297010;
        public static final int src_over = 2131297011;
        public static final int standard = 2131297012;
        public static final int status_bar_latest_event_content = 2131297016;
        public static final int submit_area = 2131297024;
        public static final int tabMode = 2131297032;
        /**
         * These three hold consecutive values, 2131297039 to 2131297041. An entry named between
         * text2 and textSpacerNoButtons would find no integer between 2131297040 and 2131297041,
         * so keeping the rising order there would mean renumbering later entries.
         */
        public static final int text = 2131297039;
        public static final int text2 = 2131297040;
        public static final int textSpacerNoButtons = 2131297041;
        public static final int time = 2131297057;
        public static final int title = 2131297068;
        public static final int title_template = 2131297070;
        public static final int topPanel = 2131297091;
        public static final int up = 2131297236;
        public static final int useLogo = 2131297237;
        public static final int wide = 2131297264;
        public static final int withText = 2131297266;
        /**
         * The largest value in this class, 2131297267, is below Integer.MAX_VALUE (2147483647); an
         * int literal above that limit would not compile.
         */
        public static final int wrap_content = 2131297267;
    }
    /**
     * Values here run from 2131492864 to 2131493090, all above the highest ViewIds value of
     * 2131297267, so the two classes share no number. Since both lists rise strictly, every
     * constant in the file is distinct, and any mix of them can serve as case labels in one switch
     * without a duplicate-label error.
     */
    public final static class LayoutIds
    {
        /**
         * Entries with a common prefix sit together because of the name order, and the numbering
         * follows it: abc_action_bar_title_item is 2131492864, then abc_action_bar_up_container is
         * 2131492865.
         */
        public static final int abc_action_bar_title_item = 2131492864;
        public static final int abc_action_bar_up_container = 2131492865;
        public static final int abc_action_menu_item_layout = 2131492866;
        public static final int abc_action_menu_layout = 2131492867;
        public static final int abc_action_mode_bar = 2131492868;
        public static final int abc_action_mode_close_item_material = 2131492869;
        public static final int abc_activity_chooser_view = 2131492870;
        public static final int abc_activity_chooser_view_list_item = 2131492871;
        public static final int abc_alert_dialog_material = 2131492873;
        public static final int abc_dialog_title_material = 2131492876;
        public static final int abc_expanded_menu_layout = 2131492877;
        public static final int abc_list_menu_item_checkbox = 2131492878;
        public static final int abc_list_menu_item_icon = 2131492879;
        public static final int abc_list_menu_item_layout = 2131492880;
        public static final int abc_list_menu_item_radio = 2131492881;
        public static final int abc_popup_menu_item_layout = 2131492883;
        public static final int abc_screen_content_include = 2131492884;
        public static final int abc_screen_simple = 2131492885;
        public static final int abc_screen_simple_overlay_action_mode = 2131492886;
        public static final int abc_screen_toolbar = 2131492887;
        public static final int abc_search_dropdown_item_icons_2line = 2131492888;
        public static final int abc_search_view = 2131492889;
        public static final int abc_select_dialog_material = 2131492890;
        /**
         * Written as final static rather than static final; Java treats both modifier orders the
         * same, so this is a compile-time constant like the rest.
         */
        public final static int activity_pfizer = 2131492905;
        public static final int fragment_pfizer = 2131492980;
        public static final int notification_action = 2131493044;
        public static final int notification_action_tombstone = 2131493045;
        public static final int notification_media_action = 2131493046;
        public static final int notification_media_cancel_action = 2131493047;
        public static final int notification_template_big_media = 2131493049;
        public static final int notification_template_big_media_custom = 2131493050;
        public static final int notification_template_big_media_narrow = 2131493051;
        public static final int notification_template_big_media_narrow_custom = 2131493052;
        public static final int notification_template_custom_big = 2131493053;
        public static final int notification_template_icon_group = 2131493054;
        public static final int notification_template_lines_media = 2131493055;
        public static final int notification_template_media = 2131493056;
        public static final int notification_template_media_custom = 2131493057;
        public static final int notification_template_part_chronometer = 2131493058;
        public static final int notification_template_part_time = 2131493059;
        public static final int select_dialog_item_material = 2131493079;
        public static final int select_dialog_multichoice_material = 2131493080;
        public static final int select_dialog_singlechoice_material = 2131493081;
        public static final int support_simple_spinner_dropdown_item = 2131493090;
    }
}
