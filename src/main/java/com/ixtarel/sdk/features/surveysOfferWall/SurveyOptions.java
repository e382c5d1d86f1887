/*
 * Builds the fixed answer lists shown for profile questions in the survey offer wall, with one
 * static factory per question. Each factory looks up a localized label per option through the
 * given Resources. It returns a new SurveyAnswer array on every call, pairing an icon, that label,
 * a false flag and a short code string in each entry. The factories share no state, so a caller
 * may keep or change the array it gets back.
 */
package com.ixtarel.sdk.features.surveysOfferWall;

import android.content.res.Resources;

import com.ixtarel.ixtarel_app.DrawableRes;
import com.ixtarel.ixtarel_app.StringRes;

public class SurveyOptions {

    /**
     * Names eight profile fields. The factories below give option lists for five of them, and
     * mail, postal code and birth date get none here.
     */
    public enum ProfileAttribute {
        MAIL, SEX, POSTAL_CODE, BIRTH_DATE, EDUCATION, OCCUPATION, CHILDREN, MARITAL_STATUS
    }

    /**
     * Six options coded "1" to "6" in display order, so index 0 carries "1". The code string, not
     * the array position, identifies the choice.
     */
    public static SurveyAnswer[] getMaritalStatusOptions(Resources res) {
        return new SurveyAnswer[]{
                new SurveyAnswer(DrawableRes.ic_single, res.getString(StringRes.single), false, "1"),
                new SurveyAnswer(DrawableRes.ic_livingpartner, res.getString(StringRes.partner), false, "2"),
                new SurveyAnswer(DrawableRes.ic_married, res.getString(StringRes.married), false, "3"),
                new SurveyAnswer(DrawableRes.ic_separated, res.getString(StringRes.separated), false, "4"),
                new SurveyAnswer(DrawableRes.ic_divorced, res.getString(StringRes.divorced), false, "5"),
                new SurveyAnswer(DrawableRes.ic_widowed, res.getString(StringRes.widower), false, "6")
        };
    }

    /**
     * Ten options coded "1" to "10", with icons repeating in a cycle of four drawables, so option
     * 5 shows the same icon as option 1. The trailing comma after the last entry adds no element.
     */
    public static SurveyAnswer[] getOccupationOptions(Resources res) {
        return new SurveyAnswer[]{
                new SurveyAnswer(DrawableRes.ic_nostudies, res.getString(StringRes.student), false, "1"),
                new SurveyAnswer(DrawableRes.ic_school, res.getString(StringRes.full_time_worker), false, "2"),
                new SurveyAnswer(DrawableRes.ic_student, res.getString(StringRes.part_time_worker), false, "3"),
                new SurveyAnswer(DrawableRes.ic_university, res.getString(StringRes.self_employed), false, "4"),
                new SurveyAnswer(DrawableRes.ic_nostudies, res.getString(StringRes.military_service), false, "5"),
                new SurveyAnswer(DrawableRes.ic_school, res.getString(StringRes.maternity_paternity), false, "6"),
                new SurveyAnswer(DrawableRes.ic_student, res.getString(StringRes.retired), false, "7"),
                new SurveyAnswer(DrawableRes.ic_university, res.getString(StringRes.unemployed), false, "8"),
                new SurveyAnswer(DrawableRes.ic_nostudies, res.getString(StringRes.housewife), false, "9"),
                new SurveyAnswer(DrawableRes.ic_school, res.getString(StringRes.work_leave), false, "10"),
        };

    }


    /**
     * Four options whose codes start at "0" for no studies, so here each code equals its array
     * index, for example index 2 carries "2".
     */
    public static SurveyAnswer[] getEducationOptions(Resources res) {
        return new SurveyAnswer[]{
                new SurveyAnswer(DrawableRes.ic_nostudies, res.getString(StringRes.no_studies), false, "0"),
                new SurveyAnswer(DrawableRes.ic_school, res.getString(StringRes.obligatory_education), false, "1"),
                new SurveyAnswer(DrawableRes.ic_student, res.getString(StringRes.seconday_education), false, "2"),
                new SurveyAnswer(DrawableRes.ic_university, res.getString(StringRes.universitary_education), false, "3"),
        };
    }


    /**
     * Seven options coded "0" to "6". The code matches the number of children up to five, and "6"
     * means more than five rather than exactly six.
     */
    public static SurveyAnswer[] getChildrenOptions(Resources res) {
        return new SurveyAnswer[]{
                new SurveyAnswer(DrawableRes.ic_nochildren, res.getString(StringRes.zero), false, "0"),
                new SurveyAnswer(DrawableRes.ic_onechild, res.getString(StringRes.one), false, "1"),
                new SurveyAnswer(DrawableRes.ic_twochildren, res.getString(StringRes.two), false, "2"),
                new SurveyAnswer(DrawableRes.ic_threechildren, res.getString(StringRes.three), false, "3"),
                new SurveyAnswer(DrawableRes.ic_fourchildren, res.getString(StringRes.four), false, "4"),
                new SurveyAnswer(DrawableRes.ic_fivechildren, res.getString(StringRes.five), false, "5"),
                new SurveyAnswer(DrawableRes.ic_manychildren, res.getString(StringRes.more_than_five), false, "6")
        };
    }


    /**
     * Coded with the letters "m" and "f" instead of digits, unlike every other list here.
     */
    public static SurveyAnswer[] getSexOptions(Resources res) {
        return new SurveyAnswer[]{
                new SurveyAnswer(DrawableRes.ic_male, res.getString(StringRes.male), false, "m"),
                new SurveyAnswer(DrawableRes.ic_female, res.getString(StringRes.female), false, "f"),
        };
    }
}
