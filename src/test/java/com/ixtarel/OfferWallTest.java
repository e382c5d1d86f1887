/*
 * Robolectric tests that drive the app the way a user would, each through a freshly started
 * MainActivity. Starting it must initialize the SDK and, in the background, store the external IP
 * and the postal-code pattern. Tapping Offers must open OfferWallActivity, whose rows, row reuse
 * and tabs are checked. Tapping an offer opens a detail dialog, whose open button must start a
 * view intent and close the dialog.
 */
package com.ixtarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.ixtarel_app.ColorRes;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.MainActivity;
import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.OfferWallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Initialize from MainActivity, the offer wall and an offer's detail. */
public class OfferWallTest extends SdkTestBase {

    @Test
    public void mainActivityInitializesTheSdk() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The primary colour is set synchronously by initialize, so it is checked before any wait.
        assertEquals(ContextCompat.getColor(main, ColorRes.ixtarel_primary_color), IxtarelSdk.getInstance().getPrimaryColor());
        // Waits for the postal-code pattern to be stored, since the IP and pattern are saved by
        // background work.
        waitFor(() -> prefs().contains("POSTA_CODE_REGEX_PREF_KEY"));
        assertEquals("127.0.0.1", prefs().getString("EXTERNAL_IP_PREF_KEY", null));
        assertEquals("^[0-9]{5}$", prefs().getString("POSTA_CODE_REGEX_PREF_KEY", null));
    }

    @Test
    public void offerWallListsOffersAndSwitchesTabs() {
        OfferWallActivity wall = tapInMain("Offers", OfferWallActivity.class);
        RecyclerView list = wall.findViewById(IdRes.offers_recycler_view);
        // Offers load asynchronously; the default tab is expected to show two rows.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Sign up for Stand-in News", text(list.getChildAt(0), IdRes.offer_title));
        assertEquals("120 coins", text(list.getChildAt(0), IdRes.offer_koins_reward));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(IdRes.offers_support_button).getVisibility());
        // Binds one fresh row to position 1 and then to 0. This checks that the support button
        // shown for row 1 is hidden again when the row is reused for row 0.
        assertEquals(View.GONE, find(rebound(list, 1, 0), IdRes.offers_support_button).getVisibility());

        // The click idles the main looper, but the new tab's offers load in the background, hence
        // the fresh wait for one row.
        click(wall, IdRes.action_mobile_apps);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Install Stand-in Puzzle", text(list.getChildAt(0), IdRes.offer_title));

        click(wall, IdRes.action_surveys);
        // The surveys tab returns no offers here, so the empty view must show and the list must
        // have no rows.
        waitFor(() -> find(wall, IdRes.no_offers_view).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void offerDetailOpensTheOfferUrl() {
        OfferWallActivity wall = tapInMain("Offers", OfferWallActivity.class);
        RecyclerView list = wall.findViewById(IdRes.offers_recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        // The dialog shows the reward with a leading "+ " and the offer's conversion point.
        assertEquals("+ 120 coins", text(detail, IdRes.offer_header_reward_text));
        assertEquals("Confirm your email", text(detail, IdRes.offer_conversion_point));

        click(detail, IdRes.offer_detail_open_button);
        // The intent is taken from the wall's own started activities, so this checks that the
        // dialog opened the URL from that activity.
        Intent open = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://wall.offerhub.example/go?offer=101&og=sdk-offerwall", open.getDataString());
        // Opening the offer must also dismiss the dialog.
        assertFalse(detail.isShowing());
    }
}
