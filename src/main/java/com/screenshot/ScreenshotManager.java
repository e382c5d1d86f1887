package com.screenshot;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torvito.sdk.R;
import com.torvito.util.AppUtils;
import com.torvito.util.PreferenceStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Holds process-wide static state (fragment, extras, activity, capturer), so a later initialize()
 * replaces whatever an earlier instance set.
 */
public class ScreenshotManager {
	// common var
	@SuppressLint("SdCardPath")
	public static String saveDirectory = Environment.getExternalStorageDirectory().toString() + "/ExampleApp/Screenshot/";

	private static Fragment fragment;
	private Activity activity;
	private static WeakReference<Activity> activityRef;

	private static Bundle extras;
	private static ScreenCapturer capturer;
	private static boolean usageAccessRequested = false;
	private static Intent serviceIntent;
	private static Boolean forceNotification = false;

	public static Activity getActivity() {
		return activityRef.get();
	}

	/**
	 * Creates a new instance
	 **/
	public static ScreenshotManager createInstance() {
		return new ScreenshotManager();
	}

	/**
	 * When tutorial is show, after that, km can start service to take screenshot
	 **/
	private static void startScreenshotService() {
		PreferenceStore preferenceManager = new PreferenceStore(getActivity());
		// The tutorial is shown at most once: the flag is stored before launching it, and the 1003
		// result calls back here, which then skips to the service start.
		if (isNotificationFallback(getActivity().getApplicationContext()) && !preferenceManager.getBoolean("pref_screenshot_tutorial", false)) {
			preferenceManager.putBoolean("pref_screenshot_tutorial", true);
			Intent intent = new Intent(getActivity(), ScreenshotTutorialActivity.class);
			fragment.startActivityForResult(intent, 1003);
		} else {
			String openedApp = extras.getString("opened_app");
			String topMostApp = extras.getString("top_most_app");
			if (openedApp != null && !openedApp.isEmpty()) {
				if (URLUtil.isNetworkUrl(openedApp)) { // URL -> Open browser
					Intent webIntent = new Intent(Intent.ACTION_VIEW);
					webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					webIntent.setData(Uri.parse(openedApp));
					fragment.startActivity(webIntent);
				} else {
					// Package app
					Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(openedApp);
					// Opens the store page when the app has no launch intent or when the top-most
					// app is the store, unless the opened app is the store itself.
					if ((launchIntent == null || "com.android.vending".equals(topMostApp)) && !openedApp.equals("com.android.vending")) { // App not installed -> Open in Play Store
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						marketIntent.setData(Uri.parse("market://details?id=" + openedApp));
						fragment.startActivity(marketIntent);
					} else if (launchIntent != null) { // Open app
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						fragment.startActivity(launchIntent);
					}
				}
			}

			// One intent is reused across calls; putExtras merges the current extras into whatever
			// it already holds.
			if (serviceIntent != null) {
				serviceIntent.setClass(getActivity(), ScreenshotService.class);
			} else {
				serviceIntent = new Intent(getActivity(), ScreenshotService.class);
			}
			serviceIntent.putExtras(extras);
			getActivity().startService(serviceIntent);
		}
	}

    public static boolean hasWriteStoragePermission(Context context) {
        // Below API 23 the permission is granted at install time, so it always counts as held
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

	public static boolean declaresStoragePermission(Context context) {
		try {
			// Reports whether the manifest requests the permission, not whether it is granted.
			String[] permissions = context.getPackageManager().getPackageInfo(AppUtils.getPackageName(context), PackageManager.GET_PERMISSIONS).requestedPermissions;
			for (String permission : permissions) {
				if (permission.contains("WRITE_EXTERNAL_STORAGE")) {
					return true;
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean canDrawOverlay(Context context) {
		//check for marshmallow phone
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
			return true;
		}

		// Check for MIUI
		if (!AppUtils.supportsOverlaySettings(getActivity())) {
			return false;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Marshmallow+ special logic because apparently they can check overlay permission
			AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			if (opsManager != null) {
				try {
					// Outside an incoming binder call, getCallingUid returns this process's own
					// uid.
					return opsManager.checkOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Last resort: if a zero-size, non-touchable test view can be added to the window manager,
		// the overlay permission is in effect.
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (wm == null) {
				return false;//getSystemService might return null
			}
			View viewToAdd = new View(context);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, AppUtils.getOverlayWindowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
			viewToAdd.setLayoutParams(params);
			wm.addView(viewToAdd, params);
			wm.removeView(viewToAdd);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Asks for one permission at a time in a fixed order: overlay, then usage access, then
	 * storage, then screen capture. Each settings step returns, and the chain resumes from
	 * onActivityResult (1001) or onResume (usage access).
	 */
	private static void requestNextPermission(Context context) {
		if (!isNotificationFallback(context)) {
			if (!canDrawOverlay(context)) {
				// When the standard overlay settings screen is unsupported, this tries two vendor
				// permission editors in turn, then falls back to the app details screen.
				if (!AppUtils.supportsOverlaySettings(getActivity())) {
					try {
						Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
						miuiIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
						miuiIntent.putExtra("extra_pkgname", AppUtils.getPackageName(getActivity().getApplicationContext()));
						miuiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivity().getApplicationContext().startActivity(miuiIntent);
					} catch (Exception e) {
						try {
							Intent fallbackIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
							fallbackIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
							fallbackIntent.putExtra("extra_pkgname", AppUtils.getPackageName(getActivity().getApplicationContext()));
							fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivity().getApplicationContext().startActivity(fallbackIntent);
						} catch (Exception ex) {
							Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
							detailsIntent.setData(Uri.fromParts("package", AppUtils.getPackageName(getActivity()), null));
							detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivity().getApplicationContext().startActivity(detailsIntent);
						}
					}
				} else {
					Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + AppUtils.getPackageName(context)));
					fragment.startActivityForResult(overlayIntent, 1001);
				}
				return;
			}

			// check usage access permission
			if (!hasUsageAccess(context)) {
				// Lets onResume continue the chain once the user comes back from the usage access
				// settings.
				usageAccessRequested = true;
				Intent usageIntent = new Intent();
				usageIntent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
				context.startActivity(usageIntent);
				return;
			}
		}

		// check storage permission
		if (!hasWriteStoragePermission(context)) {
			fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && extras != null && !extras.getString("file_name", "").isEmpty()) {
			final Intent shotterIntent = new Intent(getActivity(), ScreenshotShotterService.class);
			Handler h = new Handler(Looper.getMainLooper());
			// The shotter service start is posted to the main looper so that it runs on the main
			// thread, whatever thread calls this.
			h.post(new Runnable(){
				@Override
				public void run() {
					ContextCompat.startForegroundService(getActivity(), shotterIntent);
				}
			});

			// The capturer must have its projection manager and handler thread before the consent
			// intent is created and before the 1004 result uses them.
			capturer = new ScreenCapturer(saveDirectory, extras.getString("file_name", ""));
			capturer.initProjectionManager(getActivity());
			capturer.startBackgroundThread();
			fragment.startActivityForResult(capturer.createCaptureIntent(), 1004);
		}
	}

	/* Check permission Usage stats, android 5.0+ */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static boolean hasUsageAccess(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}

		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		if (appOps == null) {
			return false;
		} else {
			// Both conditions must hold: the app op must be MODE_ALLOWED, and the stats query
			// below must return entries.
			int mode = appOps.checkOpNoThrow("android:get_usage_stats", Process.myUid(), context.getPackageName());
			if(mode != AppOpsManager.MODE_ALLOWED) {
				return false;
			}
		}

		// Looks back 1,000,000 ms, about 16.7 minutes; an empty result counts as no access.
		final long INTERVAL = 1000 * 1000;
		final long end = System.currentTimeMillis();
		final long begin = end - INTERVAL;
		UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		List<UsageStats> usageStatses = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, end);
		return !(usageStatses == null || usageStatses.isEmpty());
	}

	/**
	 * Check if this device supported screenshot or not: it needs Android 5.0+ and either
	 * all screenshot permissions or the storage permission declared
	 **/
	public static boolean isScreenshotSupported(Context context) {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (declaresAllPermissions(context) || declaresStoragePermission(context));
	}

	/**
	 * Screenshots fall back to the notification flow without overlay when the force flag is set,
	 * or when the storage permission is declared but not all screenshot permissions are
	 **/
	public static boolean isNotificationFallback(Context context) {
		return forceNotification || (declaresStoragePermission(context) && !declaresAllPermissions(context));
	}

	/**
	 * onResume() need override because user can navigate to Android permission settings, after they back to this app again,
	 * onResume triggered again and we can check user actions
	 */
	public void onResume(Context context) {
		// Does nothing until access is actually granted; clearing the flag keeps later resumes
		// from restarting the chain.
		if (usageAccessRequested) {
			if (hasUsageAccess(context)) {
				usageAccessRequested = false;
				requestNextPermission(context);
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		switch (requestCode) {
			case 1001: // overlay permission
				if (canDrawOverlay(activity)) {
					requestNextPermission(activity);
				}
				break;
			case 1003: // tutorial
				startScreenshotService();
				break;
			case 1004: // screen capture
				// Any result other than RESULT_OK stops the shotter service started before the
				// consent screen and shows a toast.
				if (resultCode == Activity.RESULT_OK) {
					//take the screenshot
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						capturer.onProjectionResult(getActivity(), resultCode, data);
						startScreenshotService();
					}
				} else {
					capturer.stopBackgroundThread();
					getActivity().stopService(new Intent(getActivity(), ScreenshotShotterService.class));
					Toast.makeText(getActivity(), R.string.screenshot_denied_permission, Toast.LENGTH_SHORT).show();
				}

				break;
		}
	}

	/*
	 * Broadcast receive: When after take screenshot, receive message respond
	 */
	private final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fragment != null) {
				if (capturer != null) { // capturer may be null
					// A missing extra counts as success, so a capture is still scheduled; the
					// projection is stopped either way.
					if (intent.getBooleanExtra("screenshot_success_receiver", true)) {
						capturer.scheduleCapture();
					}
					capturer.stopProjection();
				}
				if (getActivity() != null) {
					getActivity().stopService(new Intent(getActivity(), ScreenshotShotterService.class));
					getActivity().stopService(new Intent(getActivity(), ScreenshotService.class));
				}
			}
		}
	};

	/**
	 * Receives the notification shown broadcast; nothing is done with it
	 **/
	private final BroadcastReceiver notificationShownReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// intentionally empty
		}
	};

	public void registerReceivers(FragmentActivity activity) {
		// Register receivers for screenshot broadcasts.
		LocalBroadcastManager.getInstance(activity).registerReceiver(responseReceiver, new IntentFilter("screenshot_respond_receiver"));
		LocalBroadcastManager.getInstance(activity).registerReceiver(notificationShownReceiver, new IntentFilter("screenshot_notification_shown_receiver"));
	}

	public void unregisterReceivers(FragmentActivity activity) {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(responseReceiver);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(notificationShownReceiver);
	}

	/**
	 * Init function
	 **/
	public void initialize(Activity activity, Fragment fragment, Bundle extras) {
		this.activity = activity;
		activityRef = new WeakReference<Activity>(activity);

		// Replaces the public storage default with the app-specific external files directory.
		ScreenshotManager.saveDirectory = new File(activity.getExternalFilesDir(null).getAbsoluteFile().getAbsolutePath(), "Screenshot").getAbsolutePath();

		ScreenshotManager.fragment = fragment;
		ScreenshotManager.extras = extras;
		// Must be read before isNotificationFallback below, which depends on it.
		forceNotification = extras.getBoolean("force_notification_screenshot");
		// In fallback mode only the storage permission is requested; otherwise overlay, usage
		// access and storage must all be held before continuing without a dialog.
		if (isNotificationFallback(activity.getApplicationContext())) {
			if (declaresStoragePermission(activity.getApplicationContext()) && !ScreenshotManager.hasWriteStoragePermission(activity.getApplicationContext())) {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog);
				builderSingle.setMessage(R.string.screenshot_storage_permission);
				builderSingle.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// Passes the activity rather than the application context, because the
						// chain starts activities from this context.
						requestNextPermission(ScreenshotManager.this.activity);
					}
				});
				builderSingle.create().show();
				return;
			}
		} else if (!canDrawOverlay(activity) || !hasUsageAccess(activity) || !hasWriteStoragePermission(activity.getApplicationContext())) {
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog);
			builderSingle.setMessage(R.string.screenshot_permission);
			builderSingle.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					requestNextPermission(ScreenshotManager.this.activity);
				}
			});
			builderSingle.create().show();
			return;
		}

		requestNextPermission(activity.getApplicationContext());
	}

    /**
     * Full permissions are declared
     *
     * @param context context
     * @return boolean declare or not
     */
    public static boolean declaresAllPermissions(Context context) {
        int matchCount = 0;
        try {
            String[] permissions = context.getPackageManager().getPackageInfo(AppUtils.getPackageName(context),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Each requested name containing one of the three substrings adds one, and exactly
            // three matches are required, so a repeated or extra matching entry changes the
            // result.
            for (String permission : permissions) {
                if (permission.contains("PACKAGE_USAGE_STATS") || permission.contains("WRITE_EXTERNAL_STORAGE")
                        || permission.contains("SYSTEM_ALERT_WINDOW")) {
                    matchCount++;
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return matchCount == 3;
    }

	/**
	 * Uses the same "screenshot_<name>.jpg" pattern that ScreenCapturer writes. Returns null until
	 * that file exists, and creates the directory as a side effect.
	 */
	public String getScreenshotPath(String file) {
		File f = new File(ScreenshotManager.saveDirectory);
		f.mkdirs();
		String path = f.toString();
		File storePath = new File(path, "screenshot_" + file + ".jpg");
		if (storePath.exists()) {
			return storePath.getAbsolutePath();
		} else {
			return null;
		}
	}
}
