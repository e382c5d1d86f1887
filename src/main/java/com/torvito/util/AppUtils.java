/*
 * Small app helpers: the package name, whether the overlay-permission settings screen exists, and
 * the overlay window type. The window type is taken from DeviceUtils so both classes give the same
 * answer.
 */
package com.torvito.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AppUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * True when the device has the standard screen for the overlay permission.
     */
    public static boolean supportsOverlaySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // resolveActivity returns null when no activity handles the intent, so this is false on
        // devices without that screen.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static int getOverlayWindowType() {
        return DeviceUtils.getOverlayWindowType();
    }
}
