/*
 * Provides the SDK's one shared OkHttp client and a per-call Request builder, plus helpers that
 * copy stored cookies into the WebView cookie store. request() lazily builds the client with a
 * fixed TLS spec, 20-second timeouts and SyncCookieHandler as cookie jar. Each Request adds
 * App-Key and User-Agent headers and optional form fields augmented from preferences, and send()
 * executes it synchronously into a Result. updateWebViewCookies persists captured cookie strings
 * as JSON HttpCookie entries joined by "||", which setupWebViewCookies reads back, re-domains and
 * pushes into CookieManager. destroy() drops only the client; the next request() rebuilds it.
 */
package com.torvito.sdk.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torvito.sdk.backend.NoticeApi;
import com.torvito.sdk.backend.model.NoticeResponse;
import com.torvito.sdk.common.SyncCookieHandler;
import com.torvito.util.PreferenceStore;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class Http {
    /**
     * This is the preference key under which the serialized cookie list is stored.
     */
    private static final String COOKIES = "set-cookie";
    private static OkHttpClient sClient;
    /**
     * Set by request(Context, String) and kept for later requests; the Request constructor may
     * overwrite it with the key from the stored notice response.
     */
    private static String mAppKey;
    private static String sUserAgent;
    private static PreferenceStore mPrefUtil;
    private static PersistentCookieJar mCookieJar;
    private static ConnectionSpec spec;

    static {
        // Starts from OkHttp's MODERN_TLS defaults and narrows them to TLS 1.0–1.2 and the listed
        // suites. Because this is the client's only spec, a server that supports none of them
        // fails to connect.
        ConnectionSpec.Builder cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        cs.supportsTlsExtensions(true);
        cs.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0);
        cs.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA);
        spec = cs.build();
    }

    public static void destroy() {
        sClient = null;
    }

    /**
     * Builds a Set-Cookie style string: name "a", value "1", domain ".x", path "/" and secure give
     * "a=1; domain=.x; path=/; secure". It returns null when the cookie has no domain, so callers
     * skip that cookie.
     */
    private static String getCookieString(HttpCookie cookie) {
        String cookieString = cookie.getName() + "=" + cookie.getValue();

        String domain = cookie.getDomain();
        if (domain == null) {
            return null;
        }
        cookieString += "; domain=" + domain;

        String path = cookie.getPath();
        if (path != null) {
            cookieString += "; path=" + path;
        }
        if (cookie.getSecure()) {
            cookieString += "; secure";
        }
        return cookieString;
    }

    /**
     * From API 17 the public getDefaultUserAgent is used. Earlier releases call a non-public
     * WebSettings constructor by reflection, and any failure there falls back to the JVM's
     * http.agent property.
     */
    public static String getDefaultAgent(Context context) {
        // A null or empty value is not treated as cached, so the lookup is retried on the next
        // call.
        if ( sUserAgent == null || sUserAgent.isEmpty() ) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                sUserAgent = WebSettings.getDefaultUserAgent(context);
            } else {
                try {
                    Constructor<WebSettings> ctor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                    ctor.setAccessible(true);
                    try {
                        sUserAgent = ctor.newInstance(context, null).getUserAgentString();
                    } finally {
                        ctor.setAccessible(false);
                    }
                } catch (Exception e) {
                    sUserAgent = System.getProperty("http.agent");
                }
            }
        }
        return sUserAgent;
    }

    /**
     * Checks the URL against three fixed host fragments in order and returns the first match's
     * leading-dot domain. Any other URL, or null, yields null, which makes getCookieString and
     * UpdateCookieTask drop the cookie.
     */
    public static String getDomain(String url) {
        if (url != null) {
            if ( url.contains("offerportal.example") ) {
                return ".offerportal.example";
            } else if ( url.contains("sharezone.example") ) {
                return ".sharezone.example";
            } else if ( url.contains("rewardapp.example") ) {
                return ".rewardapp.example";
            }
        }
        return null;
    }

    public static void init(Context context) {
        if ( context != null ) {
            mPrefUtil = new PreferenceStore(context);
        }
    }

    /**
     * Stores the key statically before building, so the Request constructor adds the App-Key
     * header. The key stays set for later request(Context) calls.
     */
    public static Request request(Context context, String appKey) {
        mAppKey = appKey;
        return request(context);
    }

    /**
     * Enables cookies, then replays the saved cookie list with each domain replaced by
     * getDomain(url). It then adds dbm and dbm_key cookies built from preferences, and finally
     * flushes to storage. With a null context, only the accept flag is set.
     */
    public static void setupWebViewCookies(Context ctx, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if ( ctx != null ) {
            if ( mPrefUtil == null ) {
                mPrefUtil = new PreferenceStore(ctx);
            }

            List<HttpCookie> cookies = new ArrayList<>();
            // dbm_key takes its value from az_dbm for these hosts and from moo_dbm for the next
            // check. An empty stored value produces no cookie.
            if (url.contains("www.offerportal.example") || url.contains("www.sharezone.example")) {

                HttpCookie cookieDBM = new HttpCookie("dbm", mPrefUtil.getString("dbm", ""));
                cookieDBM.setDomain(getDomain(url));
                cookieDBM.setPath("/");

                HttpCookie cookieDBMKey = new HttpCookie("dbm_key", mPrefUtil.getString("az_dbm", ""));
                cookieDBMKey.setDomain(getDomain(url));
                cookieDBMKey.setPath("/");

                if (!mPrefUtil.getString("dbm", "").isEmpty()) {
                    cookies.add(cookieDBM);
                }
                if (!mPrefUtil.getString("az_dbm", "").isEmpty()) {
                    cookies.add(cookieDBMKey);
                }
            }

            if (url.contains("app.rewardapp.example")) {
                HttpCookie cookieDBM = new HttpCookie("dbm", mPrefUtil.getString("dbm", ""));
                cookieDBM.setDomain(getDomain(url));
                cookieDBM.setPath("/");

                HttpCookie cookieDBMKey = new HttpCookie("dbm_key", mPrefUtil.getString("moo_dbm", ""));
                cookieDBMKey.setDomain(getDomain(url));
                cookieDBMKey.setPath("/");

                if (!mPrefUtil.getString("dbm", "").isEmpty()) {
                    cookies.add(cookieDBM);
                }
                if (!mPrefUtil.getString("moo_dbm", "").isEmpty()) {
                    cookies.add(cookieDBMKey);
                }
            }

            String savedCookies = mPrefUtil.getString(COOKIES, "");
            if (!savedCookies.isEmpty()) {

                // Entries written by UpdateCookieTask are separated by "||", and a single "|" is
                // also accepted. A stored string containing neither separator is not replayed.
                if (savedCookies.contains("||")) {
                    String[] arr = savedCookies.split("\\|\\|");
                    for (String cookieString : arr) {
                        HttpCookie cookie = App.gson().fromJson(cookieString, HttpCookie.class);
                        if (cookie != null) {
                            // The domain is overwritten with the target URL's domain wherever the
                            // cookie came from. For an unmatched url this is null, so
                            // getCookieString drops the cookie.
                            cookie.setDomain(getDomain(url));

                            String cookieString_ = getCookieString(cookie);
                            if (cookieString_ != null) {
                                cookieManager.setCookie(cookie.getDomain(), cookieString_);
                            }
                        }
                    }

                } else if (savedCookies.contains("|")) {
                    String[] arr = savedCookies.split("\\|");
                    for (String cookieString : arr) {
                        HttpCookie cookie = App.gson().fromJson(cookieString, HttpCookie.class);
                        if (cookie != null) {
                            cookie.setDomain(getDomain(url));

                            String cookieString_ = getCookieString(cookie);
                            if (cookieString_ != null) {
                                cookieManager.setCookie(cookie.getDomain(), cookieString_);
                            }
                        }
                    }
                }
            }

            // Preference cookies are set after the replayed ones, so a saved dbm or dbm_key with
            // the same domain and path is replaced by the preference value.
            for (HttpCookie cookie : cookies) {
                String cookieString = getCookieString(cookie);
                if (cookieString != null) {
                    cookieManager.setCookie(cookie.getDomain(), cookieString);
                }
            }

            // flush() exists from API 21. Older releases sync through CookieSyncManager, which has
            // to be created before it can be used.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                cookieManager.flush();
            } else {
                CookieSyncManager.createInstance(ctx).sync();
            }
        }
    }

    /**
     * SERIAL_EXECUTOR runs UpdateCookieTask instances one at a time in submission order, so two
     * updates cannot interleave their read-merge-write of the stored list. A null string is
     * ignored, and an empty one is dropped by the task.
     */
    public static void updateWebViewCookies(Context context, String url, String cookieString) {
        if (cookieString != null) {
            new UpdateCookieTask(context, url, cookieString).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * Builds the client only once; later calls reuse it whatever context they pass, until
     * destroy(). Its cookie jar is SyncCookieHandler, so its cookies are read from and written to
     * the WebView CookieManager.
     */
    public static Request request(Context context) {
        if ( sClient == null ) {
            mCookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // With this as the only spec, plain http URLs are refused, because no cleartext spec
            // is listed.
            builder.connectionSpecs(Collections.singletonList(spec));
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(20, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            builder.cookieJar(new SyncCookieHandler());
            sClient = builder.build();
        }
        return new Request(context);
    }

    /**
     * Collects the headers, body and log lines for one HTTP call. The log is printed only at the
     * end of send().
     */
    public static class Request {

        private List<String> mLog = new ArrayList<>();
        private String mUrl;
        private Context mContext;
        /**
         * This instance stays null when the context is null, and post() then adds no stored
         * values.
         */
        private PreferenceStore mPrefUtil;

        private okhttp3.Request.Builder mBuilder = new okhttp3.Request.Builder();

        Request(Context context) {
            if ( context != null ) {
                mPrefUtil = new PreferenceStore(context);
            }
            // When an app key is set, a key from the stored notice response, if there is one,
            // replaces it globally before the header is added.
            if ( mAppKey != null ) {
                NoticeResponse noticeResponse = NoticeApi.getNoticeResponse(context);
                if (noticeResponse != null) {
                    String key = noticeResponse.credential.app_key;
                    if (key != null) {
                        mAppKey = key;
                    }
                }
                mBuilder.addHeader("App-Key", mAppKey );
                mLog.add("App-Key: " + mAppKey);
            }
            String agent = getDefaultAgent(context);
            if ( agent != null ) {
                mBuilder.addHeader("User-Agent", agent);
                mLog.add("User Agent: " + agent);
            }
            mContext = context;
        }

        /**
         * Returns an unexecuted Call. Unlike send(), it neither checks connectivity nor logs. It
         * throws NullPointerException after destroy() until request() rebuilds the client.
         */
        public Call call() {
            return sClient.newCall(mBuilder.build());
        }

        /**
         * Mutates the caller's map. A non-empty stored dbm is added, and dbm_key comes from az_dbm
         * or moo_dbm depending on which host fragment mUrl contains, overwriting caller values
         * under those keys. url() must be called first, because mUrl is read here.
         */
        public Request post(Map<String, String> map) {
            if ( map != null ) {
                FormBody.Builder builder = new FormBody.Builder();

                if (mPrefUtil != null) {

                    if (!mPrefUtil.getString("dbm", "").isEmpty()) {
                        map.put("dbm", mPrefUtil.getString("dbm", ""));
                    }

                    if (mUrl.contains("offerportal.example")) {
                        if (!mPrefUtil.getString("az_dbm", "").isEmpty()) {
                            map.put("dbm_key", mPrefUtil.getString("az_dbm", ""));
                        }
                    }

                    if (mUrl.contains("rewardapp.example")) {
                        if (!mPrefUtil.getString("moo_dbm", "").isEmpty()) {
                            map.put("dbm_key", mPrefUtil.getString("moo_dbm", ""));
                        }
                    }
                }

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String value = entry.getValue();
                    // A null value is sent as an empty string, so {a=null} posts "a=".
                    if ( value == null ) {
                        Logger.d("Http post(), value is null, key=" + entry.getKey());
                        value = "";
                    }
                    builder.add(entry.getKey(), value);
                }
                mLog.add("PARAM: " + map.toString());
                mBuilder.post(builder.build());
            }
            return this;
        }

        /**
         * Executes synchronously on the calling thread, so it cannot run on the main thread.
         * Offline, or no client, gives Error.OFFLINE. A non-2xx code or an IOException gives
         * Error.NETWORK. Otherwise the body text is returned in a Result with a null error.
         */
        public Result send() {
            Result result;
            String content = null;
            if ( com.torvito.util.DeviceUtils.isOnline(mContext) && sClient != null ) {
                try {
                    Response response = sClient.newCall(mBuilder.build()).execute();
                    mLog.add("Code: " + response.code() + " " + response.message());
                    if (response.isSuccessful()) {
                        // string() reads and closes the body, while unsuccessful responses are
                        // closed explicitly.
                        content = response.body().string();
                    } else {
                        response.close();
                    }
                } catch (IOException ex) {
                    mLog.add("Error: " + ex.getMessage());
                }

                if ( content != null ) {
                    mLog.add("Response: " + content);
                    result = new Result(null, content);
                } else {
                    result = new Result(Error.NETWORK);
                }
            } else {
                result = new Result(Error.OFFLINE);
            }

            for (String line : mLog) {
                // The hex hash code groups all log lines of one request together.
                Logger.d("HTTP[" + Integer.toHexString(hashCode()) + "] " + line);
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
            // The entry goes in at index 0 so the URL heads the log even though header lines were
            // added earlier in the constructor.
            mLog.add(0, "URL: " + url);
            return this;
        }
    }

    /**
     * Merges a "name=value; name2=value2" string into the stored cookie list on a background
     * thread.
     */
    private static class UpdateCookieTask extends AsyncTask<Void, Void, Void> {

        private final Context mContext;
        private String mUrl;
        private String mCookieString;

        public UpdateCookieTask(Context context, String url, String cookieString) {
            mUrl = url;
            mCookieString = cookieString;
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if ( !mCookieString.isEmpty() ) {
                try {
                    if ( mPrefUtil == null ) {
                        mPrefUtil = new PreferenceStore(mContext);
                    }
                    // Existing entries are keyed by cookie name, and each keeps its stored JSON
                    // unchanged.
                    String savedCookies = mPrefUtil.getString(COOKIES, "");
                    Map<String, String> currentCookies = new HashMap<>();
                    if (!savedCookies.isEmpty()) {
                        if (savedCookies.contains("||")) {
                            String[] cookieArray = savedCookies.split("\\|\\|");
                            for (String c : cookieArray) {
                                HttpCookie httpCookie = App.gson().fromJson(c, HttpCookie.class);
                                currentCookies.put(httpCookie.getName(), c);
                            }
                        } else if (savedCookies.contains("|")) {
                            String[] cookieArray = savedCookies.split("\\|");
                            for (String c : cookieArray) {
                                HttpCookie httpCookie = App.gson().fromJson(c, HttpCookie.class);
                                currentCookies.put(httpCookie.getName(), c);
                            }
                        }
                    }

                    String[] cookies = mCookieString.split(";");
                    for (String cookie : cookies) {
                        // Splitting only on the first '=' turns "t=a=b" into name "t" and value
                        // "a=b". Pieces without '=' are skipped, as are all pairs when the url
                        // maps to no domain.
                        String[] arr = cookie.split("=", 2);
                        if (arr.length >= 2) {
                            String domain = getDomain(mUrl);
                            if (domain != null) {
                                String name = arr[0].trim();
                                String value = arr[1].trim();
                                HttpCookie httpCookie;
                                try {
                                    httpCookie = new HttpCookie(name, value);
                                } catch (IllegalArgumentException iae) {
                                    // HttpCookie rejects an illegal name with
                                    // IllegalArgumentException, and that pair is skipped.
                                    continue;
                                }
                                httpCookie.setDomain(domain);
                                httpCookie.setPath("/");
                                // 365 * 24 * 60 * 60 = 31,536,000 seconds, which is one year.
                                httpCookie.setMaxAge(365 * 24 * 60 * 60);

                                // A new cookie replaces a stored one with the same name, whatever
                                // the stored cookie's domain.
                                if (currentCookies.containsKey(name)) {
                                    currentCookies.remove(name);
                                }

                                currentCookies.put(name, App.gson().toJson(httpCookie, HttpCookie.class));
                            }
                        }
                    }

                    // Every entry, the last included, is followed by "||", so two cookies give
                    // "{...}||{...}||". Even one entry therefore contains "||" and is read back by
                    // the "||" branch, and split drops the trailing empty piece.
                    StringBuilder builder = new StringBuilder();
                    for (Map.Entry<String, String> entry : currentCookies.entrySet()) {
                        builder.append(entry.getValue());
                        builder.append("||");
                    }

                    mPrefUtil.putString(COOKIES, builder.toString());
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                }
            }
            return null;
        }
    }
}
