/*
 * Reports finished store purchases to the server and consumes Google purchases that the server
 * marks for consumption. payOrderNotify wraps one HTTP notification in a retry loop: each attempt
 * posts the platform name and the purchase's string form, then either consumes and reports the
 * result or asks for another attempt. checkGoogleConsume, which LoginService.loginFinish calls
 * after a login, feeds each pending purchase that the Google helper finds back into
 * payOrderNotify.
 */
package com.dorbebex.sdk.servers;

import android.app.Activity;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.net.HttpRetryService;
import com.dorbebex.sdk.HsConfig;
import com.dorbebex.sdk.Platform;
import com.dorbebex.sdk.entity.PayResult;
import com.dorbebex.sdk.entity.ThirdPayResult;
import com.dorbebex.sdk.third.ThirdFactory;
import com.dorbebex.sdk.third.ThirdGoogle;

public class PayService {
    /**
     * Reports a payment to the server, with up to 3 attempts about 10 s apart. Only Google
     * results are handled; for other platforms the callback never fires.
     */
    public static void payOrderNotify(final Activity activity, final int platform, final ThirdPayResult thirdPayResult,
                                      final Callback<PayResult> callback) {
        HttpRetryService.retry(3, 10 * 1000, new Callback<HttpRetryService.Retry>() {
            @Override
            public void onFinish(final HttpRetryService.Retry retry) {
                String partner = Platform.toString(platform);
                String data = thirdPayResult.toString();
                HttpService.payOrderNotify(activity, partner, data, new Callback<PayResult>() {
                    @Override
                    public void onFinish(PayResult result) {
                        if (platform == Platform.GOOGLE) {
                            // Consumption starts before the caller hears the result. The helper
                            // comes from the factory's per-platform cache, so it is the same
                            // instance used elsewhere.
                            if (PayResult.RESULT_CONSUME.equals(result.getNext())) {
                                ThirdGoogle google = (ThirdGoogle) ThirdFactory.createThird(activity, Platform.GOOGLE);
                                google.consumeAsync(thirdPayResult);
                            }
                            // A consume answer ends the loop at once. Any other answer schedules
                            // another attempt until retry.isFinish() is true, and then the last
                            // result is still delivered, even though it is not a consume.
                            if (PayResult.RESULT_CONSUME.equals(result.getNext()) || retry.isFinish()) {
                                // Callback is null when called from checkGoogleConsume, where
                                // nobody waits for the outcome.
                                if (callback != null) {
                                    callback.onFinish(result);
                                }
                            } else {
                                // The partner and data are rebuilt from the same final values on
                                // each attempt, so every retry sends an identical request.
                                retry.retry();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Used only in the overseas area. It looks for purchases still unconsumed and reports each
     * success without a callback.
     */
    public static void checkGoogleConsume(final Activity activity) {
        int area = HsConfig.getConfig().getArea();
        if (HsConfig.OVERSEA != area) {
            return;
        }
        ThirdGoogle google = (ThirdGoogle) ThirdFactory.createThird(activity, Platform.GOOGLE);
        google.checkConsume(activity, new Callback<ThirdPayResult>() {
            @Override
            public void onFinish(ThirdPayResult result) {
                // Failed check results are dropped without any server report.
                if (!result.success()) {
                    return;
                }
                PayService.payOrderNotify(activity, Platform.GOOGLE, result, null);
            }
        });
    }
}
