/*
 * Lets a mainland user log in with a phone number, by SMS code or by password, or through QQ or
 * WeChat. Each verify button first asks the server how the typed number logs in. The answer stores
 * the mode in isCode and reveals the matching input field plus the login button. The login button
 * then sends the number and the shown field's text to the code or the password login. The QQ and
 * WeChat buttons hand off to the third-party login directly. Results go through LoginService, not
 * through this screen.
 */
package com.dorbebex.sdk.ui.activity.mainland;

import android.view.View;
import android.widget.EditText;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.sdk.Platform;
import com.dorbebex.sdk.R;
import com.dorbebex.sdk.servers.HttpService;
import com.dorbebex.sdk.servers.LoginService;
import com.dorbebex.sdk.ui.activity.BaseActivity;

/**
 * Mainland login screen: a phone number logged in by SMS code or password, or QQ and WeChat.
 */
public class LoginMainActivity extends BaseActivity {

    /**
     * Country code sent with every phone request from this screen.
     */
    private static final String AREA = "86";

    private EditText phoneView;
    private EditText codeView;
    private EditText passwordView;
    private View loginView;
    // Set by the server's phoneVerify answer: true for an SMS code, false for a password.
    private boolean isCode;

    @Override
    protected void init(View root) {
        phoneView = findView(R.id.honor_sdk_phone);
        codeView = findView(R.id.honor_sdk_code);
        passwordView = findView(R.id.honor_sdk_password);
        loginView = findView(R.id.honor_sdk_login);
        View codeLoginView = findView(R.id.honor_sdk_code_login);
        View passwordLoginView = findView(R.id.honor_sdk_password_login);
        View qqView = findView(R.id.honor_sdk_qq_login);
        View wechatView = findView(R.id.honor_sdk_wechat_login);

        codeLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify(true);
            }
        });

        passwordLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify(false);
            }
        });

        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read again at login time, so editing it after verifying sends the
                // new number under the old mode.
                String phone = getPhone();
                // The mode comes from the last verify answer, not from which verify button was
                // pressed.
                if (isCode) {
                    LoginService.phoneCodeLogin(getActivity(), phone, AREA, codeView.getText().toString());
                } else {
                    LoginService.phonePasswordLogin(getActivity(), phone, AREA, passwordView.getText().toString());
                }
            }
        });

        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginService.thirdLogin(getActivity(), Platform.QQ);
            }
        });

        wechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginService.thirdLogin(getActivity(), Platform.WECHAT);
            }
        });
    }

    /**
     * Trimmed so that spaces around the number are not sent; an empty field still goes out as an
     * empty string.
     */
    private String getPhone() {
        return phoneView.getText().toString().trim();
    }

    /**
     * Asks the server how this number logs in; the answer shows the code or the password field.
     * A refused number gets the server's message as a toast from HttpService.
     */
    private void verify(boolean code) {
        // The code flag only states a preference. The server's Boolean answer decides the mode,
        // and the fields follow that answer.
        HttpService.phoneVerify(getActivity(), getPhone(), AREA, code, new Callback<Boolean>() {
            @Override
            public void onFinish(Boolean result) {
                // The code field and the password field are toggled opposite to each other, so
                // exactly one of them is visible after an answer.
                isCode = result;
                codeView.setVisibility(isCode ? View.VISIBLE : View.GONE);
                passwordView.setVisibility(isCode ? View.GONE : View.VISIBLE);
                loginView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.honor_sdk_activity_login_main;
    }
}
