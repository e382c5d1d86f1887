/*
 * Shows survey answers as a single-choice list whose selection lives in the SurveyAnswer objects
 * themselves. A tap on a row clears every answer's flag, sets the tapped one, rebinds all rows and
 * then tells the optional listener. Binding paints the selected row white with its icon tinted in
 * the primary color, and the others in resource colors. getSelectedAnswer reads the same flags
 * back.
 */
package com.ixtarel.sdk.features.surveysOfferWall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.utils.LogUtils;
import com.ixtarel.ixtarel_app.ColorRes;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;

public class AnswersAdapter extends RecyclerView.Adapter<AnswersAdapter.AnswerViewHolder> {

    private final Context context;
    private LayoutInflater inflater;
    /**
     * This is the caller's array itself, not a copy, so selection changes made here are visible
     * through the caller's references to the same answers.
     */
    private SurveyAnswer[] answers;
    /**
     * Optional; while it is null, a tap still changes the selection.
     */
    private OnAnswerClickListener listener;

    public AnswersAdapter(Context context, SurveyAnswer[] answers) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.answers = answers;
    }

    public void setOnAnswerClickListener(OnAnswerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Out-of-range positions, such as -1, throw ArrayIndexOutOfBoundsException.
     */
    SurveyAnswer getItem(int position) {
        return answers[position];
    }

    @Override
    public int getItemCount() {
        return answers.length;
    }

    private void clearSelection() {
        for (SurveyAnswer answer : answers) {
            answer.setSelected(false);
        }
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {

        try {
            SurveyAnswer answer = answers[position];
            holder.text.setText(answer.getText());
            Drawable drawable = ContextCompat.getDrawable(context, answer.getIconRes());
            holder.icon.setImageDrawable(drawable);

            // Both branches set the background and the icon filter, since a recycled holder may
            // arrive styled for the other state.
            if (answer.isSelected()){
                holder.rootView.setBackgroundColor(Color.WHITE);
                // SRC_ATOP paints the color only over the icon's opaque pixels, so its shape
                // stays.
                holder.icon.getDrawable().setColorFilter(IxtarelSdk.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.rootView.setBackgroundColor(ContextCompat.getColor(context, ColorRes.answer_background_color));
                holder.icon.getDrawable().setColorFilter(ContextCompat.getColor(context, ColorRes.answer_text_color), PorterDuff.Mode.SRC_ATOP);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @NonNull
    @Override
    public AnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutRes.question_answer_item, parent, false);
        return new AnswerViewHolder(view);
    }

    public class AnswerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View rootView;
        TextView text;
        ImageView icon;

        AnswerViewHolder(View view) {
            super(view);
            rootView = view.findViewById(IdRes.answer_root_view);
            icon = view.findViewById(IdRes.answer_icon);
            text = view.findViewById(IdRes.answer_text);
            // The holder is the row's click listener, so the whole row is the tap target.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            try {
                // During a pending layout the position is -1. getItem then throws before the
                // selection is cleared, and the catch below logs it.
                SurveyAnswer answer = getItem(getAdapterPosition());
                // Clearing before setting keeps at most one answer selected.
                clearSelection();
                if (answer != null) {
                    answer.setSelected(true);
                }
                // Every row is rebound so the previously selected row loses its highlight.
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onAnswerClick(view, getAdapterPosition());
                }
            } catch (Exception e) {
                LogUtils.logError("SurveysQuestionAnswersAdapter", "onClick", e);
            }
        }
    }

    public interface OnAnswerClickListener {
        void onAnswerClick(View view, int position);
    }

    /**
     * Returns the first selected answer in array order, or null when none is selected, as before
     * any tap.
     */
    @Nullable
    public SurveyAnswer getSelectedAnswer() {
        for (SurveyAnswer answer : answers) {
            if (answer.isSelected()) {
                return answer;
            }
        }
        return null;
    }
}
