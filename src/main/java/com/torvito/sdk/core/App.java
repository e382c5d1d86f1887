/*
 * Holds process-wide SDK state: the debug flag that Logger reads, a fixed live flag and one lazily
 * built Gson. init hands the context to ContextProvider and to Http's preference store.
 */
package com.torvito.sdk.core;

import android.content.Context;

import com.torvito.util.ContextProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class App {

    public static boolean isDebug;
    private static final boolean isLive = true;

    private static Gson sGson;

    public static Gson gson() {
        if ( sGson == null ) {
            sGson = new GsonBuilder().create();
        }
        return sGson;
    }

    public static void init(Context context) {
        ContextProvider.init(context);
        Http.init(context);
    }

    public static boolean getIsLive() {
        return isLive;
    }
}
