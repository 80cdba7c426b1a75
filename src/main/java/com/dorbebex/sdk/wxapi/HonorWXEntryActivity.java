/*
 * Receives WeChat SDK callbacks in an activity and passes them to a ThirdWechat obtained from
 * ThirdFactory. onCreate gives the launching intent to the SDK's handleIntent with this activity
 * as handler, so the SDK calls onReq or onResp, which delegate to thirdWechat. Intents delivered
 * later go to thirdWechat.onNewIntent instead.
 */
package com.dorbebex.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorbebex.sdk.third.IThird;
import com.dorbebex.sdk.third.ThirdFactory;
import com.dorbebex.sdk.third.ThirdWechat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/*
* Description: 微信回调
*/
public class HonorWXEntryActivity extends Activity implements IWXAPIEventHandler {


    /**
     * Assigned in onCreate; the other callbacks dereference it without a null check.
     */
    ThirdWechat thirdWechat;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory must return a ThirdWechat for WeChat, or this cast throws
        // ClassCastException.
        thirdWechat = (ThirdWechat) ThirdFactory.createThird(this, IThird.TYPE_THIRD_WECHAT);
        thirdWechat.getIWXAPI().handleIntent(getIntent(), this);
    }

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        thirdWechat.onNewIntent(this, intent);
    }

	@Override
	public void onReq(BaseReq req) {
        thirdWechat.onReq(req);
    }

	@Override
	public void onResp(BaseResp resp) {
        thirdWechat.onResp(resp);
    }
}
