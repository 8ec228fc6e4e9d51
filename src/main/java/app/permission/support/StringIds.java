/*
 * Gives fixed int constants names, so callers use the name instead of the raw number. Values rise
 * along the declaration order and none repeats. Most are set inline, but the permissionx_ ones are
 * assigned in the static block.
 */
package app.permission.support;

/**
 * Abstract so it is not created with new; every member is a static constant.
 */
public abstract class StringIds {
    /**
     * The abc_ run is consecutive: 2131820562 up to 2131820588 is 27 values for 27 fields, each
     * one above the last.
     */
    public static final int abc_action_bar_home_description = 2131820562;
    public static final int abc_action_bar_up_description = 2131820563;
    public static final int abc_action_menu_overflow_description = 2131820564;
    public static final int abc_action_mode_done = 2131820565;
    public static final int abc_activity_chooser_view_see_all = 2131820566;
    public static final int abc_activitychooserview_choose_application = 2131820567;
    public static final int abc_capital_off = 2131820568;
    public static final int abc_capital_on = 2131820569;
    public static final int abc_menu_alt_shortcut_label = 2131820570;
    public static final int abc_menu_ctrl_shortcut_label = 2131820571;
    public static final int abc_menu_delete_shortcut_label = 2131820572;
    public static final int abc_menu_enter_shortcut_label = 2131820573;
    public static final int abc_menu_function_shortcut_label = 2131820574;
    public static final int abc_menu_meta_shortcut_label = 2131820575;
    public static final int abc_menu_shift_shortcut_label = 2131820576;
    public static final int abc_menu_space_shortcut_label = 2131820577;
    public static final int abc_menu_sym_shortcut_label = 2131820578;
    public static final int abc_prepend_shortcut_label = 2131820579;
    public static final int abc_search_hint = 2131820580;
    public static final int abc_searchview_description_clear = 2131820581;
    public static final int abc_searchview_description_query = 2131820582;
    public static final int abc_searchview_description_search = 2131820583;
    public static final int abc_searchview_description_submit = 2131820584;
    public static final int abc_searchview_description_voice = 2131820585;
    public static final int abc_shareactionprovider_share_with = 2131820586;
    public static final int abc_shareactionprovider_share_with_application = 2131820587;
    public static final int abc_toolbar_collapse_description = 2131820588;
    /**
     * Declared without an initializer, so these are blank finals and each must be assigned exactly
     * once in the static block. Since they are not constant expressions, they cannot be switch
     * case labels and are read at run time rather than copied into callers' code.
     */
    public static final int permissionx_access_background_location;
    public static final int permissionx_body_sensor_background;
    public static final int permissionx_manage_external_storage;
    public static final int permissionx_post_notification;
    public static final int permissionx_request_install_packages;
    public static final int permissionx_system_alert_window;
    public static final int permissionx_write_settings;
    /**
     * Jumps past the permissionx_ block; inline again, so this is a compile-time constant.
     */
    public static final int search_menu_title = 2131821223;
    public static final int status_bar_notification_info_overflow = 2131821251;

    static {
        // Seven consecutive values, 2131821122 to 2131821128, assigned in the same order as the
        // declarations above.
        permissionx_access_background_location = 2131821122;
        permissionx_body_sensor_background = 2131821123;
        permissionx_manage_external_storage = 2131821124;
        permissionx_post_notification = 2131821125;
        permissionx_request_install_packages = 2131821126;
        permissionx_system_alert_window = 2131821127;
        permissionx_write_settings = 2131821128;
    }
}
