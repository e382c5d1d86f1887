/*
 * Writes debug and error messages to the Android log under one fixed tag, but only while
 * App.isDebug is true.
 */
package com.torvito.sdk.core;

import android.util.Log;

public class Logger {
    private static String TAG = "AzOfferWall";

    public static void d(String msg) {
        if ( App.isDebug ) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if ( App.isDebug ) {
            Log.e(TAG, msg);
        }
    }
}
