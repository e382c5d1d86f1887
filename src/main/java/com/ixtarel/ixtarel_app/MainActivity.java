/*
 * Initializes the SDK first and only then builds its screen in code, with no layout file: a
 * vertical column of three buttons. The buttons hand control to the SDK's offer wall, the SDK's
 * survey wall, or ScreenshotActivity, which gets its gig data as extras.
 */
package com.ixtarel.ixtarel_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixtarel.sdk.IxtarelSdk;

/**
 * The app's start: initializes the SDK with the key, secret and sub id from res/values/main.xml
 * and offers the offer wall, the survey wall and the screenshot check.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialization comes before any button exists, since the SDK opens nothing before
        // initialize (IxtarelSdkRulesTest checks this). A recreated activity calls it again, and
        // the SDK then keeps the first key.
        IxtarelSdk.getInstance().initialize(this, getString(R.string.ixtarel_api_key),
                getString(R.string.ixtarel_api_secret), getString(R.string.ixtarel_sub_id));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, R.string.main_offers, v -> IxtarelSdk.getInstance().openOfferWall());
        addButton(layout, R.string.main_surveys, v -> IxtarelSdk.getInstance().openSurveyWall());
        // The four extras travel on to the screenshot fragment, which passes the whole extras
        // bundle to ScreenshotManager.initialize.
        addButton(layout, R.string.main_screenshot_check, v -> startActivity(new Intent(this, ScreenshotActivity.class)
                .putExtra("file_name", getString(R.string.main_screenshot_file_name))
                .putExtra("opened_app", getString(R.string.main_screenshot_opened_app))
                .putExtra("top_most_app", getString(R.string.main_screenshot_top_most_app))
                .putExtra("gig_link", getString(R.string.main_screenshot_gig_link))));
        setContentView(layout);
    }

    /**
     * The column must be the content view's only child and hold only buttons, because
     * SdkTestBase.tapInMain casts child 0 and each of its children that way and picks a button by
     * its label.
     */
    private void addButton(LinearLayout layout, int text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }
}
