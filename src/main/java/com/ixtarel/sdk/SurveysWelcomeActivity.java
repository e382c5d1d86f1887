/*
 * Shows the survey welcome screen and routes the user onward. Start sends registered users
 * straight to the offer wall and closes this screen. Other users go to SurveysProfileActivity for
 * a result, and a RESULT_OK coming back likewise closes this screen and opens the offer wall. The
 * terms button opens the privacy policy in a browser, and onCreate recolors the buttons, tip icons
 * and hero image with the SDK's colors.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixtarel.sdk.utils.vectordrawables.VectorDrawableBuilder;
import com.ixtarel.ixtarel_app.AnimRes;
import com.ixtarel.ixtarel_app.DrawableRes;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;

public class SurveysWelcomeActivity extends AppCompatActivity {


    private TextView startButton;
    private TextView termsButton;

    /**
     * The registered flag is the one SurveysProfileActivity sets through markUserRegistered after
     * a successful submit. finish only schedules the close, so the offer wall can still be started
     * from this activity afterwards.
     */
    private void onStartClicked() {
        if (IxtarelSdk.getInstance().isUserRegistered()) {
            finish();
            SurveysOfferWallActivity.start(this);
        } else
            SurveysProfileActivity.start(this);
    }


    private void openPrivacyPolicy() {
        // Hands the policy page to whichever app handles a view intent for that address.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wall.survey-sdk.example/privacy"));
        startActivity(browserIntent);
    }

    /**
     * The three tips share one Animation instance, so they run together.
     */
    private void animateTips() {
        Animation a = AnimationUtils.loadAnimation(this, AnimRes.item_fall_up_animation);
        findViewById(IdRes.welcome_tip_1).startAnimation(a);
        findViewById(IdRes.welcome_tip_2).startAnimation(a);
        findViewById(IdRes.welcome_tip_3).startAnimation(a);
    }

    /**
     * Only the result code is checked, so any child returning RESULT_OK leads to the offer wall;
     * the profile activity returns it on a successful submit. A cancel keeps this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            finish();
            SurveysOfferWallActivity.start(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.surveys_welcome_activity);
        try {
            // A missing action bar makes this throw; the error is logged instead of crashing.
            getSupportActionBar().hide();
        } catch (Exception e) {
            Logger.error("getSupportActionBar().hide() - ERROR");
        }
        bindViews();
        applyColors();
        animateTips();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IxtarelSdk.getInstance().logScreenView(SurveysWelcomeActivity.class.getSimpleName());
    }

    /**
     * NEW_TASK allows starting from a non-activity Context, such as the application context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SurveysWelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void bindViews() {
        startButton = findViewById(IdRes.start_button);
        termsButton = findViewById(IdRes.terms_and_conditions_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClicked();
            }
        });
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
    }

    /**
     * Tints the start button with the confirm color and the tip icons with the primary color, then
     * recolors the hero image. The whole block sits in one try, so the first exception skips every
     * later step and is only logged.
     */
    private void applyColors() {
        try {
            DrawableCompat.setTint(findViewById(IdRes.start_button).getBackground(), IxtarelSdk.getInstance().getConfirmButtonColor());
            DrawableCompat.setTint(findViewById(IdRes.welcome_tip_1_icon).getBackground(), IxtarelSdk.getInstance().getPrimaryColor());
            DrawableCompat.setTint(findViewById(IdRes.welcome_tip_2_icon).getBackground(), IxtarelSdk.getInstance().getPrimaryColor());
            DrawableCompat.setTint(findViewById(IdRes.welcome_tip_3_icon).getBackground(), IxtarelSdk.getInstance().getPrimaryColor());

            ImageView logo = findViewById(IdRes.welcome_logo);

            // Each findPath call names a path of the ic_hero_img drawable. Paths get the primary
            // color, fill alphas from 0.05 to 0.8 give lighter shades of it, and the text paths
            // are recolored on their stroke.
            VectorDrawableBuilder b = new VectorDrawableBuilder(this, DrawableRes.ic_hero_img, logo);

            b.findPath("background").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("background").setFillAlpha(0.05f);
            b.findPath("clouds").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("clouds").setFillAlpha(0.3f);
            b.findPath("card").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("card").setFillAlpha(0.5f);
            b.findPath("text_1").setStrokeColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("text_2").setStrokeColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("text_3").setStrokeColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("text_4").setStrokeColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_30_1").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_30_1").setFillAlpha(0.4f);
            b.findPath("primary_30_2").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_30_2").setFillAlpha(0.4f);
            b.findPath("primary_100_1").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_100_2").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_100_3").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_100_4").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_100_5").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_100_6").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_100_7").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_100_8").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_100_9").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_80_1").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_80_2").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_80_3").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_80_3").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_80_1").setFillAlpha(0.8f);
            b.findPath("primary_80_2").setFillAlpha(0.8f);
            b.findPath("primary_80_3").setFillAlpha(0.8f);
            b.findPath("primary_80_3").setFillAlpha(0.8f);
            b.findPath("primary_70_1").setFillColor(IxtarelSdk.getInstance().getPrimaryColor());
            b.findPath("primary_70_1").setFillAlpha(0.7f);
            // Redraws the logo so the changed path colors show.
            logo.invalidate();
        } catch (Exception e) {
            Logger.error("applyCustomizedColors");
        }
    }

}
