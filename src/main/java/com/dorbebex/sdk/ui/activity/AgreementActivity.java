/*
 * Shows the agreement screen with no back button. Two links open the user and privacy agreement
 * addresses in an outside viewer. Accepting stores the string "true" under
 * HsSDK.ACCEPT_USER_AGREEMENT and then starts login. BaseActivity supplies the layout, the view
 * lookup and the toolbar, and it calls init once the layout is in place.
 */
package com.dorbebex.sdk.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorbebex.sdk.HsSDK;
import com.dorbebex.sdk.R;
import com.dorbebex.sdk.data.HsURL;
import com.dorbebex.sdk.servers.LoginService;
import com.dorbebex.sdk.utils.HsUtils;

public class AgreementActivity extends BaseActivity {
    @Override
    protected void init(View root) {
        View userAgreement = findView(R.id.honor_sdk_user_agreement);
        View privacyAgreement = findView(R.id.honor_sdk_privacy_agreement);
        View acceptAgreement = findView(R.id.honor_sdk_accept_agreement);
        userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBrowser(HsURL.USER_AGREEMENT.url());
            }
        });
        privacyAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBrowser(HsURL.PRIVACY_AGREEMENT.url());
            }
        });
        acceptAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before LoginService.login is called, so it is already stored
                // when login starts.
                HsUtils.putString(getActivity(), HsSDK.ACCEPT_USER_AGREEMENT, "true");
                LoginService.login(getActivity(), true);
            }
        });
    }


    private void startBrowser(String url) {
        // ACTION_VIEW with the parsed address lets the system pick an app to show the page, so the
        // page does not open inside this screen.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(it);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.honor_sdk_activity_agreement;
    }

    /**
     * Overrides the default that reads the intent, so the back button stays hidden. Through
     * supportKeyBack, this also makes the back key do nothing here.
     */
    protected boolean isShowBack() {
        return false;
    }

}
