/*
 * Lists offers by category and lets the user switch categories with a bottom navigation bar.
 * onCreate loads the general category list, and each tab passes its own comma-separated category
 * string to loadOffers. loadOffers shows a tinted progress bar, fetches through IxtarelSdk, and
 * replaces the adapter with a fresh one, which is then animated in. It shows the empty view when
 * nothing comes back. Tapping an offer opens its detail dialog, and the support action opens
 * SupportActivity.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixtarel.sdk.entities.Offer;
import com.ixtarel.sdk.features.offerWall.OfferDetailDialog;
import com.ixtarel.sdk.features.offerWall.OffersAdapter;
import com.ixtarel.sdk.network.Callback;
import com.ixtarel.ixtarel_app.AnimRes;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;

public class OfferWallActivity extends Activity implements BottomNavigationView.OnNavigationItemSelectedListener, OffersAdapter.OnOfferClickListener{

  private RecyclerView offersRecyclerView;
  private LinearLayoutManager layoutManager;
  private OffersAdapter adapter;
  private ProgressBar progressBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.offer_wall_activity);

    this.initViews();

    // The same category string as the action_offers tab, so the first screen matches that tab.
    this.loadOffers("signups,quizz,trial,purchase,social,gambling");
  }

  @Override
  protected void onResume(){
    super.onResume();
    // Logged on every resume, not only on first creation.
    IxtarelSdk.getInstance().logScreenView(OfferWallActivity.class.getSimpleName());
  }

  private void initViews(){

    this.progressBar = findViewById(IdRes.offers_progress_bar);
    this.noOffersView = findViewById(IdRes.no_offers_view);

    this.bottomNavigation = findViewById(IdRes.bottom_navigation);
    this.bottomNavigation.setOnNavigationItemSelectedListener(this);
    this.layoutManager = new LinearLayoutManager(this);

    this.offersRecyclerView = findViewById(IdRes.offers_recycler_view);
    this.offersRecyclerView.setHasFixedSize(true);
    this.offersRecyclerView.setLayoutManager(layoutManager);
  }

  private void hideProgress(){
    this.progressBar.setVisibility(View.GONE);
  }

  /**
   * The progress bar is tinted with the SDK primary color on each call. The empty view is hidden
   * so an earlier empty result does not linger while loading.
   */
  private void showProgress(){
    int primaryColor = IxtarelSdk.getInstance().getPrimaryColor();
    progressBar.getIndeterminateDrawable().setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
    progressBar.getProgressDrawable().setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
    progressBar.setVisibility(View.VISIBLE);
    noOffersView.setVisibility(View.GONE);
  }

  public static void start(Context context){
    Intent i = new Intent(context, OfferWallActivity.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(i);
  }

  private View noOffersView;
  private BottomNavigationView bottomNavigation;

  private void loadOffers(String category){
    showProgress();
    IxtarelSdk.getInstance().fetchOffers(category, new Callback<Offer[]>() {
      @Override
      public void onResult(Offer[] offers) {
        hideProgress();
        // A new adapter is built for every load, dropping the previous category's rows, and this
        // activity receives its offer and support clicks.
        adapter = new OffersAdapter(offers, OfferWallActivity.this, OfferWallActivity.this);
        offersRecyclerView.setAdapter(adapter);
        runLayoutAnimation(offersRecyclerView);

        // The empty view was hidden in showProgress, so it reappears only when this load returned
        // zero offers.
        if(offers.length == 0){
          noOffersView.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * Attaches the fall-down layout animation, then notifies the adapter and schedules the animation
   * so the rows play it when they are next laid out.
   */
  private void runLayoutAnimation(final RecyclerView recyclerView) {
    final LayoutAnimationController controller =
            AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), AnimRes.layout_fall_down_animation);

    recyclerView.setLayoutAnimation(controller);
    recyclerView.getAdapter().notifyDataSetChanged();
    recyclerView.scheduleLayoutAnimation();
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {

    // Each tab maps to a category string, and an unmatched item loads nothing. Returning true in
    // every case lets the bar mark the tapped item as selected.
    if(item.getItemId() == IdRes.action_offers){
      loadOffers("signups,quizz,trial,purchase,social,gambling");
    }else if(item.getItemId() == IdRes.action_mobile_apps){
      loadOffers("androidapps");
    }else if(item.getItemId() == IdRes.action_surveys){
      loadOffers("dailysurveys,surveys");
    }
    return true;
  }

  @Override
  public void onOfferClick(Offer offer) {
    new OfferDetailDialog(offer, this).show();
  }


  @Override
  public void onSupportClick() {
    SupportActivity.start(this);
  }
}
