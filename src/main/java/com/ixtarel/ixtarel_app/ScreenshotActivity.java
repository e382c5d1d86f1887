/*
 * Hosts the screenshot check in two roles, chosen by the intent. Without "az_screenshot" it adds a
 * fragment with no view that forwards its lifecycle callbacks to a ScreenshotManager. With
 * "az_screenshot" it only prints the received flag. It registers itself in Offerwall on every
 * create, so the check reopens this same class.
 */
package com.ixtarel.ixtarel_app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.screenshot.ScreenshotManager;
import com.torvito.sdk.Offerwall;

/**
 * Host of the screenshot check. Started with a gig's extras (file_name, opened_app, top_most_app,
 * gig_link) it runs the check through its fragment; after a successful screenshot it is opened
 * again as the child activity with "az_screenshot", which it shows.
 */
public class ScreenshotActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the branch, so the class is registered even when this instance only
        // displays a result.
        Offerwall.setChildClass(ScreenshotActivity.class);
        if (getIntent().hasExtra("az_screenshot")) {
            TextView text = new TextView(this);
            text.setText("az_screenshot: " + getIntent().getBooleanExtra("az_screenshot", false));
            setContentView(text);
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(new ScreenshotFragment(), "screenshot").commit();
        }
    }

    /**
     * Must stay public and static so the fragment manager can recreate it. It has no view of its
     * own.
     */
    public static class ScreenshotFragment extends Fragment {
        private ScreenshotManager screenshotManager;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            screenshotManager = ScreenshotManager.createInstance();
            // Receivers are registered before initialize and unregistered in onDestroy, so their
            // lifetime matches the fragment's.
            screenshotManager.registerReceivers(requireActivity());
            screenshotManager.initialize(requireActivity(), this, requireActivity().getIntent().getExtras());
        }

        @Override
        public void onResume() {
            super.onResume();
            screenshotManager.onResume(requireActivity());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            screenshotManager.unregisterReceivers(requireActivity());
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Forwards every result with the host activity; the manager continues from here, for
            // example after the tutorial returns for request 1003.
            screenshotManager.onActivityResult(requestCode, resultCode, data, requireActivity());
        }
    }
}
