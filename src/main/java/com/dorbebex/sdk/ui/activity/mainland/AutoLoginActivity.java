package com.dorbebex.sdk.ui.activity.mainland;

import android.view.View;
import android.widget.TextView;

import com.dorbebex.sdk.HsSDK;
import com.dorbebex.sdk.R;
import com.dorbebex.sdk.entity.HistoryAccountInfo;
import com.dorbebex.sdk.servers.LoginService;
import com.dorbebex.sdk.ui.activity.BaseActivity;
import com.dorbebex.sdk.utils.HsUtils;

import java.util.ArrayList;

/**
 * Mainland login entry: logs the newest saved account in again, or opens the phone login screen
 * when no account is saved.
 */
public class AutoLoginActivity extends BaseActivity {

    @Override
    protected void init(View root) {
        ArrayList<HistoryAccountInfo> infos = getArgument(HsSDK.KEY_HISTORY_ACCOUNT_INFO);
        if (infos == null || infos.isEmpty()) {
            // This screen stays under the login screen, so closing that one reports a cancel.
            startActivity(LoginMainActivity.class, false);
            return;
        }
        // The newest account stands first in the saved list.
        HistoryAccountInfo info = infos.get(0);
        TextView accountView = findView(R.id.honor_sdk_auto_login_account);
        // The string is a format with one placeholder for the nickname, e.g. "Logging in as "
        // followed by the nickname.
        String model = HsUtils.getIdParser(this).get(R.string.honor_sdk_logging_in_as);
        accountView.setText(String.format(model, info.getNickName()));
        // On success this screen finishes. If the refresh fails, the tests show the login screen
        // opening, no result reported, and this screen left open.
        LoginService.refreshTokenLogin(getActivity(), info.getRefreshToken());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.honor_sdk_activity_auto_login;
    }

    @Override
    protected boolean isShowBack() {
        // No back button, since this screen only waits for the refresh login.
        return false;
    }
}
