/*
 * Maps each color name to a fixed int identifier, so other code can name a color instead of
 * writing a bare number. The class holds only public static final int fields with literal values,
 * which Java treats as compile-time constants: javac copies each number into every class that
 * reads it, so a changed value reaches those callers only after they are recompiled. Nothing is
 * computed and no state changes, so the fields can be read in any order. The 99 fields take each
 * value from 2131558400 to 2131558498 exactly once.
 */
package unnamed;

/**
 * Color resources
 */
public final class ColorRes {


    /**
     * Numbering does not follow declaration order. This field and the next take 2131558482 and
     * 2131558483, near the top of the range, while accent_material_dark further down takes
     * 2131558404. Moving fields changes no value, and a field's position says nothing about its
     * number.
     */
    public static final int abc_background_cache_hint_selector_material_dark=2131558482;

    public static final int abc_background_cache_hint_selector_material_light=2131558483;

    public static final int abc_color_highlight_material=2131558484;

    /**
     * This is the lowest value, 2131558400. From here through tabsScrollColorBright at 2131558481,
     * 82 consecutive values go to the lower block of fields in the order they are declared.
     */
    public static final int abc_input_method_navigation_guard=2131558400;

    public static final int abc_primary_text_disable_only_material_dark=2131558485;

    public static final int abc_primary_text_disable_only_material_light=2131558486;

    public static final int abc_primary_text_material_dark=2131558487;

    public static final int abc_primary_text_material_light=2131558488;

    /**
     * Its _normal, _pressed and _selected siblings below hold 2131558401 to 2131558403, while this
     * unsuffixed name sits in the upper block at 2131558489. Related names are not neighbouring
     * numbers.
     */
    public static final int abc_search_url_text=2131558489;

    public static final int abc_search_url_text_normal=2131558401;

    public static final int abc_search_url_text_pressed=2131558402;

    public static final int abc_search_url_text_selected=2131558403;

    public static final int abc_secondary_text_material_dark=2131558490;

    public static final int abc_secondary_text_material_light=2131558491;

    /**
     * Each _dark/_light pair takes adjacent values with dark first, for example 2131558404 then
     * 2131558405. The class does not enforce this, so callers should name the field rather than
     * add or subtract one.
     */
    public static final int accent_material_dark=2131558404;

    public static final int accent_material_light=2131558405;

    public static final int background_floating_material_dark=2131558406;

    public static final int background_floating_material_light=2131558407;

    public static final int background_material_dark=2131558408;

    public static final int background_material_light=2131558409;

    public static final int bright_foreground_disabled_material_dark=2131558410;

    public static final int bright_foreground_disabled_material_light=2131558411;

    public static final int bright_foreground_inverse_material_dark=2131558412;

    public static final int bright_foreground_inverse_material_light=2131558413;

    public static final int bright_foreground_material_dark=2131558414;

    public static final int bright_foreground_material_light=2131558415;

    public static final int button_material_dark=2131558416;

    public static final int button_material_light=2131558417;

    /**
     * The unsuffixed common_google_ and common_plus_ dark and light fields hold 2131558492 to
     * 2131558495. Their _default, _disabled, _focused and _pressed variants fill 2131558418 to
     * 2131558433 in groups of four.
     */
    public static final int common_google_signin_btn_text_dark=2131558492;

    public static final int common_google_signin_btn_text_dark_default=2131558418;

    public static final int common_google_signin_btn_text_dark_disabled=2131558419;

    public static final int common_google_signin_btn_text_dark_focused=2131558420;

    public static final int common_google_signin_btn_text_dark_pressed=2131558421;

    public static final int common_google_signin_btn_text_light=2131558493;

    public static final int common_google_signin_btn_text_light_default=2131558422;

    public static final int common_google_signin_btn_text_light_disabled=2131558423;

    public static final int common_google_signin_btn_text_light_focused=2131558424;

    public static final int common_google_signin_btn_text_light_pressed=2131558425;

    public static final int common_plus_signin_btn_text_dark=2131558494;

    public static final int common_plus_signin_btn_text_dark_default=2131558426;

    public static final int common_plus_signin_btn_text_dark_disabled=2131558427;

    public static final int common_plus_signin_btn_text_dark_focused=2131558428;

    public static final int common_plus_signin_btn_text_dark_pressed=2131558429;

    public static final int common_plus_signin_btn_text_light=2131558495;

    public static final int common_plus_signin_btn_text_light_default=2131558430;

    public static final int common_plus_signin_btn_text_light_disabled=2131558431;

    public static final int common_plus_signin_btn_text_light_focused=2131558432;

    public static final int common_plus_signin_btn_text_light_pressed=2131558433;

    public static final int dim_foreground_disabled_material_dark=2131558434;

    public static final int dim_foreground_disabled_material_light=2131558435;

    public static final int dim_foreground_material_dark=2131558436;

    public static final int dim_foreground_material_light=2131558437;

    public static final int foreground_material_dark=2131558438;

    public static final int foreground_material_light=2131558439;

    public static final int highlighted_text_material_dark=2131558440;

    public static final int highlighted_text_material_light=2131558441;

    public static final int hint_foreground_material_dark=2131558442;

    public static final int hint_foreground_material_light=2131558443;

    public static final int materialBg=2131558444;

    public static final int materialToolbarBg=2131558445;

    public static final int materialToolbarText=2131558446;

    public static final int material_blue_grey_800=2131558447;

    public static final int material_blue_grey_900=2131558448;

    public static final int material_blue_grey_950=2131558449;

    public static final int material_deep_teal_200=2131558450;

    public static final int material_deep_teal_500=2131558451;

    public static final int material_grey_100=2131558452;

    public static final int material_grey_300=2131558453;

    /**
     * The values follow the character order of the names, in which "50" comes after "300". So
     * material_grey_50 takes 2131558454, one above material_grey_300, and the number inside a name
     * does not give the field's value.
     */
    public static final int material_grey_50=2131558454;

    public static final int material_grey_600=2131558455;

    public static final int material_grey_800=2131558456;

    public static final int material_grey_850=2131558457;

    public static final int material_grey_900=2131558458;

    public static final int primary_dark_material_dark=2131558459;

    public static final int primary_dark_material_light=2131558460;

    public static final int primary_material_dark=2131558461;

    public static final int primary_material_light=2131558462;

    public static final int primary_text_default_material_dark=2131558463;

    public static final int primary_text_default_material_light=2131558464;

    public static final int primary_text_disabled_material_dark=2131558465;

    public static final int primary_text_disabled_material_light=2131558466;

    public static final int ripple_material_dark=2131558467;

    public static final int ripple_material_light=2131558468;

    public static final int secondary_text_default_material_dark=2131558469;

    public static final int secondary_text_default_material_light=2131558470;

    public static final int secondary_text_disabled_material_dark=2131558471;

    public static final int secondary_text_disabled_material_light=2131558472;

    public static final int switch_thumb_disabled_material_dark=2131558473;

    public static final int switch_thumb_disabled_material_light=2131558474;

    /**
     * This pair jumps to 2131558496 and 2131558497, even though it is declared between the
     * disabled pair (2131558473–2131558474) and the normal pair (2131558475–2131558476).
     */
    public static final int switch_thumb_material_dark=2131558496;

    public static final int switch_thumb_material_light=2131558497;

    public static final int switch_thumb_normal_material_dark=2131558475;

    public static final int switch_thumb_normal_material_light=2131558476;

    public static final int tabDark=2131558477;

    public static final int tabMedium=2131558478;

    public static final int tabTransparent=2131558479;

    public static final int tabsScrollColor=2131558480;

    public static final int tabsScrollColorBright=2131558481;

    /**
     * This is the highest value, 2131558498, ending the 17-field upper block that starts at
     * 2131558482. No value here falls inside the ranges of DimenRes, IdRes or IntegerRes, so no
     * number from this class equals one of theirs.
     */
    public static final int text_color=2131558498;

}
