package com.torvito.util;

import android.content.Context;

/**
 * Keeps the application context so that code without one can read resources.
 */
public class ContextProvider {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getString(int resId) {
        return appContext.getString(resId);
    }
}
