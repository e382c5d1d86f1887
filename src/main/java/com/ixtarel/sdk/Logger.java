/*
 * Writes debug, info and error messages to Android's Log under one tag, but only while the static
 * enabled flag is true.
 */
package com.ixtarel.sdk;

import android.util.Log;

public class Logger {

    private static String TAG = "SurveysSDK";
    private static boolean enabled;

    public static void debug(String text) {
        if (enabled)
            Log.d(TAG, text);
    }

    public static void info(String text) {
        if (enabled)
            Log.i(TAG, text);
    }

    public static void error(String text) {
        if (enabled)
            Log.e(TAG, text);
    }
}
