/*
 * Shows pending claims as list rows. For each position, the first offer of the pending claim
 * supplies title, description and a plus-signed reward, and the pending date is printed as
 * year-month-day hour:minute in UTC. Views are looked up once per holder when the row is inflated,
 * and only their text changes on each bind.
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
import com.ixtarel.sdk.entities.PendingClaim;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PendingClaimsAdapter extends RecyclerView.Adapter<PendingClaimsAdapter.PendingClaimViewHolder> {

    private PendingClaim[] pendingClaims;

    public PendingClaimsAdapter(PendingClaim[] pendingClaims) {
        this.pendingClaims = pendingClaims;
    }


    @Override
    public void onBindViewHolder(@NonNull PendingClaimViewHolder holder, int position) {

        // An empty offer array throws at the index below; the catch logs a fixed message and
        // leaves the holder showing its previous row's text.
        try {
            PendingClaim pendingClaim = pendingClaims[position];
            Offer claimOffer = pendingClaim.getOffer()[0];

            holder.offerTitle.setText(claimOffer.getTitle());
            holder.offerDescription.setText(claimOffer.getDescription());
            // String.valueOf keeps the value's own number formatting; only a plus sign is put in
            // front.
            holder.offerReward.setText("+" + String.valueOf(claimOffer.getVirtualCurrencyValue()));


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Fixed to UTC, so the shown time does not shift with the device's time zone.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date sentDate = new Date(pendingClaim.getPendingDate());
            String sdfString = sdf.format(sentDate);
            holder.clickDate.setText(sdfString);

        } catch (Exception e){
            Logger.error("onBindViewHolder");
        }

    }

    @Override
    public int getItemCount() {
        return pendingClaims.length;
    }

    @NonNull
    @Override
    public PendingClaimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.support_pending_claim_list_item, parent, false);
        return new PendingClaimViewHolder(view);
    }

    public static class PendingClaimViewHolder extends RecyclerView.ViewHolder {

        public TextView clickDate;
        public TextView offerTitle;
        public TextView offerDescription;
        public TextView offerReward;


        /**
         * The lookup happens once here, so each bind only sets text on stored references.
         */
        public PendingClaimViewHolder(@NonNull View itemView) {
            super(itemView);

            clickDate = itemView.findViewById(IdRes.click_date);
            offerTitle = itemView.findViewById(IdRes.offer_title);
            offerDescription = itemView.findViewById(IdRes.offer_description);
            offerReward = itemView.findViewById(IdRes.offer_reward);
        }
    }
}
