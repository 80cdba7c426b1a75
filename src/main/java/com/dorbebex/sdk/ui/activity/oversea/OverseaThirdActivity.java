/*
 * Offers three login routes, each a click listener that calls LoginService with the current
 * activity: tourist login, or third-party login for Google or Facebook. The activity reuses the
 * switch-account layout and only wires views, keeping no state between clicks.
 */
package com.dorbebex.sdk.ui.activity.oversea;

import android.view.View;

import com.dorbebex.sdk.Platform;
import com.dorbebex.sdk.R;
import com.dorbebex.sdk.servers.LoginService;
import com.dorbebex.sdk.ui.activity.BaseActivity;

public class OverseaThirdActivity extends BaseActivity {

    @Override
    protected void init(View root) {
        View touristView = findView(R.id.honor_sdk_tourist_login);
        View googleView = findView(R.id.honor_sdk_google_login);
        View facebookView = findView(R.id.honor_sdk_facebook_login);

        touristView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getActivity is evaluated at click time, not while init runs.
                LoginService.touristLogin(getActivity());
            }
        });

        googleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Google and Facebook share thirdLogin and differ only in the Platform constant
                // passed.
                LoginService.thirdLogin(getActivity(), Platform.GOOGLE);
            }
        });

        facebookView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginService.thirdLogin(getActivity(), Platform.FACEBOOK);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.honor_sdk_activity_switch_account;
    }

    @Override
    protected boolean isShowBack() {
        return false;
    }
}
