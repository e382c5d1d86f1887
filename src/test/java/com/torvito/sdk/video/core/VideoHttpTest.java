package com.torvito.sdk.video.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import com.torvito.sdk.core.HttpTest;
import com.torvito.util.PreferenceStore;

import java.util.HashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoHttpTest {
    private Context context;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        App.init(context);
        Http.destroy();
        server = HttpTest.httpsServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void sendUsesStoredNoticeKeyAndDbmAndSavesCookies() throws Exception {
        PreferenceStore prefs = new PreferenceStore(context);
        prefs.putString("dbm", "dbm-7");
        prefs.putString("notice_response", "{\"credential\":{\"app_key\":\"notice-key\"}}");
        server.enqueue(new MockResponse().setBody("done").addHeader("Set-Cookie", "s=1; Path=/"));
        String url = server.url("/v").toString();

        Result result = Http.request(context, "key-2").url(url).post(new HashMap<>()).send();

        assertEquals("done", result.content);
        RecordedRequest request = server.takeRequest();
        assertEquals("notice-key", request.getHeader("App-Key"));
        assertTrue(request.getHeader("User-Agent").length() > 0);
        assertEquals("dbm=dbm-7", request.getBody().readUtf8());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("s=1"));
    }

    @Test
    public void noConnectionGivesOffline() {
        HttpTest.setOffline(context);
        Result result = Http.request(context, "key-2").url(server.url("/v").toString()).post(new HashMap<>()).send();
        assertEquals(Error.OFFLINE, result.error);
    }
}
