package com.dorbebex.sdk.servers;

import android.app.Activity;
import android.content.Context;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.parser.JsonParser;
import com.dorbebex.sdk.HsConfig;
import com.dorbebex.sdk.HsSDK;
import com.dorbebex.sdk.Platform;
import com.dorbebex.sdk.R;
import com.dorbebex.sdk.data.DataCache;
import com.dorbebex.sdk.entity.HistoryAccountInfo;
import com.dorbebex.sdk.entity.HsUserInfo;
import com.dorbebex.sdk.entity.ThirdLoginResult;
import com.dorbebex.sdk.third.IThird;
import com.dorbebex.sdk.third.ThirdFactory;
import com.dorbebex.sdk.ui.activity.BaseActivity;
import com.dorbebex.sdk.ui.activity.mainland.AutoLoginActivity;
import com.dorbebex.sdk.ui.activity.mainland.LoginMainActivity;
import com.dorbebex.sdk.ui.activity.oversea.OverseaThirdActivity;
import com.dorbebex.sdk.utils.HsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginService {
	/**
	 * Entry point for login. The overseas area either opens the third-party picker (UI mode) or
	 * logs in silently; any other area always opens the auto-login screen.
	 */
	public static void login(Activity activity, boolean isFirst) {
		HsConfig config = HsConfig.getConfig();
		int area = config.getArea();
		boolean isUi = config.isUi();
		if (area == HsConfig.OVERSEA) {
			if (isUi) {
				BaseActivity.startActivity(activity, OverseaThirdActivity.class);
			} else {
				if (isFirst) {
					touristLogin(activity);
				} else {
					ArrayList<HistoryAccountInfo> accountInfos = DataCache.getInstance().get(HsSDK.KEY_HISTORY_ACCOUNT_INFO);
					// Assumes the history list is already cached; a missing entry throws here. An
					// empty list falls back to a tourist login.
					if (accountInfos.size() == 0) {
                        touristLogin(activity);
					} else {
						// Only the first stored account is used, so the head of the history list
						// is the one resumed.
						refreshTokenLogin(activity, accountInfos.get(0).getRefreshToken());
					}
				}
			}
		} else {
			BaseActivity.startActivity(activity, AutoLoginActivity.class);
		}
	}

	public static final String K_HISTORY_ACCOUNT_INFO = "honor_sdk_history_account_info";
	public static final int TYPE_THIRD_QQ = 1;
	public static final int TYPE_THIRD_WECHAT = 2;
	public static final int TYPE_THIRD_GOOGLE = 3;
	public static final int TYPE_THIRD_FACEBOOK = 4;
    public static final int TYPE_TOURIST = 11;
    public static final int TYPE_PHONE_CODE = 12;
	public static final int TYPE_PHONE_PASSWORD = 13;
    public static final int TYPE_REFRESH_TOKEN = 14;

	/**
	 * Builds the shared result handler. The type matters only for refresh-token logins, where code
	 * "T999" restarts login instead of reporting a result.
	 */
	private static Callback<HsUserInfo> createLoginCallBack(final Activity activity, final int type) {
		return new Callback<HsUserInfo>() {
			@Override
			public void onFinish(HsUserInfo userInfo) {
				// The user info is cached before the T999 check, so even a failed refresh leaves
				// its result in USER_INFO.
				DataCache.getInstance().put(DataCache.USER_INFO, userInfo);
				if (type == LoginService.TYPE_REFRESH_TOKEN && "T999".equals(userInfo.getCode())) {
					// 登陆失败，重新登陆
					HsConfig config = HsConfig.getConfig();
					int area = config.getArea();
					boolean isOverseaGame = area == HsConfig.OVERSEA;
					if (isOverseaGame) {
						// In the overseas area a failed refresh falls back to a tourist account;
						// elsewhere the activity must be a BaseActivity, or this cast throws.
						LoginService.touristLogin(activity);
					} else {
						((BaseActivity)activity).startActivity(LoginMainActivity.class, false);
					}
				} else {
					loginFinish(activity, userInfo);
				}
			}
		};
	}

	public static void refreshTokenLogin(Activity activity, String refreshToken) {
        HttpService.refreshTokenLogin(activity, refreshToken, createLoginCallBack(activity, TYPE_REFRESH_TOKEN));
	}

	public static void phonePasswordLogin(Activity activity, String phoneNumber, String phoneArea, String password) {
		HttpService.phonePasswordLogin(activity, phoneNumber, phoneArea, password, createLoginCallBack(activity, TYPE_PHONE_PASSWORD));
    }

	public static void phoneCodeLogin(Activity activity, String phoneNumber, String phoneArea, String code) {
		HttpService.phoneCodeLogin(activity, phoneNumber, phoneArea, code, createLoginCallBack(activity, TYPE_PHONE_CODE));
    }

	/**
	 * 创建新游戏账号
	 */
	public static void startNewGame(Activity activity) {
		// The true flag asks for a new tourist account; touristLogin below passes false.
		HttpService.touristLogin(activity, true, createLoginCallBack(activity, TYPE_TOURIST));
	}
	public static void touristLogin(Activity activity) {
		HttpService.touristLogin(activity, false, createLoginCallBack(activity, TYPE_TOURIST));
	}
	public static void thirdLogin(final Activity activity, final int platform) {
		IThird third = ThirdFactory.createThird(activity, platform);
		third.login(activity, new Callback<ThirdLoginResult>() {
			public void onFinish(ThirdLoginResult result) {
				// Only a successful third-party result reaches the server. On failure its code and
				// message are wrapped in a failed HsUserInfo so the caller still gets one
				// callback.
				if (result.success()) {
					HttpService.thirdLogin(activity, Platform.toString(platform), result.toString(),
							createLoginCallBack(activity, platform));
				} else {
					HsUserInfo userInfo = new HsUserInfo();
					userInfo.setCode(result.getCode());
					userInfo.setMessage(result.getMessage());
					userInfo.success(false);
					loginFinish(activity, userInfo);
				}
			}
		});
	}
	/**
	 * Final step of every login path. A null userInfo means the user cancelled, and the message
	 * depends on whether HsSDK.action is ACTION_LOGIN.
	 */
	public static void loginFinish(Activity activity, HsUserInfo userInfo) {
        // 取消登录
		if (userInfo == null) {
			userInfo = new HsUserInfo();
			userInfo.success(false);
			String message;
			if (HsSDK.action == HsSDK.ACTION_LOGIN) {
				message = HsUtils.getIdParser(activity).get(R.string.honor_sdk_login_cancel);
			} else {
				message = HsUtils.getIdParser(activity).get(R.string.honor_sdk_switch_account_cancel);
			}
			userInfo.setMessage(message);
		}
		// When action is ACTION_LOGIN, even a failed result replaces the cached user; otherwise
		// only a success does.
		if (HsSDK.action == HsSDK.ACTION_LOGIN || userInfo.success()) {
			DataCache.getInstance().put(DataCache.USER_INFO, userInfo);
		}
		// The caller gets a clone, so later changes it makes do not reach the cached instance.
		userInfo = (HsUserInfo) userInfo.clone();
		if (!userInfo.success()) {
			HsUtils.showToast(activity, userInfo.getMessage());
		} else {
			HsSDK.showFloatView(activity);
			HsUtils.showToast(activity, R.string.honor_sdk_login_success);
			ArrayList<HistoryAccountInfo> accountInfos = DataCache.getInstance().get(HsSDK.KEY_HISTORY_ACCOUNT_INFO);
			saveHistoryAccountInfo(activity, accountInfos, userInfo);
			if (HsSDK.action == HsSDK.ACTION_LOGIN) {
				PayService.checkGoogleConsume(activity);
			}
		}
		Callback<HsUserInfo> callback = DataCache.getInstance().get(DataCache.CALLBACK_LOGIN);
		// Assumes a login callback was stored under CALLBACK_LOGIN beforehand; if it is missing
		// this throws.
		callback.onFinish(userInfo);
		if (activity instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) activity;
			if (userInfo.success()) {
				// The login screen closes only on success, so after a failure the user stays on it
				// to retry.
				baseActivity.close(false);
			}
		}
	}
	/**
	 * Returns an empty list when nothing is stored or the stored text is not a JSON array; parse
	 * errors are swallowed.
	 */
	public static ArrayList<HistoryAccountInfo> getHistoryAccountInfo(Context context) {
		ArrayList<HistoryAccountInfo> accountInfos = new ArrayList<HistoryAccountInfo>();
		String jsonString = HsUtils.getString(context, K_HISTORY_ACCOUNT_INFO);
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			JsonParser.parseJson(accountInfos, HistoryAccountInfo.class, jsonArray);
		} catch (JSONException e) {
		}
		return accountInfos;
	}
	public static void saveHistoryAccountInfo(Activity activity, HsUserInfo userInfo) {
		ArrayList<HistoryAccountInfo> accountInfos = LoginService.getHistoryAccountInfo(activity);
		saveHistoryAccountInfo(activity, accountInfos, userInfo);
	}
	public static HistoryAccountInfo createHistoryAccountInfo(HsUserInfo userInfo) {
		HistoryAccountInfo historyAccountInfo = new HistoryAccountInfo();
		historyAccountInfo.setAccessToken(userInfo.getAccessToken());
		historyAccountInfo.setNickName(userInfo.getNickname());
		historyAccountInfo.setRefreshToken(userInfo.getRefreshToken());
		historyAccountInfo.setUid(userInfo.getUid());
		return historyAccountInfo;
	}

	public static void saveHistoryAccountInfo(Context context, ArrayList<HistoryAccountInfo> accountInfos) {
		String jsonString = JsonParser.toJsonString(accountInfos);
		HsUtils.putString(context, K_HISTORY_ACCOUNT_INFO, jsonString);
	}

	/**
	 * The account just logged in stands first, once: an older entry with the same uid is
	 * removed. A null uid throws on a non-empty list.
	 */
	public static void saveHistoryAccountInfo(Context context, ArrayList<HistoryAccountInfo> accountInfos, HsUserInfo userInfo) {
		String uid = userInfo.getUid();
		HistoryAccountInfo historyAccountInfo = createHistoryAccountInfo(userInfo);
		for (int i = 0; i < accountInfos.size(); i++) {
			HistoryAccountInfo iAccountInfo = accountInfos.get(i);
			if (uid.equals(iAccountInfo.getUid())) {
                accountInfos.remove(i);
                break;
            }
		}
		accountInfos.add(0, historyAccountInfo);
		String jsonString = JsonParser.toJsonString(accountInfos);
		HsUtils.putString(context, K_HISTORY_ACCOUNT_INFO, jsonString);
	}
}
