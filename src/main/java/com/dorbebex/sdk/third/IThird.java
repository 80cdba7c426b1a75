/*
 * Contract that each third-party login and payment platform fulfils. Callers start login or pay
 * with a callback that receives the result. They must forward the host activity's onNewIntent,
 * onActivityResult and onDestroy events so a platform can finish its flow. getPlatform returns one
 * of the TYPE_THIRD constants.
 */
package com.dorbebex.sdk.third;

import android.app.Activity;
import android.content.Intent;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.sdk.entity.HsOrderInfo;
import com.dorbebex.sdk.entity.ThirdLoginResult;
import com.dorbebex.sdk.entity.ThirdPayResult;

public interface IThird {
	public static final int TYPE_THIRD_QQ = 1;
	public static final int TYPE_THIRD_WECHAT = 2;
	public static final int TYPE_THIRD_GOOGLE = 3;
	public static final int TYPE_THIRD_FACEBOOK = 4;
	public static final int TYPE_THIRD_ALIPAY = 5;

	public void login(Activity activity, Callback<ThirdLoginResult> callback);

	public void pay(Activity activity, HsOrderInfo orderInfo, String orderId, Callback<ThirdPayResult> callback);

	public void onNewIntent(Activity activity, Intent intent);

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public void onDestroy(Activity activity);

	/**
	 * 获取第三方平台
	 */
	public int getPlatform();

}
