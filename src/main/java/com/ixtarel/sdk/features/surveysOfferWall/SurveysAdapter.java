/*
 * Lists survey offers as rows tinted with the SDK's primary color, each showing reward, currency,
 * length, completion count and a star score. onBindViewHolder only picks the survey for the
 * position and hands it to bindSurvey. bindSurvey resets and sets every view, so a recycled holder
 * carries nothing over. A tap anywhere on a row passes that row's survey to the listener given in
 * the constructor.
 */
package com.ixtarel.sdk.features.surveysOfferWall;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.SurveyOffer;
import com.ixtarel.ixtarel_app.DrawableRes;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;

import java.util.ArrayList;

public class SurveysAdapter extends RecyclerView.Adapter<SurveysAdapter.SurveyViewHolder> {

    /**
     * The caller's list is kept, not copied, so rows reflect changes to it only after a notify
     * call on this adapter.
     */
    private ArrayList<SurveyOffer> surveys;
    private SurveyClickListener listener;

    public SurveysAdapter(ArrayList<SurveyOffer> surveys, SurveyClickListener listener) {
        this.surveys = surveys;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return surveys.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SurveysAdapter.SurveyViewHolder holder, int position) {

        SurveyOffer surveyOffer = surveys.get(position);
        bindSurvey(holder, surveyOffer);
    }

    @NonNull
    @Override
    public SurveyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.surveys_list_item, parent, false);
        return new SurveyViewHolder(view);
    }

    public void bindSurvey(SurveyViewHolder holder, SurveyOffer survey) {
        // SRC_ATOP recolors only the icon's drawn pixels, keeping its shape.
        holder.rewardIcon.setColorFilter(IxtarelSdk.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        // setAlphaComponent replaces the alpha with 50 of 255, about 20 percent opacity. An opaque
        // 0xFF112233 becomes 0x32112233, used for both the icon's background and the top panel.
        DrawableCompat.setTint(holder.rewardIcon.getBackground(), ColorUtils.setAlphaComponent(IxtarelSdk.getInstance().getPrimaryColor(), 50));
        holder.topPanel.setBackgroundColor(ColorUtils.setAlphaComponent(IxtarelSdk.getInstance().getPrimaryColor(), 50));

        // %.2f rounds to two decimals in the default locale, so 3.456 shows as 3.46.
        holder.rewardValue.setText(String.format("%.2f", survey.getVirtualCurrencyValue()));
        holder.rewardCoin.setText(survey.getVirtualCurrency());
        holder.duration.setText(survey.getLoi() + " min");
        // %d needs an integer count; 42 shows as (42).
        holder.completedCount.setText(String.format("(%d)", survey.getCount()));

        // Empties every star, then falls through so every star up to the score is filled
        holder.star1.setImageResource(DrawableRes.ic_star_outline);
        holder.star2.setImageResource(DrawableRes.ic_star_outline);
        holder.star3.setImageResource(DrawableRes.ic_star_outline);
        holder.star4.setImageResource(DrawableRes.ic_star_outline);
        holder.star5.setImageResource(DrawableRes.ic_star_outline);
        // The outline reset above matters because holders are recycled: without it, a row reused
        // from a five-star survey would keep five filled stars for a two-star one. A score of 2
        // fills only stars 2 and 1.
        switch (survey.getScore()) {
            case 5:
                holder.star5.setImageResource(DrawableRes.ic_star);
            case 4:
                holder.star4.setImageResource(DrawableRes.ic_star);
            case 3:
                holder.star3.setImageResource(DrawableRes.ic_star);
            case 2:
                holder.star2.setImageResource(DrawableRes.ic_star);
            case 1:
                holder.star1.setImageResource(DrawableRes.ic_star);
            default:

        }
        // The filter is set on each ImageView rather than on the image, so it tints whichever
        // filled or outline star the switch left.
        holder.star1.setColorFilter(IxtarelSdk.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        holder.star2.setColorFilter(IxtarelSdk.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        holder.star3.setColorFilter(IxtarelSdk.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        holder.star4.setColorFilter(IxtarelSdk.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        holder.star5.setColorFilter(IxtarelSdk.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

        // A fresh listener on every bind captures this row's survey, so a recycled row reports the
        // survey it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSurveyClick(survey);
            }
        });

    }

    public interface SurveyClickListener{
        void onSurveyClick(SurveyOffer surveyOffer);
    }
    public static class SurveyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Hides the base ViewHolder's itemView field; the constructor sets both to the same view.
         */
        public View itemView;
        public View topPanel;
        public ImageView rewardIcon;
        public TextView rewardValue;
        public TextView rewardCoin;
        public TextView duration;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
        public TextView completedCount;


        public SurveyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            topPanel = itemView.findViewById(IdRes.survey_top_panel);
            rewardIcon = itemView.findViewById(IdRes.survey_reward_icon);
            rewardValue = itemView.findViewById(IdRes.survey_reward_value);
            rewardCoin = itemView.findViewById(IdRes.survey_reward_coin);
            duration = itemView.findViewById(IdRes.survey_duration);
            star1 = itemView.findViewById(IdRes.survey_star_1);
            star2 = itemView.findViewById(IdRes.survey_star_2);
            star3 = itemView.findViewById(IdRes.survey_star_3);
            star4 = itemView.findViewById(IdRes.survey_star_4);
            star5 = itemView.findViewById(IdRes.survey_star_5);
            completedCount = itemView.findViewById(IdRes.survey_completed_count);
        }
    }
}
