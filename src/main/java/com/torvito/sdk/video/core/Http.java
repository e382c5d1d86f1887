/*
 * Builds and sends form HTTP requests through one lazily created OkHttp client, whose cookies live
 * in the WebView cookie store. A caller gets a Request from request(), sets url, optionally calls
 * post and tag, and then calls send. send runs synchronously and returns a Result holding either
 * the body or an offline or network error. Every Request adds App-Key and User-Agent headers and
 * collects log lines, which send writes out together. The app key is a static shared by all
 * requests.
 */
package com.torvito.sdk.video.core;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.torvito.sdk.core.Logger;
import com.torvito.sdk.video.backend.NoticeApi;
import com.torvito.sdk.video.backend.model.NoticeResponse;
import com.torvito.sdk.video.utils.SharedPreferencesUtil;
import com.torvito.sdk.video.utils.Utils;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.CipherSuite;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class Http {
    private static final String COOKIES = "set-cookie";
    private static String sUserAgent;

    private static OkHttpClient sClient;
    private static PersistentCookieJar mCookieJar;
    private static String mAppKey;
    private static SharedPreferencesUtil mPrefUtil;
    private static ConnectionSpec spec;

    static {
        // This is the only spec given to the client, so connections use TLS 1.0 to 1.2 with the
        // listed suites. Plain http URLs are refused because no cleartext spec is included.
        ConnectionSpec.Builder builder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        builder.supportsTlsExtensions(true);
        builder.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0);
        builder.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA);
        spec = builder.build();
    }

    public static void destroy() {
        // The next request() call builds a new client. A Request created earlier now gets an
        // OFFLINE Result from send, because sClient is null.
        sClient = null;
    }

    public static String getDefaultAgent(Context context) {
        // The value is computed once and cached; a null or empty value is computed again on the
        // next call.
        if(sUserAgent == null || sUserAgent.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                sUserAgent = android.webkit.WebSettings.getDefaultUserAgent(context);
            } else {
                // Before API 17 there is no public getter, so the hidden WebSettings constructor
                // is invoked by reflection. Any failure falls back to the http.agent system
                // property, which may be null.
                try {
                    Constructor<android.webkit.WebSettings> constructor = android.webkit.WebSettings.class.
                            getDeclaredConstructor(Context.class, WebView.class);
                    constructor.setAccessible(true);
                    try {
                        android.webkit.WebSettings settings = constructor.newInstance(context, null);
                        sUserAgent = settings.getUserAgentString();
                    } finally {
                        constructor.setAccessible(false);
                    }
                } catch (Exception e) {
                    sUserAgent = System.getProperty("http.agent");
                }
            }
        }
        return sUserAgent;
    }

    public static void init(Context context) {
        mPrefUtil = new SharedPreferencesUtil(context);
    }

    public static Request request(Context context, String appKey) {
        // The key is stored statically, so it also applies to later request(context) calls until
        // something replaces it.
        mAppKey = appKey;
        return request(context);
    }
    public static Request request(Context context) {
        // The client is built on the first call only, with 20-second connect, read and write
        // timeouts and SyncCookieHandler as its cookie store.
        if (sClient == null) {
            mCookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectionSpecs(Collections.singletonList(spec));
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(20, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            builder.cookieJar(new SyncCookieHandler());

            sClient = builder.build();
        }
        return new Request(context);
    }

    public static class Request {
        private SharedPreferencesUtil mPrefUtil;
        private okhttp3.Request.Builder mBuilder;
        private Context mContext;
        private String mUrl;
        private List<String> mLog;

        Request(Context context) {
            mBuilder = new okhttp3.Request.Builder();
            mLog = new ArrayList<>();
            mPrefUtil = new SharedPreferencesUtil(context);

            // A stored notice response with a non-null app key replaces the shared key for this
            // request and every later one.
            NoticeResponse response = NoticeApi.getNoticeResponse(context);
            if(response != null) {
                String app_key = response.credential.app_key;
                if(app_key != null) {
                    mAppKey = app_key;
                }
            }
            mBuilder.addHeader("App-Key", mAppKey);
            mLog.add("App-Key: " + mAppKey);

            String userAgent = getDefaultAgent(context);
            if(userAgent != null) {
                mBuilder.addHeader("User-Agent", userAgent);
                mLog.add("User Agent: " + userAgent);
            }
            mContext = context;
        }

        /**
         * This only logs the received cookie names and values; the client's cookie jar stores the
         * cookies themselves. E.g. the headers "a=1; Path=/" and "b=2" log "a=1; b=2", and a
         * header HttpCookie cannot parse is skipped.
         */
        private void updateCookies(Response response) {
            List<String> cookielist = response.headers("Set-Cookie");
            int count = 1;
            StringBuilder builder = new StringBuilder();
            for(String temp : cookielist) {
                try {
                    for (HttpCookie it : HttpCookie.parse(temp)) {
                        String key = it.getName();
                        if (count++ == 1) {
                        } else {
                            builder.append("; ");
                        }
                        builder.append(key).append("=").append(it.getValue());
                    }
                } catch (IllegalArgumentException e){
                }
            }
            mLog.add("Update-Cookie: " + builder.toString());
        }

        public Call call() {
            return sClient.newCall(mBuilder.build());
        }

        /**
         * Call url before this method, because mUrl is read here. The map must be mutable, since
         * stored values are added to it. A null map keeps the request a GET.
         */
        public Request post(Map<String, String> params) {
            if(params != null) {
                FormBody.Builder builder = new FormBody.Builder();
                String dbmKey = "dbm";
                String dbmVal = mPrefUtil.getStringValue(dbmKey, "");
                if (!dbmVal.isEmpty()) {
                    params.put(dbmKey, mPrefUtil.getStringValue(dbmKey, ""));
                }

                // Both host-specific values are sent as dbm_key. If the URL contains both host
                // strings, the second check overwrites the first.
                if (mUrl.contains("videosdk.example")) {
                    String dbmKeyOfTorvito = "az_dbm";
                    String dbmKeyVal = mPrefUtil.getStringValue(dbmKeyOfTorvito, "");
                    if (!dbmKeyVal.isEmpty()) {
                        params.put("dbm_key", mPrefUtil.getStringValue(dbmKeyOfTorvito, ""));
                    }
                }

                if (mUrl.contains("rewards.example")) {
                    String dbmKeyOfMoocash = "moo_dbm";
                    String dbmKeyVal = mPrefUtil.getStringValue(dbmKeyOfMoocash, "");
                    if (!dbmKeyVal.isEmpty()) {
                        params.put("dbm_key", mPrefUtil.getStringValue(dbmKeyOfMoocash, ""));
                    }
                }

                for (Map.Entry<String, String> pair : params.entrySet()) {
                    String value = pair.getValue();
                    // Null values are sent as empty strings instead of being passed to FormBody.
                    if(value == null) {
                        value = "";
                    }
                    builder.add(pair.getKey(), value);
                }
                mLog.add("PARAM: " + params.toString());

                mBuilder.post(builder.build());
            }

            return this;
        }
        public Result send() {
            Response response;
            Result result;

            String body = null;
            // When the device is offline, or after destroy, no call is made.
            if (Utils.isOnline(mContext) && sClient != null) {
                try {
                    // This is a blocking call, so send must run off the main thread, e.g. inside
                    // executeTaskInBackground.
                    response = sClient.newCall(mBuilder.build()).execute();
                    mLog.add("Code: " + response.code() + " " + response.message());
                    if(response.isSuccessful()) {
                        updateCookies(response);
                        // string() also closes the response. Unsuccessful responses are closed
                        // explicitly and, like an IOException, yield a NETWORK Result.
                        body = response.body().string();
                    } else {
                        response.close();
                    }
                } catch (IOException e) {
                    mLog.add("Error: " + e.getMessage());
                }

                if(body != null) {
                    mLog.add("Response: " + body);
                    result = new Result(null, body);
                } else {
                    result = new Result(Error.NETWORK);
                }
            } else {
                result = new Result(Error.OFFLINE);
            }

            for(String log : mLog) {
                // The hex identity hash groups the lines that belong to one Request.
                Logger.d("HTTP[" + Integer.toHexString(hashCode()) + "] " + log);
            }
            return result;
        }

        public Request tag(String tag) {
            mBuilder.tag(tag);
            return this;
        }

        public Request url(String url) {
            mUrl = url;
            mBuilder.url(url);
            // The URL line is inserted at the front, so it is logged first even though the
            // constructor logged the headers earlier.
            mLog.add(0, "URL: " + url);
            return this;
        }
    }
}
