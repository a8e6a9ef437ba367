/*
 * Checks the managers behind AppProxy with Robolectric. It covers typed preferences, environment
 * URLs and the persisted environment choice, and the account token. It also covers how request
 * fields become query strings, form bodies and JSON bodies. Network state is read from the system
 * services, with the change event sent over RxBus, and the transfer cache hands objects over.
 */
package com.syrovio.framework.core.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.core.IAccountManager;
import com.syrovio.framework.core.IEnvManager.AppEnvironment;
import com.syrovio.framework.core.INetStatusManager;
import com.syrovio.framework.core.IPrefManager;
import com.syrovio.framework.core.ITransferCache;
import com.syrovio.framework.datatype.request.BaseRequest;
import com.syrovio.framework.event.NetChangeEvent;
import com.syrovio.framework.event.rxbus.RxBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.Disposable;
import okhttp3.FormBody;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class CoreManagersTest {

    /** A request as an app writes one: every field becomes a parameter. */
    public static class Req extends BaseRequest {
        public String name = "a b&é";
        public Object n;
        public String none;

        Req(Object n) {
            super("t");
            this.n = n;
        }
    }

    private IPrefManager mPrefs;

    @Before
    public void setUp() {
        mPrefs = AppProxyFactory.getProxy().getPrefManager();
    }

    @Test
    public void preferencesSaveReadRemove() {
        // Each type is read back by passing a default of the same type; a missing key returns that
        // default.
        mPrefs.saveValue("s", "x");
        mPrefs.saveValue("i", 3);
        mPrefs.saveValue("l", 4L);
        mPrefs.saveValue("f", 1.5f);
        mPrefs.saveValue("b", true);
        assertEquals("x", mPrefs.getValue("s", ""));
        assertEquals(Integer.valueOf(3), mPrefs.getValue("i", 0));
        assertEquals(Long.valueOf(4L), mPrefs.getValue("l", 0L));
        assertEquals(Float.valueOf(1.5f), mPrefs.getValue("f", 0f));
        assertTrue(mPrefs.getValue("b", false));
        assertEquals("d", mPrefs.getValue("absent", "d"));
        mPrefs.removeValue("s");
        assertEquals("d", mPrefs.getValue("s", "d"));
        assertEquals(Integer.valueOf(3), mPrefs.getValue("i", 0));
        // Clears every key, so the defaults come back for i and b.
        mPrefs.removeAllValues();
        assertEquals(Integer.valueOf(9), mPrefs.getValue("i", 9));
        assertFalse(mPrefs.getValue("b", false));
    }

    @Test
    public void environmentUrlsAndPersistedChoice() {
        // A manager with no saved choice starts at BETA.
        EnvManager fresh = new EnvManager();
        assertEquals(AppEnvironment.BETA, fresh.getCurrentEnv());
        String[] heads = {"https://test1.example/", "https://test2.example/", "https://prod.example/"};
        AppEnvironment[] envs = {AppEnvironment.ALFA, AppEnvironment.BETA, AppEnvironment.PROD};
        for (int i = 0; i < envs.length; i++) {
            AppProxyFactory.getProxy().getEnvManager().setCurrentEnv(envs[i]);
            assertEquals(heads[i] + "api/", AppProxyFactory.getProxy().getEnvManager().getEnvUrl());
        }
        EnvManager env = (EnvManager) AppProxyFactory.getProxy().getEnvManager();
        // UNKN uses the prod head until "net_url" is saved, then builds its URLs from that value:
        // "api/" for the API, "app" for the H5 head, and the given path for getEnvH5.
        env.setCurrentEnv(AppEnvironment.UNKN);
        assertEquals("https://prod.example/", env.getEnvHead());
        mPrefs.saveValue("net_url", "http://127.0.0.1:8/");
        assertEquals("http://127.0.0.1:8/api/", env.getEnvUrl());
        assertEquals("http://127.0.0.1:8/app", env.getEnvHeadH5());
        assertEquals("http://127.0.0.1:8/h5", env.getEnvH5("h5"));
        // A new manager reads back UNKN, so setCurrentEnv persists the choice.
        assertEquals(AppEnvironment.UNKN, new EnvManager().getCurrentEnv());
    }

    @Test
    public void accountTokenLogoutAndParams() throws Exception {
        IAccountManager account = AppProxyFactory.getProxy().getAccountManager();
        assertFalse(account.isLogin());
        account.saveToken("tok");
        assertEquals("tok", account.getToken());
        assertTrue(account.isLogin());
        for (String key : Arrays.asList("user_memmber_id", "user_avatar", "letter_member_id", "key_member")) {
            mPrefs.saveValue(key, "v");
        }
        // logout removes the member keys and user_token, so they read back as null and isLogin
        // turns false.
        account.logout();
        assertFalse(account.isLogin());
        for (String key : Arrays.asList("user_memmber_id", "user_avatar", "letter_member_id", "key_member", "user_token")) {
            assertNull(mPrefs.getValue(key, null));
        }

        // Parameters come sorted by name, each value percent-encoded in UTF-8 (space %20, & %26, é
        // as two bytes) and followed by &; null input gives an empty string.
        assertEquals("n=7&name=a%20b%26%C3%A9&request_tag=t&", account.getStringParams(new Req(7)));
        assertEquals("", account.getStringParams(null));
        assertEquals("{n=7, name=a b&é, request_tag=t}", account.getSortedParams(new Req(7)).toString());
        // With n null only name and request_tag remain, so null fields are dropped; none is
        // dropped in every case.
        assertEquals(Arrays.asList("name", "request_tag"),
                new ArrayList<>(account.getSortedParams(new Req(null)).keySet()));
        // The form holds n, name and request_tag, in that sorted order.
        FormBody form = account.getFormBody(new Req(true));
        assertEquals(3, form.size());
        assertEquals("n=true name=a b&é", form.name(0) + "=" + form.value(0) + " " + form.name(1) + "=" + form.value(1));
        Buffer json = new Buffer();
        account.getRequestBody(new Req(7)).writeTo(json);
        assertEquals("{\"name\":\"a b\\u0026é\",\"n\":7,\"request_tag\":\"t\"}", json.readUtf8());
    }

    @Test
    public void networkStateAndChangeEvent() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ShadowConnectivityManager shadowCm = shadowOf(cm);
        INetStatusManager net = AppProxyFactory.getProxy().getNetStatusManager();

        // Toggling wifi changes isWifiAvailable, but the net stays available while the default
        // active network is up.
        wifi.setWifiEnabled(true);
        assertTrue(net.isWifiAvailable());
        assertTrue(net.isNetAvailable());
        wifi.setWifiEnabled(false);
        assertFalse(net.isWifiAvailable());
        assertTrue(net.isNetAvailable());
        // With no active network and mobile disconnected, the net is unavailable, and enabling
        // wifi alone does not bring it back.
        shadowCm.setActiveNetworkInfo(null);
        shadowCm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        assertFalse(net.isNetAvailable());
        wifi.setWifiEnabled(true);
        assertFalse(net.isNetAvailable());

        shadowCm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        List<NetChangeEvent> events = new ArrayList<>();
        // Collects every NetChangeEvent posted while subscribed; disposed at the end.
        Disposable d = RxBus.getInstance().toObservable(NetChangeEvent.class).subscribe(events::add);
        net.registerNetReceiver();
        // The registered receiver turns the broadcast into one event carrying the active network's
        // type, wifi here; after unregistering, a further broadcast adds none.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
        assertEquals(ConnectivityManager.TYPE_WIFI, events.get(0).getNet());
        net.unregisterNetReceiver();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
        d.dispose();
    }

    @Test
    public void transferCacheHandsOver() {
        ITransferCache cache = AppProxyFactory.getProxy().getTransferCache();
        List<String> list = Arrays.asList("a");
        cache.putTransferData("k", list);
        // A null value or a null key is not stored, so neither exists afterwards.
        cache.putTransferData("nul", null);
        cache.putTransferData(null, list);
        assertTrue(cache.existTransferData("k"));
        assertFalse(cache.existTransferData("nul"));
        assertFalse(cache.existTransferData(null));
        // Returns the same object that was put; removing hands it back once and then null.
        assertSame(list, cache.getTransferData("k"));
        assertEquals("def", cache.getTransferData("absent", "def"));
        assertSame(list, cache.removeTransferData("k"));
        assertNull(cache.getTransferData("k"));
        assertNull(cache.removeTransferData("k"));
    }
}
