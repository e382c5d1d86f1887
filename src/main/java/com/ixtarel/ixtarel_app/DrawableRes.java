/*
 * Holds the integer identifiers of drawable resources as static final fields, one per drawable, so
 * Java code can name a drawable by field instead of by a raw number. The class has no methods and
 * no mutable state. Most fields get their value from a constant initializer, while a group of ic_
 * fields is declared blank and assigned once in the static block at the end, which runs when the
 * class is first initialized. Callers only read the fields, and nothing in this code checks that a
 * name and its number stay in step with the drawable they refer to.
 */
package com.ixtarel.ixtarel_app;

/**
 * Drawable resource ids.
 */
public final class DrawableRes {
    /**
     * A static final int with a literal initializer is a constant variable in Java: the compiler
     * copies the number into every class that reads it, so a changed value here reaches other
     * classes only after they are recompiled too. Such fields may also serve as case labels in a
     * switch.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
    public static final int abc_action_bar_item_background_material = 2131230728;
    public static final int abc_btn_borderless_material = 2131230729;
    public static final int abc_btn_check_material = 2131230730;
    /**
     * Values are not consecutive: between abc_btn_check_material at 2131230730 and this field at
     * 2131230732 one number is skipped, so an id cannot be reached by adding an offset to a
     * neighbouring field; each drawable has to be named by its own field.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
    public static final int abc_btn_colored_material = 2131230734;
    public static final int abc_btn_default_mtrl_shape = 2131230735;
    public static final int abc_btn_radio_material = 2131230736;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
    public static final int abc_cab_background_internal_bg = 2131230742;
    public static final int abc_cab_background_top_material = 2131230743;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
    public static final int abc_control_background_material = 2131230745;
    public static final int abc_dialog_material_background = 2131230746;
    public static final int abc_edit_text_material = 2131230747;
    public static final int abc_ic_ab_back_material = 2131230748;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
    public static final int abc_ic_clear_material = 2131230750;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
    public static final int abc_ic_go_search_api_material = 2131230752;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_overflow_material = 2131230755;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
    public static final int abc_ic_search_api_material = 2131230759;
    public static final int abc_ic_star_black_16dp = 2131230760;
    public static final int abc_ic_star_black_36dp = 2131230761;
    public static final int abc_ic_star_black_48dp = 2131230762;
    public static final int abc_ic_star_half_black_16dp = 2131230763;
    public static final int abc_ic_star_half_black_36dp = 2131230764;
    public static final int abc_ic_star_half_black_48dp = 2131230765;
    public static final int abc_ic_voice_search_api_material = 2131230766;
    public static final int abc_item_background_holo_dark = 2131230767;
    public static final int abc_item_background_holo_light = 2131230768;
    public static final int abc_list_divider_material = 2131230769;
    public static final int abc_list_divider_mtrl_alpha = 2131230770;
    public static final int abc_list_focused_holo = 2131230771;
    public static final int abc_list_longpressed_holo = 2131230772;
    public static final int abc_list_pressed_holo_dark = 2131230773;
    public static final int abc_list_pressed_holo_light = 2131230774;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
    public static final int abc_list_selector_background_transition_holo_light = 2131230776;
    public static final int abc_list_selector_disabled_holo_dark = 2131230777;
    public static final int abc_list_selector_disabled_holo_light = 2131230778;
    public static final int abc_list_selector_holo_dark = 2131230779;
    public static final int abc_list_selector_holo_light = 2131230780;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;
    public static final int abc_popup_background_mtrl_mult = 2131230782;
    public static final int abc_ratingbar_indicator_material = 2131230783;
    public static final int abc_ratingbar_material = 2131230784;
    public static final int abc_ratingbar_small_material = 2131230785;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230790;
    public static final int abc_seekbar_thumb_material = 2131230791;
    public static final int abc_seekbar_tick_mark_material = 2131230792;
    public static final int abc_seekbar_track_material = 2131230793;
    public static final int abc_spinner_mtrl_am_alpha = 2131230794;
    public static final int abc_spinner_textfield_background_material = 2131230795;
    public static final int abc_switch_thumb_material = 2131230796;
    public static final int abc_switch_track_mtrl_alpha = 2131230797;
    public static final int abc_tab_indicator_material = 2131230798;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230799;
    public static final int abc_text_cursor_material = 2131230800;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230801;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230802;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230803;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230804;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230805;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230806;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230807;
    public static final int abc_textfield_default_mtrl_alpha = 2131230808;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;
    public static final int abc_textfield_search_material = 2131230811;
    public static final int abc_vector_test = 2131230812;
    public static final int avd_hide_password = 2131230813;
    public static final int avd_show_password = 2131230814;
    /**
     * Another gap: the jump from avd_show_password at 2131230814 to this field at 2131230819 skips
     * four numbers, and larger jumps follow, such as 2131230820 to 2131230867 for
     * conversion_point_background.
     */
    public static final int bottom_navigation_background = 2131230819;
    public static final int bottom_navigation_colors = 2131230820;
    public static final int conversion_point_background = 2131230867;
    public static final int dafault_input_background = 2131230869;
    public static final int design_bottom_navigation_item_background = 2131230870;
    public static final int design_fab_background = 2131230871;
    public static final int design_ic_visibility = 2131230872;
    public static final int design_ic_visibility_off = 2131230873;
    public static final int design_password_eye = 2131230874;
    public static final int design_snackbar_background = 2131230875;
    public static final int ic_accredited = 2131230880;
    public static final int ic_close = 2131230886;
    public static final int ic_coins = 2131230887;
    /**
     * ic_divorced and the other fields declared without an initializer are blank finals, so Java
     * requires the static block below to assign each of them exactly once or compilation fails.
     * Their value is not a constant expression, so readers fetch it from this class at run time,
     * which triggers class initialization, and the fields cannot be case labels in a switch.
     */
    public static final int ic_divorced;
    public static final int ic_female;
    public static final int ic_fivechildren;
    public static final int ic_flag = 2131230891;
    public static final int ic_fourchildren;
    public static final int ic_help = 2131230895;
    public static final int ic_hero_img;
    public static final int ic_livingpartner;
    public static final int ic_male;
    public static final int ic_man_walking = 2131230902;
    public static final int ic_manychildren;
    public static final int ic_married;
    public static final int ic_mtrl_chip_checked_black = 2131230907;
    public static final int ic_mtrl_chip_checked_circle = 2131230908;
    public static final int ic_mtrl_chip_close_circle = 2131230909;
    public static final int ic_nochildren;
    public static final int ic_nostudies;
    public static final int ic_offers = 2131230913;
    public static final int ic_onechild;
    public static final int ic_pending = 2131230916;
    public static final int ic_school;
    public static final int ic_separated;
    public static final int ic_single;
    public static final int ic_star;
    /**
     * ic_star_half and ic_star_outline carry their values inline even though the neighbouring
     * ic_star is assigned in the static block, so code that switches over star drawables can use
     * these two as case labels but not ic_star.
     */
    public static final int ic_star_half = 2131230924;
    public static final int ic_star_outline = 2131230925;
    public static final int ic_student;
    public static final int ic_support = 2131230927;
    public static final int ic_surveys = 2131230928;
    public static final int ic_threechildren;
    public static final int ic_time = 2131230930;
    public static final int ic_twochildren;
    public static final int ic_university;
    public static final int ic_widowed;
    public static final int koin = 2131230937;
    public static final int koin_black = 2131230938;
    /**
     * ic_mobile_apps sits out of value order: its 2131230906 falls between ic_married, assigned
     * 2131230904 below, and ic_mtrl_chip_checked_black at 2131230907. Declaration order has no
     * effect on the ids, so a field can be moved within the class without changing any value.
     */
    public static final int ic_mobile_apps = 2131230906;
    public static final int mtrl_snackbar_background = 2131230940;
    public static final int mtrl_tabs_default_indicator = 2131230941;
    public static final int navigation_empty_icon = 2131230942;
    public static final int notification_action_background = 2131230943;
    public static final int notification_bg = 2131230944;
    public static final int notification_bg_low = 2131230945;
    public static final int notification_bg_low_normal = 2131230946;
    public static final int notification_bg_low_pressed = 2131230947;
    public static final int notification_bg_normal = 2131230948;
    public static final int notification_bg_normal_pressed = 2131230949;
    public static final int notification_icon_background = 2131230950;
    public static final int notification_template_icon_bg = 2131230951;
    public static final int notification_template_icon_low_bg = 2131230952;
    public static final int notification_tile_bg = 2131230953;
    public static final int notify_panel_notification_icon_bg = 2131230954;
    public static final int offer_button_background = 2131230955;
    public static final int offer_button_background_shape = 2131230956;
    public static final int offer_detail_close_button = 2131230957;
    public static final int offers_panel_background = 2131230958;
    public static final int survey_coin_background = 2131230963;
    public static final int surveys_back_button_background = 2131230964;
    public static final int surveys_input_background = 2131230965;
    public static final int surveys_marker_text_background = 2131230966;
    public static final int surveys_unselected_input_background = 2131230967;
    public static final int tooltip_frame_dark = 2131230969;
    public static final int tooltip_frame_light = 2131230970;
    /**
     * The highest value in the class, 2131230973, belongs to this last field; the numbers between
     * it and tooltip_frame_light at 2131230970 are not given to any field here.
     */
    public static final int ixtarel_offers_panel_background = 2131230973;

    static {
        // These assignments run once, in textual order, when the class is initialized. Each value
        // fits between the inline values of its alphabetical neighbours, for example ic_divorced
        // gets 2131230888, just after ic_coins at 2131230887 and before ic_female at 2131230889
        // and ic_flag at 2131230891.
        ic_divorced = 2131230888;
        ic_female = 2131230889;
        ic_fivechildren = 2131230890;
        ic_fourchildren = 2131230892;
        ic_hero_img = 2131230896;
        ic_livingpartner = 2131230900;
        ic_male = 2131230901;
        ic_manychildren = 2131230903;
        ic_married = 2131230904;
        ic_nochildren = 2131230911;
        ic_nostudies = 2131230912;
        ic_onechild = 2131230914;
        ic_school = 2131230920;
        ic_separated = 2131230921;
        ic_single = 2131230922;
        // ic_star gets 2131230923, the number directly before ic_star_half at 2131230924, so the
        // three star fields form the run 923, 924, 925 even though only this one is set in the
        // block.
        ic_star = 2131230923;
        ic_student = 2131230926;
        ic_threechildren = 2131230929;
        ic_twochildren = 2131230931;
        ic_university = 2131230932;
        // ic_widowed is the last blank final; any new field declared without an initializer needs
        // its own assignment in this block, since a blank static final left unassigned, or
        // assigned twice, is a compile error.
        ic_widowed = 2131230933;
    }
}
