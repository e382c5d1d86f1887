package com.ixtarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.ixtarel_app.MainActivity;
import com.ixtarel.sdk.IxtarelSdk;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Stand-in started once; a fresh IxtarelSdk singleton per test; MainActivity as the start. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    @BeforeClass
    public static void standIn() {
        StandIn.start();
    }

    @Before
    public void resetSdk() throws Exception {
        Field f = IxtarelSdk.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // the manifest's provider, which Android creates with the app
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    /** AsyncTasks run on real threads; their results come back through the main looper. */
    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts the app, taps the button with that text, and builds the activity it started. */
    protected static <T extends Activity> T tapInMain(String button, Class<T> expected) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(button)) buttons.getChildAt(i).performClick();
        return next(expected);
    }

    /** Builds the activity that was started last (from any context), which must be of that class. */
    protected static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The view of that id in an activity, a dialog or a view. */
    protected static View find(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
    }

    protected static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    protected static void type(Object root, int id, String text) {
        ((TextView) find(root, id)).setText(text);
    }

    protected static void click(Object root, int id) {
        find(root, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of a new row of that list bound to each position in turn, as when the list recycles it. */
    @SuppressWarnings("unchecked")
    protected static View rebound(RecyclerView list, int... positions) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        for (int position : positions) adapter.bindViewHolder(row, position);
        return row.itemView;
    }

    protected static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    protected static void init(String key, String subId) {
        IxtarelSdk.getInstance().initialize(RuntimeEnvironment.getApplication(), key, "demo-secret", subId);
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected static String received() throws Exception {
        try (InputStream in = new URL("https://api.offerhub.example/_received").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
