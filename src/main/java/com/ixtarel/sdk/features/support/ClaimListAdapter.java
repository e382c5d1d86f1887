/*
 * Lists an array of claims in a RecyclerView, one row per claim. onCreateViewHolder inflates a row
 * and its holder finds the four text views once. onBindViewHolder then fills each row's title,
 * description and reward from the claim's first offer, and its sent time formatted in UTC.
 * getItemCount is the array length.
 */
package com.ixtarel.sdk.features.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.sdk.Logger;
import com.ixtarel.sdk.entities.Offer;
import com.ixtarel.sdk.entities.IxtarelClaim;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ClaimListAdapter extends RecyclerView.Adapter<ClaimListAdapter.ClaimViewHolder> {

    /**
     * Kept as passed in and never replaced, so the row count is fixed at this array's length.
     */
    private IxtarelClaim[] claims;

    public ClaimListAdapter(IxtarelClaim[] claims) {
        this.claims = claims;
    }

    @Override
    public void onBindViewHolder(@NonNull ClaimViewHolder holder, int position) {

        // Any failure while binding, such as an offer array with no elements, is only logged.
        // Views set before the failure keep their new text, and the rest keep what the recycled
        // holder last showed.
        try {
            IxtarelClaim claim = claims[position];
            Offer claimOffer = claims[position].getOffer()[0];

            holder.offerTitle.setText(claimOffer.getTitle());
            holder.offerDescription.setText(claimOffer.getDescription());
            holder.offerReward.setText("+" + String.valueOf(claimOffer.getVirtualCurrencyValue()));


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Formatting in UTC rather than the device zone makes the same timestamp read the same
            // on every device.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date sentDate = new Date(claim.getSentDate());
            String sdfString = sdf.format(sentDate);
            holder.clickDate.setText(sdfString);

        } catch (Exception e){
            Logger.error("onBindViewHolder");
        }

    }

    @Override
    public int getItemCount() {
        return claims.length;
    }

    @NonNull
    @Override
    public ClaimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params and leaves
        // attaching the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.support_claim_list_item, parent, false);
        return new ClaimViewHolder(view);
    }

    public static class ClaimViewHolder extends RecyclerView.ViewHolder {

        public TextView clickDate;
        public TextView offerTitle;
        public TextView offerDescription;
        public TextView offerReward;


        public ClaimViewHolder(@NonNull View itemView) {
            super(itemView);

            clickDate = itemView.findViewById(IdRes.click_date);
            offerTitle = itemView.findViewById(IdRes.offer_title);
            offerDescription = itemView.findViewById(IdRes.offer_description);
            offerReward = itemView.findViewById(IdRes.offer_reward);
            itemView.findViewById(IdRes.bottom_panel);
        }
    }
}
