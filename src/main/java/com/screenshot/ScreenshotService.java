/*
 * Shows a draggable floating button over other apps and checks, when it is tapped or when a
 * notification click is relayed, whether the app last moved to the foreground matches the expected
 * app or URL. In notification-fallback mode no overlay is created, and a relayed click counts as
 * success without any check. onStartCommand stores the gig links and expected app values from the
 * start intent, and the check and success steps read them later. On a match, it sends a local
 * respond broadcast, shows a toast, saves the links, opens the offerwall activity and stops
 * itself. Otherwise an overlay dialog offers to reopen the expected URL, app or store page. The
 * `destroyed` flag stops pending animation callbacks from touching views that onDestroy has
 * removed.
 */
package com.screenshot;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvito.sdk.Offerwall;
import com.torvito.sdk.R;
import com.torvito.sdk.core.Logger;
import com.torvito.util.ContextProvider;
import com.torvito.util.DeviceUtils;
import com.torvito.util.PreferenceStore;

import java.util.List;

public class ScreenshotService extends Service implements OnTouchListener {
    /**
     * Local broadcast action that respondReceiver listens for; ScreenshotShotterService relays it
     * after a notification tap once its countdown has finished.
     */
    public static String screenshotClickAction = "notification.screenshot.onclick";

    /**
     * The overlay views, window manager bounds and touch state below are set up only when not in
     * notification-fallback mode; otherwise the views stay null.
     */
    private View floatingView;
    private View removeView; //remove view
    private WindowManager windowManager;
    private ImageView removeButton;

    /**
     * Filled only in onCreate in overlay mode; it bounds drag clamping, edge snapping and the
     * remove-zone math.
     */
    private Point screenSize = new Point();
    /**
     * True only once both views are attached, so onDestroy removes both or neither.
     */
    private boolean viewsAdded;
    private LayoutParams floatingParams;
    private LayoutParams removeParams;
    /**
     * Copied from start-intent extras and kept across starts when an extra is absent, so they may
     * still be null. topMostApp can hold a comma-separated package list, as isPackageHandlingUrl
     * splits it.
     */
    private String gigLink, topMostApp, openedApp, gigFilterLink;

    /**
     * Tells local listeners the check passed (no success extra attached), then schedules the
     * success path, which ends by stopping this service.
     */
    private void sendRespondBroadcast() {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("screenshot_respond_receiver"));
        showSuccessAndOpenOffer();
    }

    /**
     * Set at the start of onDestroy; animator updates and the remove-view animations check it so
     * they never update a detached view.
     */
    private boolean destroyed;

    @Override
    public void onCreate() {
        super.onCreate();

        ContextProvider.init(getApplicationContext());
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        if (!ScreenshotManager.isNotificationFallback(getApplicationContext())) {
            windowManager.getDefaultDisplay().getSize(screenSize);
            // Floating View
            floatingView = LayoutInflater.from(this).inflate(R.layout.layout_fab_screenshot, null);

            // Not focusable, so key input stays with the app underneath; not touch-modal, so
            // touches outside the 52 dp button reach other windows.
            floatingParams = new LayoutParams(
                    DeviceUtils.dpToPx(52), DeviceUtils.dpToPx(52), DeviceUtils.getOverlayWindowType(),
                    LayoutParams.FLAG_NOT_FOCUSABLE
                            | LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT
            );

            floatingParams.gravity = Gravity.TOP | Gravity.START;
            // Places the button near the bottom-right corner, leaving roughly 10 dp on the right
            // and 30 dp below it, given its 52 dp size.
            floatingParams.x = screenSize.x - DeviceUtils.dpToPx(32) - DeviceUtils.dpToPx(30);
            floatingParams.y = screenSize.y - DeviceUtils.dpToPx(32) - DeviceUtils.dpToPx(50);
            windowManager.addView(floatingView, floatingParams);
            floatingView.setOnTouchListener(this);

            // Remove View
            removeView = LayoutInflater.from(this).inflate(R.layout.layout_fab_remove, null);
            // FLAG_LAYOUT_NO_LIMITS lets this window sit below the screen's bottom edge, which
            // showRemoveView and animateRemoveViewOut rely on to slide it in from offscreen and
            // back out.
            removeParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, DeviceUtils.getOverlayWindowType(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT
            );

            removeParams.gravity = Gravity.TOP | Gravity.START;
            // Attached now but hidden until a long press, so later updateViewLayout calls always
            // target an attached view.
            removeView.setVisibility(View.GONE);
            removeButton = removeView.findViewById(R.id.btn_remove_floating_view);
            windowManager.addView(removeView, removeParams);

            viewsAdded = true;
        }

        // Registered in both modes so a relayed notification click always reaches respondReceiver;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(respondReceiver, new IntentFilter(screenshotClickAction));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (viewsAdded) {
            windowManager.removeView(floatingView);
            windowManager.removeView(removeView);

            // service is getting destroyed
            viewsAdded = false;
        }

        // Id 1 matches the foreground notification that ScreenshotShotterService posts.
        if (ScreenshotManager.isNotificationFallback(getApplicationContext())) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancel(1);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(respondReceiver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or missing extras leaves the values from any earlier start in place.
        if (intent != null) {
            if (intent.hasExtra("file_name")) {
                intent.getStringExtra("file_name");
            }

            if (intent.hasExtra("gig_link")) {
                gigLink = intent.getStringExtra("gig_link");
            }

            if (intent.hasExtra("gig_filter_link")) {
                gigFilterLink = intent.getStringExtra("gig_filter_link");
            }

            if (intent.hasExtra("top_most_app")) {
                topMostApp = intent.getStringExtra("top_most_app");
            }

            if (intent.hasExtra("opened_app")) {
                openedApp = intent.getStringExtra("opened_app");
            }
        }
        // If the process is killed, the system does not recreate this service until something
        // starts it again.
        return START_NOT_STICKY;
    }

    private final BroadcastReceiver respondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Waits 1.5 s before acting. Fallback mode treats the click as success without
            // inspecting the foreground app, while overlay mode runs the usage-events check.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ScreenshotManager.isNotificationFallback(getApplicationContext())) {
                        sendRespondBroadcast();
                    } else {
                        checkTopAppAndPrompt(true);
                    }
                }
            }, 1500);

        }
    };

    // OnTouchListener flow
    long lastDownTime = 0, lastUpTime = 0;
    /**
     * Becomes true 500 ms after ACTION_DOWN; only then does ACTION_MOVE test the remove zone.
     */
    boolean isLongPressed = false;
    /**
     * Set while a long-press drag is inside the remove zone; ACTION_UP reads it to decide between
     * dismissing and snapping.
     */
    boolean isOverRemoveArea = false;
    /**
     * Finger and window positions captured on ACTION_DOWN; each move applies the finger's delta to
     * the starting window position, so the button follows without drift.
     */
    private int touchStartRawX,
            touchStartRawY,
            initialY,
            initialX,
            initialYRemoveView,
            initialXRemoveView;

    /**
     * Normal remove-button size, read on each ACTION_DOWN. It scales the remove zone and is
     * restored after the 1.5x enlargement.
     */
    int buttonWidth = 0, buttonHeight = 0;

    Handler handler = new Handler();

    /**
     * Posted on ACTION_DOWN and cancelled on ACTION_UP, so it only runs if the finger stays down
     * for 500 ms.
     */
    Runnable longPressRunnable = new Runnable() {
        public void run() {
            isLongPressed = true;
            removeView.setVisibility(View.VISIBLE);
            showRemoveView();
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Edits the floating view's own LayoutParams object and pushes each change with
        // updateViewLayout; the slide animators read the same object back.
        LayoutParams layoutParams = (LayoutParams) floatingView.getLayoutParams();

        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownTime = System.currentTimeMillis();
                handler.postDelayed(longPressRunnable, 500);

                buttonWidth = removeButton.getLayoutParams().width;
                buttonHeight = removeButton.getLayoutParams().height;

                touchStartRawX = rawX;
                touchStartRawY = rawY;
                initialX = layoutParams.x;
                initialY = layoutParams.y;
                break;

            case MotionEvent.ACTION_UP:
                isLongPressed = false;

                removeButton.getLayoutParams().height = buttonHeight;
                removeButton.getLayoutParams().width = buttonWidth;
                handler.removeCallbacks(longPressRunnable);
                // Dropped on the remove target: hides the button, broadcasts a failed result,
                // slides the target away and stops the service when that animation ends.
                if (isOverRemoveArea) {
                    animateRemoveViewOut(true);
                    isOverRemoveArea = false;
                } else {
                    int xDiff = rawX - touchStartRawX;
                    int yDiff = rawY - touchStartRawY;

                    // Counts as a tap if the finger moved under 10 px on each axis and was held
                    // under 600 ms. Example: down at (500,800) and up at (505,796) 300 ms later
                    // gives diffs 5 and -4, so the check runs; the same motion held 700 ms does
                    // not. A tap still goes through the clamp and snap below.
                    if (Math.abs(xDiff) < 10 && Math.abs(yDiff) < 10) {
                        lastUpTime = System.currentTimeMillis();
                        if (lastUpTime - lastDownTime < 600) {
                            checkTopAppAndPrompt(false);
                        }
                    }

                    // Keeps the button vertically on screen above the bottom margin. Example:
                    // height 2000, margin 69, button 104: newY 1900 gives 1900+69+104 = 2073 >
                    // 2000, so newY becomes 1827. The snap animator's next update writes this y.
                    int newY = initialY + yDiff;
                    int bottomMargin = getBottomMarginPx();
                    if (newY < 0) {
                        newY = 0;
                    } else {
                        if ((newY + bottomMargin + floatingView.getHeight()) > screenSize.y) {
                            newY = screenSize.y - (bottomMargin + floatingView.getHeight());
                        }
                    }

                    layoutParams.y = newY;

                    isOverRemoveArea = false;
                    // Snaps using the finger's raw x rather than the window's x; the remove target
                    // is then hidden even if it was never shown.
                    snapFloatingToEdge(rawX);
                    animateRemoveViewOut(false);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int xDiff = rawX - touchStartRawX;
                int yDiff = rawY - touchStartRawY;

                int newX = initialX + xDiff;
                int newY = initialY + yDiff;

                if (isLongPressed) {
                    // The remove zone is a centred band six button-widths wide, covering the
                    // bottom three button-heights. Example: width 1080, height 2000, button
                    // 100x100: x 240..840 and y of at least 1700.
                    int removeViewLeftX = screenSize.x / 2 - buttonWidth * 3;
                    int removeViewRightX = screenSize.x / 2 + buttonWidth * 3;
                    int removeViewTopY = screenSize.y - buttonHeight * 3;

                    if ((rawX >= removeViewLeftX && rawX <= removeViewRightX) && rawY >= removeViewTopY) {
                        isOverRemoveArea = true;

                        // The resting spot for the 1.5x-enlarged target: centred horizontally and
                        // raised by the bottom margin plus half of dpToPx(50), the same y formula
                        // showRemoveView uses.
                        initialXRemoveView = (int) ((screenSize.x - (buttonHeight * 1.5)) / 2);
                        initialYRemoveView = (int) (screenSize.y - ((buttonWidth * 1.5) + getBottomMarginPx() + (DeviceUtils.dpToPx(50) / 2)));

                        // Enlarges the target only while it is at normal size, so repeated move
                        // events inside the zone do not keep relaying it out.
                        if (removeButton.getLayoutParams().height == buttonHeight) {
                            removeButton.getLayoutParams().height = (int) (buttonHeight * 1.5);
                            removeButton.getLayoutParams().width = (int) (buttonWidth * 1.5);
                            removeParams.x = initialXRemoveView;
                            removeParams.y = initialYRemoveView;
                            windowManager.updateViewLayout(removeView, removeParams);
                        }

                        // Centres the floating button over the target, pulling it in like a
                        // magnet; the break skips the follow-the-finger update below.
                        newX = initialXRemoveView + Math.abs(removeView.getWidth() - floatingView.getWidth()) / 2;
                        newY = initialYRemoveView + Math.abs(removeView.getHeight() - floatingView.getHeight()) / 2;

                        layoutParams.x = newX;
                        layoutParams.y = newY;

                        windowManager.updateViewLayout(floatingView, layoutParams);
                        break;

                    } else {
                        isOverRemoveArea = false;
                    }


                    // Outside the zone during a long press, the target returns to normal size and
                    // is re-centred on every move event.
                    removeButton.getLayoutParams().height = buttonHeight;
                    removeButton.getLayoutParams().width = buttonWidth;
                    removeParams.x = (screenSize.x - removeView.getWidth()) / 2;
                    removeParams.y = (int) (screenSize.y - ((buttonWidth * 1.5) + getBottomMarginPx() + (DeviceUtils.dpToPx(50) / 2)));
                    windowManager.updateViewLayout(removeView, removeParams);
                }
                layoutParams.x = newX;
                layoutParams.y = newY;
                windowManager.updateViewLayout(floatingView, layoutParams);

                break;
            default:
                break;
        }
        return false;
    }

    private void slideFloatingToRight(int rawX) {
        // Slides x from the finger's raw x to the screen width over 300 ms; each frame writes the
        // rounded value into the shared LayoutParams.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(rawX, screenSize.x);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator can outlive the service, so frames after onDestroy are dropped.
                if (!destroyed) {
                    LayoutParams params = (LayoutParams) floatingView.getLayoutParams();
                    params.x = Math.round((float) animation.getAnimatedValue());
                    windowManager.updateViewLayout(floatingView, params);
                }
            }
        });
        valueAnimator.setDuration(300);//set duration for animation
        valueAnimator.start();// start animation
    }

    private void slideFloatingToLeft(int rawX) {
        // The same slide as slideFloatingToRight, but toward x = 0.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(rawX, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!destroyed) {
                    LayoutParams params = (LayoutParams) floatingView.getLayoutParams();
                    params.x = Math.round((float) animation.getAnimatedValue());
                    windowManager.updateViewLayout(floatingView, params);
                }
            }
        });
        valueAnimator.setDuration(300);//set duration for animation
        valueAnimator.start();// start animation
    }

    private void snapFloatingToEdge(int rawX) {
        // A touch exactly at the midpoint goes left; for example, with width 1080, a rawX of 540
        // slides left.
        if (rawX <= screenSize.x / 2) {
            slideFloatingToLeft(rawX);
        } else {
            slideFloatingToRight(rawX);
        }
    }

    /**
     * Moves the target just below the bottom edge, then slides it up to its resting y over 300 ms.
     */
    private void showRemoveView() {
        if (!destroyed) {
            int initialXRemoveView = (screenSize.x - removeView.getWidth()) / 2;
            int initialYRemoveView = (int) (screenSize.y - ((buttonWidth * 1.5) + getBottomMarginPx() + (DeviceUtils.dpToPx(50) / 2)));

            LayoutParams params = (LayoutParams) removeView.getLayoutParams();
            params.x = initialXRemoveView;
            params.y = screenSize.y + removeView.getHeight();
            windowManager.updateViewLayout(removeView, params);

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(params.y, initialYRemoveView);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (!destroyed) {
                        LayoutParams params = (LayoutParams) removeView.getLayoutParams();
                        params.y = Math.round((float) animation.getAnimatedValue());
                        windowManager.updateViewLayout(removeView, params);
                    }
                }
            });
            valueAnimator.setDuration(300);//set duration for animation
            valueAnimator.start();// start animation
        }
    }

    /**
     * After 1.5 s, shows a toast, clears notification 1, saves the links (possibly null) to
     * preferences and opens the offerwall child activity. It stops the service even when no child
     * class is set.
     */
    private void showSuccessAndOpenOffer() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScreenshotService.this, R.string.screenshot_success, Toast.LENGTH_SHORT).show();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.cancel(1);

                Class<?> childClass = Offerwall.getChildClass();
                if (childClass != null) {
                    Intent intent = new Intent(getApplicationContext(), childClass);
                    PreferenceStore preferences = new PreferenceStore(getApplicationContext());
                    // Stored under "gigs_" keys, not the "gig_" extra names they arrived under;
                    // readers must use these keys.
                    preferences.putString("gigs_filter_link", gigFilterLink);
                    preferences.putString("gigs_link", gigLink);
                    intent.putExtra("az_screenshot", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Starting from a service context needs FLAG_ACTIVITY_NEW_TASK; the builder
                    // adds the activity's declared parent stack beneath it.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                    stackBuilder.addNextIntentWithParentStack(intent);
                    stackBuilder.startActivities();
                }
                stopService(new Intent(getApplicationContext(), ScreenshotService.class));
            }
        }, 1500);
    }

    /**
     * With sendBroadcast true, hides the button, broadcasts a failed result and stops the service
     * once the 500 ms slide-out ends. With false, it only slides the target below the screen.
     */
    private void animateRemoveViewOut(boolean sendBroadcast) {
        if (!destroyed) {
            if (sendBroadcast) {
                floatingView.setVisibility(View.GONE);
                Intent broadcastIntent = new Intent("screenshot_respond_receiver");
                broadcastIntent.putExtra("screenshot_success_receiver", false);
                LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
                broadcaster.sendBroadcast(broadcastIntent);
            }
            LayoutParams params = (LayoutParams) removeView.getLayoutParams();
            windowManager.updateViewLayout(removeView, params);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(params.y, screenSize.y + removeView.getHeight());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (!destroyed) {
                        LayoutParams params = (LayoutParams) removeView.getLayoutParams();
                        params.y = Math.round((float) animation.getAnimatedValue());
                        windowManager.updateViewLayout(removeView, params);
                    }
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (sendBroadcast) {
                        stopService(new Intent(getApplicationContext(), ScreenshotService.class));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            valueAnimator.setDuration(500);//set duration for animation
            valueAnimator.start();// start animation
        }
    }

    /**
     * 25 dp in pixels, rounded up; for example, density 2.75 gives 68.75, so 69 px.
     */
    private int getBottomMarginPx() {
        return (int) Math.ceil((25 * getApplicationContext().getResources().getDisplayMetrics().density));
    }

    /**
     * Without usage access, only opens the usage-access settings screen and returns. Otherwise it
     * finds the last MOVE_TO_FOREGROUND event of the past 100 s and compares its package with the
     * expected app or URL.
     */
    private void checkTopAppAndPrompt(final boolean fromNotification) {
        if (!hasUsageStatsPermission(getApplicationContext())) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager u = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                UsageEvents uEvents = u.queryEvents(time - (1000 * 100), time);
                UsageEvents.Event event = new UsageEvents.Event();
                // Placeholder kept if no foreground event turns up; the check after the loop then
                // only proceeds if it holds a non-empty package name.
                UsageEvents.Event moveToForeEvent = new UsageEvents.Event();
                while (uEvents.hasNextEvent()) {
                    // getNextEvent overwrites the object it is given, so each event needs a new
                    // instance; otherwise the saved foreground event would change as later events
                    // are read.
                    event = new UsageEvents.Event();

                    uEvents.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        moveToForeEvent = event;
                    }
                }
                event = moveToForeEvent;
                if (event.getPackageName() != null && !event.getPackageName().isEmpty()) {
                    String topPackageName = event.getPackageName();
                    Logger.e("topPackageName:" + topPackageName);

                    String openedAppPackage = null;
                    // Remembers topMostApp as the app to relaunch only if it is an installed
                    // package.
                    if (getApplicationContext() != null && DeviceUtils.isPackageInstalled(getApplicationContext(), topMostApp)) {
                        openedAppPackage = topMostApp;
                    }

                    // For a web URL, success means the foreground app can open that URL or is
                    // listed in topMostApp.
                    if (URLUtil.isNetworkUrl(openedApp)) {
                        if (isPackageHandlingUrl(getApplicationContext(), openedApp, topPackageName)) {
                            sendRespondBroadcast();
                            return;
                        }
                    }

                    // Compares the whole topMostApp string with the foreground package.
                    if (topMostApp != null && topMostApp.equals(topPackageName)) {
                        sendRespondBroadcast();
                        return;
                    }

                    final String launchPackage = openedAppPackage;
                    // A dialog shown from an application context needs an overlay window type,
                    // hence the setType call before show.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext(), R.style.Theme_AppCompat_Light_Dialog);
                    builder.setMessage(R.string.screenshot_error);
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The OK button reopens the URL if there is one; otherwise it launches
                            // the installed expected app (except the Play Store package itself).
                            // As a fallback it opens a store page using openedApp as the package
                            // id.
                            if (URLUtil.isNetworkUrl(openedApp)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(openedApp));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                if (launchPackage != null && !launchPackage.equals("com.android.vending")) {
                                    Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(launchPackage);
                                    if (intent != null) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        return;
                                    }
                                }

                                //Not app installed, open in play store
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                goToMarket.setData(Uri.parse("market://details?id=" + openedApp));
                                startActivity(goToMarket);
                            }
                            return;
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setType(DeviceUtils.getOverlayWindowType());
                    dialog.show();
                }
            }
        }
    }

    /**
     * Returns true only on Lollipop or newer, when the usage-stats app-op is allowed and a daily
     * usage query over the last 1000 s returns at least one entry.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Service.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());

        if (mode != AppOpsManager.MODE_ALLOWED) {
            return false;
        }
        // 1000 * 1000 ms is 1,000,000 ms, about 16.7 minutes.
        final long INTERVAL = 1000 * 1000;
        final long end = System.currentTimeMillis();
        final long begin = end - INTERVAL;

        final UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Service.USAGE_STATS_SERVICE);
        final List<UsageStats> stats = manager.queryUsageStats(android.app.usage.UsageStatsManager.INTERVAL_DAILY, begin, end);
        if (stats == null || stats.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if packageName has a default-category activity for viewing the URL, or appears
     * in the comma-separated topMostApp list. Any exception, such as a null packageName, gives
     * false.
     */
    public boolean isPackageHandlingUrl(Context context, String url, String packageName) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resInfo = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfo) {
                if (packageName.equals(resolveInfo.activityInfo.packageName)) {
                    return true;
                }
            }

            if (topMostApp != null) {
                // Trims the stored field itself. Only the whole string is trimmed, so an entry
                // after ", " keeps its leading space and cannot match.
                topMostApp = topMostApp.trim();
                String[] packageList = topMostApp.split(",");
                for (String app : packageList) {
                    if (app.equals(packageName)) {
                        return true;
                    }
                }
            }

        } catch (Exception ignored) {
        }
        return false;
    }
}
