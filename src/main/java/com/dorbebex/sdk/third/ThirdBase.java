/*
 * Base for the platform helpers: it records which platform last began a login or payment and gives
 * empty defaults for the activity-event hooks. Subclasses that override login or pay must call
 * super first, as ThirdFaceBook does, to keep getCurrentPlatform accurate.
 */
package com.dorbebex.sdk.third;

import android.app.Activity;
import android.content.Intent;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.sdk.entity.HsOrderInfo;
import com.dorbebex.sdk.entity.ThirdLoginResult;
import com.dorbebex.sdk.entity.ThirdPayResult;

public abstract class ThirdBase implements IThird {
	ThirdBase(Activity activity) {
	}

    /**
     * Static, so it is shared by all helpers and the latest login or pay wins; it reads 0 until
     * either has run.
     */
    static int currentPlatform;
	@Override
	public void login(Activity activity, Callback<ThirdLoginResult> callback) {
        currentPlatform = getPlatform();
	}

	@Override
	public void pay(Activity activity, HsOrderInfo orderInfo, String orderId, Callback<ThirdPayResult> callback) {
        currentPlatform = getPlatform();
    }

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public abstract int getPlatform();

	@Override
	public void onDestroy(Activity activity) {
	}
	public static int getCurrentPlatform() {
		return currentPlatform;
    }
}
