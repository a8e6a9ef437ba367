/*
 * Runs the HTTP layer against a MockWebServer on loopback. setUp points the preference "net_url"
 * at the server while the environment is UNKN, so the manager builds its URLs from it, and it
 * saves a token. Tests cover the method and headers the manager sends for each request type,
 * cancel by tag, the cookie jar, and HttpRequest with JSON and string callbacks. Those callbacks
 * write into mGot, and await polls mGot while running main-looper tasks, since results are
 * delivered on the main thread.
 */
package com.syrovio.framework.core.http;

import static org.junit.Assert.*;

import android.os.Build;
import android.os.Looper;

import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.core.IEnvManager;
import com.syrovio.framework.core.IHttpManager;
import com.syrovio.framework.datatype.request.BaseRequest;
import com.syrovio.framework.datatype.request.ReqBody;
import com.syrovio.framework.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /**
     * Has two parameters: q and the tag given to super, which appears as request_tag in the query
     * or body.
     */
    public static class Req extends BaseRequest {
        public String q = "a b";

        Req() {
            super("t");
        }
    }

    public static class Item {
        public String name;
        public int n;
    }

    private final MockWebServer mServer = new MockWebServer();
    /**
     * Slot 0 holds the result or failure; slot 1 holds whether the callback ran on the main looper
     * or, for string callbacks, the text. JUnit makes a new instance per test, so both start null.
     */
    private final Object[] mGot = new Object[2];

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port.
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
        AppProxyFactory.getProxy().getPrefManager().saveValue("net_url", mServer.url("/").toString());
        AppProxyFactory.getProxy().getEnvManager().setCurrentEnv(IEnvManager.AppEnvironment.UNKN);
        AppProxyFactory.getProxy().getAccountManager().saveToken("tok");
    }

    @After
    public void tearDown() throws IOException {
        mServer.shutdown();
    }

    /**
     * Runs up to 1000 rounds of 10 ms, about 10 s, executing posted main-looper tasks each round,
     * then fails if done still returns false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Closes each response so its connection is released; failures are ignored.
     */
    private static final Callback CLOSE = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) {
            response.close();
        }
    };

    @Test
    public void managerRequestsEachMethodWithHeaders() throws Exception {
        IHttpManager http = AppProxyFactory.getProxy().getHttpManager();
        // Expected X-UA value, carrying the SDK level and a mobile network type.
        String ua = "os_name=android;os_version=" + Build.VERSION.SDK_INT + ";app_version=1.0;network=mobile";
        for (ReqBody.ReqType type : ReqBody.ReqType.values()) {
            mServer.enqueue(new MockResponse().setBody("{}"));
            http.request(new ReqBody("items", new Req(), null, type), CLOSE);
            RecordedRequest got = mServer.takeRequest(10, TimeUnit.SECONDS);
            assertEquals(ua, got.getHeader("X-UA"));
            assertEquals("tok", got.getHeader("X-Token"));
            if (type == ReqBody.ReqType.REQ_GET) {
                // GET sends the sorted parameters in the query, with spaces as %20 and each pair
                // followed by &, so the path ends with one.
                assertEquals("GET /api/items?q=a%20b&request_tag=t&", got.getMethod() + " " + got.getPath());
            } else {
                // The HTTP method is the enum name without its four-character REQ_ prefix; these
                // types send the fields as a JSON body instead.
                assertEquals(type.name().substring(4) + " /api/items", got.getMethod() + " " + got.getPath());
                assertEquals("{\"q\":\"a b\",\"request_tag\":\"t\"}", got.getBody().readUtf8());
                assertTrue(got.getHeader("Content-Type").startsWith("application/json"));
            }
        }
    }

    @Test
    public void cancelTagCancelsOnlyThatTag() {
        // The one-second header delay keeps the calls in flight when cancelTag runs.
        mServer.enqueue(new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS));
        IHttpManager http = AppProxyFactory.getProxy().getHttpManager();
        Call tagged = http.getOkHttpClient().newCall(new Request.Builder().url(mServer.url("/a")).tag("T").build());
        Call other = http.getOkHttpClient().newCall(new Request.Builder().url(mServer.url("/b")).tag("U").build());
        tagged.enqueue(CLOSE);
        other.enqueue(CLOSE);
        // Cancels only calls whose request tag equals "T".
        http.cancelTag("T");
        assertTrue(tagged.isCanceled());
        assertFalse(other.isCanceled());
        // Cancelled here so the call tagged "U" does not outlive the test.
        other.cancel();
    }

    @Test
    public void cookieJarSendsTheNewestValueOfAName() {
        HttpUrl url = HttpUrl.get("http://h.test/");
        // The jar starts with a=1; saving a=2 replaces it and b=1 is added, so only the newest a
        // is sent.
        HttpCookie jar = new HttpCookie(Cookie.parse(url, "a=1"));
        jar.saveFromResponse(url, Arrays.asList(Cookie.parse(url, "b=1"), Cookie.parse(url, "a=2")));
        List<String> sent = new ArrayList<>();
        for (Cookie cookie : jar.loadForRequest(url)) {
            sent.add(cookie.name() + "=" + cookie.value());
        }
        assertEquals("[b=1, a=2]", sent.toString());
        jar.clearCookies();
    }

    private JsonCallback<Item> itemCallback() {
        return new JsonCallback<Item>() {
            @Override
            public void onFailure(Exception e) {
                mGot[0] = e;
                // Recorded so the test can check delivery on the main thread.
                mGot[1] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onResponse(Item response) {
                mGot[0] = response;
                mGot[1] = Looper.myLooper() == Looper.getMainLooper();
            }
        };
    }

    @Test
    public void jsonGetAndHexPostParsedOnMainThread() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"name\":\"x\",\"n\":2}"));
        new HttpRequest("page").request(HttpRequest.GET, mServer.url("/list").toString(),
                Collections.singletonMap("q", "a b"), itemCallback());
        await(() -> mGot[0] != null);
        // HttpRequest encodes GET parameters as a form query, with + for a space, unlike the
        // manager's %20.
        assertEquals("/list?q=a+b", mServer.takeRequest().getPath());
        assertEquals("x", ((Item) mGot[0]).name);
        assertEquals(2, ((Item) mGot[0]).n);
        assertEquals(true, mGot[1]);

        mGot[0] = null;
        // The second answer is the UTF-8 bytes of a JSON object, written as two hex digits each;
        // the result shows HttpRequest decodes this before parsing, é included.
        StringBuilder hex = new StringBuilder();
        for (byte b : "{\"name\":\"é\",\"n\":3}".getBytes("UTF-8")) {
            hex.append(String.format("%02x", b));
        }
        mServer.enqueue(new MockResponse().setBody(hex.toString()));
        new HttpRequest("page").request(HttpRequest.POST, mServer.url("/save").toString(),
                Collections.singletonMap("k", "v w"), itemCallback());
        await(() -> mGot[0] != null);
        RecordedRequest post = mServer.takeRequest();
        assertEquals("POST", post.getMethod());
        // POST parameters go as a form body, with the space as %20.
        assertEquals("k=v%20w", post.getBody().readUtf8());
        assertEquals("é", ((Item) mGot[0]).name);
        assertEquals(true, mGot[1]);
    }

    @Test
    public void unparsableBodyFailsOnMainThread() throws Exception {
        // A wrong field type, plain text, an array where an object is wanted and an empty body
        // each end in onFailure on the main thread.
        for (String body : new String[]{"{\"n\":\"not a number\"}", "Service Unavailable", "[{\"name\":\"a\"}]", ""}) {
            mGot[0] = null;
            mServer.enqueue(new MockResponse().setBody(body));
            new HttpRequest("page").request(HttpRequest.GET, mServer.url("/bad").toString(), null, itemCallback());
            await(() -> mGot[0] != null);
            assertTrue(body, mGot[0] instanceof Exception);
            assertEquals(body, true, mGot[1]);
        }
    }

    /** Records a failure in mGot[0], or the status and text in mGot[0] and mGot[1]. */
    private final StringCallback mStringCallback = new StringCallback() {
        @Override
        public void onFailure(Exception e) {
            mGot[0] = e;
        }

        @Override
        public void onResponse(int status, String result) {
            mGot[0] = status;
            mGot[1] = result;
        }
    };

    @Test
    public void stringCallbackGetsStatusAndDecodedText() throws Exception {
        mServer.enqueue(new MockResponse().setResponseCode(404).setBody("6f6b"));
        new HttpRequest("page").request(HttpRequest.GET, mServer.url("/s").toString(), null, mStringCallback);
        // Waits on slot 1 because onResponse fills it with the text.
        await(() -> mGot[1] != null);
        // A 404 still goes to onResponse with its status; the hex body becomes the text asserted
        // next.
        assertEquals(404, mGot[0]);
        assertEquals("ok", mGot[1]);
        // Slot 1 keeps the old text, so the next wait watches slot 0.
        mGot[0] = null;
        // This body is not hex, so decoding throws NumberFormatException, which reaches onFailure.
        mServer.enqueue(new MockResponse().setResponseCode(503).setBody("Service Unavailable"));
        new HttpRequest("page").request(HttpRequest.GET, mServer.url("/s").toString(), null, mStringCallback);
        await(() -> mGot[0] != null);
        assertTrue(mGot[0] instanceof NumberFormatException);
        // Per these checks, 404 counts as a client error but 401, 409 and 500 do not; 503 counts
        // as a server error and 404 does not.
        assertTrue(AppUtils.isClientError(404));
        assertFalse(AppUtils.isClientError(401) || AppUtils.isClientError(409) || AppUtils.isClientError(500));
        assertTrue(AppUtils.isSeverError(503));
        assertFalse(AppUtils.isSeverError(404));
    }

    @Test
    public void cancleReqestFailsPendingCalls() throws Exception {
        mServer.enqueue(new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS));
        HttpRequest request = new HttpRequest("screen");
        request.request(HttpRequest.GET, mServer.url("/slow").toString(), null, mStringCallback);
        // Cancelled while the delayed headers are still awaited, so the callback gets an
        // IOException and onResponse never sets slot 1.
        request.cancleReqest();
        await(() -> mGot[0] != null);
        assertTrue(mGot[0] instanceof IOException);
        assertNull(mGot[1]);
    }
}
