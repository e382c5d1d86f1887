/*
 * Bridges OkHttp's cookie handling to the shared WebView cookie store, so cookies from HTTP
 * responses become visible to WebViews and cookies set in WebViews go out with HTTP requests. Both
 * directions key cookies by the full request URL string.
 */
package com.torvito.sdk.common;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SyncCookieHandler implements CookieJar {

    private CookieManager webviewCookieManager = CookieManager.getInstance();

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();
        String cookie = null;
        try {
            // getCookie returns every cookie for the URL as one string such as "a=1; b=2". An
            // IllegalStateException from the cookie manager is swallowed, and the request then
            // goes out without cookies.
            cookie = webviewCookieManager.getCookie(urlString);
        } catch (IllegalStateException ignored) {}
        if ( cookie != null && !cookie.isEmpty() ) {
            // Splitting "a=1; b=2" yields "a=1" and " b=2". Each piece is parsed against the
            // request URL, and pieces that fail to parse are dropped.
            String[] cookieHeaders = cookie.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);
            for (String header : cookieHeaders){
                Cookie c = Cookie.parse(url, header);
                if ( c != null && c.value() != null && c.name() != null ) cookies.add(c);
            }
            return cookies;
        }
        return Collections.emptyList();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String urlString = url.toString();
        for (Cookie cookie: cookies) {
            webviewCookieManager.setCookie(urlString, cookie.toString());
        }
    }
}
