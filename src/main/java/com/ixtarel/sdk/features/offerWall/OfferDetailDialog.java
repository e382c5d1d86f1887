/*
 * Shows one offer in a full-screen dialog that back presses cannot close. onCreate builds the
 * views and wires the buttons, then binds the offer's image and texts, and finally queues a pass
 * that sizes two decorative views to the laid-out conversion-point text. The SDK singleton
 * supplies the primary color for the tints and the offer category appended to the offer URL. The
 * open button launches that URL through the host activity and dismisses, while the close button
 * only dismisses.
 */
package com.ixtarel.sdk.features.offerWall;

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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.ixtarel.sdk.Logger;
import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.Offer;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class OfferDetailDialog extends Dialog {

    private final Offer offer;

    private final Activity activity;

    private TextView rewardText;

    private View closeButton;

    private ImageView ivTaskImage;

    private TextView tvTitle;

    private TextView tvConversionPoint;

    private TextView tvDescription;

    private TextView tvViewBtnText;

    private View viewButton;

    private ImageView closeBtnImage;

    /**
     * The activity is both the dialog's context and the one that starts the view intent, so no
     * new-task flag is needed.
     */
    public OfferDetailDialog(Offer offer, Activity activity) {
        super(activity);
        this.offer = offer;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bindOffer writes into the fields that initViews looks up, so this order is required.
        initViews();
        bindOffer();
    }

    /**
     * The work runs inside post because the text view's height is still zero until layout. The try
     * guards only the posting; exceptions thrown later inside run are not caught here.
     */
    private void applyConversionPointStyle() {

        try{
            tvConversionPoint.post(new Runnable() {
                @Override
                public void run() {
                    View conversionPointBackgroundLine = OfferDetailDialog.this.findViewById(IdRes.offer_conversion_point_line);
                    View conversionPointBackground = OfferDetailDialog.this.findViewById(IdRes.offer_conversion_point_background);

                    final ViewGroup.LayoutParams lineLayoutParams = conversionPointBackgroundLine.getLayoutParams();
                    final ViewGroup.LayoutParams backgroundLayoutParams = conversionPointBackground.getLayoutParams();

                    lineLayoutParams.height = tvConversionPoint.getHeight();
                    backgroundLayoutParams.height = tvConversionPoint.getHeight();

                    conversionPointBackgroundLine.setLayoutParams(lineLayoutParams);
                    conversionPointBackgroundLine.setBackgroundColor(IxtarelSdk.getInstance().getPrimaryColor());

                    conversionPointBackground.setLayoutParams(backgroundLayoutParams);
                    // Alpha applies to the whole view, so the background shows as a faint wash of
                    // the primary color while the line stays opaque.
                    conversionPointBackground.setAlpha(0.05F);
                    conversionPointBackground.setBackgroundColor(IxtarelSdk.getInstance().getPrimaryColor());
                }
            });
        } catch (Exception e) {
            Logger.error("applyViewStyle error");
        }
    }
    private void initViews() {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.offer_detail_dialog);

        // The size is set after the content so the dialog fills the screen, and the transparent
        // drawable removes the default dialog frame.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and outside touches do not dismiss; only the two buttons below do.
        setCancelable(false);

        rewardText = findViewById(IdRes.offer_header_reward_text);
        closeButton = findViewById(IdRes.offer_header_close_button);
        ivTaskImage = findViewById(IdRes.offer_detail_image);
        tvTitle = findViewById(IdRes.offer_detail_title);
        tvConversionPoint = findViewById(IdRes.offer_conversion_point);
        tvDescription = findViewById(IdRes.offer_detail_description);
        tvViewBtnText = findViewById(IdRes.offer_detail_view_button_text);
        viewButton = findViewById(IdRes.offer_detail_open_button);
        closeBtnImage = findViewById(IdRes.offer_header_close_button_image);

        rewardText.setTextColor(IxtarelSdk.getInstance().getPrimaryColor());

        DrawableCompat.setTint(closeBtnImage.getDrawable(), IxtarelSdk.getInstance().getPrimaryColor());

        // close btn listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfferDetailDialog.this.dismiss();
            }
        });

        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);

                String offerUrl = offer.getOfferUrl();

                // Parameters are appended with a leading ampersand, so the offer URL is expected
                // to carry a query already. For example, ...?id=7 with category games becomes
                // ...?id=7&subId2=games&og=sdk-offerwall.
                if (!TextUtils.isEmpty(IxtarelSdk.getInstance().getOfferCategory())) {
                    offerUrl = offerUrl.concat("&subId2=" + IxtarelSdk.getInstance().getOfferCategory());
                }

                offerUrl = offerUrl.concat("&og=sdk-offerwall");

                i.setData(Uri.parse(offerUrl));

                activity.startActivity(i);

                OfferDetailDialog.this.dismiss();
            }
        });

    }

    /**
     * Picasso applies resize and center crop before custom transformations, so the 4-pixel corners
     * are rounded on the final 256 by 256 bitmap.
     */
    private void bindOffer() {
        // bind the image url
        RequestCreator requestCreator = Picasso.get().load(offer.getImgUrl());

        requestCreator.transform(new RoundedCornersTransformation(4, 0));

        requestCreator.resize(256, 256);
        requestCreator.centerCrop();
        requestCreator.into(ivTaskImage);

        // use the offer to bind it onto the UI
        rewardText.setText(String.format("+ %.0f %s", offer.getVirtualCurrencyValue(), offer.getVirtualCurrency()));

        tvViewBtnText.setText(String.format("%.0f %s", offer.getVirtualCurrencyValue(), offer.getVirtualCurrency()));
        tvTitle.setText(offer.getTitle());
        tvConversionPoint.setText(offer.getConversionPoint());
        tvDescription.setText(offer.getDescription());

        // Called last so the posted sizing sees the height of the text just set.
        applyConversionPointStyle();
    }
}
