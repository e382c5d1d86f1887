package com.torvito.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;

import com.torvito.util.PreferenceStore;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private Context context;
    private MockWebServer server;

    /** An HTTPS MockWebServer with the build's self-signed certificate, its TLS made by the JDK, not Conscrypt. */
    public static MockWebServer httpsServer() throws Exception {
        char[] pw = "offerhub".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pw);
        }
        Provider[] providers = Security.getProviders();
        int pos = Arrays.asList(providers).indexOf(Security.getProvider("Conscrypt"));
        if (pos >= 0) Security.removeProvider("Conscrypt");
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            ssl.createSSLEngine();
            MockWebServer server = new MockWebServer();
            server.useHttps(ssl.getSocketFactory(), false);
            return server;
        } finally {
            if (pos >= 0) Security.insertProviderAt(providers[pos], pos + 1);
        }
    }

    public static void setOffline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        App.init(context);
        Http.destroy();
        server = httpsServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Result post(String path) {
        Map<String, String> params = new HashMap<>();
        params.put("q", "1");
        return Http.request(context, "key-1").url(server.url(path).toString()).post(params).send();
    }

    @Test
    public void sendReturnsBodyWithAppKeyAgentAndDbm() throws Exception {
        new PreferenceStore(context).putString("dbm", "dbm-9");
        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));

        Result result = post("/api");

        assertNull(result.error);
        assertEquals("{\"ok\":1}", result.content);
        RecordedRequest request = server.takeRequest();
        assertEquals("key-1", request.getHeader("App-Key"));
        assertTrue(request.getHeader("User-Agent").length() > 0);
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("dbm=dbm-9") && body.contains("q=1"));
    }

    @Test
    public void httpErrorGivesNetwork() {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("x"));
        assertEquals(Error.NETWORK, post("/api").error);
    }

    @Test
    public void noConnectionGivesOffline() {
        setOffline(context);
        assertEquals(Error.OFFLINE, post("/api").error);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void syncCookieHandlerSendsCookieManagerCookies() throws Exception {
        String url = server.url("/api").toString();
        CookieManager.getInstance().setCookie(url, "sid=abc");
        server.enqueue(new MockResponse().setBody("ok"));

        post("/api");

        assertEquals("sid=abc", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void updatedCookiesGoIntoCookieManager() throws Exception {
        String url = "https://www.offerportal.example/wall";
        Http.updateWebViewCookies(context, url, "a=1; b=YQ==");
        for (int i = 0; i < 100 && new PreferenceStore(context).getString("set-cookie", "").isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        Http.setupWebViewCookies(context, url);

        // Robolectric's CookieManager matches by host suffix only: ask for the domain the cookies were set on
        String cookies = CookieManager.getInstance().getCookie(Http.getDomain(url));
        assertTrue(cookies, cookies.contains("a=1") && cookies.contains("b=YQ=="));
    }
}
