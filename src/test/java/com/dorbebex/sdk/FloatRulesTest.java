/*
 * Robolectric tests for the floating ball and several core helpers. They cover the ball shown
 * inside the game's content view after login, with the user center page it opens. They also cover
 * the window-overlay ball and its permission request. Further tests check the request signature
 * against the test server, JSON parsing into entities, response handling and resource id mapping.
 * Each test calls SDK entry points directly and checks views, scroll offsets, started intents or
 * parsed fields. The main looper is advanced by hand with idle, so posted and delayed work only
 * runs when a test asks for it.
 */
package com.dorbebex.sdk;

import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.dorbebex.common.net.DefaultResponse;
import com.dorbebex.common.net.ParameterMap;
import com.dorbebex.common.parser.IdParser;
import com.dorbebex.common.parser.JsonParser;
import com.dorbebex.sdk.data.DataCache;
import com.dorbebex.sdk.data.HsURL;
import com.dorbebex.sdk.entity.HsUserInfo;
import com.dorbebex.sdk.impl.HsParamsEncode;
import com.dorbebex.sdk.impl.HsResponse;
import com.dorbebex.sdk.impl.HsResponseHandler;
import com.dorbebex.sdk.servers.LoginService;
import com.dorbebex.sdk.ui.activity.WebViewActivity;
import com.dorbebex.sdk.ui.view.FloatView;
import com.dorbebex.sdk.utils.HsUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import static android.view.MotionEvent.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FloatRulesTest extends SdkTestBase {
    /**
     * Runs main-looper tasks that fall due within ms milliseconds; idle(0) runs only what is
     * already due.
     */
    static void idle(int ms) { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    static void touch(View v, int a, float x, float y) {
        // Only the raw x and y vary between events, and the drag follows them. The local point
        // stays at (10,10), so the ball's left edge lands at raw x minus 10.
        MotionEvent e = obtain(0, 0, a, x, y, 0);
        e.setLocation(10, 10); // the ball follows the finger: it stays on the same spot of the ball
        v.dispatchTouchEvent(e);
    }

    @Test // job 11
    public void userCenterBall() throws Exception {
        // Mainland config; the ball belongs only to a logged-in user.
        init(HsConfig.MAINLAND, true);
        ViewGroup root = game.findViewById(android.R.id.content);
        // Before any login, onResume adds nothing to the content view.
        int n = root.getChildCount();
        HsSDK.onResume(game);
        assertEquals(n, root.getChildCount());
        HsUtils.putString(game, HsSDK.ACCEPT_USER_AGREEMENT, "true");
        Box<HsUserInfo> b = new Box<>();
        HsSDK.login(game, b);
        // The guest login runs on the screen that HsSDK.login just started and completes its
        // callback once.
        LoginService.touristLogin(open(game));
        await(() -> b.calls == 1);
        // Drops the login screen's intent, so the later assertNull checks see only intents started
        // by the ball.
        shadowOf(game).clearNextStartedActivities();
        HsSDK.onResume(game);
        idle(0);
        // The ball's container is the child appended after the n existing ones; its scrollX moves
        // the ball, and a negative scrollX shifts it right.
        ViewGroup c = (ViewGroup) root.getChildAt(n);
        View v = c.getChildAt(0);
        // onStop hides the ball. The next onResume shows the same view again without adding a
        // second container.
        HsSDK.onStop(game);
        assertEquals(View.GONE, v.getVisibility());
        HsSDK.onResume(game);
        assertEquals(n + 1, root.getChildCount());
        assertEquals(View.VISIBLE, v.getVisibility());
        int w = v.getWidth(), sw = game.getResources().getDisplayMetrics().widthPixels;
        assertTrue(w > 0);
        // Dragging far to the right is clamped at scrollX w - sw, with the ball flush with the
        // right edge.
        touch(v, ACTION_DOWN, 10, 10);
        touch(v, ACTION_MOVE, 900, 100);
        assertEquals(w - sw, c.getScrollX());
        touch(v, ACTION_MOVE, 200, 100);
        // A move to raw x 200 puts the left edge at 190, so scrollX is -190.
        assertEquals(-190, c.getScrollX());
        // Releasing starts a snap to the side; after 1s the ball is docked at the right edge
        // again, and the drag counts as no click.
        touch(v, ACTION_UP, 200, 100);
        idle(1000);
        assertEquals(w - sw, c.getScrollX());
        assertNull(shadowOf(game).getNextStartedActivity());
        v.performClick();
        // The user center URL is filled with the pkid and the access token from the login result.
        String url = String.format(HsURL.USER_CENTER.url(), "pk1", b.value.getAccessToken());
        WebViewActivity a = open(game);
        assertEquals(url, a.getIntent().getStringExtra("url"));
        WebView wv = a.findViewById(R.id.honor_sdk_user_center_webview);
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        // Links that the page navigates to are not loaded in place; each opens a new
        // WebViewActivity with that URL.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, HsURL.BIND_EMAIL.url()));
        assertEquals(HsURL.BIND_EMAIL.url(), shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        // The page calls Java through the interface named honoradr, sending JSON with an action
        // and optional data.
        WebViewActivity.JavascriptCallAndroid js = (WebViewActivity.JavascriptCallAndroid) shadowOf(wv).getJavascriptInterface("honoradr");
        View back = a.findViewById(R.id.honor_sdk_iv_back);
        assertNotEquals(View.VISIBLE, back.getVisibility());
        // A back action with a path shows the native back button, which then opens that path's
        // full URL. An empty path hides the button again.
        js.callAndroid("{action:'back',data:{url:'/ucenter/bind_mobile'}}");
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(HsURL.BIND_MOBILE.url(), shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        js.callAndroid("{action:'back',data:{url:''}}");
        assertNotEquals(View.VISIBLE, back.getVisibility());
        // switchAccount opens the mainland history account screen.
        js.callAndroid("{action:'switchAccount'}");
        assertEquals("com.dorbebex.sdk.ui.activity.mainland.HistoryAccountActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        HsUserInfo u = DataCache.getInstance().get("user_info");
        String rt = u.getRefreshToken();
        // A refreshToken action without refresh_token leaves the cached user's token unchanged.
        // With refresh_token, the token on the DataCache user object is replaced.
        js.callAndroid("{action:'refreshToken',data:{}}");
        assertEquals(rt, u.getRefreshToken());
        js.callAndroid("{action:'refreshToken',data:{refresh_token:'r2'}}");
        assertEquals("r2", u.getRefreshToken());
        // After 3s without use the ball half-hides: scrollX w/2 - sw pushes half of its width past
        // the right edge, e.g. 30 - sw for a 60 px ball.
        idle(3000);
        assertEquals(w / 2 - sw, c.getScrollX());
        // A click on the half-hidden ball only brings it back in full and opens nothing.
        v.performClick();
        assertEquals(w - sw, c.getScrollX());
        assertNull(shadowOf(game).getNextStartedActivity());
        // Closing the page finishes it but keeps the login and makes no further login callback.
        click(a, R.id.honor_sdk_iv_close);
        assertTrue(a.isFinishing());
        assertTrue(HsSDK.isLogin());
        assertEquals(1, b.calls);
    }

    @Test // job 17
    public void overlayBall() {
        int[] clicks = {0};
        FloatView f = FloatView.getInstance();
        f.setClickListener(x -> clicks[0]++);
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        int n = wm.getViews().size();
        // Without the overlay permission, show() sends the user to the system settings screen and
        // adds no window.
        ShadowSettings.setCanDrawOverlays(false);
        f.show(game);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(game).getNextStartedActivity().getAction());
        assertEquals(n, wm.getViews().size());
        // Showing twice with the permission granted adds only one window view.
        ShadowSettings.setCanDrawOverlays(true);
        f.show(game);
        f.show(game);
        List<View> views = wm.getViews();
        assertEquals(n + 1, views.size());
        View v = views.get(n);
        assertNotNull(v.getParent());
        // The first click fires the listener. After 3s the ball half-hides, and the next click
        // only restores it, so the count rises again only on the click after that.
        v.performClick();
        assertEquals(1, clicks[0]);
        idle(3000);
        v.performClick();
        assertEquals(1, clicks[0]);
        v.performClick();
        assertEquals(2, clicks[0]);
        // A drag released after 1s counts as no click.
        touch(v, ACTION_DOWN, 10, 10);
        touch(v, ACTION_MOVE, 600, 300);
        touch(v, ACTION_UP, 600, 300);
        idle(1000);
        assertEquals(2, clicks[0]);
        // hide keeps the window but sets it GONE; recycle removes the window view.
        f.hide();
        assertEquals(View.GONE, v.getVisibility());
        f.recycle();
        assertEquals(n, wm.getViews().size());
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, padded to 32 digits so that leading zero bytes are
     * kept.
     */
    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
    }

    /**
     * Posts a raw body to the guest register URL and returns the code field of the JSON answer.
     */
    static String post(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HsURL.GUEST_REGISTER.url()).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getString("code");
    }

    @Test // rule: the request sign
    public void sign() throws Exception {
        init(HsConfig.OVERSEA, false);
        // The null imei is left out of the body and out of the signature.
        ParameterMap<String> pub = new ParameterMap<>(), p = new ParameterMap<>();
        pub.put("pkid", "pk1");
        pub.put("dn", "d 1&x");
        pub.put("imei", null);
        p.put("fnreg", "1=");
        String body = new HsParamsEncode().encode(pub, p);
        // Values are URL-encoded in insertion order: a space becomes +, & becomes %26 and =
        // becomes %3D. The sign is the MD5 of the raw pairs sorted by key (dn, fnreg, pkid) with
        // secret1 appended directly.
        assertEquals("pkid=pk1&dn=d+1%26x&fnreg=1%3D&sign=" + md5("dn=d 1&x&fnreg=1=&pkid=pk1secret1"), body);
        // The server accepts the exact body, and a value changed without re-signing is answered
        // with 1001.
        assertEquals("0", post(body));
        assertEquals("1001", post(body.replace("d+1", "d+2")));
    }

    @Test // rule: JsonParser
    public void jsonParser() throws Exception {
        // Fields are filled from matching JSON keys, including code and a list of nested binded
        // objects.
        HsUserInfo u = new HsUserInfo();
        JsonParser.parseJson(u, new JSONObject("{uid:'7',nickname:'n',code:'5',binded:[{partner:'qq'},{partner:'google'}]}"));
        assertEquals("7", u.getUid());
        assertEquals("5", u.getCode());
        assertEquals(2, u.getBinded().size());
        assertEquals("google", u.getBinded().get(1).getPartner());
        // A null object changes nothing. A later parse overwrites only keys that are present and
        // non-null, so uid stays 7 and the binded list remains.
        JsonParser.parseJson(u, (JSONObject) null);
        JsonParser.parseJson(u, new JSONObject("{nickname:'m',uid:null}"));
        assertEquals("7", u.getUid());
        assertEquals("m", u.getNickname());
        assertEquals("qq", u.getBinded().get(0).getPartner());
    }

    /**
     * Builds an HsResponse bound to target and feeds a status and body through DefaultResponse's
     * private setResponse by reflection.
     */
    static HsResponse resp(Object target, int status, String body) throws Exception {
        HsResponse r = new HsResponse();
        r.onResponseCreate(target);
        Method m = DefaultResponse.class.getDeclaredMethod("setResponse", int.class, String.class);
        m.setAccessible(true);
        m.invoke(r, status, body);
        return r;
    }

    @Test // rule: HsResponse
    public void hsResponse() throws Exception {
        HsUserInfo u = new HsUserInfo();
        // Status 200 with code '0' succeeds, and details is parsed into the target, including
        // nested lists.
        HsResponse r = resp(u, 200, "{code:'0',message:'ok',details:{uid:'9',binded:[{partner:'qq'}]}}");
        assertTrue(r.success());
        assertEquals("9", u.getUid());
        assertEquals("qq", u.getBinded().get(0).getPartner());
        r = resp(new HsUserInfo(), 200, "{code:'2002',message:'wrong sms code'}");
        assertFalse(r.success());
        assertEquals("wrong sms code", r.getMessage());
        assertEquals("2002", r.getCode());
        // Any code other than '0', such as T999 with the message expired, fails while still
        // exposing its code.
        r = resp(new HsUserInfo(), 200, "{code:'T999',message:'expired'}");
        assertFalse(r.success());
        assertEquals("T999", r.getCode());
        // A 500 status fails even when the body carries code '0'.
        assertFalse(resp(new HsUserInfo(), 500, "{code:'0'}").success());
        JSONObject[] got = {null};
        HsResponseHandler<JSONObject> h = new HsResponseHandler<JSONObject>() {
            @Override
            public void onFinish(HsResponse response, JSONObject result) { got[0] = result; }
        };
        // A handler typed on JSONObject gets details as a JSONObject. onFinish delivers it on the
        // main looper, hence idle(0) before the check.
        r = h.getResponseObject();
        Method m = DefaultResponse.class.getDeclaredMethod("setResponse", int.class, String.class);
        m.setAccessible(true);
        m.invoke(r, 200, "{code:'0',details:{order:'5'}}");
        h.onFinish(r);
        idle(0);
        assertEquals("5", got[0].optString("order"));
    }

    /**
     * R-shaped class whose string field honor_sdk_login holds 7, so IdParser maps 7 by field name
     * to the app's real honor_sdk_login resource.
     */
    public static class FR {
        public static class string {
            public static int honor_sdk_login = 7;
        }
    }

    @Test // rule: IdParser
    public void idParser() {
        // The mapped id is the one the app resources give for that name, and get returns its text.
        IdParser p = new IdParser(game, FR.class);
        int id = game.getResources().getIdentifier("honor_sdk_login", "string", game.getPackageName());
        assertNotEquals(0, id);
        assertEquals(id, p.id(7));
        assertEquals("Log in", p.get(7));
        // An id absent from the given class comes back unchanged, and with android.R itself an id
        // maps to itself.
        assertEquals(12345, p.id(12345));
        assertEquals(android.R.string.ok, new IdParser(game, android.R.class).id(android.R.string.ok));
    }
}
