/*
 * Backs a RecyclerView with a fixed array of offers, one card per entry. Each bind fills the
 * image, title, description and reward, tints the reward button with the SDK primary color, and
 * routes taps on the card to the listener's onOfferClick. Only the last row shows the support
 * button, whose tap goes to onSupportClick. The first row gets extra top padding.
 */
package com.ixtarel.sdk.features.offerWall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.ixtarel.sdk.Logger;
import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.Offer;
import com.ixtarel.ixtarel_app.DimenRes;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {

    /**
     * Looks up the card's child views once per inflated row so later binds reuse them. Its public
     * itemView hides the base-class field but holds the same view.
     */
    public static class OfferViewHolder extends RecyclerView.ViewHolder {

        public View itemView;

        public ImageView image;

        public TextView title;

        public TextView description;

        public TextView reward;

        public View rewardButton;

        public View supportButton;

        public OfferViewHolder(View v) {
            super(v);

            this.itemView = v;

            this.image = v.findViewById(IdRes.offer_image);
            this.title = v.findViewById(IdRes.offer_title);
            this.description = v.findViewById(IdRes.offer_description);
            this.reward = v.findViewById(IdRes.offer_koins_reward);
            this.rewardButton = v.findViewById(IdRes.offer_reward_button);

            this.supportButton = v.findViewById(IdRes.offers_support_button);
        }
    }

    public interface OnOfferClickListener {
        void onOfferClick(Offer offer);
        void onSupportClick();
    }

    private final Context context;
    private Offer[] offers;
    private OnOfferClickListener listener;

    public OffersAdapter(Offer[] offers, OnOfferClickListener listener, Context context) {
        this.offers = offers;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Inflates with attachToRoot false so the row takes the parent's layout params while
     * RecyclerView does the attaching.
     */
    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.offers_list_item, parent, false);

        return new OfferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, final int position) {
        // Any failure while binding is logged, and the row is left partly bound instead of
        // crashing the list.
        try{

            // padding on the first element
            int rootPadding = (int) context.getResources().getDimension(DimenRes.default_offer_card_padding);
            // getDimension returns pixels as a float, and the cast truncates them. With 16px, the
            // first card gets 16 on every side and later cards get 16, 0, 16 and 8, so the gaps
            // between cards come from bottom padding alone.
            if (position == 0){
                holder.itemView.setPadding(rootPadding, rootPadding, rootPadding, rootPadding);
            } else {
                // The others keep offers_list_item's own padding: 16dp, 0, 16dp and 8dp.
                holder.itemView.setPadding(rootPadding, 0, rootPadding, rootPadding / 2);
            }

            // bind the image url
            RequestCreator requestCreator = Picasso.get().load(offers[position].getImgUrl());

            // Picasso applies the 100 by 100 resize and center crop before this rounding, so the
            // corners are cut on the final thumbnail.
            requestCreator.transform(new RoundedCornersTransformation(4, 0));

            requestCreator.resize(100, 100);
            requestCreator.centerCrop();
            requestCreator.into(holder.image);

            // bind the title
            holder.title.setText(offers[position].getTitle());

            // bind the description
            holder.description.setText(offers[position].getDescription());

            // bind the reward
            holder.reward.setText(String.format("%.0f %s", offers[position].getVirtualCurrencyValue(), offers[position].getVirtualCurrency()));

            // setup the listener when clicking an item
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position stays valid because nothing in this class reassigns
                    // offers. The listener is set again on every bind because holders are
                    // recycled.
                    listener.onOfferClick(offers[position]);
                }
            });

            // Re-tinted on every bind, on whatever background drawable the row layout supplies.
            DrawableCompat.setTint(holder.rewardButton.getBackground(), IxtarelSdk.getInstance().getPrimaryColor());

            // add support button listener and set the visibility to visible
            if (position == offers.length - 1)
            {
                // A one-offer list makes row 0 both first and last, so that row gets full padding
                // and the support button.
                holder.supportButton.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        listener.onSupportClick();
                    }
                });

                holder.supportButton.setVisibility(View.VISIBLE);
            } else {
                // Hiding it here matters because a recycled holder that last showed the final row
                // would otherwise keep the button visible.
                holder.supportButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error("onBindViewHolder error");
        }
    }

    @Override
    public int getItemCount() {
        // The row count equals the array length; an empty array shows no rows and therefore no
        // support button.
        return offers.length;
    }
}
