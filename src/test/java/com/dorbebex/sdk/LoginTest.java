/*
 * Robolectric tests for the login flow against the test server. They cover init and request
 * signing, the please-init error and the user agreement screen. They also cover the overseas
 * guest, Google and Facebook buttons and silent login by refresh token with a fallback to guest.
 * Further tests check isLogin and exit, the routing of activity results to the platform that
 * started the login, and the cancel results sent when the last SDK screen closes. Every test
 * shares the callback Box b and compares its call count and last value. History order is read
 * through LoginService's saved accounts.
 */
package com.dorbebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import com.dorbebex.sdk.data.HsURL;
import com.dorbebex.sdk.entity.HistoryAccountInfo;
import com.dorbebex.sdk.entity.HsUserInfo;
import com.dorbebex.sdk.entity.BindResult;
import com.dorbebex.sdk.servers.LoginService;
import com.dorbebex.sdk.ui.activity.AgreementActivity;
import com.dorbebex.sdk.ui.activity.mainland.LoginMainActivity;
import com.dorbebex.sdk.ui.activity.oversea.OverseaThirdActivity;
import com.dorbebex.sdk.utils.HsUtils;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.dorbebex.sdk.HsConfig.MAINLAND;
import static com.dorbebex.sdk.HsConfig.OVERSEA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SdkTestBase {
    /**
     * Shared login callback: calls counts every delivery and value holds the latest result.
     */
    private final Box<HsUserInfo> b = new Box<>();

    private void agree() {
        HsUtils.putString(game, HsSDK.ACCEPT_USER_AGREEMENT, "true");
    }

    private Activity screen() throws Exception {
        HsSDK.login(game, b);
        return open(game);
    }

    /**
     * Waits until b has been called n times in total, not n more times.
     */
    private void login(int n) throws Exception {
        HsSDK.login(game, b);
        await(() -> b.calls == n);
    }

    /**
     * Server log lines written after index n, copied so that later requests do not change the
     * returned list.
     */
    private List<String> since(int n) {
        return new ArrayList<>(server.log.subList(n, server.log.size()));
    }

    /**
     * Clicks a third-party button and checks the request code of the activity it started for
     * result.
     */
    private IntentForResult start(Activity s, int id, int code) {
        click(s, id);
        IntentForResult r = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        return r;
    }

    /**
     * A successful login must finish the screen and put the account first in the saved history.
     */
    private void ok(Activity s, String nick) {
        assertTrue(b.value.success());
        assertTrue(b.value.getNickname(), b.value.getNickname().startsWith(nick));
        assertTrue(s.isFinishing());
        assertEquals(b.value.getUid(), LoginService.getHistoryAccountInfo(game).get(0).getUid());
    }

    private void failed(int calls, String msg) {
        assertEquals(calls, b.calls);
        assertFalse(b.value.success());
        assertEquals(msg, b.value.getMessage());
    }

    @Test // job 1: init
    public void initSharesConfigSignsRequestsAndBuildsFloatBall() throws Exception {
        // The config's constructor is private, so it is built through reflection and filled by
        // hand.
        Constructor<HsConfig> k = HsConfig.class.getDeclaredConstructor();
        k.setAccessible(true);
        HsConfig c = k.newInstance();
        c.setPkId("pk1");
        // A wrong secret makes the server reject the signature with 1001, and the login still ends
        // in one callback.
        c.setSecret("wrong");
        c.setAdId("ad1");
        c.setGameVersionCode("7");
        c.setArea(OVERSEA);
        HsSDK.init(game, c);
        assertSame(c, HsConfig.getConfig());
        // No permission-less float view exists after an overseas init; a mainland init creates
        // one.
        assertNull(get(HsSDK.class, "floatViewNoPermission"));
        agree();
        login(1);
        assertEquals("1001", b.value.getCode());
        c.setSecret("secret1");
        // The SDK logs the string it hashes under the tag com.dorbebex.sdk. It starts with adid
        // and avc, which shows that the shared parameters are sorted by key before signing.
        ShadowLog.clear();
        login(2);
        assertTrue(b.value.success());
        String signed = ShadowLog.getLogsForTag("com.dorbebex.sdk").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("md5Src=")).findFirst().get();
        assertTrue(signed, signed.startsWith("md5Src=adid=ad1&avc=7&") && signed.contains("&pkid=pk1&"));
        // Re-init with the mainland area on the same config.
        c.setArea(MAINLAND);
        HsSDK.init(game, c);
        assertNotNull(get(HsSDK.class, "floatViewNoPermission"));
    }

    @Test // job 2: login before init
    public void loginBeforeInitReportsPleaseInit() throws Exception {
        // Without init, the callback fires once with the please-init message and no screen starts.
        HsSDK.login(game, b);
        failed(1, game.getString(R.string.honor_sdk_please_init));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test // job 3: user agreement
    public void agreementOpensLinksAndAcceptGoesOn() throws Exception {
        init(OVERSEA, true);
        // With the agreement not accepted, login opens AgreementActivity first.
        HsUtils.putString(game, HsSDK.ACCEPT_USER_AGREEMENT, "false");
        Activity a = screen();
        assertTrue(a instanceof AgreementActivity);
        for (Object[] l : new Object[][]{{R.id.honor_sdk_user_agreement, HsURL.USER_AGREEMENT},
                {R.id.honor_sdk_privacy_agreement, HsURL.PRIVACY_AGREEMENT}}) {
            click(a, (Integer) l[0]);
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(((HsURL) l[1]).url(), i.getDataString());
        }
        // Accepting stores "true" and moves on to the overseas login screen; later logins skip the
        // agreement.
        click(a, R.id.honor_sdk_accept_agreement);
        assertEquals("true", HsUtils.getString(game, HsSDK.ACCEPT_USER_AGREEMENT));
        assertTrue(open(a) instanceof OverseaThirdActivity);
        assertTrue(screen() instanceof OverseaThirdActivity);
    }

    @Test // job 4: overseas login screen
    public void overseaScreenLogsInAsGuestGoogleFacebook() throws Exception {
        init(OVERSEA, true);
        agree();
        Activity s = screen();
        click(s, R.id.honor_sdk_tourist_login);
        await(() -> b.calls == 1);
        ok(s, "guest_");
        String guest = b.value.getUid();
        s = screen();
        IntentForResult r = start(s, R.id.honor_sdk_google_login, 123);
        // A cancelled Google result fails with this message, shows it as a toast and keeps the
        // screen open.
        shadowOf(s).receiveResult(r.intent, RESULT_CANCELED, null);
        failed(2, "Sign-in returned no result");
        assertEquals(b.value.getMessage(), ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        r = start(s, R.id.honor_sdk_google_login, 123);
        // RESULT_OK with an id token logs in as a google_ user.
        shadowOf(s).receiveResult(r.intent, RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-t4"));
        await(() -> b.calls == 3);
        ok(s, "google_");
        String google = b.value.getUid();
        s = screen();
        // Facebook uses its own request code, and its cancel fails with the SDK's Facebook-cancel
        // text.
        r = start(s, R.id.honor_sdk_facebook_login, LoginManager.REQUEST_CODE);
        shadowOf(s).receiveResult(r.intent, RESULT_CANCELED, null);
        failed(4, game.getString(R.string.honor_sdk_facebook_login_cancel));
        assertEquals(b.value.getMessage(), ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        r = start(s, R.id.honor_sdk_facebook_login, LoginManager.REQUEST_CODE);
        shadowOf(s).receiveResult(r.intent, RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "f-t4"));
        await(() -> b.calls == 5);
        ok(s, "facebook_");
        List<String> uids = new ArrayList<>();
        for (HistoryAccountInfo h : LoginService.getHistoryAccountInfo(game)) uids.add(h.getUid());
        // History lists accounts newest first: Facebook, then Google, then guest.
        assertEquals(Arrays.asList(b.value.getUid(), google, guest), uids);
    }

    @Test // job 5: overseas silent login
    public void silentLoginGuestThenRefreshTokenAndT999FallsBackToGuest() throws Exception {
        init(OVERSEA, false);
        // Flag false and the agreement accepted on its screen make the first login a silent guest
        // login with no login screen.
        Activity a = screen();
        click(a, R.id.honor_sdk_accept_agreement);
        await(() -> b.calls == 1);
        ok(a, "guest_");
        String uid = b.value.getUid();
        // The next login reuses the saved refresh token and sends exactly one request.
        int n = server.log.size();
        login(2);
        ok(a, "guest_");
        assertEquals(uid, b.value.getUid());
        assertEquals(Arrays.asList("POST /auth/refresh_token -> 0"), since(n));
        // An unknown refresh token is refused with T999, and the SDK falls back to a guest login,
        // which here yields the same uid.
        HistoryAccountInfo h = new HistoryAccountInfo();
        h.setUid("1");
        h.setRefreshToken("unknown");
        LoginService.saveHistoryAccountInfo(game, new ArrayList<>(Arrays.asList(h)));
        n = server.log.size();
        login(3);
        ok(a, "guest_");
        assertEquals(uid, b.value.getUid());
        assertEquals(Arrays.asList("POST /auth/refresh_token -> T999", "POST /auth/login_guest -> 0"), since(n));
    }

    @Test // job 12: isLogin, exit
    public void isLoginOnlyAfterSuccessAndExitClears() throws Exception {
        HsConfig c = init(OVERSEA, false);
        agree();
        assertFalse(HsSDK.isLogin());
        // A rejected login leaves isLogin false; only a successful one sets it.
        c.setSecret("wrong");
        login(1);
        assertFalse(HsSDK.isLogin());
        c.setSecret("secret1");
        login(2);
        assertTrue(HsSDK.isLogin());
        // exit clears the login and finishes the game activity.
        HsSDK.exit(game);
        assertFalse(HsSDK.isLogin());
        assertTrue(game.isFinishing());
    }

    @Test // job 15: result routing
    public void resultsGoToThePlatformThatStartedTheLastLogin() throws Exception {
        init(OVERSEA, true);
        agree();
        Activity s = screen();
        // Google is pending, so a Facebook request code passed to HsSDK.onActivityResult is
        // ignored.
        start(s, R.id.honor_sdk_google_login, 123);
        HsSDK.onActivityResult(game, LoginManager.REQUEST_CODE, RESULT_CANCELED, null);
        assertEquals(0, b.calls);
        HsSDK.onActivityResult(game, 123, RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-t15"));
        await(() -> b.calls == 1);
        ok(s, "google_");
        s = screen();
        start(s, R.id.honor_sdk_facebook_login, LoginManager.REQUEST_CODE);
        // After Facebook starts, a late Google result is ignored as well.
        HsSDK.onActivityResult(game, 123, RESULT_CANCELED, null);
        assertEquals(1, b.calls);
        HsSDK.onActivityResult(game, LoginManager.REQUEST_CODE, RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "f-t15"));
        await(() -> b.calls == 2);
        ok(s, "facebook_");
        HsConfig.getConfig().setArea(MAINLAND);
        PackageInfo wx = new PackageInfo();
        wx.packageName = WXAPIFactory.WECHAT_PACKAGE;
        shadowOf(game.getPackageManager()).installPackage(wx);
        // With an empty history, the mainland login opens the auto-login screen, which goes on to
        // the phone login, so open(screen()) reaches it.
        LoginService.saveHistoryAccountInfo(game, new ArrayList<>());
        s = open(screen());
        click(s, R.id.honor_sdk_wechat_login);
        assertEquals(WXAPIFactory.ACTION_SEND_REQ, shadowOf(s).getNextStartedActivity().getAction());
        // WeChat's answer comes in through HsSDK.onNewIntent rather than an activity result.
        HsSDK.onNewIntent(game, new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0).putExtra(WXAPIFactory.EXTRA_CODE, "w15"));
        await(() -> b.calls == 3);
        ok(s, "weixin_");
    }

    @Test // job 18 and rule BaseActivity close/back: the last screen closed reports cancel by action
    public void closingTheLastScreenReportsCancelByAction() throws Exception {
        HsConfig c = init(OVERSEA, true);
        Activity a = screen();
        click(a, R.id.honor_sdk_accept_agreement);
        Activity s = open(a);
        // Closing the login screen finishes it and the agreement screen below it, and reports a
        // login cancel.
        click(s, R.id.honor_sdk_iv_close);
        failed(1, game.getString(R.string.honor_sdk_login_cancel));
        assertTrue(s.isFinishing() && a.isFinishing());
        s = screen();
        click(s, R.id.honor_sdk_tourist_login);
        await(() -> b.calls == 2);
        // In the mainland account switch, back from the phone login only returns to the history
        // screen.
        c.setArea(MAINLAND);
        HsSDK.switchAccount(game, b);
        Activity h = open(game), m;
        click(h, R.id.honor_sdk_other_account);
        m = open(h);
        assertTrue(m instanceof LoginMainActivity);
        m.onBackPressed();
        assertEquals(2, b.calls);
        assertTrue(m.isFinishing());
        assertFalse(h.isFinishing());
        // Back on the history screen, the last SDK screen, reports a switch-account cancel.
        h.onBackPressed();
        failed(3, game.getString(R.string.honor_sdk_switch_account_cancel));
        assertTrue(h.isFinishing());
        c.setArea(OVERSEA);
        Box<BindResult> bb = new Box<>();
        // Bind and unbind screens report their own cancel texts to the bind callback and leave b
        // untouched.
        HsSDK.bind(game, bb);
        click(open(game), R.id.honor_sdk_iv_close);
        assertEquals(game.getString(R.string.honor_sdk_bind_cancel), bb.value.getMessage());
        HsSDK.unbind(game, bb);
        click(open(game), R.id.honor_sdk_iv_close);
        assertEquals(2, bb.calls);
        assertEquals(game.getString(R.string.honor_sdk_unbind_cancel), bb.value.getMessage());
        assertFalse(bb.value.success());
        assertEquals(3, b.calls);
    }
}
