/*
 * Drives the SDK's payment and account-binding flows end to end against the local channel server
 * and the in-memory store, using a plain activity as the game. The helpers go in a fixed order:
 * login() must come first, or pay and bind only answer with the please-log-in refusal. After that,
 * buy() starts a store purchase and returns its developer payload, and deliver() hands the store's
 * result back through HsSDK.onActivityResult. Outcomes are read from Box callbacks, from counts of
 * the server's log lines, and from the store's owned skus, which every IabHelper shares through
 * static maps.
 */
package com.dorbebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.android.trivialdrive.util.*;
import com.dorbebex.sdk.data.*;
import com.dorbebex.sdk.entity.*;
import com.dorbebex.sdk.third.ThirdFactory;
import com.dorbebex.sdk.ui.activity.WebViewActivity;
import com.dorbebex.sdk.utils.HsUtils;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import org.junit.Test;
import org.robolectric.shadows.*;
import java.net.URL;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;
import static android.app.Activity.*;
import static android.os.Looper.getMainLooper;
import static com.android.trivialdrive.util.IabHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PayBindTest extends SdkTestBase {
    /**
     * CB is the start of the server's log line for each payment callback it answers, with the
     * answer code after the arrow, so CB + "4001" matches callbacks answered with 4001.
     */
    static final String CB = "POST /payment/callback/pkid/pk1/paychannel/google -> ", PL = "Please log in first";

    void login() throws Exception {
        init(HsConfig.OVERSEA, false);
        HsUtils.putString(game, HsSDK.ACCEPT_USER_AGREEMENT, "true");
        Box<HsUserInfo> b = new Box<>();
        HsSDK.login(game, b);
        // Login answers from a background HTTP call, so the callback is awaited rather than read
        // at once.
        await(() -> b.calls == 1);
        assertTrue(b.value.success());
    }

    HsOrderInfo order(String sku) {
        HsOrderInfo o = new HsOrderInfo();
        o.setGoodsId(sku);
        o.setGoodsName("Gems");
        o.setPrice(0.99);
        o.setCurrency("USD");
        return o;
    }

    /**
     * Starts a payment and waits for the store screen started for result with request code 10012
     * and the order's sku; the returned payload is the order id that the server later logs as
     * paid.
     */
    String buy(String sku, Box<PayResult> b) throws Exception {
        HsSDK.pay(game, order(sku), b);
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult r = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(10012, r.requestCode);
        assertEquals(sku, r.intent.getStringExtra(EXTRA_SKU));
        return r.intent.getStringExtra(EXTRA_DEVELOPER_PAYLOAD);
    }

    void deliver(String sku, String id) {
        // Answers request 10012 with RESULT_OK and the two extras that
        // IabHelper.handleActivityResult reads, with purchase JSON such as
        // {"productId":"gem","developerPayload":"<id>"}.
        HsSDK.onActivityResult(game, 10012, RESULT_OK, new Intent().putExtra(EXTRA_SIGNATURE, "sig").putExtra(
                EXTRA_PURCHASE_DATA, "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + id + "\"}"));
    }

    List<String> owned() {
        List<List<String>> r = new ArrayList<>();
        try {
            // The store's maps are static and queryInventoryAsync calls its listener before
            // returning, so a new helper sees every purchase and r holds exactly one list by the
            // time the call ends.
            new IabHelper(game, null).queryInventoryAsync((res, inv) -> r.add(inv.getAllOwnedSkus()));
        } catch (IabAsyncInProgressException e) {
            throw new AssertionError(e);
        }
        return r.get(0);
    }

    static int n(String line) {
        // Counts exact matches over a copy of the log taken at the call.
        return Collections.frequency(new ArrayList<>(server.log), line);
    }

    static void settled() throws Exception {
        // After each server call in these tests, the latest dialog closing is taken as the sign
        // that the call has ended.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static String ps(List<HsUserInfo.BindInfo> l) {
        // Joins partner names in list order, e.g. "[google, facebook]".
        return l.stream().map(HsUserInfo.BindInfo::getPartner).collect(Collectors.toList()).toString();
    }

    // job 9: pay by web and google, failed purchase, refused order
    @Test
    public void pay() throws Exception {
        init(HsConfig.OVERSEA, false);
        Box<PayResult> b = new Box<>();
        HsSDK.pay(game, order("gem"), b);
        // Before login, pay answers synchronously, so the box already holds the refusal.
        assertFalse(b.value.success());
        assertEquals(PL, b.value.getMessage());
        login();
        HsSDK.pay(game, order("gem"), b = new Box<>());
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent w = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), w.getComponent().getClassName());
        // The id is the text after "order=", and the next check confirms the URL has nothing else.
        String url = w.getStringExtra(WebViewActivity.KEY_URL), id = url.replaceFirst(".*order=", "");
        assertEquals(HsURL.getDefaultHost() + "/payment/web?order=" + id, url);
        assertTrue(new String(new URL(url).openStream().readAllBytes()).contains("Order " + id + ": Gems, 0.99 USD"));
        // Opening the web page alone does not call back.
        assertEquals(0, b.calls);
        // From here the server picks the store channel, so pay opens a store purchase instead of
        // the web page.
        server.setPayChannel("google");
        Box<PayResult> gp = new Box<>();
        String g = buy("gem", gp);
        // Each payment gets its own order, so the store payload differs from the web order id.
        assertNotEquals(id, g);
        deliver("gem", g);
        await(() -> gp.calls == 1);
        assertTrue(gp.value.success());
        assertEquals("consume", gp.value.getNext());
        // The order is logged as paid exactly once, and the store no longer owns the sku once it
        // is consumed.
        assertEquals(1, n("order " + g + " paid"));
        assertEquals(List.of(), owned());
        org.robolectric.Robolectric.buildActivity(WebViewActivity.class, w).setup().destroy();
        buy("gem", b = new Box<>());
        // A cancelled result with no data gives code "1", the value of RESPONSE_CANCELLED.
        HsSDK.onActivityResult(game, 10012, RESULT_CANCELED, null);
        assertFalse(b.value.success());
        assertEquals("1", b.value.getCode());
        assertTrue(b.value.getMessage(), b.value.getMessage().contains("Purchase cancelled"));
        // With a secret the server does not share, the order request fails: only a "bad sign"
        // toast appears and the callback is never called.
        HsConfig.getConfig().setSecret("wrong");
        HsSDK.pay(game, order("gem"), b = new Box<>());
        await(() -> "bad sign".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, b.calls);
    }

    /**
     * Opens the bind or unbind screen from the game, checks the Google and Facebook labels joined
     * as "google, facebook", and clicks the given partner's view.
     */
    Activity screen(Box<BindResult> r, boolean bind, String labels, int partner) throws Exception {
        if (bind) HsSDK.bind(game, r); else HsSDK.unbind(game, r);
        Activity s = open(game);
        assertEquals(labels, ((TextView) s.findViewById(R.id.honor_sdk_google_bind)).getText() + ", "
                + ((TextView) s.findViewById(R.id.honor_sdk_facebook_bind)).getText());
        click(s, partner);
        return s;
    }

    static void signIn(Activity s, int code, String extra, String token) {
        // Answers the screen's next for-result start, after checking its request code, with
        // RESULT_OK and the token under the partner's extra.
        ShadowActivity.IntentForResult i = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(code, i.requestCode);
        shadowOf(s).receiveResult(i.intent, RESULT_OK, new Intent().putExtra(extra, token));
    }

    static void bound(Box<BindResult> r, Activity s, String partners) throws Exception {
        // The partner list is checked both in the callback and in the cached user_info, and a
        // finished bind closes the screen.
        await(() -> r.calls == 1);
        assertTrue(r.value.getMessage(), r.value.success());
        assertEquals(partners, ps(r.value.getBinded()));
        assertEquals(partners, ps(((HsUserInfo) DataCache.getInstance().get("user_info")).getBinded()));
        assertTrue(s.isFinishing());
    }

    // job 10: please-login, bind Google then Facebook, unbind Google
    @Test
    public void bindUnbind() throws Exception {
        init(HsConfig.OVERSEA, false);
        Box<BindResult> r = new Box<>(), u = new Box<>();
        HsSDK.bind(game, r);
        HsSDK.unbind(game, u);
        assertEquals(PL, r.value.getMessage());
        // Unbind also reports through a BindResult with the same refusal.
        assertTrue(u.value instanceof BindResult);
        assertEquals(PL, u.value.getMessage());
        assertFalse(u.value.success());
        login();
        String t = "t3" + System.nanoTime();
        Activity s = screen(r = new Box<>(), true, "Bind Google, Bind Facebook", R.id.honor_sdk_google_bind);
        // Google sign-in is started with request code 123.
        signIn(s, 123, GoogleSignIn.EXTRA_ID_TOKEN, t);
        bound(r, s, "[google]");
        // A bound partner's label changes to Unbind.
        s = screen(r = new Box<>(), true, "Unbind Google, Bind Facebook", R.id.honor_sdk_facebook_bind);
        signIn(s, LoginManager.REQUEST_CODE, LoginManager.EXTRA_ACCESS_TOKEN, t);
        bound(r, s, "[google, facebook]");
        // Unbinding Google needs no sign-in: the click alone removes it and leaves only Facebook.
        s = screen(r = new Box<>(), false, "Unbind Google, Unbind Facebook", R.id.honor_sdk_google_bind);
        bound(r, s, "[facebook]");
    }

    // job 13: product details overseas after the login's billing setup, null elsewhere
    @Test
    public void skuDetails() throws Exception {
        // Details must be in the store before login, which sets up billing when overseas.
        SkuDetails d = new SkuDetails("{\"productId\":\"gem\"}");
        IabHelper.addSkuDetails(d);
        login();
        // The same instance comes back, and a sku the store does not know gives null.
        assertSame(d, HsSDK.getSkuDetails(game, "gem"));
        assertNull(HsSDK.getSkuDetails(game, "coin"));
        // Mainland gives null even for a known sku.
        init(HsConfig.MAINLAND, false);
        assertNull(HsSDK.getSkuDetails(game, "gem"));
    }

    /**
     * Lets the delivery's server report fail under a wrong secret, so the purchase stays owned;
     * the secret is restored before the order id is returned.
     */
    String owe(String sku) throws Exception {
        String id = buy(sku, new Box<>());
        HsConfig.getConfig().setSecret("wrong");
        deliver(sku, id);
        settled();
        HsConfig.getConfig().setSecret("secret1");
        return id;
    }

    // job 14: a fresh overseas login reports and consumes every owned purchase
    @Test
    public void unconsumed() throws Exception {
        login();
        server.setPayChannel("google");
        String a = owe("gem"), c = owe("coin");
        assertEquals(List.of("gem", "coin"), owned());
        ((Map<?, ?>) get(ThirdFactory.class, "thirds")).remove(Platform.GOOGLE);
        Box<HsUserInfo> l = new Box<>();
        HsSDK.login(game, l);
        // The second login alone must report each owed order to the server exactly once.
        await(() -> l.calls == 1 && n("order " + a + " paid") == 1 && n("order " + c + " paid") == 1);
        // If the store is not emptied in time, the assertion below names the skus still owned
        // instead of a bare timeout.
        try {
            await(() -> owned().isEmpty());
        } catch (AssertionError e) {
            assertEquals(List.of(), owned());
        }
    }

    // rule: HttpRetryService, 3 attempts 10 s apart, callback once after the last
    @Test
    public void notifyRetries() throws Exception {
        login();
        server.setPayChannel("google");
        Box<PayResult> p = new Box<>();
        buy("gem", p);
        // The server log spans every test in the run, so attempts are counted from the baseline k.
        int k = n(CB + "4001");
        // Payload "0" names an order whose callback the server answers with 4001.
        deliver("gem", "0");
        for (int i = 1; i <= 3; i++) {
            if (i > 1) {
                // At nine seconds no retry has started; the tenth second brings it.
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            settled();
            assertEquals(i, n(CB + "4001") - k);
            // Integer division: no callback after attempts 1 and 2, and exactly one after attempt
            // 3.
            assertEquals(i / 3, p.calls);
        }
        // Thirty more seconds bring no fourth attempt and no second callback; the failure carries
        // 4001 and the purchase stays owned.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, p.calls);
        assertFalse(p.value.success());
        assertEquals("4001", p.value.getCode());
        assertEquals(List.of("gem"), owned());
    }
}
