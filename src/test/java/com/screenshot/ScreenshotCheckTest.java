/*
 * Checks the screenshot flow that ScreenshotActivity starts from a gig's extras. The permission
 * chain runs overlay, then usage access, then storage, then starts the shotter service and
 * requests screen capture; the capture result opens the target app and starts ScreenshotService.
 * device() sets a granted device state before each test, with TARGET installed, launchable and
 * used in the last minute, and each test withdraws what it needs. Later tests cover the response
 * broadcasts and their receivers, stopping the capture loop, rotation, the floating button, the
 * notification fallback and the saved file's path. Robolectric keeps queues of started and stopped
 * activities and services, and each getNext call consumes an entry, so the order of those reads
 * matters.
 */
package com.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtarel.ixtarel_app.ScreenshotActivity;
import com.torvito.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

/** The screenshot check, started from the host activity with a gig's extras. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotCheckTest {
    /**
     * TARGET serves as the opened app, the top-most app and the app in the usage stats and events.
     */
    private static final String TARGET = "com.example.target";
    private Application app;

    /**
     * Grants overlay, usage access and storage, and gives TARGET daily usage stats for the last
     * minute. It also registers a launcher activity for TARGET, so a launch intent exists for it,
     * and a screen that resolves the overlay-permission settings intent.
     */
    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        overlay(true);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(TARGET).setFirstTimeStamp(now() - 60000).setLastTimeStamp(now()).build());
        // the target app, with a launcher activity, and the system's overlay settings screen
        ComponentName launcher = new ComponentName(TARGET, TARGET + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Overlay";
        // Without this ResolveInfo the overlay-settings intent would resolve to no activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), settings);
    }

    /**
     * Sets the Settings overlay flag and the overlay app-op together so both agree. A refusal maps
     * to MODE_ERRORED.
     */
    private void overlay(boolean allowed) {
        ShadowSettings.setCanDrawOverlays(allowed);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void usageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The same package is the opened and the top-most app. force_notification_screenshot selects
     * the notification fallback, which only the notification test uses.
     */
    private Intent gig(boolean forceNotification) {
        return new Intent(app, ScreenshotActivity.class)
                .putExtra("file_name", "gig42").putExtra("opened_app", TARGET).putExtra("top_most_app", TARGET)
                .putExtra("gig_link", "https://gigs.example/42").putExtra("force_notification_screenshot", forceNotification);
    }

    private ActivityController<ScreenshotActivity> startHost(boolean forceNotification) {
        return startHost(gig(forceNotification));
    }

    private ActivityController<ScreenshotActivity> startHost(Intent gig) {
        // setup() runs create, start and resume, and the looper is drained afterwards so dialogs
        // and requests posted during startup exist before the asserts.
        ActivityController<ScreenshotActivity> host = Robolectric.buildActivity(ScreenshotActivity.class, gig).setup();
        idle();
        return host;
    }

    /** The next activity the fragment started for a result (its request code is in the low 16 bits). */
    private IntentForResult nextRequest(Activity host, int requestCode) {
        IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // A request from a fragment carries extra bits above the low 16. For example, 0x103EC &
        // 0xffff gives 0x3EC, which is 1004.
        assertEquals(requestCode, request.requestCode & 0xffff);
        return request;
    }

    /** The intent that started ScreenshotService. */
    private Intent startedScreenshotService() {
        Intent service = shadowOf(app).getNextStartedService();
        // Skips services started earlier, such as the shotter, until the queue yields
        // ScreenshotService. If the queue runs dry, service becomes null and the loop throws.
        while (!ScreenshotService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        return service;
    }

    private void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot 50 ms apart, so a touch listener sees a short tap
        // rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    // Overlay, usage access and storage in turn, the shotter service, the capture request
    @Test
    public void permissionChainReachesCaptureRequestAndResultOpensTarget() {
        // Overlay and usage access start out denied, so the chain begins at the first permission
        // dialog.
        overlay(false);
        usageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<ScreenshotActivity> controller = startHost(false);
        Activity host = controller.get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.screenshot_permission), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Accepting the dialog must start the overlay settings for result with request code 1001.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        IntentForResult overlaySettings = nextRequest(host, 1001);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.intent.getAction());

        // After overlay is granted, the 1001 result moves the chain on to usage access settings,
        // which are started without a result.
        overlay(true);
        shadowOf(host).receiveResult(overlaySettings.intent, Activity.RESULT_OK, null);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        // No result comes back from the usage access settings, so the pause-resume cycle is what
        // brings the host back to recheck the permission.
        controller.pause().resume(); // back from the usage access settings
        idle();
        // Storage was granted in device(), so the chain starts the shotter service and then
        // requests capture with code 1004.
        assertEquals(ScreenshotShotterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        IntentForResult capture = nextRequest(host, 1004);

        // The consent screen is the device's: its result carries no projection here, so the
        // capturer gets none and the chain goes on to open the target and start the service.
        shadowOf(host).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertEquals(TARGET, shadowOf(host).getNextStartedActivity().getComponent().getPackageName());
        // ScreenshotService receives the gig's file name.
        assertEquals("gig42", startedScreenshotService().getStringExtra("file_name"));
    }

    // A gig without a top-most app still opens its app
    @Test
    public void openedAppWithoutTopMostAppIsOpened() {
        Intent gig = gig(false);
        // Without top_most_app the chain still opens the opened_app package.
        gig.removeExtra("top_most_app");
        Activity host = startHost(gig).get();
        shadowOf(host).receiveResult(nextRequest(host, 1004).intent, Activity.RESULT_OK, new Intent());
        assertEquals(TARGET, shadowOf(host).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("gig42", startedScreenshotService().getStringExtra("file_name"));
    }

    // The store as the opened app, with no launch intent: nothing opens, the check goes on
    @Test
    public void storeWithoutLaunchIntentStillStartsService() {
        // No launcher is registered for the store package, so it has no launch intent.
        Activity host = startHost(gig(false).putExtra("opened_app", "com.android.vending")).get();
        IntentForResult capture = nextRequest(host, 1004);
        // Earlier started activities are cleared, so the null check only sees what the capture
        // result started.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(host).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("gig42", startedScreenshotService().getStringExtra("file_name"));
    }

    /** Sends a screenshot response (a remove-area drop) and counts the services its receivers stop. */
    private int stopsOnResponse() {
        // A response whose success extra is false. The idle lets the receivers act, and the loop
        // then drains the stopped-service queue to count them.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("screenshot_respond_receiver").putExtra("screenshot_success_receiver", false));
        idle();
        int stops = 0;
        while (shadowOf(app).getNextStoppedService() != null) {
            stops++;
        }
        return stops;
    }

    // A recreated host (a rotation) leaves one set of receivers
    @Test
    public void recreatedHostHandlesResponseOnce() {
        ActivityController<ScreenshotActivity> host = startHost(false);
        int stops = stopsOnResponse();
        // Recreating the host must not leave its receivers registered twice. Twice the receivers
        // would double the count of stopped services.
        host.recreate();
        idle();
        assertEquals(stops, stopsOnResponse());
    }

    /** A consent result that carries a projection; its stop reports onStop, as the device does. */
    private static Intent grantedProjection() {
        // A one-slot array lets the lambda keep the callback passed to start, so that stop can
        // call onStop on it.
        IMediaProjectionCallback[] callback = new IMediaProjectionCallback[1];
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("start")) callback[0] = (IMediaProjectionCallback) args[0];
                    if (method.getName().equals("stop")) callback[0].onStop();
                    // Methods returning boolean or int get false or 0, because a null returned for
                    // a primitive return type throws when it is unboxed. All other methods get
                    // null.
                    return method.getReturnType() == boolean.class ? (Object) false : method.getReturnType() == int.class ? (Object) 0 : null;
                });
        Bundle result = new Bundle();
        // queryLocalInterface returns the proxy, so the manager's asInterface call gets the proxy
        // back without a real binder.
        result.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        });
        return new Intent().putExtras(result);
    }

    /** The newest capturer's handler thread. */
    private static Looper captureLooper() {
        // A recreated or repeated capturer leaves older threads with the same name. Thread ids
        // grow as threads are created, so the largest id belongs to the newest capturer.
        Looper newest = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("Thread screenshot") && (newest == null || looper.getThread().getId() > newest.getThread().getId())) {
                newest = looper;
            }
        }
        return newest;
    }

    // With a granted projection: once it is stopped, no further capture is scheduled
    @Test
    public void successStopsTheCaptureLoop() {
        Activity host = startHost(false).get();
        shadowOf(host).receiveResult(nextRequest(host, 1004).intent, Activity.RESULT_OK, grantedProjection());
        // This response has no success extra.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("screenshot_respond_receiver"));
        idle();
        // Moves the main clock one second ahead so delayed work posted after the response runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(captureLooper()).idle();
        // A next-task time of zero means nothing is left scheduled on the capture looper.
        assertEquals(Duration.ZERO, shadowOf(captureLooper()).getNextScheduledTaskTime());
    }

    // A rotation rebuilds the capture display at the rotated screen's size
    @Test
    public void rotationRebuildsCaptureDisplayAtNewSize() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // An accelerometer is added before the host starts, so the sensor event sent later has a
        // listener to reach.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Activity host = startHost(false).get();
        shadowOf(host).receiveResult(nextRequest(host, 1004).intent, Activity.RESULT_OK, grantedProjection());

        // Switches to landscape, then sends a reading with gravity on the x axis, which describes
        // the device on its side.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{9.8f, 0, 0}).build());
        Display screen = host.getWindowManager().getDefaultDisplay();
        Display capture = null;
        // Finds the virtual display named screencap. If several match, the last one listed is
        // kept.
        for (Display display : app.getSystemService(DisplayManager.class).getDisplays()) {
            if (display.getName().equals("screencap")) {
                capture = display;
            }
        }
        // The capture display must have the rotated screen's width and height.
        assertEquals(screen.getWidth() + "x" + screen.getHeight(), capture.getWidth() + "x" + capture.getHeight());
    }

    @Test
    public void refusedCaptureStopsShotterAndShowsToast() {
        Activity host = startHost(false).get();
        IntentForResult capture = nextRequest(host, 1004);
        // A refused capture stops the shotter service and shows the denied-permission toast.
        shadowOf(host).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ScreenshotShotterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.screenshot_denied_permission), ShadowToast.getTextOfLatestToast());
    }

    private View floatingButton(Activity host) {
        // Grants capture with no projection, then runs ScreenshotService through create and
        // startCommand, which adds its windows.
        shadowOf(host).receiveResult(nextRequest(host, 1004).intent, Activity.RESULT_OK, new Intent());
        Robolectric.buildService(ScreenshotService.class, startedScreenshotService()).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // The service adds the floating button and then the remove target, so the button is the
        // second-to-last view.
        return windows.getViews().get(windows.getViews().size() - 2); // the floating button, then the remove target
    }

    // A tap with the target app in front broadcasts success and opens the child activity
    @Test
    public void tapWithTargetInFrontOpensChildWithScreenshot() {
        Activity host = startHost(false).get();
        View button = floatingButton(host);
        // A foreground event for TARGET one second ago makes it the app in front when the tap is
        // checked.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(TARGET, now() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Clears earlier starts, so the next started activity is the child opened by the tap.
        shadowOf(app).clearNextStartedActivities();

        tap(button);
        // Advances 1.6 seconds so the work the tap posted with a delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // the manager took the success broadcast: it stops the shotter (the capture itself needs the device's projection)
        assertEquals(ScreenshotShotterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.screenshot_success), ShadowToast.getTextOfLatestToast());
        Intent child = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotActivity.class.getName(), child.getComponent().getClassName());
        ScreenshotActivity shown = Robolectric.buildActivity(ScreenshotActivity.class, child).setup().get();
        // The child shows the az_screenshot flag it received as text in its first content view.
        assertEquals("az_screenshot: true", textOf(shown));
    }

    private static String textOf(Activity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        // Reads the first child of the content frame as a TextView.
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void tapWithAnotherAppInFrontShowsErrorDialog() {
        Activity host = startHost(false).get();
        View button = floatingButton(host);
        // Another package is in front, so the tap shows the error dialog instead of counting a
        // screenshot.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.other", now() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);

        tap(button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.screenshot_error), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    // Notification fallback: tutorial once, a tap before the countdown retries, after it succeeds
    @Test
    public void notificationFallbackShowsTutorialOnceAndCountsTapAfterCountdown() throws Exception {
        // With the notification fallback the shotter runs in the foreground, and its notification
        // carries the screenshot title.
        Activity host = startHost(true).get();
        Intent shotterIntent = shadowOf(app).getNextStartedService();
        ScreenshotShotterService shotter = Robolectric.buildService(ScreenshotShotterService.class, shotterIntent).create().startCommand(0, 1).get();
        Notification notification = shadowOf(shotter).getLastForegroundNotification();
        assertEquals(app.getString(R.string.screenshot_notification_title), notification.extras.getString(Notification.EXTRA_TITLE));

        shadowOf(host).receiveResult(nextRequest(host, 1004).intent, Activity.RESULT_OK, new Intent());
        // After the capture result, the host asks for the tutorial with request code 1003. The
        // close button finishes the tutorial, and its result starts ScreenshotService.
        IntentForResult tutorial = nextRequest(host, 1003);
        assertEquals(ScreenshotTutorialActivity.class.getName(), tutorial.intent.getComponent().getClassName());
        ScreenshotTutorialActivity screen = Robolectric.buildActivity(ScreenshotTutorialActivity.class, tutorial.intent).setup().get();
        screen.findViewById(R.id.screenshot_tutorial_close).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(host).receiveResult(tutorial.intent, Activity.RESULT_OK, null);
        Robolectric.buildService(ScreenshotService.class, startedScreenshotService()).create().startCommand(0, 1);

        // A tap on the notification right after the start comes before the countdown ends, so the
        // retry toast appears.
        notification.contentIntent.send();
        idle();
        assertEquals("Please try again after redirect to correct app or web page.", ShadowToast.getTextOfLatestToast());

        // Five seconds later the countdown has run out. A second tap, plus four more seconds for
        // delayed work, gives the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(app.getString(R.string.screenshot_success), ShadowToast.getTextOfLatestToast());
    }

    // The saved file's path, or null before it exists
    @Test
    public void screenshotPathIsNullUntilFileExists() throws Exception {
        // Setting up the host sets ScreenshotManager.saveDirectory, which the file below uses.
        startHost(false); // its initialize sets the save directory
        ScreenshotManager manager = ScreenshotManager.createInstance();
        assertNull(manager.getScreenshotPath("gig42"));
        // The path is built as screenshot_<name>.jpg in the save directory, and it is returned
        // only once that file exists.
        File saved = new File(ScreenshotManager.saveDirectory, "screenshot_gig42.jpg");
        assertTrue(saved.createNewFile());
        assertEquals(saved.getAbsolutePath(), manager.getScreenshotPath("gig42"));
    }
}
