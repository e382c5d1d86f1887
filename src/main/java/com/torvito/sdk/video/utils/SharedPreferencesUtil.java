/*
 * Wraps PreferenceStore, so the video package reads strings from the same default shared
 * preferences as the rest of the SDK. A missing key returns the default the caller gives.
 */
package com.torvito.sdk.video.utils;

import android.content.Context;

import com.torvito.util.PreferenceStore;

public class SharedPreferencesUtil {
    private final PreferenceStore mStore;

    public SharedPreferencesUtil(Context context) {
        mStore = new PreferenceStore(context);
    }

    public String getStringValue(String key, String defaultValue) {
        return mStore.getString(key, defaultValue);
    }
}
