/*
 * Re-exports the R.array ids of the survey profile's string arrays as int constants under the same
 * names, one per array.
 */
package com.ixtarel.ixtarel_app;

/**
 * String array resource ids.
 */
public final class ArrayRes {
    public static final int surveys_profile_question_countdown = R.array.surveys_profile_question_countdown;
    public static final int surveys_profile_question_empty_error = R.array.surveys_profile_question_empty_error;
    public static final int surveys_profile_question_titles = R.array.surveys_profile_question_titles;
}
