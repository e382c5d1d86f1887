/*
 * Drives the SDK's support flow through its UI under Robolectric. The offer wall's support button
 * opens the support list, whose tabs show all clicks, pending claims or credited claims, and a
 * claimable click opens the missing-points form. openSupport reaches that list from the main
 * screen, and answer sets one option index in all five question groups of a form. The send test
 * fills every field, supplies an image through the picker's result and checks the text from
 * received(). The rule tests start MissingPointsActivity directly, with an empty ClaimStatus or
 * with no click extra at all.
 */
package com.ixtarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.StringRes;
import com.ixtarel.sdk.MissingPointsActivity;
import com.ixtarel.sdk.OfferWallActivity;
import com.ixtarel.sdk.SupportActivity;
import com.ixtarel.sdk.entities.ClaimStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

/** The support tabs and a missing-points claim, and the claim form's rules. */
public class SupportTest extends SdkTestBase {

    /**
     * Opens the list from the second offer row's support button. The wait needs only two laid-out
     * rows, but the adapter must hold exactly four items, so the tests that follow start from a
     * known data set.
     */
    private static SupportActivity openSupport() {
        OfferWallActivity wall = tapInMain("Offers", OfferWallActivity.class);
        RecyclerView offers = wall.findViewById(IdRes.offers_recycler_view);
        waitFor(() -> offers.getChildCount() == 2);
        click(offers.getChildAt(1), IdRes.offers_support_button);
        SupportActivity support = next(SupportActivity.class);
        RecyclerView rows = support.findViewById(IdRes.offers_recycler_view);
        waitFor(() -> rows.getChildCount() >= 2);
        assertEquals(4, rows.getAdapter().getItemCount());
        return support;
    }

    /**
     * Checks the RadioButton at child index option in each of the five groups. An index beyond a
     * group's children gives null, and setChecked then throws, so option must be valid for every
     * group. The tests use 0, which lets the send go through, and 1, which brings up the answers
     * error.
     */
    private static void answer(Activity form, int option) {
        for (int group : new int[]{IdRes.question_group_1, IdRes.question_group_2, IdRes.question_group_3,
                IdRes.question_group_4, IdRes.question_group_5}) ((RadioButton) ((RadioGroup) find(form, group)).getChildAt(option)).setChecked(true);
    }

    @Test
    public void supportTabsShowClicksAndClaims() {
        SupportActivity support = openSupport();
        RecyclerView rows = support.findViewById(IdRes.offers_recycler_view);
        // The first row is a click with no claim yet, so it shows its click time and a visible
        // missing-points button.
        View claimable = rows.getChildAt(0);
        assertEquals("2023-11-14 22:13", text(claimable, IdRes.click_date));
        assertEquals(View.VISIBLE, find(claimable, IdRes.missing_points_button).getVisibility());
        assertEquals("Credited", text(rows.getChildAt(1), IdRes.claim_Status));
        assertEquals(View.GONE, find(rebound(rows, 1, 0), IdRes.claim_Status).getVisibility());

        // After the pending tab is chosen, the wait holds only when exactly one row remains and
        // its title matches, so the tab replaced the list rather than adding to it.
        click(support, IdRes.action_pending_claims);
        waitFor(() -> rows.getChildCount() == 1 && text(rows.getChildAt(0), IdRes.offer_title).equals("Install Stand-in Puzzle"));
        // The credited tab likewise leaves a single row, a different offer from the pending one.
        click(support, IdRes.action_accredited_claims);
        waitFor(() -> rows.getChildCount() == 1 && text(rows.getChildAt(0), IdRes.offer_title).equals("Daily Quiz"));
    }

    @Test
    public void missingPointsClaimIsSent() throws Exception {
        SupportActivity support = openSupport();
        click(((RecyclerView) support.findViewById(IdRes.offers_recycler_view)).getChildAt(0), IdRes.missing_points_button);
        MissingPointsActivity form = next(MissingPointsActivity.class);
        type(form, IdRes.claim_user_name, "Demo User");
        type(form, IdRes.claim_user_email, "demo@example.com");
        type(form, IdRes.claim_description, "No coins after sign-up");
        answer(form, 0);
        // The attachment button starts a picker activity. The test registers three bytes for a
        // content Uri and returns that Uri as the picker's RESULT_OK data, so the form has an
        // image to read.
        click(form, IdRes.attachment_button);
        Uri image = Uri.parse("content://media/internal/images/media/7");
        shadowOf(form.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image));

        click(form, IdRes.send_button);
        // The condition holds once the shown dialog's message equals the claim-sent string.
        waitFor(() -> form.getString(StringRes.missing_points_claim_sent).equals(dialogMessage()));
        String received = received();
        // The body must carry the first row's click uuid and the image as a JPEG base64 data URL,
        // so both the chosen click and the attachment reached the request.
        assertTrue(received, received.contains("\"click_uuid\":\"click-1\"") && received.contains("data:image/jpeg;base64,"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's effect is posted to the main looper, so it is drained before
        // checking that the form finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void claimFormShowsEveryError() {
        // The form gets an empty ClaimStatus as its click. Only the email is typed and option 1 is
        // chosen, so the name and the image are missing.
        MissingPointsActivity form = Robolectric.buildActivity(MissingPointsActivity.class,
                new Intent().putExtra("ARG_IXTAREL_CLICK", new ClaimStatus())).setup().get();
        type(form, IdRes.claim_user_email, "demo@example.com");
        answer(form, 1);
        click(form, IdRes.send_button);
        assertEquals(View.VISIBLE, find(form, IdRes.claim_user_name_error).getVisibility());
        // The email is valid, so its error stays INVISIBLE rather than GONE, keeping its space in
        // the layout.
        assertEquals(View.INVISIBLE, find(form, IdRes.email_error).getVisibility());
        assertEquals(View.VISIBLE, find(form, IdRes.attachment_image_error).getVisibility());
        assertEquals(form.getString(StringRes.missing_points_claim_answers_error), dialogMessage());
    }

    @Test
    public void claimFormWithoutClickCloses() {
        // Without the ARG_IXTAREL_CLICK extra the form has nothing to claim and finishes during
        // setup.
        assertTrue(Robolectric.buildActivity(MissingPointsActivity.class).setup().get().isFinishing());
    }
}
