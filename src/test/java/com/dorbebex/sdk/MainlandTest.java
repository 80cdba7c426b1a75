/*
 * Robolectric tests for the mainland flows. They cover auto login with the newest saved account
 * and the phone login screen with SMS code, password, QQ and WeChat. They also cover the account
 * switch screen, new-game accounts, the WeChat entry activity and ItemSelectView. start() sets up
 * a mainland config with a WeChat app id and pre-accepts the agreement. guest() creates a new-game
 * account through a pending login, and uids() reads the saved history, newest first.
 */
package com.dorbebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.dorbebex.sdk.data.DataCache;
import com.dorbebex.sdk.entity.HistoryAccountInfo;
import com.dorbebex.sdk.entity.HsUserInfo;
import com.dorbebex.sdk.servers.LoginService;
import com.dorbebex.sdk.ui.activity.mainland.LoginMainActivity;
import com.dorbebex.sdk.ui.activity.oversea.OverseaThirdActivity;
import com.dorbebex.sdk.ui.view.ItemSelectView;
import com.dorbebex.sdk.utils.HsUtils;
import com.dorbebex.sdk.wxapi.AppRegister;
import com.dorbebex.sdk.wxapi.HonorWXEntryActivity;
import com.tencent.tauth.Tencent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.dorbebex.sdk.R.id.*;
import static com.tencent.mm.opensdk.openapi.WXAPIFactory.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainlandTest extends SdkTestBase {
    private final Box<HsUserInfo> b = new Box<>();

    /**
     * Flag false, the WeChat app id wx1 and the agreement already accepted.
     */
    private void start() {
        init(HsConfig.MAINLAND, false).setWechatAppId("wx1");
        HsUtils.putString(game, HsSDK.ACCEPT_USER_AGREEMENT, "true");
    }

    /**
     * Waits for any new callback and returns the new account's uid.
     */
    private String guest() throws Exception {
        int n = b.calls;
        HsSDK.login(game, b);
        // The started login screen is never built; its intent is only taken off the queue.
        shadowOf(game).getNextStartedActivity();
        // startNewGame makes a fresh account that completes the pending login.
        LoginService.startNewGame(game);
        await(() -> b.calls > n);
        return b.value.getUid();
    }

    private List<String> uids() {
        List<String> l = new ArrayList<>();
        for (HistoryAccountInfo i : LoginService.getHistoryAccountInfo(game)) l.add(i.getUid());
        return l;
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private void ok(int calls) throws Exception {
        await(() -> b.calls == calls);
        assertTrue(b.value.getMessage(), b.value.success());
    }

    /**
     * Reads ItemSelectView's private listView by reflection to reach its rows.
     */
    private static ListView list(ItemSelectView v) throws Exception {
        Field f = ItemSelectView.class.getDeclaredField("listView");
        f.setAccessible(true);
        return (ListView) f.get(v);
    }

    /**
     * Row i from the adapter: child 0 selects the item and child 1 deletes it.
     */
    private static ViewGroup row(ItemSelectView v, int i) throws Exception {
        return (ViewGroup) list(v).getAdapter().getView(i, null, list(v));
    }

    /**
     * Builds a LoginMainActivity directly. Its results still reach b, the callback of the last
     * HsSDK.login.
     */
    private static LoginMainActivity screen() {
        return Robolectric.buildActivity(LoginMainActivity.class).setup().get();
    }

    /**
     * Registering a WeChat package makes the WeChat-installed check pass.
     */
    private static void installWechat() {
        PackageInfo p = new PackageInfo();
        p.packageName = WECHAT_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    @Test // job 6 mainland auto login
    public void autoLogin() throws Exception {
        start();
        // With no history, the auto-login screen goes straight on to the phone login.
        HsSDK.login(game, b);
        assertEquals(LoginMainActivity.class.getName(), next(open(game)));
        guest();
        String g2 = guest();
        String nick = b.value.getNickname();
        // History now holds g2 then the first guest, and the screen names the newest one.
        HsSDK.login(game, b);
        Activity a = open(game);
        assertEquals("Logging in as " + nick, ((TextView) a.findViewById(honor_sdk_auto_login_account)).getText().toString());
        // The refresh-token login is the third callback, logs in as g2 and finishes the screen.
        ok(3);
        assertEquals(g2, b.value.getUid());
        assertTrue(a.isFinishing());
        // An unknown refresh token sends the auto-login screen on to the phone login, with no
        // callback and without finishing.
        HistoryAccountInfo h = new HistoryAccountInfo();
        h.setUid("1");
        h.setRefreshToken("unknown");
        LoginService.saveHistoryAccountInfo(game, new ArrayList<>(Arrays.asList(h)));
        HsSDK.login(game, b);
        Activity c = open(game);
        // The forward happens after the server answers, so the test waits for it.
        await(() -> shadowOf(c).peekNextStartedActivity() != null);
        assertEquals(LoginMainActivity.class.getName(), next(c));
        assertEquals(3, b.calls);
        assertFalse(c.isFinishing());
    }

    @Test // job 7 mainland login screen (and CodeEditView's six digits)
    public void loginScreen() throws Exception {
        start();
        server.setPassword("13900070001", "pw1");
        HsSDK.login(game, b);
        Activity m = open(open(game));
        EditText ph = m.findViewById(honor_sdk_phone), cv = m.findViewById(honor_sdk_code), pw = m.findViewById(honor_sdk_password);
        // With an empty phone, the server refuses, its message is toasted and the code field stays
        // hidden.
        click(m, honor_sdk_code_login);
        await(() -> "mobile is empty".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(GONE, cv.getVisibility());
        // Without WeChat installed, the login fails with a message and the screen stays.
        click(m, honor_sdk_wechat_login);
        assertEquals(1, b.calls);
        assertEquals("WeChat is not installed", b.value.getMessage());
        assertFalse(b.value.success() || m.isFinishing());
        ph.setText("13900070001");
        click(m, honor_sdk_code_login);
        await(() -> cv.getVisibility() == VISIBLE);
        assertEquals(GONE, pw.getVisibility());
        assertEquals(InputType.TYPE_CLASS_NUMBER, cv.getInputType() & InputType.TYPE_MASK_CLASS);
        // The test server logs each SMS code it sends; the text after the 26-character prefix is
        // the code.
        String code = null;
        for (String s : new ArrayList<>(server.log))
            if (s.startsWith("sms code for 13900070001: ")) code = s.substring(26);
        // A wrong code fails without finishing the screen.
        cv.setText("000000");
        click(m, honor_sdk_login);
        await(() -> b.calls == 2);
        assertFalse(b.value.success() || m.isFinishing());
        // The code field keeps six digits, so the extra 78 is dropped.
        cv.setText(code + "78");
        assertEquals(code, cv.getText().toString());
        click(m, honor_sdk_login);
        ok(3);
        String uid = b.value.getUid();
        assertTrue(m.isFinishing());
        // A password login on a new screen with the same number reaches the same uid.
        Activity p = screen();
        EditText ph2 = p.findViewById(honor_sdk_phone), pw2 = p.findViewById(honor_sdk_password);
        ph2.setText("13900070001");
        click(p, honor_sdk_password_login);
        await(() -> pw2.getVisibility() == VISIBLE);
        assertEquals(GONE, p.findViewById(honor_sdk_code).getVisibility());
        pw2.setText("pw1");
        click(p, honor_sdk_login);
        ok(4);
        assertEquals(uid, b.value.getUid());
        Activity q = screen();
        // QQ starts Tencent's login for result with scope all; an OK result with an openid and a
        // token logs in as qq_.
        click(q, honor_sdk_qq_login);
        ShadowActivity.IntentForResult r = shadowOf(q).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_LOGIN, r.requestCode);
        assertEquals("all", r.intent.getStringExtra(Tencent.EXTRA_SCOPE));
        shadowOf(q).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_OPENID, "oq1").putExtra(Tencent.EXTRA_ACCESS_TOKEN, "t"));
        ok(5);
        assertTrue(b.value.getNickname().startsWith("qq_"));
        assertTrue(q.isFinishing());
        // The WeChat request carries app id wx1. The entry activity receiving error code 0 and a
        // code completes a weixin_ login and finishes the screen.
        installWechat();
        Activity w = screen();
        click(w, honor_sdk_wechat_login);
        Intent req = shadowOf(w).getNextStartedActivity();
        assertEquals(ACTION_SEND_REQ, req.getAction());
        assertEquals("wx1", req.getStringExtra(EXTRA_APP_ID));
        Robolectric.buildActivity(HonorWXEntryActivity.class, new Intent().putExtra(EXTRA_ERR_CODE, 0).putExtra(EXTRA_CODE, "wc1")).setup();
        ok(6);
        assertTrue(b.value.getNickname().startsWith("weixin_"));
        assertTrue(w.isFinishing());
    }

    @Test // job 8 switch account
    public void switchAccount() throws Exception {
        start();
        // Before any login, switching fails with this text and opens nothing.
        HsSDK.switchAccount(game, b);
        assertEquals("Please log in first", b.value.getMessage());
        assertFalse(b.value.success());
        assertNull(shadowOf(game).getNextStartedActivity());
        String g1 = guest(), g2 = guest(), g3 = guest();
        HsSDK.switchAccount(game, b);
        Activity h = open(game);
        ItemSelectView v = h.findViewById(honor_sdk_history_accounts);
        // History is g3, g2, g1, newest first, and the selector starts on its last name, g1.
        assertEquals("guest_" + g1, v.getSelectText());
        // Tapping row 1 selects g2.
        row(v, 1).getChildAt(0).performClick();
        assertEquals("guest_" + g2, v.getSelectText());
        // Deleting row 2 removes g1 from the saved history at once.
        row(v, 2).getChildAt(1).performClick();
        assertEquals(Arrays.asList(g3, g2), uids());
        // Enter logs in as g2, which moves it to the front of the history.
        click(h, honor_sdk_enter);
        ok(5);
        assertEquals(g2, b.value.getUid());
        assertTrue(h.isFinishing());
        assertEquals(Arrays.asList(g2, g3), uids());
        HsSDK.switchAccount(game, b);
        Activity h2 = open(game);
        // Other account opens the phone login.
        click(h2, honor_sdk_other_account);
        assertEquals(LoginMainActivity.class.getName(), next(h2));
        // New game makes g4, which goes first in the history.
        click(h2, honor_sdk_new_game);
        ok(6);
        String g4 = b.value.getUid();
        assertFalse(Arrays.asList(g1, g2, g3).contains(g4));
        assertEquals(Arrays.asList(g4, g2, g3), uids());
        // An overseas switch opens the third-party login screen instead.
        HsConfig.getConfig().setArea(HsConfig.OVERSEA);
        HsSDK.switchAccount(game, b);
        assertEquals(OverseaThirdActivity.class.getName(), next(game));
    }

    @Test // job 19 new game: each call makes a new account, cached and saved first in the history
    public void startNewGameMakesANewAccountEachTime() throws Exception {
        start();
        List<String> seen = new ArrayList<>(Arrays.asList(guest()));
        Box<HsUserInfo> n = new Box<>();
        for (int i = 1; i <= 2; i++) {
            int calls = i;
            // HsSDK.startNewGame reports to its own callback n, not to b. Each uid is new, becomes
            // the cached user_info and leads the history.
            HsSDK.startNewGame(game, n);
            await(() -> n.calls == calls);
            assertEquals(1, b.calls);
            assertTrue(n.value.getMessage(), n.value.success());
            String uid = n.value.getUid();
            assertFalse(seen.contains(uid));
            // The cached user is replaced by each new account.
            assertEquals(uid, ((HsUserInfo) DataCache.getInstance().get("user_info")).getUid());
            seen.add(0, uid);
            assertEquals(seen, uids());
        }
    }

    @Test // job 16 WeChat entry: error answer, a later answer by onNewIntent, register broadcast
    public void wechatEntry() throws Exception {
        start();
        installWechat();
        HsSDK.login(game, b);
        Activity m = open(open(game));
        click(m, honor_sdk_wechat_login);
        // Error code -2 passes its error string as the failure message and keeps the login screen
        // open.
        ActivityController<HonorWXEntryActivity> e = Robolectric.buildActivity(HonorWXEntryActivity.class,
                new Intent().putExtra(EXTRA_ERR_CODE, -2).putExtra(EXTRA_ERR_STR, "denied")).setup();
        assertEquals(1, b.calls);
        assertEquals("denied", b.value.getMessage());
        assertFalse(b.value.success() || m.isFinishing());
        click(m, honor_sdk_wechat_login);
        // A later answer reaching the same entry activity through onNewIntent completes the login.
        e.newIntent(new Intent().putExtra(EXTRA_ERR_CODE, 0).putExtra(EXTRA_CODE, "wc2"));
        ok(2);
        assertTrue(m.isFinishing());
        // AppRegister listens for WeChat's refresh broadcast and registers the current app id.
        Intent i = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(i).stream().anyMatch(x -> x instanceof AppRegister));
        HsConfig.getConfig().setWechatAppId("wx9");
        game.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
        // A request from an API made with no app id then carries wx9.
        createWXAPI(game, null).sendReq(new com.tencent.mm.opensdk.modelmsg.SendAuth.Req());
        assertEquals("wx9", shadowOf(game.getApplication()).getNextStartedActivity().getStringExtra(EXTRA_APP_ID));
    }

    @Test // rule: ItemSelectView select and delete, rows rebound after a delete
    public void itemSelect() throws Exception {
        ItemSelectView v = new ItemSelectView(game);
        List<String> d = new ArrayList<>(Arrays.asList("a", "b", "c")), ev = new ArrayList<>();
        // The view keeps and edits the caller's list d.
        v.setSelectItem(d);
        v.setOnItemClickListener((iv, s, p, op) -> ev.add(s + p + op));
        // The selection starts on the last item.
        assertEquals("c", v.getSelectText());
        ViewGroup r0 = row(v, 0);
        r0.getChildAt(0).performClick();
        assertEquals("a", v.getSelectText());
        // Deleting row 0 removes a from d, while the selected text stays a.
        r0.getChildAt(1).performClick();
        assertEquals(Arrays.asList("b", "c"), d);
        ListView lv = list(v);
        ListAdapter ad = lv.getAdapter();
        // Rows are rebound after a delete, so the reused row 0 view now shows b.
        ViewGroup again = (ViewGroup) ad.getView(0, r0, lv);
        assertEquals("b", ((TextView) again.getChildAt(0)).getText().toString());
        // Deleting c leaves the selection on a.
        row(v, 1).getChildAt(1).performClick();
        assertEquals("a", v.getSelectText());
        row(v, 0).getChildAt(1).performClick();
        // The selected text becomes empty only once no rows remain.
        assertEquals("", v.getSelectText());
        assertEquals(0, ad.getCount());
        // Each event is the name, position and operate code, with 1 for a select and 2 for a
        // delete; positions count after earlier deletes.
        assertEquals(Arrays.asList("a01", "a02", "c12", "b02"), ev);
    }
}
