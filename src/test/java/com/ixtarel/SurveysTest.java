/*
 * Drives the surveys flow: the welcome screen, a profile wizard, the survey wall and its detail
 * dialog. The wizard asks, in order, for an email, a first list choice, a postal code and a birth
 * date, then four more list choices, and finally sends the answers and finishes with RESULT_OK.
 * The helpers follow that order. openWizard starts it, enter and nextStep type into the shared
 * input and press Next, pickFirst answers a list step, and birthDate answers the date step. Other
 * tests check the postal-code and age rules, the seven-day provider cache stored in preferences,
 * how providers of each type are shown, and star rendering from the score.
 */
package com.ixtarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.ixtarel_app.ArrayRes;
import com.ixtarel.ixtarel_app.DrawableRes;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;
import com.ixtarel.ixtarel_app.StringRes;
import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.SupportActivity;
import com.ixtarel.sdk.SurveysOfferWallActivity;
import com.ixtarel.sdk.SurveysProfileActivity;
import com.ixtarel.sdk.SurveysWelcomeActivity;
import com.ixtarel.sdk.entities.SurveyOffer;
import com.ixtarel.sdk.features.surveysOfferWall.SurveyDetailDialog;
import com.ixtarel.sdk.features.surveysOfferWall.SurveysAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

/** Welcome, profile wizard, survey wall and survey detail, and their rules. */
public class SurveysTest extends SdkTestBase {

    private static SurveysProfileActivity openWizard(SurveysWelcomeActivity welcome) {
        click(welcome, IdRes.start_button);
        return next(SurveysProfileActivity.class);
    }

    /**
     * The text steps share one profile_input field, so the same id takes the email and the postal
     * code.
     */
    private static String enter(Activity wizard, String value) {
        type(wizard, IdRes.profile_input, value);
        return nextStep(wizard);
    }

    /** Taps Next; returns the step's error message, or null when it passed. */
    private static String nextStep(Activity wizard) {
        click(wizard, IdRes.next_button);
        // The error text is read only while its view is VISIBLE, so text left behind in a hidden
        // error view is not reported as a failure.
        return find(wizard, IdRes.profile_input_error).getVisibility() == View.VISIBLE ? text(wizard, IdRes.profile_input_error) : null;
    }

    /**
     * Waits for the option list to have rows, taps the first one and advances. The step's error
     * result is ignored here.
     */
    private static void pickFirst(Activity wizard) {
        RecyclerView options = wizard.findViewById(IdRes.profile_recycler_view);
        waitFor(() -> options.getChildCount() > 0);
        options.getChildAt(0).performClick();
        nextStep(wizard);
    }

    /**
     * Sets the picker to January 1 (month index 0) of the year yearsAgo years before now. That
     * birthday has always passed by today, so the age is exactly yearsAgo. For example, 17 gives
     * an age of 17, which the age test expects to be refused.
     */
    private static String birthDate(Activity wizard, int yearsAgo) {
        click(wizard, IdRes.profile_age_button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - yearsAgo, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked date reaches the wizard through the main looper, so the looper is drained
        // before Next is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        return nextStep(wizard);
    }

    private static SurveysOfferWallActivity openRegisteredWall() {
        init("demo-key", "registered-user");
        // The wall is opened only after the stored registered flag becomes true for this user.
        waitFor(() -> prefs().getBoolean("IXTAREL_USER_REGISTERED_PREF", false));
        IxtarelSdk.getInstance().openSurveyWall();
        return next(SurveysOfferWallActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void welcomeStartsWizardAndOpensTerms() {
        SurveysWelcomeActivity welcome = tapInMain("Surveys", SurveysWelcomeActivity.class);
        // Draws the welcome logo at its intrinsic size into an ARGB bitmap and compares one pixel
        // with the SDK primary color, so the logo must be tinted with that color. Real drawing
        // needs the NATIVE graphics mode set on this test.
        Drawable hero = ((ImageView) welcome.findViewById(IdRes.welcome_logo)).getDrawable();
        Bitmap pixels = Bitmap.createBitmap(hero.getIntrinsicWidth(), hero.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        hero.setBounds(0, 0, pixels.getWidth(), pixels.getHeight());
        hero.draw(new Canvas(pixels));
        assertEquals(IxtarelSdk.getInstance().getPrimaryColor(), pixels.getPixel(130, 70));
        click(welcome, IdRes.terms_and_conditions_button);
        // The terms button must start a view activity with the privacy page as its data.
        assertEquals("https://wall.survey-sdk.example/privacy", shadowOf(welcome).getNextStartedActivity().getDataString());
        openWizard(welcome);
    }

    @Test
    public void wizardRegistersTheUserAndOpensTheWall() throws Exception {
        SurveysWelcomeActivity welcome = tapInMain("Surveys", SurveysWelcomeActivity.class);
        SurveysProfileActivity wizard = openWizard(welcome);
        // The first step is the email step, so the input uses the email-address text variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) find(wizard, IdRes.profile_input)).getInputType());
        // An address with nothing after the @ fails with the invalid-email message, and the wizard
        // stays on that step.
        assertEquals(wizard.getString(StringRes.invalid_email_error), enter(wizard, "demo@"));
        enter(wizard, "wizard@example.com");
        pickFirst(wizard);
        enter(wizard, "12345");
        birthDate(wizard, 30);
        // The four list steps after the date are the last ones; after them the wizard sends the
        // answers and finishes.
        for (int i = 0; i < 4; i++) pickFirst(wizard);
        waitFor(wizard::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        // The sent body must carry the email as the first answer, answers[0].
        assertTrue(received().contains("\"answers[0]\":\"wizard@example.com\""));

        // The wizard's own intent serves as the request, and its RESULT_OK returned to the welcome
        // screen must open the wall.
        shadowOf(welcome).receiveResult(wizard.getIntent(), Activity.RESULT_OK, new Intent());
        next(SurveysOfferWallActivity.class);
    }

    @Test
    public void registeredUserGetsSurveyRows() {
        SurveysOfferWallActivity wall = openRegisteredWall();
        LinearLayout rows = wall.findViewById(IdRes.surveys_list);
        // A registered user gets three survey rows, and the first shows its duration in minutes.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("10 min", text(rows.getChildAt(0), IdRes.survey_duration));
        click(wall, IdRes.surveys_support_button);
        next(SupportActivity.class);
    }

    @Test
    public void surveyDetailOpensTheSurveyUrl() {
        SurveysOfferWallActivity wall = openRegisteredWall();
        LinearLayout rows = wall.findViewById(IdRes.surveys_list);
        waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        // The reward is shown with two decimals.
        assertEquals("75.50", text(detail, IdRes.survey_reward_value));
        click(detail, IdRes.survey_detail_continue_button);
        // Continue must open the survey link for this survey id.
        assertEquals("https://surveywall.offerhub.example/go?survey=301&og=sdk-surveywall",
                shadowOf(wall).getNextStartedActivity().getDataString());
    }

    @Test
    public void postalCodeAndAgeChecks() {
        SurveysProfileActivity wizard = openWizard(tapInMain("Surveys", SurveysWelcomeActivity.class));
        // The postal-code pattern must already be stored in preferences before the postal step is
        // checked.
        waitFor(() -> prefs().contains("POSTA_CODE_REGEX_PREF_KEY"));
        enter(wizard, "wizard@example.com");
        pickFirst(wizard);
        // Two characters give the length error. Five letters pass the length check but fail the
        // pattern, which gives the unknown-code error.
        assertEquals(wizard.getString(StringRes.postal_code_length_error), enter(wizard, "12"));
        assertEquals(wizard.getString(StringRes.postal_code_unknown_error), enter(wizard, "ABCDE"));
        enter(wizard, "12345");
        // a date typed into the field, not picked
        find(wizard, IdRes.profile_input).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        assertEquals(wizard.getResources().getStringArray(ArrayRes.surveys_profile_question_empty_error)[3], nextStep(wizard));
        assertEquals(wizard.getString(StringRes.under_age_error), birthDate(wizard, 17));
    }

    @Test
    public void surveyProvidersComeFromTheCacheForSevenDays() {
        init("demo-key", "demo-user");
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24 * 3600 * 1000L;
        // An empty provider list cached six days ago still counts as fresh, so the wall shows the
        // empty view without fetching.
        prefs().edit().putString("SURVEYS_REQUEST_RESPONSE_PREF_KEY", "[]")
                .putLong("SURVEYS_REQUEST_DATE_PREF_KEY", System.currentTimeMillis() - 6 * day).commit();
        SurveysOfferWallActivity cached = Robolectric.buildActivity(SurveysOfferWallActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, find(cached, IdRes.no_surveys_view).getVisibility());

        // At seven days the cache has expired, so the new wall fetches again and shows three rows.
        prefs().edit().putLong("SURVEYS_REQUEST_DATE_PREF_KEY", System.currentTimeMillis() - 7 * day).commit();
        SurveysOfferWallActivity fetched = Robolectric.buildActivity(SurveysOfferWallActivity.class).setup().get();
        waitFor(() -> ((LinearLayout) fetched.findViewById(IdRes.surveys_list)).getChildCount() == 3);
    }

    /** Caches these providers as fresh and opens the survey wall. */
    private static SurveysOfferWallActivity wallWithProviders(String providers) {
        // Stores the given provider JSON with the current time, so the wall reads it as fresh
        // instead of requesting providers.
        init("demo-key", "demo-user");
        prefs().edit().putString("SURVEYS_REQUEST_RESPONSE_PREF_KEY", providers)
                .putLong("SURVEYS_REQUEST_DATE_PREF_KEY", System.currentTimeMillis()).commit();
        return Robolectric.buildActivity(SurveysOfferWallActivity.class).setup().get();
    }

    @Test
    public void aSurveyThatCannotBeShownIsSkipped() {
        // the provider's answer starts with a null survey
        LinearLayout rows = wallWithProviders("[{\"type\":\"sdk\",\"key\":\"prv-gap\"}]").findViewById(IdRes.surveys_list);
        // Only one row appears for that provider, so the unshowable first survey left no row
        // behind.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("8 min", text(rows.getChildAt(0), IdRes.survey_duration));
    }

    @Test
    public void onlyWebProvidersShowTheEmptyView() {
        // A wall whose only provider has type web shows the empty view.
        SurveysOfferWallActivity wall = wallWithProviders("[{\"type\":\"web\",\"key\":\"prv-web\"}]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, find(wall, IdRes.no_surveys_view).getVisibility());
    }

    @Test
    public void starsFollowTheScore() {
        init("demo-key", "demo-user");
        SurveyOffer survey = new SurveyOffer();
        // A score of 2 must fill the second star and leave the third as an outline.
        survey.setScore(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurveyDetailDialog dialog = new SurveyDetailDialog(survey, activity);
        dialog.show();
        assertEquals(DrawableRes.ic_star, shadowOf(((ImageView) find(dialog, IdRes.survey_star_2)).getDrawable()).getCreatedFromResId());
        assertEquals(DrawableRes.ic_star_outline, shadowOf(((ImageView) find(dialog, IdRes.survey_star_3)).getDrawable()).getCreatedFromResId());

        // a row that showed five stars, bound again to a survey of two
        SurveysAdapter.SurveyViewHolder row = new SurveysAdapter.SurveyViewHolder(activity.getLayoutInflater().inflate(LayoutRes.surveys_list_item, null));
        // The adapter starts with an empty list and a null second argument, since only bindSurvey
        // is used here.
        SurveysAdapter adapter = new SurveysAdapter(new ArrayList<>(), null);
        survey.setScore(5);
        adapter.bindSurvey(row, survey);
        survey.setScore(2);
        adapter.bindSurvey(row, survey);
        assertEquals(DrawableRes.ic_star_outline, shadowOf(row.star3.getDrawable()).getCreatedFromResId());
    }
}
