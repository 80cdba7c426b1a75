/*
 * Base for Robolectric tests of the SDK: each test starts from SDK static state reset to empty and
 * a new plain Activity as the game. The channel server is static and started only once per test
 * JVM, so its log and host carry across tests, while the pay channel goes back to web before each
 * one. Static fields of SDK and billing classes are reset through the reflective set and get
 * helpers. await polls a condition while running the main looper, so callbacks posted from HTTP
 * threads reach the test.
 */
package com.dorbebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.trivialdrive.util.IabHelper;
import com.dorbebex.common.callback.Callback;
import com.dorbebex.sdk.data.DataCache;
import com.dorbebex.sdk.data.HsURL;
import com.dorbebex.sdk.third.ThirdBase;
import com.dorbebex.sdk.third.ThirdFactory;
import com.dorbebex.sdk.ui.activity.BaseActivity;
import com.dorbebex.sdk.ui.view.FloatView;
import com.dorbebex.sdk.utils.HsHttpUtils;
import com.dorbebex.sdk.utils.HsUtils;
import com.dorbebex.stubs.ChannelServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the channel server stand-in once, resets the SDK's static state and plays the game. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static ChannelServer server;
    protected Activity game;

    /** Collects what a callback is given. */
    protected static class Box<T> implements Callback<T> {
        /**
         * Holds the last result given; calls counts deliveries so tests can require exactly one.
         */
        public T value;
        public int calls;

        @Override
        public void onFinish(T result) {
            value = result;
            calls++;
        }
    }

    @Before
    public void resetSdk() throws Exception {
        if (server == null) {
            server = new ChannelServer("pk1", "secret1");
            // start() returns the host the SDK will call from then on.
            HsURL.setDefaultHost(server.start());
        }
        // Tests switch it to google, so each test starts again with web.
        server.setPayChannel("web");
        set(HsSDK.class, "init", false);
        set(HsSDK.class, "floatViewNoPermission", null);
        // HsConfig's no-argument constructor is not public, so the new config that replaces the
        // static one is made reflectively.
        java.lang.reflect.Constructor<HsConfig> c = HsConfig.class.getDeclaredConstructor();
        c.setAccessible(true);
        set(HsConfig.class, "config", c.newInstance());
        DataCache.getInstance().clearCache();
        set(HsUtils.class, "parser", null);
        set(HsUtils.class, "preferences", null);
        set(HsUtils.class, "mToast", null);
        set(HsHttpUtils.class, "mClient", null);
        set(ThirdBase.class, "currentPlatform", 0);
        set(FloatView.class, "instance", null);
        ((Map<?, ?>) get(ThirdFactory.class, "thirds")).clear();
        ((Collection<?>) get(BaseActivity.class, "activities")).clear();
        // Clears every static Map IabHelper holds (owned purchases and product details), so one
        // test's store does not carry into the next; non-static fields give null and are skipped.
        for (Field f : IabHelper.class.getDeclaredFields()) {
            Object v = java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? get(IabHelper.class, f.getName()) : null;
            if (v instanceof Map) ((Map<?, ?>) v).clear();
        }
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** HsSDK.init as a game calls it. */
    protected HsConfig init(int area, boolean ui) {
        // Uses the pk1/secret1 pair the server was created with, so its signature checks pass;
        // only area and ui vary per test.
        HsConfig config = HsConfig.getConfig();
        config.setPkId("pk1");
        config.setSecret("secret1");
        config.setAdId("ad1");
        config.setGameVersionCode("7");
        config.setArea(area);
        config.setUi(ui);
        HsSDK.init(game, config);
        return config;
    }

    /** Builds the screen that {@code from} started last. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A open(Activity from) throws Exception {
        // Reads the next plainly started Intent, not one started for result, and builds its target
        // class through the full lifecycle.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits for a background HTTP call, running what it posts to the main looper. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of a 5 ms sleep, about five seconds plus looper time; each round
        // idles the main looper so work posted from background threads runs.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition met on the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // The null target means only static fields can be set; get below reads the same way.
        f.set(null, value);
    }

    protected static Object get(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
