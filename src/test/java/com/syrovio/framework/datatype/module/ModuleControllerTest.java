/*
 * Drives ModuleController through a real fragment. Frag builds the Ctl in beforeOnCreate and
 * stores it in sCtl; Ctl records in sLog what reaches it and hands the parsed result to sResult.
 * setUp replaces three of AppProxy's managers by reflection with recording ones, points "net_url"
 * at a MockWebServer and adds the fragment, whose layout gives the container and loading views. A
 * test submits a ReqBody, and awaitCalls waits for the OkHttp calls and the posted main-looper
 * work. The assertions then read the log, the result and which views and images are shown. Further
 * tests cover the empty and error views, pull-to-refresh, and the fragment's low-memory and
 * removal handling.
 */
package com.syrovio.framework.datatype.module;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.syrovio.framework.R;
import com.syrovio.framework.application.AppProxy;
import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.core.IAppProxyManager;
import com.syrovio.framework.core.IEnvManager;
import com.syrovio.framework.core.impl.AccountManager;
import com.syrovio.framework.core.impl.HttpManager;
import com.syrovio.framework.core.impl.ImageManager;
import com.syrovio.framework.core.impl.NetStatusManager;
import com.syrovio.framework.datatype.json.SafeJson;
import com.syrovio.framework.datatype.request.ReqBody;
import com.syrovio.framework.datatype.response.ResBody;
import com.syrovio.framework.mvp.core.IPresenter;
import com.syrovio.framework.view.action.IActivityListener;
import com.syrovio.framework.view.fragment.ArtFragment;
import com.syrovio.framework.view.widget.ToolBar;
import com.syrovio.framework.widget.pullrefresh.PullToRefreshBase;
import com.syrovio.framework.widget.pullrefresh.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class ModuleControllerTest {
    /**
     * Static because Frag and Ctl are created through the fragment lifecycle and reach the test
     * only through these fields; setUp clears the log.
     */
    static final List<String> sLog = new CopyOnWriteArrayList<>();
    static Object sResult;
    /**
     * The value Ctl.getErrorRes returns; setUp resets it to 0.
     */
    static int sErrorRes;
    static Ctl sCtl;

    public static class Item {
        String name;
    }

    /**
     * Each trigger only logs a word, so tests can see which one the controller called.
     */
    static class Presenter implements IPresenter {
        public void triggerDeep() { sLog.add("deep"); }
        public void triggerRefresh() { sLog.add("refresh"); }
        public void triggerNextPage() { sLog.add("next"); }
        public void triggerRetry() { sLog.add("retry"); }
    }

    /** The app's controller: a list and a scroll view, recording what reaches it. */
    static class Ctl extends ModuleController<Presenter> {
        Ctl(LayoutInflater inflater, ViewGroup container, IActivityListener listener) {
            super(inflater, container, listener);
            // Set after super returns, replacing whatever the base constructor left.
            mPresenter = new Presenter();
        }

        @Override
        public View getChildView() {
            LinearLayout child = new LinearLayout(getContext());
            child.setOrientation(LinearLayout.VERTICAL);
            // The list and the scroll view share the height equally, each with weight 1 and zero
            // height.
            child.addView(getRefreshListView(), new LinearLayout.LayoutParams(-1, 0, 1));
            child.addView(getRefreshScrollView(R.layout.mp_empty), new LinearLayout.LayoutParams(-1, 0, 1));
            return child;
        }

        @Override
        public boolean handleMessageDelegate(ResBody msg) {
            sResult = msg.response;
            // Returns true, since adding to this list always succeeds.
            return sLog.add("result");
        }

        @Override
        public boolean handleError(String url, Object error) {
            sLog.add("error:" + error);
            // Logs the error object, such as an image resource id or a message, before the default
            // handling.
            return super.handleError(url, error);
        }

        @Override
        public void handleCancel() {
            sLog.add("cancel");
            super.handleCancel();
        }

        @Override
        public int getErrorRes() {
            return sErrorRes;
        }
    }

    public static class Frag extends ArtFragment<Ctl> {
        @Override
        protected void beforeOnCreate(LayoutInflater inflater, View container, Bundle savedInstanceState) {
            // Created before the fragment's own view setup and published in sCtl, since the test
            // never constructs it.
            sCtl = mController = new Ctl(inflater, (ViewGroup) container, this);
        }

        @Override
        protected void afterOnCreate(LayoutInflater inflater, View container, Bundle savedInstanceState) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    private MockWebServer mServer;
    private FragmentActivity mActivity;
    private Frag mFrag;
    private ViewGroup mBody, mLoad;

    @Before
    public void setUp() throws Exception {
        sLog.clear();
        sErrorRes = 0;
        mServer = new MockWebServer();
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
        // Fresh managers per test, set straight into AppProxy's private fields; the account and
        // image managers log "login" and "clear" instead of acting.
        setProxyField("mNetStatusManager", new NetStatusManager());
        setProxyField("mAccountManager", new AccountManager() {
            @Override
            public void login(Context context) { sLog.add("login"); }
        });
        setProxyField("mImageManager", new ImageManager() {
            @Override
            public void clearMemory() { sLog.add("clear"); }
        });
        // With UNKN the base URL comes from "net_url", so every request goes to this server.
        proxy().getEnvManager().setCurrentEnv(IEnvManager.AppEnvironment.UNKN);
        setServer(mServer.url("/").toString());
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mFrag = new Frag();
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFrag).commitNow();
        // Runs the work queued while the fragment was added.
        shadowOf(getMainLooper()).idle();
        mBody = mActivity.findViewById(R.id.container);
        mLoad = mActivity.findViewById(R.id.loading);
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    private static IAppProxyManager proxy() {
        return AppProxyFactory.getProxy();
    }

    private static void setProxyField(String name, Object value) throws Exception {
        Field field = AppProxy.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(proxy(), value);
    }

    private static void setServer(String url) {
        proxy().getPrefManager().saveValue("net_url", url);
    }

    /** Puts a client in the HttpManager; returns the one it had. */
    private static OkHttpClient swapClient(OkHttpClient client) throws Exception {
        // The field is static, hence get(null) and set(null, ...); callers put the old client back
        // in a finally block.
        Field field = HttpManager.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient old = (OkHttpClient) field.get(null);
        field.set(null, client);
        return old;
    }

    /** Runs each call on its own thread, and returns once it is answered (or after 2 s). */
    static class AnswerFirst extends ThreadPoolExecutor {
        AnswerFirst() {
            super(0, Integer.MAX_VALUE, 1, TimeUnit.SECONDS, new SynchronousQueue<>());
        }

        @Override
        public void execute(Runnable call) {
            CountDownLatch answered = new CountDownLatch(1);
            super.execute(() -> {
                call.run();
                answered.countDown();
            });
            try {
                answered.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * A null response class asks for the raw JSON as SafeJson; the two flags are copied onto the
     * body.
     */
    private static ReqBody req(Class<?> response, boolean showSysError, boolean showLoginPage) {
        ReqBody body = new ReqBody("item", response);
        body.showSysError = showSysError;
        body.showLoginPage = showLoginPage;
        return body;
    }

    /** Submits and waits until the call and its callback are over and something reached the app. */
    private List<String> send(ReqBody body, MockResponse response) throws Exception {
        if (response != null) {
            mServer.enqueue(response);
        }
        // Cleared after enqueueing, so the returned live list holds only what this submit
        // produced.
        sLog.clear();
        sCtl.submit(body);
        awaitCalls();
        return sLog;
    }

    private static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    /**
     * Polls every 10 ms for up to 20 s, until something is logged and no OkHttp call is running,
     * running posted main-looper tasks each round. The final idle flushes what the last callbacks
     * posted.
     */
    private void awaitCalls() throws InterruptedException {
        OkHttpClient client = proxy().getHttpManager().getOkHttpClient();
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && (sLog.isEmpty() || client.dispatcher().runningCallsCount() > 0); ) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The resource id the shown image was created from, used to tell error causes apart.
     */
    private int shownImage(int imageViewId) {
        return shadowOf(((ImageView) mLoad.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Disables wifi, clears the active network and marks mobile disconnected, so the net status
     * manager reports no network.
     */
    private static void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Sends down, two moves (half and full distance) and up at x 50 from y 100; a positive dy
     * pulls down, a negative one pulls up.
     */
    private static void drag(View view, float dy) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] moved = {0, dy / 2, dy, dy};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(0, 0, actions[i], 50, 100 + moved[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void submitShowsLoadingThenHandsDataToDelegateAsRequested() throws Exception {
        mServer.enqueue(json("{'code':0,'data':{'name':'a'}}"));
        assertTrue(sCtl.submit(req(Item.class, false, true)));
        // Runs just the first posted task, which shows the loading view before the call is
        // answered.
        shadowOf(getMainLooper()).runOneTask();
        View loading = mLoad.getChildAt(0).findViewById(R.id.prodlg_loading_iv);
        assertTrue(((AnimationDrawable) loading.getBackground()).isRunning());
        awaitCalls();
        assertEquals("a", ((Item) sResult).name);
        assertEquals(View.VISIBLE, mBody.getVisibility());
        // After the answer the body is shown again and the loading container is emptied.
        assertEquals(0, mLoad.getChildCount());
        assertEquals("/api/item", mServer.takeRequest().getPath());

        // With no response class the result is the data object as SafeJson, without the code
        // field.
        send(req(null, false, true), json("{'code':0,'data':{'name':'b'}}"));
        assertEquals("b", ((SafeJson) sResult).optString("name"));
        assertFalse(((SafeJson) sResult).has("code"));
        // A data array arrives wrapped under the key data.
        send(req(null, false, true), json("{'code':0,'data':[1]}"));
        assertEquals(1, ((SafeJson) sResult).optJSONArray("data").length());
        // When data is missing, the whole message, code included, arrives as SafeJson even though
        // Item was asked for.
        send(req(Item.class, false, true), json("{'code':0}"));
        assertTrue(((SafeJson) sResult).has("code"));

        // a second request while the first is loading is refused, and the first one's answer comes
        mServer.enqueue(json("{'code':0,'data':{'name':'d'}}"));
        sLog.clear();
        assertTrue(sCtl.submit(req(null, false, true)));
        // Refused while the first is still loading; only the first's answer reaches sResult.
        assertFalse(sCtl.submit(req(Item.class, false, true)));
        awaitCalls();
        assertEquals("d", ((SafeJson) sResult).optString("name"));

        // an answer that comes before request() has returned still reaches the app
        OkHttpClient client = swapClient(proxy().getHttpManager().getOkHttpClient().newBuilder()
                .dispatcher(new Dispatcher(new AnswerFirst())).build());
        try {
            send(req(null, false, true), json("{'code':0,'data':{'name':'c'}}"));
            assertEquals("c", ((SafeJson) sResult).optString("name"));
        } finally {
            swapClient(client);
        }
    }

    @Test
    public void failedCallsShowErrorViewByCause() throws Exception {
        setServer("http://unknown.invalid/");
        // An unresolvable host fails with the no-internet image, and the body is hidden behind the
        // error view.
        assertEquals(Collections.singletonList("error:" + R.mipmap.img_no_internet), send(req(null, true, true), null));
        assertEquals(View.GONE, mBody.getVisibility());
        assertEquals(R.mipmap.img_no_internet, shownImage(R.id.error_retry_iv));

        setServer(mServer.url("/").toString());
        // A one-second read timeout makes the silent server fail quickly; the timeout shows the
        // 404 image.
        OkHttpClient client = swapClient(proxy().getHttpManager().getOkHttpClient().newBuilder()
                .readTimeout(1, TimeUnit.SECONDS).build());
        try {
            mServer.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
            assertEquals(Collections.singletonList("error:" + R.mipmap.img_404), send(req(null, true, true), null));
            assertEquals(R.mipmap.img_404, shownImage(R.id.error_retry_iv));
        } finally {
            swapClient(client);
        }

        // With showSysError false, a 500 logs the fixed failure text and leaves no error view.
        assertEquals(Collections.singletonList("error:请求失败"), send(req(null, false, true), new MockResponse().setResponseCode(500)));
        assertEquals(0, mLoad.getChildCount());

        goOffline();
        int requests = mServer.getRequestCount();
        // Offline, submit returns false at once, sends nothing and shows the no-internet image.
        assertFalse(sCtl.submit(req(null, true, true)));
        shadowOf(getMainLooper()).idle();
        assertEquals(R.mipmap.img_no_internet, shownImage(R.id.error_retry_iv));
        assertEquals(requests, mServer.getRequestCount());
    }

    @Test
    public void serverCodesErrorCancelToastAndLogin() throws Exception {
        proxy().getAccountManager().saveToken("t");
        // Code 401 shows the default image, calls login, clears the token and toasts a fixed text.
        List<String> log = send(req(null, true, true), json("{'code':401}"));
        assertTrue(log.containsAll(Arrays.asList("error:" + R.mipmap.img_default, "login")));
        assertFalse(proxy().getAccountManager().isLogin());
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // With showLoginPage false, a 401 neither calls login nor toasts.
        assertEquals(Collections.singletonList("error:" + R.mipmap.img_default), send(req(null, true, false), json("{'code':401}")));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Code 404 shows the 404 image and toasts the server message.
        assertEquals(Collections.singletonList("error:" + R.mipmap.img_404), send(req(null, true, true), json("{'code':404,'message':'gone'}")));
        assertEquals("gone", ShadowToast.getTextOfLatestToast());
        // Code 409 passes the message itself to handleError and adds one more toast.
        assertEquals(Collections.singletonList("error:busy"), send(req(null, true, true), json("{'code':409,'message':'busy'}")));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Any other code goes to handleCancel and toasts its message.
        assertEquals(Collections.singletonList("cancel"), send(req(null, true, true), json("{'code':7,'message':'other'}")));
        assertEquals("other", ShadowToast.getTextOfLatestToast());
        // A body that is not JSON still ends in exactly one error.
        log = send(req(null, false, true), json("not json"));
        assertEquals(1, log.size());
        assertTrue(log.get(0).startsWith("error:"));
    }

    @Test
    public void emptyAndErrorViewsRetryOrLogin() {
        // The empty view hides the body and shows the 404 image; a click on it retries and removes
        // it.
        sCtl.onEmpty("item", "none");
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, mBody.getVisibility());
        assertEquals(R.mipmap.img_404, shownImage(R.id.empty_retry_iv));
        mLoad.findViewById(R.id.layout_empty).performClick();
        assertEquals(View.VISIBLE, mBody.getVisibility());
        assertEquals(0, mLoad.getChildCount());

        // onError logs through handleError; clicking this error view retries.
        sCtl.onError("item", R.mipmap.img_no_internet, true);
        shadowOf(getMainLooper()).idle();
        mLoad.findViewById(R.id.layout_error).performClick();
        assertEquals(View.VISIBLE, mBody.getVisibility());

        // With no error object the image comes from getErrorRes, and a click on this view logs
        // login rather than retry.
        sErrorRes = R.mipmap.img_404;
        sCtl.onError("item", null, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(R.mipmap.img_404, shownImage(R.id.error_retry_iv));
        mLoad.findViewById(R.id.layout_error).performClick();
        assertEquals(Arrays.asList("retry", "error:" + R.mipmap.img_no_internet, "retry", "error:null", "login"), sLog);
    }

    @Test
    public void pullToRefreshOnListAndScrollView() {
        PullToRefreshBase<?> list = mActivity.findViewById(R.id.ptr_lv);
        PullToRefreshBase<?> scroll = mActivity.findViewById(R.id.ptr_sv);
        // The four list drags and the finish call produce the refresh, deep, refresh and next
        // triggers asserted below; setPtrFinished returns the pull-up to RESET.
        drag(list, 200);
        assertEquals(State.REFRESHING, list.getPullDownState());
        drag(list, 200);
        assertEquals(State.RESET, list.getPullDownState());
        drag(list, 500);
        drag(list, -200);
        sCtl.setPtrFinished();
        assertEquals(State.RESET, list.getPullUpState());
        drag(list, -200);
        assertEquals(Arrays.asList("refresh", "deep", "refresh", "next"), sLog);

        sCtl.setPtrFinished();
        // A pull up during a pull-down refresh resets the pull-down, and the next pull up starts a
        // pull-up refresh.
        drag(scroll, 200);
        drag(scroll, -200);
        assertEquals(State.RESET, scroll.getPullDownState());
        drag(scroll, -200);
        assertEquals(State.REFRESHING, scroll.getPullUpState());
        sCtl.setPtrFinished();
        // Offline, a pull down stays RESET and triggers nothing, so this part adds only refresh
        // and next to the log.
        goOffline();
        drag(scroll, 200);
        assertEquals(State.RESET, scroll.getPullDownState());
        assertEquals(Arrays.asList("refresh", "deep", "refresh", "next", "refresh", "next"), sLog);
    }

    @Test
    public void artFragmentHostsControllerAndEndsItsCalls() throws Exception {
        // The fragment's layout holds a ToolBar, and the container has a single child.
        assertTrue(mActivity.findViewById(R.id.toolbar) instanceof ToolBar);
        assertEquals(1, mBody.getChildCount());
        // Low memory reaches the image manager's clearMemory.
        mActivity.onLowMemory();
        assertEquals(Collections.singletonList("clear"), sLog);

        // NO_RESPONSE keeps the call open, so it is still running when the fragment is removed.
        mServer.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        sCtl.submit(req(null, true, true));
        mServer.takeRequest();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, mLoad.getChildCount());
        mActivity.getSupportFragmentManager().beginTransaction().remove(mFrag).commitNow();
        sLog.clear();
        sLog.add("destroyed"); // awaitCalls then waits for the call's end only
        awaitCalls();
        // Removing the fragment ended the call, and no callback reached the controller afterwards.
        assertEquals(0, proxy().getHttpManager().getOkHttpClient().dispatcher().runningCallsCount());
        assertEquals(Collections.singletonList("destroyed"), sLog);
        // The fragment's views are gone from the activity.
        assertNull(mActivity.findViewById(R.id.container));
    }
}
