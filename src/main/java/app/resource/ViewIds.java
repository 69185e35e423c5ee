/*
 * Holds a flat table of named int constants with no methods or other state. Each value is a
 * compile-time constant, so a class that reads one gets the number copied in when it is compiled,
 * and changing a value here means recompiling those classes too. Names appear in character-code
 * order and the values strictly rise with them, so no two names share a value.
 */
package app.resource;

/**
 * The class is final and has only static fields, so it is used through its constants rather than
 * through instances.
 */
public final class ViewIds {
    /**
     * From action0 down to add, the 21 values run without gaps: 2131230786 minus 2131230766 is 20,
     * one step for each following name.
     */
    public static final int action0 = 2131230766;
    public static final int action_bar = 2131230767;
    public static final int action_bar_activity_content = 2131230768;
    public static final int action_bar_container = 2131230769;
    public static final int action_bar_root = 2131230770;
    public static final int action_bar_spinner = 2131230771;
    public static final int action_bar_subtitle = 2131230772;
    public static final int action_bar_title = 2131230773;
    public static final int action_container = 2131230774;
    public static final int action_context_bar = 2131230775;
    public static final int action_divider = 2131230776;
    public static final int action_image = 2131230777;
    public static final int action_menu_divider = 2131230778;
    public static final int action_menu_presenter = 2131230779;
    public static final int action_mode_bar = 2131230780;
    public static final int action_mode_bar_stub = 2131230781;
    public static final int action_mode_close_button = 2131230782;
    public static final int action_text = 2131230783;
    public static final int actions = 2131230784;
    public static final int activity_chooser_view_content = 2131230785;
    public static final int add = 2131230786;
    /**
     * A gap starts here: add ends at 2131230786 and alertTitle is 2131230789, so the values
     * between them are not in this table; code must look a value up by name and not compute it
     * from a neighbour.
     */
    public static final int alertTitle = 2131230789;

    /**
     * always is 2131230791, two past alertTitle; from here on the spacing is irregular, for
     * example 2131230791 to 2131230814 for beginning.
     */
    public static final int always = 2131230791;
    public static final int beginning = 2131230814;
    public static final int bottom = 2131230816;
    public static final int buttonPanel = 2131230819;
    public static final int cancel_action = 2131230824;
    public static final int checkbox = 2131230841;
    public static final int chronometer = 2131230846;
    public static final int collapseActionView = 2131230852;
    public static final int contentPanel = 2131230855;
    public static final int custom = 2131230858;
    public static final int customPanel = 2131230859;
    public static final int decor_content_parent = 2131230864;
    public static final int default_activity_button = 2131230865;
    /**
     * The three dialog_confirm names sit together at 2131230873, 2131230874 and 2131230875;
     * dialog_confirm_cancle keeps that spelling, and any code referring to it has to use the same
     * name.
     */
    public static final int dialog_confirm_cancle = 2131230873;
    public static final int dialog_confirm_sure = 2131230874;
    public static final int dialog_confirm_title = 2131230875;
    public static final int disableHome = 2131230881;
    public static final int edit_query = 2131230888;
    public static final int end = 2131230889;
    public static final int end_padder = 2131230890;
    public static final int expand_activities_button = 2131230894;
    public static final int expanded_menu = 2131230895;
    public static final int home = 2131230912;
    public static final int homeAsUp = 2131230913;
    public static final int icon = 2131230924;
    public static final int icon_group = 2131230925;
    public static final int ifRoom = 2131230926;
    public static final int image = 2131230927;
    public static final int info = 2131230932;
    /**
     * line1 is 2131230963 and line3 is 2131230965; no line2 is declared, and 2131230964 does not
     * appear in this table.
     */
    public static final int line1 = 2131230963;
    public static final int line3 = 2131230965;
    public static final int listMode = 2131230970;
    public static final int list_item = 2131230971;
    public static final int media_actions = 2131230981;
    public static final int middle = 2131230983;
    public static final int multiply = 2131230995;
    /**
     * never through notification_main_column_container form a run of six consecutive values,
     * 2131231002 to 2131231007.
     */
    public static final int never = 2131231002;
    public static final int none = 2131231003;
    public static final int normal = 2131231004;
    public static final int notification_background = 2131231005;
    public static final int notification_main_column = 2131231006;
    public static final int notification_main_column_container = 2131231007;
    public static final int parentPanel = 2131231014;
    public static final int progress_circular = 2131231022;
    public static final int progress_horizontal = 2131231023;
    public static final int radio = 2131231026;
    public static final int right_icon = 2131231038;
    public static final int right_side = 2131231039;
    public static final int screen = 2131231060;
    public static final int scrollIndicatorDown = 2131231062;
    public static final int scrollIndicatorUp = 2131231063;
    public static final int scrollView = 2131231064;
    /**
     * The ten search_ names plus select_dialog_listview fill 2131231066 to 2131231076 with no
     * gaps.
     */
    public static final int search_badge = 2131231066;
    public static final int search_bar = 2131231067;
    public static final int search_button = 2131231068;
    public static final int search_close_btn = 2131231069;
    public static final int search_edit_frame = 2131231070;
    public static final int search_go_btn = 2131231071;
    public static final int search_mag_icon = 2131231072;
    public static final int search_plate = 2131231073;
    public static final int search_src_text = 2131231074;
    public static final int search_voice_btn = 2131231075;
    public static final int select_dialog_listview = 2131231076;
    public static final int shortcut = 2131231079;
    public static final int showCustom = 2131231080;
    public static final int showHome = 2131231081;
    public static final int showTitle = 2131231082;
    public static final int spacer = 2131231089;
    public static final int split_action_bar = 2131231093;
    public static final int src_atop = 2131231096;
    public static final int src_in = 2131231097;
    public static final int src_over = 2131231098;
    public static final int status_bar_latest_event_content = 2131231106;
    public static final int submenuarrow = 2131231108;
    public static final int submit_area = 2131231109;
    public static final int tabMode = 2131231153;
    /**
     * text is 2131231169 and text2 is 2131231171, so the two differ by 2 rather than 1.
     */
    public static final int text = 2131231169;
    public static final int text2 = 2131231171;
    public static final int textSpacerNoButtons = 2131231173;
    public static final int textSpacerNoTitle = 2131231174;
    public static final int time = 2131231183;
    public static final int title = 2131231184;
    public static final int titleDividerNoCustom = 2131231185;
    public static final int title_template = 2131231187;
    public static final int top = 2131231195;
    public static final int topPanel = 2131231196;
    public static final int up = 2131231214;
    public static final int useLogo = 2131231216;
    public static final int withText = 2131231222;
    /**
     * wrap_content holds the largest value, 2131231224, as the last name in sorted order.
     */
    public static final int wrap_content = 2131231224;
}
