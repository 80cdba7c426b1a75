/*
 * Adapts the generic response handler to this SDK. getResponseObject shows the progress view,
 * creates an HsResponse and seeds it with a new instance of the handler's type argument. onFinish
 * posts to a Handler so the subclass's two-argument onFinish runs on the activity's main looper,
 * or on the creating thread's looper when there is no activity. Result instances get success,
 * message and code copied from the response before delivery.
 */
package com.dorbebex.sdk.impl;

import android.app.Activity;
import android.os.Handler;

import com.dorbebex.common.entity.Result;
import com.dorbebex.common.net.ResponseHandler;
import com.dorbebex.common.parser.GenericParser;
import com.dorbebex.common.view.ProgressBar;

public abstract class HsResponseHandler<T> extends ResponseHandler<HsResponse> {

    private Activity activity;
    private Handler handler;

    public HsResponseHandler(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(activity.getMainLooper());
    }

    public HsResponseHandler() {
        // Without an activity, the Handler binds to the calling thread's looper, which must exist,
        // and no progress view is shown or hidden.
        this.handler = new Handler();
    }

    @Override
    public void onFinish(final HsResponse result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideBar();
                // A String or JSONObject target is replaced by the parsed details, not filled.
                T genericResult = (T) result.genericResult;
                if (genericResult instanceof Result) {
                    ((Result) genericResult).success(result.success());
                    ((Result) genericResult).setMessage(result.message);
                    ((Result) genericResult).setCode(result.code);
                }
                onFinish(result, genericResult);
            }
        });
    }

    public abstract void onFinish(HsResponse response, T result);

    @Override
    public HsResponse getResponseObject() {
        showBar();
        HsResponse hsResponse = new HsResponse();
        // The type is read from this handler's own class. If instantiation fails, null is seeded
        // and the subclass later receives null.
        Class genericClazz = GenericParser.getClassGeneric(this.getClass());
        T genericResult = null;
        try {
            genericResult = (T) genericClazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        hsResponse.onResponseCreate(genericResult);
        return hsResponse;
    }

    private void showBar() {
        if (activity != null) {
            ProgressBar.show(activity);
        }
    }

    private void hideBar() {
        if (activity != null) {
            ProgressBar.hide(activity);
        }
    }

}
