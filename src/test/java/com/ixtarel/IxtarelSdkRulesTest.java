/*
 * Robolectric tests of IxtarelSdk's initialization rules, each starting from a singleton that
 * SdkTestBase resets. They check that a null key throws, that opening the walls before initialize
 * starts no activity, and that a second initialize keeps the first key. They also check that the
 * stored external IP is looked up again only once its timestamp is six hours old.
 */
package com.ixtarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.OfferWallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** IxtarelSdk's rules: initialize once, nothing opens before it, the IP is looked up when stale. */
public class IxtarelSdkRulesTest extends SdkTestBase {

    /**
     * Opens the offer wall and waits for two rows; those rows are how these tests see that the
     * offer request succeeded with the key in use.
     */
    private static void showOffers() {
        RecyclerView list = Robolectric.buildActivity(OfferWallActivity.class).setup().get().findViewById(IdRes.offers_recycler_view);
        waitFor(() -> list.getChildCount() == 2);
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullKeyThrows() {
        init(null, "demo-user");
    }

    @Test
    public void nothingOpensBeforeInitialize() {
        IxtarelSdk.getInstance().openOfferWall();
        IxtarelSdk.getInstance().openSurveyWall();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void secondInitializeKeepsTheFirstKey() {
        init("demo-key", "demo-user");
        // the stand-in refuses an empty key (401), so offers show only with the first key
        init("", "");
        // If the empty key from the second call had replaced the first, the offers would not load
        // and waitFor would time out.
        showOffers();
    }

    @Test
    public void ipIsLookedUpAgainAfterSixHours() {
        init("demo-key", "demo-user");
        // Waits for the first lookup to store its timestamp, so that lookup cannot overwrite the
        // values planted next.
        waitFor(() -> prefs().contains("EXTERNAL_IP_DATE_PREF_KEY"));
        prefs().edit().putString("EXTERNAL_IP_PREF_KEY", "10.0.0.9")
                .putLong("EXTERNAL_IP_DATE_PREF_KEY", System.currentTimeMillis() - 5 * 3600 * 1000L).commit();
        showOffers();
        assertEquals("10.0.0.9", prefs().getString("EXTERNAL_IP_PREF_KEY", null));

        // At six hours the stored IP is stale: opening the wall looks it up again and replaces the
        // planted address with the looked-up one.
        prefs().edit().putLong("EXTERNAL_IP_DATE_PREF_KEY", System.currentTimeMillis() - 6 * 3600 * 1000L).commit();
        showOffers();
        assertEquals("127.0.0.1", prefs().getString("EXTERNAL_IP_PREF_KEY", null));
    }
}
