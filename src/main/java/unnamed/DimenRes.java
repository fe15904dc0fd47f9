/*
 * Maps dimension names to fixed int identifiers. The class is only public static final int fields
 * with literal values, so each is a compile-time constant that javac copies into every class that
 * reads it, and a changed number reaches those callers only after they are recompiled. There is no
 * state and no call order. The 98 fields take each value from 2131296256 to 2131296353 once, a
 * range below those of IntegerRes, ColorRes and IdRes, so these numbers never coincide with
 * theirs.
 */
package unnamed;

/**
 * Dimensions resources
 */
public final class DimenRes {


    /**
     * Declaration order is not numeric order. This first field holds 2131296267, while
     * abc_alert_dialog_button_bar_height further down holds the lowest value, 2131296256.
     */
    public static final int abc_action_bar_content_inset_material=2131296267;

    /**
     * This field holds 2131296257, one of 16 values from 2131296256 to 2131296271 that are
     * scattered across the file. The other 82 fields take 2131296272 to 2131296353 in the order
     * they are declared.
     */
    public static final int abc_action_bar_default_height_material=2131296257;

    public static final int abc_action_bar_default_padding_end_material=2131296268;

    public static final int abc_action_bar_default_padding_start_material=2131296269;

    public static final int abc_action_bar_icon_vertical_padding_material=2131296272;

    public static final int abc_action_bar_overflow_padding_end_material=2131296273;

    public static final int abc_action_bar_overflow_padding_start_material=2131296274;

    public static final int abc_action_bar_progress_bar_size=2131296258;

    public static final int abc_action_bar_stacked_max_height=2131296275;

    public static final int abc_action_bar_stacked_tab_max_width=2131296276;

    public static final int abc_action_bar_subtitle_bottom_margin_material=2131296277;

    public static final int abc_action_bar_subtitle_top_margin_material=2131296278;

    public static final int abc_action_button_min_height_material=2131296279;

    public static final int abc_action_button_min_width_material=2131296280;

    public static final int abc_action_button_min_width_overflow_material=2131296281;

    public static final int abc_alert_dialog_button_bar_height=2131296256;

    public static final int abc_button_inset_horizontal_material=2131296282;

    public static final int abc_button_inset_vertical_material=2131296283;

    public static final int abc_button_padding_horizontal_material=2131296284;

    public static final int abc_button_padding_vertical_material=2131296285;

    public static final int abc_config_prefDialogWidth=2131296261;

    public static final int abc_control_corner_material=2131296286;

    public static final int abc_control_inset_material=2131296287;

    public static final int abc_control_padding_material=2131296288;

    public static final int abc_dialog_list_padding_vertical_material=2131296289;

    public static final int abc_dialog_min_width_major=2131296290;

    public static final int abc_dialog_min_width_minor=2131296291;

    public static final int abc_dialog_padding_material=2131296292;

    public static final int abc_dialog_padding_top_material=2131296293;

    public static final int abc_disabled_alpha_material_dark=2131296294;

    public static final int abc_disabled_alpha_material_light=2131296295;

    public static final int abc_dropdownitem_icon_width=2131296296;

    public static final int abc_dropdownitem_text_padding_left=2131296297;

    public static final int abc_dropdownitem_text_padding_right=2131296298;

    public static final int abc_edit_text_inset_bottom_material=2131296299;

    public static final int abc_edit_text_inset_horizontal_material=2131296300;

    public static final int abc_edit_text_inset_top_material=2131296301;

    public static final int abc_floating_window_z=2131296302;

    public static final int abc_list_item_padding_horizontal_material=2131296303;

    public static final int abc_panel_menu_list_width=2131296304;

    public static final int abc_search_view_preferred_width=2131296305;

    public static final int abc_search_view_text_min_width=2131296262;

    public static final int abc_switch_padding=2131296270;

    /**
     * The text sizes from body_1 to title take 2131296306 to 2131296320 in file order. The two
     * _toolbar sizes are the exception, holding 2131296259 and 2131296260.
     */
    public static final int abc_text_size_body_1_material=2131296306;

    public static final int abc_text_size_body_2_material=2131296307;

    public static final int abc_text_size_button_material=2131296308;

    public static final int abc_text_size_caption_material=2131296309;

    public static final int abc_text_size_display_1_material=2131296310;

    public static final int abc_text_size_display_2_material=2131296311;

    public static final int abc_text_size_display_3_material=2131296312;

    public static final int abc_text_size_display_4_material=2131296313;

    public static final int abc_text_size_headline_material=2131296314;

    public static final int abc_text_size_large_material=2131296315;

    public static final int abc_text_size_medium_material=2131296316;

    public static final int abc_text_size_menu_material=2131296317;

    public static final int abc_text_size_small_material=2131296318;

    public static final int abc_text_size_subhead_material=2131296319;

    public static final int abc_text_size_subtitle_material_toolbar=2131296259;

    public static final int abc_text_size_title_material=2131296320;

    public static final int abc_text_size_title_material_toolbar=2131296260;

    /**
     * This is 2131296271, but activity_vertical_margin on the next field is 2131296321. One paired
     * name's value cannot be derived from the other's.
     */
    public static final int activity_horizontal_margin=2131296271;

    public static final int activity_vertical_margin=2131296321;

    public static final int corner_radius=2131296322;

    public static final int dialog_fixed_height_major=2131296263;

    public static final int dialog_fixed_height_minor=2131296264;

    public static final int dialog_fixed_width_major=2131296265;

    public static final int dialog_fixed_width_minor=2131296266;

    public static final int disabled_alpha_material_dark=2131296323;

    public static final int disabled_alpha_material_light=2131296324;

    /**
     * The _600dp, _720dp and _xhdpi suffixes only form part of each name. The drive_padding fields
     * take consecutive values 2131296325 to 2131296327, and the margin_left, result_text_size and
     * tab_text_size triples follow the same pattern.
     */
    public static final int drive_padding_600dp=2131296325;

    public static final int drive_padding_720dp=2131296326;

    public static final int drive_padding_xhdpi=2131296327;

    public static final int highlight_alpha_material_colored=2131296328;

    public static final int highlight_alpha_material_dark=2131296329;

    public static final int highlight_alpha_material_light=2131296330;

    public static final int margin_left_600dp=2131296331;

    public static final int margin_left_720dp=2131296332;

    public static final int margin_left_xhdpi=2131296333;

    public static final int noads_text_size_xhdpi=2131296334;

    public static final int notification_large_icon_height=2131296335;

    public static final int notification_large_icon_width=2131296336;

    public static final int notification_subtext_size=2131296337;

    public static final int result_text_size_600dp=2131296338;

    public static final int result_text_size_720dp=2131296339;

    public static final int result_text_size_xhdpi=2131296340;

    public static final int tab_space=2131296341;

    public static final int tab_space_bottom_line=2131296342;

    public static final int tab_space_plus1=2131296343;

    public static final int tab_space_top=2131296344;

    public static final int tab_space_unselected_top=2131296345;

    public static final int tab_text_size_600dp=2131296346;

    public static final int tab_text_size_720dp=2131296347;

    public static final int tab_text_size_xhdpi=2131296348;

    public static final int text_size_600dp=2131296349;

    public static final int text_size_720dp=2131296350;

    /**
     * At 2131296351, this field sits between text_size_720dp (2131296350) and
     * text_size_small_720dp (2131296352). Values follow the character order of the names, not any
     * grouping by size.
     */
    public static final int text_size_small_600dp=2131296351;

    public static final int text_size_small_720dp=2131296352;

    /**
     * This is the highest value, 2131296353, which ends the 82-value run in declaration order.
     */
    public static final int text_size_xhdpi=2131296353;

}
