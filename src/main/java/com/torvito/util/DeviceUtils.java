/*
 * Stateless device checks: dp-to-pixel conversion, the overlay window type for the running Android
 * version, whether a package is installed, and whether a network is connected.
 */
package com.torvito.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.WindowManager;

public class DeviceUtils {

    public static int dpToPx(int dp) {
        // Uses the system display density; for example, 16dp at density 2.625 gives round(42.0) =
        // 42 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The window type that floating views use: application overlay from Android O on.
     */
    public static int getOverlayWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // Before Android O, floating windows use TYPE_PHONE.
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
