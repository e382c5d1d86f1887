/*
 * Passes the context to ContextProvider, which keeps only its application context for later string
 * lookups.
 */
package com.torvito.sdk.video.utils;

import android.content.Context;

import com.torvito.util.ContextProvider;

public class ResourcesUtil {

    public static void init(Context context) {
        ContextProvider.init(context);
    }
}
