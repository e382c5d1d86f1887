/*
 * Lists a user's clicks on offers, each row showing the first offer's title, description and
 * reward plus the click time in UTC. A click that is claimable and whose status is
 * claim-not-available gets a button tinted with the SDK's confirm color, which hands the click to
 * the listener. Every other click shows a localized status label in the primary color instead. A
 * message view is shown only under the last row. The resources, listener and array all come from
 * the constructor and are not replaced.
 */
package com.ixtarel.sdk.features.support;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.sdk.Logger;
import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.ClaimStatus;
import com.ixtarel.sdk.entities.Offer;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;
import com.ixtarel.ixtarel_app.StringRes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ClicksAdapter extends RecyclerView.Adapter<ClicksAdapter.ClicksViewHolder> {

    /**
     * Used at bind time to turn status codes into localized labels.
     */
    private final Resources resources;
    private ClaimStatus[] clicks;
    /**
     * Invoked from the button's click handler, which runs after the bind and outside its try
     * block.
     */
    private ClaimClickListener listener;

    public ClicksAdapter(ClaimStatus[] clicks, ClaimClickListener listener, Resources res) {
        this.clicks = clicks;
        this.resources = res;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return clicks.length;
    }

    @Override
    public void onBindViewHolder(ClicksViewHolder holder, int position) {

        try {
            ClaimStatus click = clicks[position];
            Offer clickOffer = click.getOffer()[0];

            holder.offerTitle.setText(clickOffer.getTitle());
            holder.offerDescription.setText(clickOffer.getDescription());
            holder.offerReward.setText("+" + String.valueOf(clickOffer.getVirtualCurrencyValue()));


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The click date is a string of epoch milliseconds. A non-numeric or empty string
            // throws NumberFormatException, which the catch below logs, leaving the rest of the
            // row unchanged.
            Date sentDate = new Date(Long.parseLong(click.getDate()));
            String sdfString = sdf.format(sentDate);
            holder.clickDate.setText(sdfString);

            // Both conditions are needed: a claimable click with status pending, for instance,
            // takes the else branch and shows its label, not the button.
            if (click.isClaimeable() && (TextUtils.equals(click.getClaimStatus(), "claim-not-available"))) {
                // Get the drawable from the TextView's background
                Drawable background = holder.missingPointsButton.getBackground();

                // Set the tint of the drawable to the confirm button color
                DrawableCompat.setTint(background, IxtarelSdk.getInstance().getConfirmButtonColor());

                holder.claimStatus.setVisibility(View.GONE);
                holder.missingPointsButton.setVisibility(View.VISIBLE);
                holder.missingPointsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClaimClick(click);
                    }
                });
            } else {
                // Holders are recycled, so the button is hidden and its old handler dropped;
                // otherwise a row reused from a claimable click could still report that click.
                holder.missingPointsButton.setVisibility(View.GONE);
                holder.missingPointsButton.setOnClickListener(null);
                // Codes matching none of the branches, including null, leave the label empty but
                // visible. For example, claim-not-available on a click that is not claimable shows
                // a blank status.
                String statusText = "";
                if (TextUtils.equals("credited", click.getClaimStatus())) {
                    statusText = resources.getString(StringRes.credited);
                } else if (TextUtils.equals("approved", click.getClaimStatus())) {
                    statusText = resources.getString(StringRes.approved);
                } else if (TextUtils.equals("rejected_by_advertiser", click.getClaimStatus())) {
                    statusText = resources.getString(StringRes.rejected_by_advertiser);
                } else if (TextUtils.equals("pending", click.getClaimStatus())) {
                    statusText = resources.getString(StringRes.pending_claim);
                } else if (TextUtils.equals("approved", click.getClaimStatus())) {
                    statusText = resources.getString(StringRes.approved);
                } else if (TextUtils.equals("deny", click.getClaimStatus())) {
                    statusText = resources.getString(StringRes.deny);
                }

                holder.claimStatus.setText(statusText);
                holder.claimStatus.setTextColor(IxtarelSdk.getInstance().getPrimaryColor());
                holder.claimStatus.setVisibility(View.VISIBLE);
            }
            // With three clicks only position 2 shows the message; the else branch hides it again
            // on holders recycled from a former last row.
            if(position == clicks.length - 1) {
                holder.missingPointsMessage.setVisibility(View.VISIBLE);
            } else {
                holder.missingPointsMessage.setVisibility(View.GONE);
            }
        } catch (Exception e){
            Logger.error("onBindViewHolder");
        }

    }

    @Override
    public ClicksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.support_clicks_list_item, parent, false);
        return new ClicksViewHolder(view);
    }

    public static class ClicksViewHolder extends RecyclerView.ViewHolder {

        public TextView clickDate;
        public TextView offerTitle;
        public TextView offerDescription;
        public TextView offerReward;
        public TextView missingPointsButton;
        public TextView claimStatus;
        public View missingPointsMessage;


        public ClicksViewHolder(@NonNull View itemView) {
            super(itemView);

            clickDate = itemView.findViewById(IdRes.click_date);
            offerTitle = itemView.findViewById(IdRes.offer_title);
            offerDescription = itemView.findViewById(IdRes.offer_description);
            offerReward = itemView.findViewById(IdRes.offer_reward);
            missingPointsButton = itemView.findViewById(IdRes.missing_points_button);
            claimStatus = itemView.findViewById(IdRes.claim_Status);
            missingPointsMessage = itemView.findViewById(IdRes.missing_points_message);
        }
    }

    /**
     * Receives the ClaimStatus of the row whose button was tapped.
     */
    public interface ClaimClickListener{
        void onClaimClick(ClaimStatus claim);
    }
}
