package com.torvito.sdk.common;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.l;
import okhttp3.m;
import okhttp3.t;

public class SyncCookieHandler implements m {

    private CookieManager webviewCookieManager = CookieManager.getInstance();

    @Override
    public List<l> loadForRequest(t url) {
        String urlString = url.toString();
        String cookie = null;
        try {
            cookie = webviewCookieManager.getCookie(urlString);
        } catch (IllegalStateException ignored) {}
        if ( cookie != null && !cookie.isEmpty() ) {
            String[] cookieHeaders = cookie.split(";");
            List<l> cookies = new ArrayList<>(cookieHeaders.length);
            for (String header : cookieHeaders){
                l c = l.a(url, header);
                if ( c != null && c.i() != null && c.e() != null ) cookies.add(c);
            }
            return cookies;
        }
        return Collections.emptyList();
    }

    @Override
    public void saveFromResponse(t url, List<l> cookies) {
        String urlString = url.toString();
        for (l cookie: cookies) {
            webviewCookieManager.setCookie(urlString, cookie.toString());
        }
    }
}
