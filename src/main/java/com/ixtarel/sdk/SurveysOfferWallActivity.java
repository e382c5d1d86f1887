/*
 * Shows surveys gathered from several providers. loadSurveys fetches the provider list, and
 * loadSurveysForProviders then queries only providers whose type is "sdk" or "both". Every
 * provider, queried or not, counts toward completedProviders, and the progress bar hides once that
 * count reaches providerCount. Each provider's surveys go to showSurveys, which inflates rows into
 * surveysList one at a time on a Handler chain. The empty view shows when there are no providers,
 * or when no rows exist after a provider returns none. The support button opens SupportActivity.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.sdk.entities.Attribute;
import com.ixtarel.sdk.entities.SurveyOffer;
import com.ixtarel.sdk.features.surveysOfferWall.SurveyDetailDialog;
import com.ixtarel.sdk.features.surveysOfferWall.SurveysAdapter;
import com.ixtarel.sdk.network.Callback;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;

import java.util.ArrayList;

public class SurveysOfferWallActivity extends Activity implements SurveysAdapter.SurveyClickListener {

  private ProgressBar progressBar;
  private RecyclerView surveysRecyclerView;
  private View noSurveysView;
  private LinearLayout surveysList;
  private LinearLayoutManager layoutManager;
  private View surveysSupportButton;

  /**
   * Reset for each provider list: providerCount is its length, and completedProviders rises by one
   * per provider as it finishes.
   */
  private int providerCount;
  private int completedProviders;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.surveys_offer_wall_activity);

    this.initViews();

    this.loadSurveys();
  }

  @Override
  protected void onResume(){
    super.onResume();
    IxtarelSdk.getInstance().logScreenView(SurveysOfferWallActivity.class.getSimpleName());
  }

  private void loadSurveys(){
    showProgress();
    IxtarelSdk.getInstance().fetchSurveyProviders(new Callback<Attribute[]>() {
      @Override
      public void onResult(Attribute[] attributes) {
        // The progress bar is hidden here but shown again by loadSurveysForProviders unless the
        // list is null or empty.
        hideProgress();
        loadSurveysForProviders(attributes);
      }
    });
  }

  private void hideProgress(){
    this.progressBar.setVisibility(View.GONE);
  }

  private void showProgress(){
    int primaryColor = IxtarelSdk.getInstance().getPrimaryColor();
    progressBar.getIndeterminateDrawable().setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
    progressBar.getProgressDrawable().setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
    progressBar.setVisibility(View.VISIBLE);
    noSurveysView.setVisibility(View.GONE);
  }

  public static void start(Context context){
    Intent i = new Intent(context, SurveysOfferWallActivity.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(i);
  }

  private void initViews(){

    this.progressBar = findViewById(IdRes.surveys_progress_bar);
    this.surveysList = findViewById(IdRes.surveys_list);
    this.surveysSupportButton = findViewById(IdRes.surveys_support_button);
    this.noSurveysView = findViewById(IdRes.no_surveys_view);

    this.layoutManager = new LinearLayoutManager(this);
    this.surveysRecyclerView = findViewById(IdRes.surveys_recycler_view);
    this.surveysRecyclerView.setHasFixedSize(true);
    this.surveysRecyclerView.setLayoutManager(layoutManager);

    this.surveysSupportButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        SupportActivity.start(SurveysOfferWallActivity.this);
      }
    });
  }

  private ArrayList<SurveyOffer> surveys = new ArrayList<>();
  private void loadSurveysForProviders(Attribute[] attributes){

    // With no providers nothing is queried, so the empty state shows at once.
    if(attributes == null || attributes.length == 0){
      hideProgress();
      noSurveysView.setVisibility(View.VISIBLE);
      return;
    }

    // Worked example: three providers, one of them typed "web". The loop counts the "web" one at
    // once (1 of 3). The other two count as their responses arrive, and progress hides when the
    // last one makes it 3 of 3.
    this.providerCount = attributes.length;
    completedProviders = 0;
    showProgress();

    // Only providers available for the SDK are queried; the others just count as done
    for(final Attribute attribute : attributes){

      // TextUtils.equals accepts null, so a provider with no type falls into the counting-only
      // branch.
      if(TextUtils.equals(attribute.getType(), "sdk") || TextUtils.equals(attribute.getType(), "both")){

        IxtarelSdk.getInstance().fetchSurveys(attribute.getKey(), new Callback<SurveyOffer[]>() {
          @Override
          public void onResult(SurveyOffer[] surveys) {

            // Each response adds one before the comparison, so the response that completes the
            // count is the one that hides the progress bar.
            completedProviders++;
            if(completedProviders >= providerCount){
              hideProgress();
            }

            Log.d("SDK", "getSurveysByProvider "+ attribute.getKey() +". count = "+ surveys.length);
            // Each provider's surveys are appended on their own, regardless of how many providers
            // are still outstanding.
            showSurveys(surveys);
          }
        });

      }else{
        // This branch shows the empty view only when its increment completes the count, for
        // example when no provider is "sdk" or "both".
        completedProviders++;
        if(completedProviders >= providerCount){
          hideProgress();
          noSurveysView.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * synchronized keeps calls from overlapping while a chain is being set up. The rows themselves
   * are added later by the Handler, bound to the looper of the calling thread.
   */
  private synchronized void showSurveys(final SurveyOffer[] offers){

    try{

      if(offers != null && offers.length > 0){

        final int count = offers.length;

        // Adds the surveys one by one, 400 ms apart
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

          // Each chain keeps its own position, so surveys from several providers can be appended
          // side by side.
          int i = 0;

          @Override
          public void run() {

            // A chain still running when the screen is destroyed ends here.
            if (isDestroyed()) return;

            try{

              // Once any row is added, the empty state no longer applies.
              noSurveysView.setVisibility(View.GONE);

              View surveyView = getLayoutInflater().inflate(LayoutRes.surveys_list_item, null);
              SurveysAdapter.SurveyViewHolder surveyViewHolder = new SurveysAdapter.SurveyViewHolder(surveyView);

              // A throwaway adapter is built only to reuse bindSurvey for filling one row.
              SurveysAdapter surveysAdapter = new SurveysAdapter(surveys, SurveysOfferWallActivity.this);
              surveysAdapter.bindSurvey(surveyViewHolder, offers[i]);

              Animation animation = AnimationUtils.loadAnimation(SurveysOfferWallActivity.this, android.R.anim.slide_in_left);
              surveysList.addView(surveyView);
              // The count already includes the new row, so only rows 1 through 6 slide in, and the
              // seventh and later appear without animation.
              if (surveysList.getChildCount() < 7) {
                surveyView.startAnimation(animation);
              }

            }catch (Exception e){
              e.printStackTrace();
            }
            // A row that fails is skipped, so the next run moves on to the next survey.
            i++;

            // Reschedules itself every 400 ms until each of the count surveys is tried. For example,
            // five surveys finish about 1.6 s after the first one.
            if(i < count) {
              handler.postDelayed(this, 400);
            }
          }
        }, 0);

      }else {
        // An empty provider result shows the empty view only if no rows have been added yet, so
        // earlier results stay visible.
        if(surveysList.getChildCount() == 0){
          noSurveysView.setVisibility(View.VISIBLE);
        }
      }
    }catch (Exception e){
      // Any failure while setting up the chain is logged, and that provider's surveys are not
      // shown.
      Logger.error("showSurveys");
    }


  }


  @Override
  public void onSurveyClick(SurveyOffer o) {
    // Each tap opens a new detail dialog for the tapped survey.
    new SurveyDetailDialog(o, this).show();
  }
}
