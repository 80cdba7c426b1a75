/*
 * Drives a guest login and a payment through the SDK under Robolectric. run starts a local
 * ChannelServer, builds GameActivity, then calls HsSDK.login. It walks each screen the SDK starts
 * by taking the started intent and building that activity with open. Both waits sleep and drain
 * the main looper until a result appears. The first waits for the login callback to fill user, the
 * second for an activity started from the game after HsSDK.pay, whose URL extra is printed.
 */
package com.dorbebex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.sdk.HsSDK;
import com.dorbebex.sdk.R;
import com.dorbebex.sdk.data.HsURL;
import com.dorbebex.sdk.entity.HsOrderInfo;
import com.dorbebex.sdk.entity.HsUserInfo;
import com.dorbebex.sdk.entity.PayResult;
import com.dorbebex.sdk.ui.activity.WebViewActivity;
import com.dorbebex.stubs.ChannelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example under Robolectric as Android: the channel server stand-in, a game that logs in
 * as a guest through the SDK's own screens, then pays for a web-channel product.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    /**
     * Set by the login callback and polled by run; it stays null until that callback fires.
     */
    private HsUserInfo user;

    @Test
    public void run() throws Exception {
        ChannelServer server = new ChannelServer("demo_game", "demo_secret");
        HsURL.setDefaultHost(server.start());
        // setup() runs create through resume, so GameActivity's onCreate has called HsSDK.init
        // before login below.
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        HsSDK.login(game, new Callback<HsUserInfo>() {
            @Override
            public void onFinish(HsUserInfo result) {
                user = result;
            }
        });
        Activity agreement = open(game);
        agreement.findViewById(R.id.honor_sdk_accept_agreement).performClick();
        Activity loginScreen = open(agreement);
        loginScreen.findViewById(R.id.honor_sdk_tourist_login).performClick();
        // Up to 500 passes of 10 ms, about 5 s; idling the main looper runs the work posted to it.
        // A timeout leaves user null, and the print below then throws NullPointerException.
        for (int i = 0; i < 500 && user == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("logged in: uid=" + user.getUid() + " nickname=" + user.getNickname()
                + " success=" + user.success());

        HsOrderInfo order = new HsOrderInfo();
        order.setGoodsId("gems_100");
        order.setGoodsName("100 gems");
        order.setPrice(6);
        order.setCurrency("USD");
        HsSDK.pay(game, order, new Callback<PayResult>() {
            @Override
            public void onFinish(PayResult result) {
                System.out.println("pay: " + result.getMessage());
            }
        });
        Intent page = null;
        for (int i = 0; i < 500 && page == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so page is the first activity
            // the game starts after pay.
            page = shadowOf(game).getNextStartedActivity();
        }
        System.out.println("pay page: " + page.getStringExtra(WebViewActivity.KEY_URL));
        server.stop();
    }

    /**
     * Builds the activity from the next unread intent that from started; when there is none the
     * intent is null and this throws NullPointerException.
     */
    private Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("SDK opens " + intent.getComponent().getShortClassName());
        return Robolectric.buildActivity((Class<? extends Activity>) classOf(intent), intent).setup().get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
