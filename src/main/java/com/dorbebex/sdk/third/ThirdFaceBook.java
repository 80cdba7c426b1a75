/*
 * Facebook login for the SDK. The constructor applies the Facebook app id from HsConfig when one
 * is set. login clears any earlier Facebook session, registers a callback that turns success,
 * cancel or error into a ThirdLoginResult, and then starts the read-permission login. The host
 * activity must forward onActivityResult here, because the callback manager receives the Facebook
 * result through that call.
 */
package com.dorbebex.sdk.third;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dorbebex.common.callback.Callback;
import com.dorbebex.sdk.HsConfig;
import com.dorbebex.sdk.R;
import com.dorbebex.sdk.entity.ThirdLoginResult;
import com.dorbebex.sdk.utils.HsUtils;

import java.util.Arrays;

public class ThirdFaceBook extends ThirdBase {
	/**
	 * One manager per instance; since the factory caches instances, it lasts across logins.
	 */
	private CallbackManager callbackManager = CallbackManager.Factory.create();

	public ThirdFaceBook(Activity activity) {
		super(activity);
		String appid = HsConfig.getConfig().getFacebookAppId();
		if (!TextUtils.isEmpty(appid)) {
			FacebookSdk.setApplicationId(appid);
		}
	}
	@Override
	public void login(final Activity activity, final Callback<ThirdLoginResult> callback) {
		super.login(activity, callback);
		// Logging out first makes each login prompt again instead of reusing the current Facebook
		// token.
		LoginManager.getInstance().logOut();
		// One result object is shared by all three outcomes, and each branch fills only its own
		// fields.
		final ThirdLoginResult result = new ThirdLoginResult();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				String accessToken = loginResult.getAccessToken().getToken();
				result.success(true);
				result.setAccessToken(accessToken);
				callback.onFinish(result);
			}

			@Override
			public void onCancel() {
				String message = activity.getString(HsUtils.getIdParser(activity)
						.id(R.string.honor_sdk_facebook_login_cancel));
				result.success(false);
				result.setMessage(message);
				// Cancel and error both use code "-1", so callers can tell them apart only by the
				// message.
				result.setCode("-1");
				callback.onFinish(result);
			}

			@Override
			public void onError(FacebookException error) {
				error.printStackTrace();
				result.success(false);
				result.setMessage(error.getMessage());
				result.setCode("-1");
				callback.onFinish(result);
			}
		});
		LoginManager.getInstance().logInWithReadPermissions(activity,
				Arrays.asList("public_profile", "email"));
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int getPlatform() {
		return IThird.TYPE_THIRD_FACEBOOK;
	}

}
