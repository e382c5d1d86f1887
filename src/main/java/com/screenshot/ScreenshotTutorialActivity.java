package com.screenshot;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torvito.sdk.R;

/**
 * Shows how to take the screenshot from the notification; its button closes it, and the caller
 * (ScreenshotManager, request 1003) goes on to start the screenshot service.
 */
public class ScreenshotTutorialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot_tutorial);
        findViewById(R.id.screenshot_tutorial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
