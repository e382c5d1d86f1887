/*
 * Re-exports R.layout ids as int constants that keep the resource names. They cover the offer wall
 * and its support and missing-points screens, the survey wall with its profile and welcome
 * screens, and the list rows and detail dialogs of those screens. Each constant is read from the
 * generated R class when this class loads, so it always matches the resources of the same build.
 */
package com.ixtarel.ixtarel_app;

/**
 * Layout resource ids.
 */
public final class LayoutRes {
    public static final int missing_points_activity = R.layout.missing_points_activity;
    public static final int offer_detail_dialog = R.layout.offer_detail_dialog;
    public static final int offer_wall_activity = R.layout.offer_wall_activity;
    public static final int offers_list_item = R.layout.offers_list_item;
    public static final int question_answer_item = R.layout.question_answer_item;
    public static final int support_activity = R.layout.support_activity;
    public static final int support_claim_list_item = R.layout.support_claim_list_item;
    public static final int support_clicks_list_item = R.layout.support_clicks_list_item;
    public static final int support_pending_claim_list_item = R.layout.support_pending_claim_list_item;
    public static final int survey_detail_dialog = R.layout.survey_detail_dialog;
    public static final int surveys_list_item = R.layout.surveys_list_item;
    public static final int surveys_offer_wall_activity = R.layout.surveys_offer_wall_activity;
    public static final int surveys_profile_activity = R.layout.surveys_profile_activity;
    public static final int surveys_welcome_activity = R.layout.surveys_welcome_activity;
}
