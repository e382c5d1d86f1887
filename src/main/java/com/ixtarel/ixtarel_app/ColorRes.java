/*
 * Re-exports the R.color ids under the same names; OfferWallTest compares ixtarel_primary_color
 * with the SDK's primary colour after MainActivity starts.
 */
package com.ixtarel.ixtarel_app;

/**
 * Color resource ids.
 */
public final class ColorRes {
    public static final int answer_background_color = R.color.answer_background_color;
    public static final int answer_text_color = R.color.answer_text_color;
    public static final int confirm_button_color = R.color.confirm_button_color;
    public static final int ixtarel_primary_color = R.color.ixtarel_primary_color;
    public static final int survey_progress_bar_color = R.color.survey_progress_bar_color;
}
