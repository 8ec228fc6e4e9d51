/*
 * Gives fixed int constants names, so callers refer to a value by name instead of its number.
 * Declarations run in ASCII order of name, and the values rise strictly with them, so no two
 * fields share a value. A new entry placed out of order would break that pattern without any
 * compile error. Eight fields get their values in the static block rather than inline, which
 * limits how they may be used.
 */
package app.permission.support;

/**
 * Abstract so it cannot be created with new; it carries only static constants and no behaviour.
 */
public abstract class ViewIds {
    /**
     * The first 33 fields take consecutive values 2131296274 to 2131296306, so each is one above
     * the field before it.
     */
    public static final int accessibility_action_clickable_span = 2131296274;
    public static final int accessibility_custom_action_0 = 2131296275;
    public static final int accessibility_custom_action_1 = 2131296276;
    /**
     * Because names sort as text, _10 through _19 sit between _1 and _2, so the number in a name
     * is not its offset: _2 is 2131296287, twelve above _0 at 2131296275.
     */
    public static final int accessibility_custom_action_10 = 2131296277;
    public static final int accessibility_custom_action_11 = 2131296278;
    public static final int accessibility_custom_action_12 = 2131296279;
    public static final int accessibility_custom_action_13 = 2131296280;
    public static final int accessibility_custom_action_14 = 2131296281;
    public static final int accessibility_custom_action_15 = 2131296282;
    public static final int accessibility_custom_action_16 = 2131296283;
    public static final int accessibility_custom_action_17 = 2131296284;
    public static final int accessibility_custom_action_18 = 2131296285;
    public static final int accessibility_custom_action_19 = 2131296286;
    public static final int accessibility_custom_action_2 = 2131296287;
    public static final int accessibility_custom_action_20 = 2131296288;
    public static final int accessibility_custom_action_21 = 2131296289;
    public static final int accessibility_custom_action_22 = 2131296290;
    public static final int accessibility_custom_action_23 = 2131296291;
    public static final int accessibility_custom_action_24 = 2131296292;
    public static final int accessibility_custom_action_25 = 2131296293;
    public static final int accessibility_custom_action_26 = 2131296294;
    public static final int accessibility_custom_action_27 = 2131296295;
    public static final int accessibility_custom_action_28 = 2131296296;
    public static final int accessibility_custom_action_29 = 2131296297;
    public static final int accessibility_custom_action_3 = 2131296298;
    public static final int accessibility_custom_action_30 = 2131296299;
    public static final int accessibility_custom_action_31 = 2131296300;
    public static final int accessibility_custom_action_4 = 2131296301;
    public static final int accessibility_custom_action_5 = 2131296302;
    public static final int accessibility_custom_action_6 = 2131296303;
    public static final int accessibility_custom_action_7 = 2131296304;
    public static final int accessibility_custom_action_8 = 2131296305;
    public static final int accessibility_custom_action_9 = 2131296306;
    /**
     * From here the values leave gaps, for example 2131296306 then 2131296309, so neighbouring
     * fields are not always one apart.
     */
    public static final int action_bar = 2131296309;
    public static final int action_bar_activity_content = 2131296310;
    public static final int action_bar_container = 2131296311;
    public static final int action_bar_root = 2131296312;
    public static final int action_bar_spinner = 2131296313;
    public static final int action_bar_subtitle = 2131296314;
    public static final int action_bar_title = 2131296315;
    public static final int action_container = 2131296318;
    public static final int action_context_bar = 2131296319;
    public static final int action_divider = 2131296320;
    public static final int action_image = 2131296322;
    public static final int action_menu_divider = 2131296324;
    public static final int action_menu_presenter = 2131296325;
    public static final int action_mode_bar = 2131296326;
    public static final int action_mode_bar_stub = 2131296327;
    public static final int action_mode_close_button = 2131296328;
    public static final int action_text = 2131296332;
    /**
     * Follows action_text because the underscore sorts before the letter s in ASCII, and its value
     * 2131296334 is still above action_text's 2131296332.
     */
    public static final int actions = 2131296334;
    public static final int activity_chooser_view_content = 2131296337;
    public static final int add = 2131296338;
    public static final int alertTitle = 2131296340;
    public static final int async = 2131296349;
    public static final int blocking = 2131296365;
    public static final int buttonPanel = 2131296392;
    public static final int checkbox = 2131296408;
    public static final int checked = 2131296409;
    public static final int chronometer = 2131296410;
    public static final int content = 2131296425;
    public static final int contentPanel = 2131296426;
    public static final int custom = 2131296434;
    public static final int customPanel = 2131296435;
    public static final int decor_content_parent = 2131296444;
    public static final int default_activity_button = 2131296445;
    public static final int dialog_button = 2131296465;
    public static final int edit_query = 2131296493;
    public static final int expand_activities_button = 2131296509;
    public static final int expanded_menu = 2131296510;
    public static final int forever = 2131296532;
    public static final int fragment_container_view_tag = 2131296533;
    public static final int group_divider = 2131296548;
    public static final int home = 2131296554;
    public static final int icon = 2131296558;
    public static final int icon_group = 2131296559;
    public static final int image = 2131296563;
    public static final int info = 2131296576;
    public static final int italic = 2131296579;
    public static final int line1 = 2131296611;
    public static final int line3 = 2131296612;
    /**
     * Precedes list_item because capital M sorts before the underscore, matching the rising values
     * 2131296621 and 2131296622.
     */
    public static final int listMode = 2131296621;
    public static final int list_item = 2131296622;
    public static final int message = 2131296671;
    /**
     * messageText, negativeBtn, negativeLayout, permissionIcon, permissionText, permissionsLayout,
     * positiveBtn and positiveLayout are blank finals. Each must be assigned exactly once in the
     * static block, or the class will not compile. Since they are not constant expressions, they
     * cannot be switch case labels or annotation values, and other classes read them at run time
     * instead of copying the number in.
     */
    public static final int messageText;
    public static final int multiply = 2131296713;
    public static final int negativeBtn;
    public static final int negativeLayout;
    public static final int none = 2131296728;
    public static final int normal = 2131296729;
    public static final int notification_background = 2131296730;
    public static final int notification_main_column = 2131296731;
    public static final int notification_main_column_container = 2131296732;
    public static final int off = 2131296733;
    public static final int on = 2131296734;
    public static final int parentPanel = 2131296759;
    /**
     * permissionIcon, permissionText and permissionsLayout end up consecutive, 2131296767 to
     * 2131296769. The capitals make permissionIcon and permissionText sort before
     * permissionsLayout.
     */
    public static final int permissionIcon;
    public static final int permissionText;
    public static final int permissionsLayout;
    public static final int positiveBtn;
    public static final int positiveLayout;
    /**
     * Inline again, so a compile-time constant, unlike positiveLayout just above.
     */
    public static final int progress_circular = 2131296778;
    public static final int progress_horizontal = 2131296779;
    public static final int radio = 2131296783;
    public static final int right_icon = 2131296796;
    public static final int right_side = 2131296797;
    public static final int screen = 2131296823;
    public static final int scrollIndicatorDown = 2131296825;
    public static final int scrollIndicatorUp = 2131296826;
    public static final int scrollView = 2131296827;
    public static final int search_badge = 2131296829;
    public static final int search_bar = 2131296830;
    public static final int search_button = 2131296833;
    public static final int search_close_btn = 2131296834;
    public static final int search_edit_frame = 2131296835;
    public static final int search_go_btn = 2131296836;
    public static final int search_mag_icon = 2131296837;
    public static final int search_plate = 2131296838;
    public static final int search_src_text = 2131296839;
    public static final int search_voice_btn = 2131296840;
    public static final int select_dialog_listview = 2131296842;
    public static final int shortcut = 2131296851;
    public static final int spacer = 2131296865;
    public static final int special_effects_controller_view_tag = 2131296866;
    public static final int split_action_bar = 2131296870;
    public static final int src_atop = 2131296874;
    public static final int src_in = 2131296875;
    public static final int src_over = 2131296876;
    public static final int submenuarrow = 2131296887;
    public static final int submit_area = 2131296888;
    public static final int tabMode = 2131296894;
    /**
     * The tag_ run is unbroken: thirteen fields from 2131296895 to 2131296907.
     */
    public static final int tag_accessibility_actions = 2131296895;
    public static final int tag_accessibility_clickable_spans = 2131296896;
    public static final int tag_accessibility_heading = 2131296897;
    public static final int tag_accessibility_pane_title = 2131296898;
    public static final int tag_on_apply_window_listener = 2131296899;
    public static final int tag_on_receive_content_listener = 2131296900;
    public static final int tag_on_receive_content_mime_types = 2131296901;
    public static final int tag_screen_reader_focusable = 2131296902;
    public static final int tag_state_description = 2131296903;
    public static final int tag_transition_group = 2131296904;
    public static final int tag_unhandled_key_event_manager = 2131296905;
    public static final int tag_unhandled_key_listeners = 2131296906;
    public static final int tag_window_insets_animation_callback = 2131296907;
    public static final int text = 2131296909;
    public static final int text2 = 2131296910;
    public static final int textSpacerNoButtons = 2131296912;
    public static final int textSpacerNoTitle = 2131296913;
    public static final int time = 2131296932;
    public static final int title = 2131296935;
    public static final int titleDividerNoCustom = 2131296936;
    public static final int title_template = 2131296937;
    public static final int topPanel = 2131296947;
    /**
     * The values jump from 2131296947 at topPanel to 2131297030 here, a gap of 83 and the widest
     * in the class.
     */
    public static final int unchecked = 2131297030;
    public static final int uniform = 2131297031;
    public static final int up = 2131297034;
    public static final int view_tree_lifecycle_owner = 2131297051;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131297052;
    public static final int view_tree_saved_state_registry_owner = 2131297053;
    public static final int view_tree_view_model_store_owner = 2131297054;
    public static final int visible_removing_fragment_view_tag = 2131297057;
    /**
     * Last and highest value, 2131297063. An entry added after it must keep both the name order
     * and the rising values.
     */
    public static final int wrap_content = 2131297063;

    static {
        // Assignments follow the declaration order, and each value fits the rising sequence:
        // messageText at 2131296672 sits one above message and below multiply at 2131296713.
        messageText = 2131296672;
        negativeBtn = 2131296722;
        negativeLayout = 2131296723;
        permissionIcon = 2131296767;
        permissionText = 2131296768;
        permissionsLayout = 2131296769;
        // positiveBtn 2131296773 and positiveLayout 2131296774 fall just below progress_circular
        // at 2131296778, keeping the order intact.
        positiveBtn = 2131296773;
        positiveLayout = 2131296774;
    }
}
