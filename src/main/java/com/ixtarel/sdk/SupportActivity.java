/*
 * Support screen with three bottom navigation tabs: tracked clicks, pending claims and accredited
 * claims. All three share one RecyclerView, progress bar and empty view. Each loader shows
 * progress, fetches its list through IxtarelSdk, then swaps in a new adapter and plays a layout
 * animation. When the list is empty it shows the empty view. Tapping a click opens
 * MissingPointsActivity with that click's ClaimStatus, so a claim can be filed for it.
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
import com.ixtarel.sdk.entities.IxtarelClaim;
import com.ixtarel.sdk.entities.ClaimStatus;
import com.ixtarel.sdk.entities.PendingClaim;
import com.ixtarel.sdk.features.support.ClaimListAdapter;
import com.ixtarel.sdk.features.support.ClicksAdapter;
import com.ixtarel.sdk.features.support.PendingClaimsAdapter;
import com.ixtarel.sdk.network.Callback;
import com.ixtarel.ixtarel_app.AnimRes;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;

public class SupportActivity extends Activity implements BottomNavigationView.OnNavigationItemSelectedListener, ClicksAdapter.ClaimClickListener {

  private ProgressBar progressBar;
  private BottomNavigationView bottomNavigation;
  private View noOffersView;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;

  /**
   * One adapter per tab. Each load replaces only its own field, and only the adapter set most
   * recently is attached to the shared RecyclerView.
   */
  private ClicksAdapter clicksAdapter;
  private PendingClaimsAdapter pendingClaimsAdapter;
  private ClaimListAdapter claimListAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.support_activity);

    this.initViews();

    // Clicks are the tab shown first.
    this.loadClicks();
  }

  @Override
  protected void onResume(){
    super.onResume();
    IxtarelSdk.getInstance().logScreenView(SupportActivity.class.getSimpleName());
  }

  /**
   * Lists claims from fetchClaims, shown under the accredited claims tab.
   */
  private void loadAccreditedClaims(){
    showProgress();
    IxtarelSdk.getInstance().fetchClaims(new Callback<IxtarelClaim[]>() {
      @Override
      public void onResult(IxtarelClaim[] accreditedClaims) {

        hideProgress();
        claimListAdapter = new ClaimListAdapter(accreditedClaims);
        recyclerView.setAdapter(claimListAdapter);
        runLayoutAnimation(recyclerView);

        if(accreditedClaims.length == 0){
          noOffersView.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  private void loadClicks(){
    showProgress();
    IxtarelSdk.getInstance().fetchClicks(new Callback<ClaimStatus[]>() {
      @Override
      public void onResult(ClaimStatus[] clicks) {
        hideProgress();
        // The activity is passed as the ClaimClickListener, so row taps arrive in onClaimClick.
        clicksAdapter = new ClicksAdapter(clicks, SupportActivity.this, getResources());
        recyclerView.setAdapter(clicksAdapter);
        runLayoutAnimation(recyclerView);

        if(clicks.length == 0){
          noOffersView.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * Same flow as loadClicks, with the pending-claim list and its adapter.
   */
  private void loadPendingClaims(){
    showProgress();
    IxtarelSdk.getInstance().fetchPendingClaims(new Callback<PendingClaim[]>() {
      @Override
      public void onResult(PendingClaim[] pendingClaims) {
        hideProgress();
        pendingClaimsAdapter = new PendingClaimsAdapter(pendingClaims);
        recyclerView.setAdapter(pendingClaimsAdapter);
        runLayoutAnimation(recyclerView);

        if(pendingClaims.length == 0){
          noOffersView.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  private void hideProgress(){
    this.progressBar.setVisibility(View.GONE);
  }

  /**
   * Hiding the empty view here means each loader only has to show it again for an empty result.
   */
  private void showProgress(){
    int primaryColor = IxtarelSdk.getInstance().getPrimaryColor();
    progressBar.getIndeterminateDrawable().setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
    progressBar.getProgressDrawable().setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
    progressBar.setVisibility(View.VISIBLE);
    noOffersView.setVisibility(View.GONE);
  }

  public static void start(Context context){
    Intent i = new Intent(context, SupportActivity.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(i);
  }

  private void initViews(){

    // The progress bar, empty view and list use the same view ids as the offer wall layout.
    this.progressBar = findViewById(IdRes.offers_progress_bar);
    this.noOffersView = findViewById(IdRes.no_offers_view);

    this.bottomNavigation = findViewById(IdRes.bottom_navigation);
    this.bottomNavigation.setOnNavigationItemSelectedListener(this);
    this.layoutManager = new LinearLayoutManager(this);

    this.recyclerView = findViewById(IdRes.offers_recycler_view);
    this.recyclerView.setHasFixedSize(true);
    this.recyclerView.setLayoutManager(layoutManager);
  }

  /**
   * Notifying the adapter before scheduling makes the newly attached rows play the fall-down
   * animation on the next layout.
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

    // An unmatched item loads nothing, yet true is still returned, so the bar marks it selected.
    if(item.getItemId() == IdRes.action_clicks){
      loadClicks();
    }else if(item.getItemId() == IdRes.action_pending_claims){
      loadPendingClaims();
    }else if(item.getItemId() == IdRes.action_accredited_claims){
      loadAccreditedClaims();
    }
    return true;
  }

  @Override
  public void onClaimClick(ClaimStatus click) {

    // The click is handed over whole as the launch extra that MissingPointsActivity requires.
    MissingPointsActivity.start(click, this);
  }
}
