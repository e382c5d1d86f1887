package com.torvito.sdk.core;

import android.content.Context;

import com.torvito.util.b;
import com.google.gson.f;
import com.google.gson.g;

public class App {

    public static boolean isDebug;
    private static final boolean isLive = true;

    private static f sGson;

    public static f gson() {
        if ( sGson == null ) {
            sGson = new g().a();
        }
        return sGson;
    }

    public static void init(Context context) {
        b.a(context);
        Http.init(context);
    }

    public static boolean getIsLive() {
        return isLive;
    }
}
