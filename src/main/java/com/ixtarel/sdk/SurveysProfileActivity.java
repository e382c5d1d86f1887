/*
 * Collects a user's profile one question per screen and submits it. Each step shown by showStep is
 * a SurveyOptions.ProfileAttribute. Next runs validateCurrentStep, which stores the answer in the
 * answers array at that step's ordinal, and then moves to the following constant; Back moves to
 * the previous constant, or closes the activity from the first step. Text steps share one
 * EditText, choice steps rebuild a two-column RecyclerView adapter, and the birth-date step fills
 * the field from a date picker. After the last step, submitProfile sends all answers and returns
 * RESULT_OK on success.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.sdk.features.surveysOfferWall.AnswersAdapter;
import com.ixtarel.sdk.features.surveysOfferWall.SurveyAnswer;
import com.ixtarel.sdk.features.surveysOfferWall.SurveyOptions;
import com.ixtarel.sdk.network.Callback;
import com.ixtarel.sdk.utils.AppUtils;
import com.ixtarel.ixtarel_app.AnimRes;
import com.ixtarel.ixtarel_app.ArrayRes;
import com.ixtarel.ixtarel_app.ColorRes;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;
import com.ixtarel.ixtarel_app.StringRes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SurveysProfileActivity extends AppCompatActivity {

    /**
     * One answer string per step, indexed by ProfileAttribute ordinal. A slot is written only when
     * its step passes validation. Every forward move requires validation, so all slots are filled
     * by the time submitProfile runs.
     */
    private String[] answers = new String[8];
    /**
     * The date picked in the dialog. It survives step changes, so returning to the birth-date step
     * shows it again, and it feeds both the adult check and the submitted string.
     */
    private Date birthDate;

    private TextView questionTitle;
    private EditText input;
    private View ageButton;
    private RecyclerView recyclerView;
    private TextView inputError;
    private TextView nextButton;
    private TextView backButton;

    /**
     * Choice lists for each option step, loaded once in onCreate before the first showStep can
     * need them.
     */
    private SurveyAnswer[] sexOptions;
    private SurveyAnswer[] educationOptions;
    private SurveyAnswer[] occupationOptions;
    private SurveyAnswer[] childrenOptions;
    private SurveyAnswer[] maritalStatusOptions;

    private View progressStepMarker;
    private ImageView progressIndicator;
    private TextView progressIndicatorText;
    private ImageView progressFlag;
    private View progressLine;

    /**
     * Adapter for the option step shown most recently. validateCurrentStep reads its selection,
     * and showOptions replaces it on every option step, so it always belongs to the current choice
     * step.
     */
    private AnswersAdapter optionsAdapter;

    /**
     * Null until the first showStep call, which is why that first display counts as a forward
     * move.
     */
    private SurveyOptions.ProfileAttribute currentStep;

    /**
     * Overlay shown while the profile is being sent and hidden again when the callback returns.
     */
    private View progressScreen;
    private ProgressBar progressBar;


    /**
     * Advances in enum order: values()[ordinal + 1] gives the next question. From MARITAL_STATUS,
     * the last step handled here, it submits instead of indexing past the end.
     */
    private void goToNextStep() {
        if (currentStep != SurveyOptions.ProfileAttribute.MARITAL_STATUS)
            showStep(SurveyOptions.ProfileAttribute.values()[currentStep.ordinal() + 1]);
        else {
            submitProfile();
        }
    }

    /**
     * Mirror of goToNextStep, but no validation runs, so text typed on the current step is not
     * saved. From MAIL it finishes without setResult, so the launcher receives RESULT_CANCELED.
     */
    private void goToPreviousStep() {
        if (currentStep != SurveyOptions.ProfileAttribute.MAIL)
            showStep(SurveyOptions.ProfileAttribute.values()[currentStep.ordinal() - 1]);
        else {
            finish();
        }

    }

    private void showProgressScreen() {
        progressScreen.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.surveys_profile_activity);
        // getSupportActionBar() returns null when the theme has no action bar. The resulting
        // exception is logged and creation continues.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            Logger.error("getSupportActionBar().hide() - ERROR");
        }
        // Order matters: option arrays and view references must exist before applyColors tints the
        // views and showStep fills them.
        loadOptions();
        bindViews();
        applyColors();
        showStep(SurveyOptions.ProfileAttribute.MAIL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to the SDK on every resume, not only on creation.
        IxtarelSdk.getInstance().logScreenView(SurveysProfileActivity.class.getSimpleName());
    }

    private void loadOptions() {
        sexOptions = SurveyOptions.getSexOptions(getResources());
        educationOptions = SurveyOptions.getEducationOptions(getResources());
        occupationOptions = SurveyOptions.getOccupationOptions(getResources());
        childrenOptions = SurveyOptions.getChildrenOptions(getResources());
        maritalStatusOptions = SurveyOptions.getMaritalStatusOptions(getResources());
    }

    private void bindViews() {
        questionTitle = findViewById(IdRes.profile_question_title);
        input = findViewById(IdRes.profile_input);
        ageButton = findViewById(IdRes.profile_age_button);
        recyclerView = findViewById(IdRes.profile_recycler_view);
        inputError = findViewById(IdRes.profile_input_error);
        nextButton = findViewById(IdRes.next_button);
        backButton = findViewById(IdRes.back_button);
        progressStepMarker = findViewById(IdRes.progress_step_marker);
        progressIndicator = findViewById(IdRes.progress_indicator);
        progressIndicatorText = findViewById(IdRes.progress_indicator_text);
        progressFlag = findViewById(IdRes.progress_flag);
        progressLine = findViewById(IdRes.progress_line);
        progressScreen = findViewById(IdRes.progress_screen);
        progressBar = findViewById(IdRes.progress_bar);
        
        // No animateProgress runs when MAIL is first shown, so this animation alone decides how
        // the progress line first appears.
        progressLine.startAnimation(AnimationUtils.loadAnimation(SurveysProfileActivity.this, AnimRes.scale_to_0));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step advances only when its answer is valid. A failed check leaves the error
                // text visible and stays on the step.
                if (validateCurrentStep()) {
                    goToNextStep();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousStep();
            }
        });

        ageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    private void hideProgressScreen() {
        progressScreen.setVisibility(View.GONE);
    }

    /**
     * Checks the current step's input. On the first failed rule it shows an error message and
     * returns false; otherwise it stores the answer at the step's ordinal and returns true.
     * Empty-input messages come from one string array indexed by ordinal, so that array needs an
     * entry for every step.
     */
    private boolean validateCurrentStep() {
        // Clears any earlier error so that a now-valid answer isn't shown with a stale message.
        inputError.setVisibility(View.INVISIBLE);
        SurveyAnswer selectedAnswer;
        switch (currentStep) {
            case MAIL:
                if (TextUtils.isEmpty(input.getText().toString())) {
                    inputError.setText(getResources().getStringArray(ArrayRes.surveys_profile_question_empty_error)[currentStep.ordinal()]);
                    inputError.setVisibility(View.VISIBLE);
                    return false;
                }
                // The format check comes after the empty check, so an empty field gets the
                // dedicated empty message instead.
                if (!AppUtils.isValidEmail(input.getText().toString())) {
                    inputError.setText(StringRes.invalid_email_error);
                    inputError.setVisibility(View.VISIBLE);
                    return false;
                }
                answers[currentStep.ordinal()] = input.getText().toString();
                break;
            case SEX:
                // Option steps read the selection from the adapter that showOptions installed for
                // this step; null means nothing was tapped.
                selectedAnswer = optionsAdapter.getSelectedAnswer();
                if (selectedAnswer == null) {
                    inputError.setText(getResources().getStringArray(ArrayRes.surveys_profile_question_empty_error)[currentStep.ordinal()]);
                    inputError.setVisibility(View.VISIBLE);
                    return false;
                }
                answers[currentStep.ordinal()] = selectedAnswer.getValue();
                break;
            case POSTAL_CODE:
                if (TextUtils.isEmpty(input.getText().toString())) {
                    inputError.setText(getResources().getStringArray(ArrayRes.surveys_profile_question_empty_error)[currentStep.ordinal()]);
                    inputError.setVisibility(View.VISIBLE);
                    return false;
                }
                // The length must be 3 to 12 characters inclusive. "12" (2 characters) and any
                // 13-character code are rejected, while "75001" (5 characters) passes.
                if (input.getText().toString().length() < 3 || input.getText().toString().length() > 12) {
                    inputError.setText(StringRes.postal_code_length_error);
                    inputError.setVisibility(View.VISIBLE);
                    return false;
                }

                // The SDK regex is optional. When it is set, String.matches requires the whole
                // code to match, not just a substring.
                if (!TextUtils.isEmpty(IxtarelSdk.getInstance().getPostalCodeRegex())) {
                    if (!input.getText().toString().matches(IxtarelSdk.getInstance().getPostalCodeRegex())) {
                        inputError.setText(StringRes.postal_code_unknown_error);
                        inputError.setVisibility(View.VISIBLE);
                        return false;
                    }
                }

                answers[currentStep.ordinal()] = input.getText().toString();
                break;
            case BIRTH_DATE:
                // The field accepts no typing on this step, so non-empty text can only have come
                // from birthDate. That makes birthDate non-null for the adult check.
                if (TextUtils.isEmpty(input.getText().toString())) {
                    inputError.setText(getResources().getStringArray(ArrayRes.surveys_profile_question_empty_error)[currentStep.ordinal()]);
                    inputError.setVisibility(View.VISIBLE);
                    return false;
                }
                if (!AppUtils.isAdult(birthDate)) {
                    inputError.setText(StringRes.under_age_error);
                    inputError.setVisibility(View.VISIBLE);
                    return false;
                }
                // Sends the yyyy-MM-dd form of the date followed by the constant T23:00:00.000Z
                // suffix. The formatter uses the device's default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                answers[currentStep.ordinal()] = formatter.format(birthDate) + "T23:00:00.000Z";
                break;
            case EDUCATION:
                selectedAnswer = optionsAdapter.getSelectedAnswer();
                if (selectedAnswer == null) {
                    inputError.setText(getResources().getStringArray(ArrayRes.surveys_profile_question_empty_error)[currentStep.ordinal()]);
                    inputError.setVisibility(View.VISIBLE);
                    return false;
                }
                answers[currentStep.ordinal()] = selectedAnswer.getValue();
                break;
            case OCCUPATION:
                selectedAnswer = optionsAdapter.getSelectedAnswer();
                if (selectedAnswer == null) {
                    inputError.setText(getResources().getStringArray(ArrayRes.surveys_profile_question_empty_error)[currentStep.ordinal()]);
                    inputError.setVisibility(View.VISIBLE);
                    return false;
                }
                answers[currentStep.ordinal()] = selectedAnswer.getValue();
                break;
            case CHILDREN:
                selectedAnswer = optionsAdapter.getSelectedAnswer();
                if (selectedAnswer == null) {
                    inputError.setText(getResources().getStringArray(ArrayRes.surveys_profile_question_empty_error)[currentStep.ordinal()]);
                    inputError.setVisibility(View.VISIBLE);
                    return false;
                }
                answers[currentStep.ordinal()] = selectedAnswer.getValue();
                break;
            case MARITAL_STATUS:
                selectedAnswer = optionsAdapter.getSelectedAnswer();
                if (selectedAnswer == null) {
                    inputError.setText(getResources().getStringArray(ArrayRes.surveys_profile_question_empty_error)[currentStep.ordinal()]);
                    inputError.setVisibility(View.VISIBLE);
                    return false;
                }
                answers[currentStep.ordinal()] = selectedAnswer.getValue();
                break;
        }
        return true;
    }

    /**
     * Shows the overlay, sends the full answers array and waits for the callback. Only the exact
     * string OK counts as success: the user is marked registered, RESULT_OK goes back to the
     * launcher and the activity closes. Any other result shows an alert and leaves the user on the
     * last step, where Finish validates and submits again.
     */
    private void submitProfile() {
        showProgressScreen();
        IxtarelSdk.getInstance().sendSurveyProfile(answers, new Callback<String>() {
            @Override
            public void onResult(String result) {
                // The overlay is hidden before branching, so neither outcome leaves it covering
                // the screen.
                hideProgressScreen();
                if (TextUtils.equals("OK", result)) {
                    setResult(Activity.RESULT_OK, new Intent());
                    IxtarelSdk.getInstance().markUserRegistered();
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SurveysProfileActivity.this);
                    builder.setMessage(StringRes.survey_profile_save_error);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

    }

    /**
     * Opens the picker at the saved birth date, or at today on the first visit.
     */
    private void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        if (birthDate != null)
            calendar.setTimeInMillis(birthDate.getTime());
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Starts from the current time and replaces only year, month and day, so
                        // the time of day is the moment of picking. Month is zero-based in both
                        // DatePicker and Calendar, so it passes through unchanged.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DAY_OF_MONTH, day);
                        birthDate = c.getTime();
                        // The field shows the date in the device's default date format. Validation
                        // reads birthDate, not this text.
                        input.setText(DateFormat.getDateInstance().format(birthDate));
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Future dates can't be picked; dates that are too recent are rejected later by the adult
        // check.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Launches for a result with request code 100. CLEAR_TOP removes any activities above an
     * existing instance in the task. The caller receives RESULT_OK only after a successful submit.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SurveysProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Tints the toolbar, indicator, input border, progress line and spinner with the SDK's primary
     * color. The input background is cast to GradientDrawable. If any step throws, the remaining
     * ones are skipped and the error is only logged, so those views keep their default colors.
     */
    private void applyColors() {
        try {
            DrawableCompat.setTint(findViewById(IdRes.profile_toolbar).getBackground(), IxtarelSdk.getInstance().getPrimaryColor());
            DrawableCompat.setTint(progressIndicator.getDrawable(), IxtarelSdk.getInstance().getPrimaryColor());
            ((GradientDrawable) input.getBackground()).setStroke(1, IxtarelSdk.getInstance().getPrimaryColor());
            DrawableCompat.setTint(progressLine.getBackground(), IxtarelSdk.getInstance().getPrimaryColor());
            DrawableCompat.setTint(progressBar.getIndeterminateDrawable(), IxtarelSdk.getInstance().getPrimaryColor());
        } catch (Exception e) {
            Logger.error("applyCustomizedColors");
        }
    }

    /**
     * Resets every step widget, shows only what the new step needs and animates the progress bar.
     * A move to a lower ordinal counts as going back.
     */
    private void showStep(SurveyOptions.ProfileAttribute step) {
        // The keyboard is hidden on each change so that it doesn't stay over the option grid.
        AppUtils.hideKeyboard(this, input);
        boolean goingBack = false;
        if (currentStep != null && step.ordinal() < currentStep.ordinal())
            goingBack = true;
        currentStep = step;
        questionTitle.setText(getResources().getStringArray(ArrayRes.surveys_profile_question_titles)[currentStep.ordinal()]);
        // Text and input type are reset on every step so nothing carries over from the previous
        // one. Saved answers are restored per step below.
        input.setText("");
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setVisibility(View.GONE);
        inputError.setVisibility(View.INVISIBLE);
        ageButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        nextButton.setText(StringRes.next);
        // The countdown array is indexed by ordinal and read only for steps before the last one,
        // where the indicator is hidden instead.
        if (step.ordinal() < SurveyOptions.ProfileAttribute.MARITAL_STATUS.ordinal())
            progressIndicatorText.setText(getResources().getStringArray(ArrayRes.surveys_profile_question_countdown)[currentStep.ordinal()]);

        progressIndicator.setVisibility(View.VISIBLE);
        progressIndicatorText.setVisibility(View.VISIBLE);
        // The flag takes the neutral color on every step; only the last step recolors it with the
        // primary color.
        DrawableCompat.setTint(progressFlag.getDrawable(), getResources().getColor(ColorRes.survey_progress_bar_color));
        // Each step has a fixed fraction: MAIL 0, SEX 0.2, POSTAL_CODE 0.3, BIRTH_DATE 0.4,
        // EDUCATION 0.6, OCCUPATION 0.7, CHILDREN 0.8, MARITAL_STATUS 1.0. A case animates from
        // the neighbouring step's fraction to its own, so these pairs must stay consistent if
        // steps are added or reordered.
        switch (step) {

            case MAIL:
                // A saved email is restored when the user comes back to this step.
                if (!TextUtils.isEmpty(answers[currentStep.ordinal()]))
                    input.setText(answers[currentStep.ordinal()]);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                input.setVisibility(View.VISIBLE);
                // MAIL has no forward animation; on first display the line keeps the state set in
                // bindViews.
                if (goingBack)
                    animateProgress(0.2f,0.0f);
                break;
            case SEX:
                showOptions(sexOptions);
                if (goingBack)
                    animateProgress(0.3f,0.2f);
                else
                    animateProgress(0.0f,0.2f);
                break;
            case POSTAL_CODE:
                if (!TextUtils.isEmpty(answers[currentStep.ordinal()]))
                    input.setText(answers[currentStep.ordinal()]);
                input.setVisibility(View.VISIBLE);
                if (goingBack)
                    animateProgress(0.4f,0.3f);
                else
                    animateProgress(0.2f,0.3f);
                break;
            case BIRTH_DATE:
                if (birthDate != null)
                    input.setText(DateFormat.getDateInstance().format(birthDate));
                // Shows the picked date only; the next step's setInputType makes it typeable again.
                input.setKeyListener(null);
                input.setVisibility(View.VISIBLE);
                ageButton.setVisibility(View.VISIBLE);
                if (goingBack)
                    animateProgress(0.6f,0.4f);
                else
                    animateProgress(0.3f,0.4f);

                break;
            case EDUCATION:
                showOptions(educationOptions);
                if (goingBack)
                    animateProgress(0.7f,0.6f);
                else
                    animateProgress(0.4f,0.6f);
                break;
            case OCCUPATION:
                showOptions(occupationOptions);
                if (goingBack)
                    animateProgress(0.8f,0.7f);
                else
                    animateProgress(0.6f,0.7f);
                break;
            case CHILDREN:
                showOptions(childrenOptions);
                if (goingBack)
                    animateProgress(1.00f,0.8f);
                else
                    animateProgress(0.7f,0.8f);
                break;
            case MARITAL_STATUS:
                progressIndicator.setVisibility(View.GONE);
                progressIndicatorText.setVisibility(View.GONE);
                DrawableCompat.setTint(progressFlag.getDrawable(), IxtarelSdk.getInstance().getPrimaryColor());
                nextButton.setText(StringRes.finish);
                showOptions(maritalStatusOptions);
                // This is the last step and so is only reached going forward, which is why a
                // single animation suffices.
                animateProgress(0.8f,1.00f);
                break;
        }
    }

    /**
     * Moves the step marker and stretches the progress line between two fractions of the screen
     * width over one second, then holds the end state. The marker's x offset is width * fraction
     * minus 50dp. On a 1080px screen where 50dp is 150px, 0.2 gives 216 - 150 = 66px. A fraction
     * of 0 is forced to offset 0, so the marker rests at its start instead of 150px to the left of
     * it.
     */
    private void animateProgress(float from, float to){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float widthPixels = metrics.widthPixels;
        float fromPx = AppUtils.dpToPx(50, SurveysProfileActivity.this);
        float fXDelta = widthPixels * from - fromPx;
        float tXDelta = widthPixels * to - fromPx;

        if(from == 0f){
            fXDelta = 0;
        }
        if(to == 0f){
            tXDelta = 0;
        }

        TranslateAnimation anim = new TranslateAnimation(fXDelta, tXDelta, 1.0F, 1.0F);
        anim.setDuration(1000);
        anim.setFillAfter(true);
        progressStepMarker.startAnimation(anim);

        // The line is scaled on x only, from the default pivot at its left edge, so a fraction of
        // 0.4 draws 40% of its laid-out width.
        Animation scale = new ScaleAnimation(from, to,1.0F,1.0F);
        scale.setDuration(1000);
        scale.setFillAfter(true);
        progressLine.startAnimation(scale);

    }

    /**
     * Installs a fresh adapter for this step's options in a two-column grid. Replacing
     * optionsAdapter here is what ties validateCurrentStep to the options on screen.
     */
    private void showOptions(SurveyAnswer[] answers) {
        optionsAdapter = new AnswersAdapter(this, answers);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(optionsAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        animateRecyclerView(recyclerView);
    }

    /**
     * Sets the fall-down layout animation, then notifies the adapter and schedules the animation,
     * so the items animate as they are laid out.
     */
    private void animateRecyclerView(RecyclerView rv) {
        Context context = rv.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.layout_fall_down_animation);
        rv.setLayoutAnimation(controller);
        rv.getAdapter().notifyDataSetChanged();
        rv.scheduleLayoutAnimation();
    }
}
