/*
 * Shows one survey offer in a full-screen dialog over a transparent window: reward with its
 * currency, completion count, length in minutes and a star score. onCreate first inflates the
 * layout and wires the buttons, then writes the survey's values into the views found there, so the
 * two steps must stay in that order. The close button dismisses the dialog. The continue button
 * opens the survey's URL, with extra query parameters appended, through a view intent started from
 * the activity.
 */
package com.ixtarel.sdk.features.surveysOfferWall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.SurveyOffer;
import com.ixtarel.ixtarel_app.DrawableRes;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;

public class SurveyDetailDialog extends Dialog {
    private final SurveyOffer survey;
    /**
     * Starts the intent for the survey URL and also serves as the dialog's context.
     */
    private final Activity activity;
    private View rootView;
    private View closeButton;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private TextView completedCount;
    private TextView rewardValue;
    private TextView rewardCoin;
    private TextView duration;
    private View continueButton;

    public SurveyDetailDialog(SurveyOffer survey, Activity activity) {
        super(activity);
        this.survey = survey;
        this.activity = activity;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // setCancelable(false) makes the base handler ignore the back key, so this call is what
        // closes the dialog on back.
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        bindData();
    }

    private void setupViews() {
        // A window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.survey_detail_dialog);
        getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        rootView = findViewById(IdRes.rootiew);
        closeButton = findViewById(IdRes.survey_header_close_button);
        rewardValue = findViewById(IdRes.survey_reward_value);
        rewardCoin = findViewById(IdRes.survey_reward_coin);
        completedCount = findViewById(IdRes.survey_completed_count);
        duration = findViewById(IdRes.survey_duration);
        continueButton = findViewById(IdRes.survey_detail_continue_button);

        star1 = findViewById(IdRes.survey_star_1);
        star2 = findViewById(IdRes.survey_star_2);
        star3 = findViewById(IdRes.survey_star_3);
        star4 = findViewById(IdRes.survey_star_4);
        star5 = findViewById(IdRes.survey_star_5);

        rootView.setBackgroundColor(IxtarelSdk.getInstance().getPrimaryColor());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty URL makes the button do nothing.
                if(!TextUtils.isEmpty(survey.getOfferUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String offerUrl = survey.getOfferUrl();
                    if(!TextUtils.isEmpty(IxtarelSdk.getInstance().getOfferCategory())){
                        // For example, a URL ending in ?id=7 with category games becomes
                        // ?id=7&subId2=games&og=sdk-surveywall; without a category only the og
                        // parameter is added.
                        offerUrl += "&subId2=" + IxtarelSdk.getInstance().getOfferCategory();
                    }
                    offerUrl += "&og=sdk-surveywall";
                    intent.setData(Uri.parse(offerUrl));
                    activity.startActivity(intent);
                }
            }
        });
    }

    private void bindData() {
        // %.2f follows the default locale, so 1.5 shows as 1.50, or with a comma as the decimal
        // separator in some locales.
        rewardValue.setText(String.format("%.2f", survey.getVirtualCurrencyValue()));
        completedCount.setText(String.format("(%d)", survey.getCount()));
        rewardCoin.setText(survey.getVirtualCurrency());
        duration.setText(survey.getLoi() + " min");
        // Falls through so every star up to the score is filled
        switch (survey.getScore()) {
            // A score of 3 fills stars 3, 2 and 1; any score outside 1 to 5 fills none, and the
            // layout's own images stay.
            case 5:
                star5.setImageResource(DrawableRes.ic_star);
            case 4:
                star4.setImageResource(DrawableRes.ic_star);
            case 3:
                star3.setImageResource(DrawableRes.ic_star);
            case 2:
                star2.setImageResource(DrawableRes.ic_star);
            case 1:
                star1.setImageResource(DrawableRes.ic_star);
            default:

        }
    }
}
