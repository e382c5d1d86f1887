/*
 * Holds process-wide helpers: a Gson instance built on first use, two fixed flags, and init, which
 * passes the context to ResourcesUtil and Http.
 */
package com.torvito.sdk.video.core;

import android.content.Context;

import com.torvito.sdk.video.utils.ResourcesUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

public class App {
    private static Gson sGson = null;
    private static Picasso sPicasso = null;
    /**
     * Both flags are private and never reassigned in this class, so the getters always return
     * false and true.
     */
    private static boolean sIsDebug = false;
    private static boolean sIsLive = true;

    public static boolean getIsDebug() {
        return sIsDebug;
    }
    public static boolean getIsLive() {
        return sIsLive;
    }

    public static Gson gson() {
        if (sGson == null) {
            sGson = new GsonBuilder().create();
        }
        return sGson;
    }

    public static void init(Context context) {
        ResourcesUtil.init(context);
        Http.init(context);
    }
}
