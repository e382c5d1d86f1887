/*
 * Delegates the online check to DeviceUtils.isOnline, which requires a connected active network.
 */
package com.torvito.sdk.video.utils;

import android.content.Context;

import com.torvito.util.DeviceUtils;

public class Utils {

    public static boolean isOnline(Context context) {
        return DeviceUtils.isOnline(context);
    }
}
