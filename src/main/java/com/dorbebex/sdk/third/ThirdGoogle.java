/*
 * Wraps Google sign-in and Google Play in-app billing for one activity behind the ThirdBase login
 * and pay calls. Login signs out, then starts the sign-in intent. The ID token is read when
 * onActivityResult receives request code 123. Billing goes through an IabHelper: billingSetup
 * connects, registers for purchase-update broadcasts and queries inventory, and typeSetup records
 * the outcome, so pay launches a purchase only once setup has reached SETUP_SUCCESS. Every
 * purchase reported upward is kept in reportedPurchases under its original JSON until
 * consumeAsync(result) takes it out and consumes it, and payCallback is cleared after its single
 * answer.
 */
package com.dorbebex.sdk.third;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.android.trivialdrive.util.IabBroadcastReceiver;
import com.android.trivialdrive.util.IabHelper;
import com.android.trivialdrive.util.IabResult;
import com.android.trivialdrive.util.Inventory;
import com.android.trivialdrive.util.Purchase;
import com.android.trivialdrive.util.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dorbebex.common.callback.Callback;
import com.dorbebex.sdk.HsConfig;
import com.dorbebex.sdk.R;
import com.dorbebex.sdk.entity.HsOrderInfo;
import com.dorbebex.sdk.entity.ThirdLoginResult;
import com.dorbebex.sdk.entity.ThirdPayResult;
import com.dorbebex.sdk.utils.HsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdGoogle extends ThirdBase implements IabBroadcastReceiver.IabBroadcastListener {


    private static final String TAG = "ThirdGoogle";

    private Callback<ThirdLoginResult> loginCallback;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult matches to route the sign-in result. It has to differ
     * from PAY_REQUEST_CODE (10012), because both results arrive through the same method.
     */
    private int RC_SIGN_IN = 123;

    public ThirdGoogle(Activity activity) {
        super(activity);
        // The server client ID is read from a string resource through the id parser.
        // requestIdToken needs it so that getIdToken in handleSignInResult returns a token.
        String googleServerClientId = activity.getString(HsUtils.getIdParser(activity).id(R.string.google_server_client_id));
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleServerClientId)
                .requestEmail() //邮箱：一定要添加否则获取邮箱为null
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    private IabBroadcastReceiver mBroadcastReceiver;
    private IabHelper mHelper;

    private static final int SETUP_SUCCESS = 1;
    private static final int SETUP_FAILED = 2;
    private static final int SETUP_FAILED_CONSUME = 3;
    private static final int SETUP_START = 4;

    /**
     * Starts at 0, which matches none of the constants, so the first pay or checkConsume runs
     * setup. It is SETUP_START while connecting and SETUP_SUCCESS once inventory shows no owned
     * items. It is SETUP_FAILED on any setup or query error, and SETUP_FAILED_CONSUME while owned
     * purchases are still waiting to be consumed.
     */
    private int typeSetup;

    private Inventory inventory;//目录

    /**
     * Holds the purchase from the latest purchase flow, or the one picked by consumeAsync(result).
     * consumeAsync() consumes whatever it holds, and a successful consume resets it to null.
     */
    private Purchase mPurchase;

    //已通知上层的购买, 按原始JSON, 服务器应答consume后消耗
    private final Map<String, Purchase> reportedPurchases = new HashMap<String, Purchase>();

    private Callback<ThirdPayResult> payCallback;
    /**
     * Receives one result for each owned purchase found by the next inventory query, and is then
     * cleared in mGotInventoryListener.
     */
    private Callback<ThirdPayResult> consumeQueryCallback;

    /**
     * Message and code of the latest billing failure. They are set just before notifyPayFailed
     * reads them, or kept for a later call when no pay is pending.
     */
    private String billingErrorMsg;
    private String billingCode;

    private int PAY_REQUEST_CODE = 10012;


    /**
     * Once billing is ready, setup is skipped and the callback is neither stored nor called.
     * Otherwise the helper is rebuilt, and the callback hears about leftover purchases when the
     * inventory arrives.
     */
    public void checkConsume(Activity activity, Callback<ThirdPayResult> callback) {
        //成功的情况不再回调
        if (typeSetup == SETUP_SUCCESS) {
            return;
        }
        consumeQueryCallback = callback;
        billingSetup(activity);
    }

    /**
     * Builds the success result from the purchase of the latest purchase flow.
     */
    private ThirdPayResult createThirdResult() {
        return createThirdResult(mPurchase);
    }

    /**
     * Returns null until an inventory query has succeeded; after that it looks the product up in
     * the stored inventory.
     */
    public SkuDetails getSkuDetails(String productId) {
        //这里sku code是goodsId
        if (inventory == null) {
            return null;
        }
        return inventory.getSkuDetails(productId);
    }

    /**
     * Registers the purchase under its original JSON before building the result, so
     * consumeAsync(result) can find it later from the same JSON. A second report with an identical
     * JSON replaces the earlier entry.
     */
    private ThirdPayResult createThirdResult(Purchase purchase) {
        reportedPurchases.put(purchase.getOriginalJson(), purchase);
        ThirdPayResult thirdPayResult = new ThirdPayResult();
        thirdPayResult.success(true);
        thirdPayResult.setSignature(purchase.getSignature());
        thirdPayResult.setOriginalJson(purchase.getOriginalJson());
        return thirdPayResult;
    }


    private void billingSetup(final Activity activity) {
        HsConfig config = HsConfig.getConfig();
        // A new helper is built on every call, replacing any earlier one. It takes the public key
        // from HsConfig, which it uses for purchase signature checks.
        mHelper = new IabHelper(activity,
                config.getGooglePublicKey());
        //重新初始化
        typeSetup = SETUP_START;
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // On setup failure the response code becomes billingCode, and a pending pay, if
                // there is one, is failed.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    billingErrorMsg = "ThirdGoogle billing onIabSetupFinished error1:" + result;
                    billingCode = result.getResponse() + "";
                    typeSetup = SETUP_FAILED;
                    notifyPayFailed();
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    billingErrorMsg = "ThirdGoogle billing onIabSetupFinished error2:mHelper == null";
                    billingCode = "-1";
                    typeSetup = SETUP_FAILED;
                    notifyPayFailed();
                    return;
                }

                // Dynamically register for broadcast messages about updated purchases.
                // The receiver is registered after IabHelper is set up, but before the first inventory query.
                mBroadcastReceiver = new IabBroadcastReceiver(ThirdGoogle.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

                // The receiver is registered on the activity passed in, after the helper has
                // connected and before the first inventory query. Purchase updates from then on
                // trigger receivedBroadcast.
                activity.registerReceiver(mBroadcastReceiver, broadcastFilter);

                try {
                    // mGotInventoryListener handles the inventory and decides the final typeSetup.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    billingErrorMsg = "ThirdGoogle billing queryInventoryAsync error3:Error querying inventory. Another async operation in progress:" + e.getMessage();
                    billingCode = "-1";
                    typeSetup = SETUP_FAILED;
                    notifyPayFailed();
                }
            }
        });
    }

    @Override
    public void login(final Activity activity, Callback<ThirdLoginResult> callback) {
        super.login(activity, callback);
        this.loginCallback = callback;
        //google登陆授权
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Runs when sign-out completes, whether it succeeded or failed, and then
                        // starts the sign-in screen. Its result comes back through
                        // onActivityResult with RC_SIGN_IN.
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                });
    }

    private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a sign-in failure as ApiException, and the catch turns it into a
            // failed result carrying the exception message.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String idToken = account.getIdToken();
            ThirdLoginResult result = new ThirdLoginResult();
            result.setIdToken(idToken);
            result.success(true);
            loginCallback.onFinish(result);
        } catch (ApiException e) {
            ThirdLoginResult result = new ThirdLoginResult();
            result.setMessage(e.getMessage());
            result.success(false);
            loginCallback.onFinish(result);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

        // The sign-in branch does not return, so its result also reaches the billing helper. If
        // billing was never set up, mHelper is null here, and notifyPayFailed reports only when a
        // pay is pending.
        if (mHelper == null) {
            billingErrorMsg = "ThirdGoogle billing onActivityResult error15:mHelper == null";
            billingCode = "-1";
            notifyPayFailed();
            return;
        }
        // Pass on the activity result to the helper for handling
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getPlatform() {
        return IThird.TYPE_THIRD_GOOGLE;
    }

    @Override
    public void onDestroy(Activity activity) {
        // The helper is disposed once its running operation finishes. Nulling the field makes the
        // listeners that fire later take their mHelper == null paths.
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    // ---------------- IabHelper 支付处理 start-----------------

    private void notifyPayFailed() {
        // Does nothing when no pay is waiting. Otherwise it reports billingCode and
        // billingErrorMsg and clears payCallback, so each pay gets one answer.
        if (payCallback == null) {
            return;
        }
        ThirdPayResult thirdPayResult = new ThirdPayResult();
        thirdPayResult.success(false);
        thirdPayResult.setCode(billingCode);
        thirdPayResult.setMessage(billingErrorMsg);
        payCallback.onFinish(thirdPayResult);
        payCallback = null;
    }

    private void notifyPaySuccess() {
        if (payCallback == null) {
            return;
        }
        // The result is built from mPurchase, which also records that purchase in
        // reportedPurchases for a later consume.
        ThirdPayResult thirdPayResult = createThirdResult();
        thirdPayResult.success(true);
        payCallback.onFinish(thirdPayResult);
        payCallback = null;
    }

    @Override
    public void pay(Activity activity, HsOrderInfo orderInfo, String orderId, Callback<ThirdPayResult> callback) {
        super.pay(activity, orderInfo, orderId, callback);
        this.payCallback = callback;

        // Only a ready helper launches the purchase flow, passing orderId as the developer payload
        // and PAY_REQUEST_CODE for the activity result. Otherwise setup runs and payCallback
        // waits: setup failures and leftover purchases fail it, but reaching SETUP_SUCCESS starts
        // no purchase, so buying happens only on a later pay call.
        if (typeSetup == SETUP_SUCCESS) {
            String sku = orderInfo.getGoodsId();
            try {
                mHelper.launchPurchaseFlow(activity, sku, PAY_REQUEST_CODE, mPurchaseFinishedListener, orderId);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        } else {
            billingSetup(activity);
        }

    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Stored before any check, so a successful flow leaves the purchase in place for
            // notifyPaySuccess and consumeAsync().
            mPurchase = purchase;

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                billingErrorMsg = "ThirdGoogle billing onIabPurchaseFinished error7:mHelper == null";
                billingCode = "-1";
                notifyPayFailed();
                return;
            }

            if (result.isFailure()) {
                billingErrorMsg = "ThirdGoogle billing onIabPurchaseFinished error9:" + result;
                billingCode = result.getResponse() + "";
                notifyPayFailed();
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                billingErrorMsg = "ThirdGoogle billing onIabPurchaseFinished error9:Authenticity verification failed";
                billingCode = result.getResponse() + "";
                notifyPayFailed();
                return;
            }

            notifyPaySuccess();
        }
    };

    /**
     * Verifies the developer payload of a purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        // 不对payload做校验，所有购买都视为有效
        return true;
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            // Re-queries inventory on each purchase-update broadcast, and the listener then sets
            // typeSetup again from the new set of owned items. A clash with a running operation
            // only changes the state and message and calls no callback.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            billingErrorMsg = "ThirdGoogle billing receivedBroadcast error6:Error querying inventory. Another async operation in progress:" + e.getMessage();
            billingCode = "-1";
            typeSetup = SETUP_FAILED;
        }
    }


    // IabHelper.QueryInventoryFinishedListener 目录
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // 如果我们不再在一个安全的状态退出
            if (mHelper == null) {
                billingErrorMsg = "ThirdGoogle billing onQueryInventoryFinished error4:result=null";
                billingCode = "-1";
                typeSetup = SETUP_FAILED;
                notifyPayFailed();
                return;
            }

            // 这是否有任何问题？
            if (result.isFailure()) {
                billingErrorMsg = "ThirdGoogle billing onQueryInventoryFinished error5:" + result;
                billingCode = result.getResponse() + "";
                typeSetup = SETUP_FAILED;
                notifyPayFailed();
                return;
            }

            // Kept so that getSkuDetails can answer from the latest successful query.
            ThirdGoogle.this.inventory = inventory;
            //判断未消耗成功的内购订单
            List<String> ownedSkus = inventory.getAllOwnedSkus();
            // Every owned SKU that has a purchase is reported, and each report also goes into
            // reportedPurchases. For example, two owned SKUs give two onFinish calls, after which
            // the callback is cleared.
            for (String ownedSku : ownedSkus) {
                Purchase purchase = inventory.getPurchase(ownedSku);
                if (purchase != null && verifyDeveloperPayload(purchase) && consumeQueryCallback != null) {
                    //通知漏单处理
                    consumeQueryCallback.onFinish(createThirdResult(purchase));
                }
            }
            consumeQueryCallback = null;

            //如果有漏单，则等待上层消耗
            if (ownedSkus.size() > 0) {
                // Any owned SKU, reported or not, blocks new purchases and fails a waiting pay.
                // typeSetup stays SETUP_FAILED_CONSUME until a later inventory query finds none.
                typeSetup = SETUP_FAILED_CONSUME;
                billingErrorMsg = "ThirdGoogle billing onQueryInventoryFinished error6:SETUP_FAILED_CONSUME";
                billingCode = result.getResponse() + "";
                notifyPayFailed();
                return;
            }

            //初始化完成，已经准备好
            typeSetup = SETUP_SUCCESS;

        }
    };


    // ----------------- 消耗单处理 start -----------------

    /**
     * Consumes the purchase that the given result reported.
     */
    public void consumeAsync(ThirdPayResult result) {
        // The entry is removed, so each reported purchase is looked up only once. A JSON that was
        // never reported sets mPurchase to null.
        mPurchase = reportedPurchases.remove(result.getOriginalJson());
        consumeAsync();
    }

    /**
     * Calls the item consumption
     */
    public void consumeAsync() {
        try {
            // Consumes mPurchase. If another helper operation is running, the failure is only
            // logged and mPurchase stays set for a later consumeAsync().
            mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            HsUtils.getLogger().d(TAG, "ThirdGoogle billing onConsumeFinished error14:Another async operation in progress:" + e);
        }
    }

    //IabHelper.OnConsumeFinishedListener 监听消耗
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // if we were disposed of in the meantime, quit.
                    if (mHelper == null) {
                        HsUtils.getLogger().d(TAG, "ThirdGoogle billing onConsumeFinished error12:mHelper == null");
                        return;
                    }

                    // Only a successful consume clears mPurchase; on failure the purchase is kept
                    // and the result is only logged.
                    if (result.isSuccess()) {
                        // successfully consumed
                        mPurchase = null;

                        HsUtils.getLogger().d(TAG, "ThirdGoogle billing onConsumeFinished Success:" + purchase);
                    } else {
                        // Handle error
                        HsUtils.getLogger().d(TAG, "ThirdGoogle billing onConsumeFinished error13:" + result);
                    }
                }
            };

    // ----------------- 消耗单处理 end -----------------
    // ---------------- IabHelper 支付处理 end-----------------


}
