/*
 * Makes the OkHttp client share cookies with Android's WebView CookieManager. Cookies from
 * responses are written there, and requests read their cookies back from it. Each received cookie
 * is also copied, with only its name and value, to a fixed host with path /.
 */
package com.torvito.sdk.video.core;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SyncCookieHandler implements CookieJar {
    /**
     * The manager is fetched when the handler is created, which Http does when it builds its
     * client.
     */
    private CookieManager webviewCookieManager = CookieManager.getInstance();

    private Cookie createAzCookie(Cookie originalCookie) {
        String domain = "www.videosdk.example";
        String path = "/";
        Cookie.Builder builder = new Cookie.Builder();
        builder.domain(domain);
        builder.path(path);
        builder.name(originalCookie.name());
        builder.value(originalCookie.value());
        return builder.build();
    }

    private Cookie createMooCookie(Cookie originalCookie) {
        String domain = "app.rewards.example";
        String path = "/";
        Cookie.Builder builder = new Cookie.Builder();
        builder.domain(domain);
        builder.path(path);
        builder.name(originalCookie.name());
        builder.value(originalCookie.value());
        return builder.build();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String urlString = url.toString();
        for(Cookie cookie: cookies) {
            webviewCookieManager.setCookie(urlString, cookie.toString());
            Cookie azCookie = createAzCookie(cookie);
            // The copy is stored under the fixed host URL, whichever server sent the original.
            webviewCookieManager.setCookie("https://www.videosdk.example", azCookie.toString());
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();
        String cookiesString = null;
        try {
            // If getCookie throws IllegalStateException, the exception is dropped and the request
            // goes out without cookies.
            cookiesString = webviewCookieManager.getCookie(urlString);
        } catch (IllegalStateException e) {
        }

        if (cookiesString != null && !cookiesString.isEmpty()) {
            //We can split on the ; char as the cookie manager only returns cookies
            //that match the url and haven't expired, so the cookie attributes aren't included
            String[] cookieHeaders = cookiesString.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);

            for (String header : cookieHeaders) {
                // Each piece is parsed against the request URL, so its domain is the request's
                // host. Pieces that Cookie.parse rejects come back null and are skipped.
                Cookie cookie = Cookie.parse(url, header);
                if(cookie != null && cookie.value() != null && cookie.name() != null) {
                    cookies.add(cookie);
                }
            }

            return cookies;
        }
        return Collections.emptyList();
    }
}
