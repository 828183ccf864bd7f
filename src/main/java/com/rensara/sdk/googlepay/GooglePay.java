/*
 * Runs a Google Play Billing purchase for a single SKU and restores purchases that were never
 * finished, sharing order data with PayManager's orderParams. A new purchase runs requestOrder,
 * then orderResultListener, connectAndPay("pay"), onBillingSetupFinished, queryProductDetails,
 * launchBillingFlow, purchasesUpdatedListener, handlePurchase and consumePurchase. consumePurchase
 * verifies with the server on a worker thread and then consumes or acknowledges; notifyPayResult
 * gets 0 on success, 1 on cancel and 2 on failure. Restores use payType "inapp" or "subs" to feed
 * owned purchases into the same handlePurchase path. The singleton's fields carry state between
 * these asynchronous callbacks, so connectAndPay must set activity and payType before any callback
 * reads them.
 */
package com.rensara.sdk.googlepay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.PayManager;
import com.rensara.sdk.core.EGSDK.InitListener;
import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.PrefsHelper;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GooglePay {
    /**
     * All purchase state lives on this one instance, so a second flow started before the first
     * ends overwrites activity, payType and goodsType.
     */
    private static GooglePay instance;
    Activity activity;

    BillingClient billingClient;
    private InitListener payCallback;
    /**
     * Last purchase passed to consumePurchase; the consume and acknowledge listeners read its
     * order id to clear the saved order mapping.
     */
    public Purchase purchase;

    /**
     * Set through setParams and passed to server verification; when no order id can be found,
     * handlePurchase gives up if this is null.
     */
    Map<String,String> params;
    /**
     * Set by connectAndPay: "pay" runs a new purchase, while "inapp" and "subs" restore owned
     * purchases. In handlePurchase only "pay" may save the current order id.
     */
    private String payType;
    /**
     * "subs" makes consumePurchase acknowledge instead of consume; set from goods_type in
     * queryProductDetails or by the restore loops.
     */
    private String goodsType;
    /**
     * Filled by queryProductDetails; launchBillingFlow goes on only when it holds exactly one
     * entry.
     */
    private List<SkuDetails> skuDetailsList;
    /**
     * True when a Play order id to server order id mapping exists in the "save_order" prefs, so a
     * successful consume or acknowledge removes it.
     */
    private boolean orderSaved=false;
    // 是否已完成初始化
    private boolean setupFinished = false;
    private boolean pendingFlag = false;
    private boolean consuming = false;
    /**
     * Written by the worker thread in consumePurchase with the result of server verification.
     */
    private boolean verified;
    /**
     * Time of the last requestOrder call, used to drop calls less than 1000 ms apart.
     */
    long lastClickTime = 0;

    /**
     * Receives the server order id requested with pay type "1". On result 0, data.message is the
     * order id; it is stored in orderParams, where handlePurchase and queryProductDetails later
     * read it.
     */
    private AccountApi.ResultCallback orderResultListener = new AccountApi.ResultCallback() {
        @Override
        public void onResult(int result, AccountApi.ApiResult data) {
            EgUtil.log("==GGPay==", "请求订单返回数据：" + data.message);
            UiUtil.dismissProgress(activity);

            if (result == 0) {
                Map<String, String> order = PayManager.getInstance().orderParams;
                order.put("order_id", data.message);


                Log.d("==GGPay==", "order_id的数据：" + order.get("order_id"));
                Log.d("==GGPay==", "goods_id的数据：" + order.get("goods_id"));

                // Billing is started on the UI thread no matter which thread delivers this
                // callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GooglePay.getInstance().connectAndPay(activity, "pay");
                    }
                });
            } else {
                UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, result));
            }
        }
    };

    /**
     * Passed to startConnection by connectAndPay; both callbacks read payType, which is set before
     * the connection starts.
     */
    public BillingClientStateListener setupListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            EgUtil.log("==GGPay==", "Problem setting up In-app Billing: ");
            // Only a new purchase shows the no-account tip, and exceptions from showing it are
            // ignored; restore runs end without a message.
            if (payType.equals("pay")) {
                // 初始化billing失败时，弹出提示框
                try {
                    UiUtil.showGpNoAccountTip(activity);
                } catch (Exception ignored) {

                }
            }
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {

            EgUtil.log("==GGPay==", "链接成功Setup finished.");
            // launchBillingFlow refuses to start until this flag is set.
            setupFinished = true;

            // Same dispatch as the already-ready branch of connectAndPay; unknown payType values
            // do nothing.
            switch (payType) {
                case "inapp":
                    queryInappPurchases();

                    break;
                case "subs":

                    querySubsPurchases();
                    break;
                case "pay":
                    queryProductDetails();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Attached to the client in connectAndPay; it receives the outcome of the purchase screen
     * opened by launchBillingFlow.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            String message = billingResult.getDebugMessage();
            EgUtil.log("==GGPay==","支付回调返回数据code--和msg:"+responseCode +"---------"+message);
            // 如果Google Play接受事务处理，则返回OK
            if (responseCode == 0/*OK*/) {
                //事务已被处理，用户已购商品被传回"purchases".
                if (purchases != null && purchases.size() > 0) {
                    EgUtil.log("==GGPay==", "purchases的长度----" + purchases.size());
                    // 遍历用户已购商品

                    for (Purchase singlePurchase : purchases) {
                        // 获取购买状态.
                        if (singlePurchase.getPurchaseState() == 1/*PURCHASED*/) {
                            // Completed purchases go on to server verification and then consume or
                            // acknowledge.
                            handlePurchase(singlePurchase);
                        }else if (singlePurchase.getPurchaseState() == 2/*PENDING*/) {
                            UiUtil.showToast(activity, ResUtils.getString(activity, "eg_ggpay_is_pending_toast"));

                            // A pending purchase is not finished now. Saving its Play order id
                            // against the server order id lets a later restore query find the
                            // server order in handlePurchase once the purchase completes.
                            Map<String, String> order = PayManager.getInstance().orderParams;
                            if (order!=null && order.containsKey("order_id")){
                                String orderid = PayManager.getInstance().orderParams.get("order_id");
                                PrefsHelper.savePref(activity,singlePurchase.getOrderId(),orderid,"save_order");
                            }
                        }
                    }
                }
            } else {
                // 处理支付被取消或者错误返回值.
                if (responseCode == 7/*ITEM_ALREADY_OWNED*/) {
                    UiUtil.showToast(activity, ResUtils.getString(activity, "ggpay_buy_failed_own"));
                } else if (responseCode == 1/*USER_CANCELED*/) {
                    // User cancel reports 1 and returns, skipping the failure report below.
                    PayManager.getInstance().notifyPayResult(1);
                    return;
                } else {
                    UiUtil.showToast(activity, ResUtils.getString(activity, "ggpay_buy_failed"));
                }
                // Reached for ITEM_ALREADY_OWNED and for every other error code, so both report 2
                // after their toasts.
                PayManager.getInstance().notifyPayResult(2);
            }
        }
    };

    /**
     * Finishes one-time (non-"subs") purchases after server verification; only success is reported
     * to PayManager, and a failed consume is just logged.
     */
    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String outToken) {
            int responseCode = billingResult.getResponseCode();
            String message = billingResult.getDebugMessage();
            EgUtil.log("==GGPay==","onConsumeResponse返回数据code--和msg:"+responseCode +"---------"+message);

            if (responseCode == 0) {
                Log.d("==GGPay==", "---->  Consumption success");
                // purchase is the field set by consumePurchase, so this clears the mapping of the
                // purchase most recently started there.
                if (orderSaved){
                    PrefsHelper.removePref(activity,"save_order",purchase.getOrderId());
                }
                PayManager.getInstance().notifyPayResult(0);
            } else {
                Log.d("==GGPay==", "Consumption fail");
            }
            Log.d("==GGPay==", "End consumption flow.");
        }
    };

    /**
     * Same as consumeListener, but for "subs" purchases, which are acknowledged rather than
     * consumed so the subscription stays owned.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
            String message = billingResult.getDebugMessage();
            EgUtil.log("==GGPay==","onAcknowledgePurchaseResponse返回数据code--和msg:"+responseCode +"---------"+message);
            if (responseCode == 0) {
                Log.d("==GGPay==", "---->  AcknowledgePurchaseResponseListener success");
                if (orderSaved){
                    PrefsHelper.removePref(activity,"save_order",purchase.getOrderId());
                }
                PayManager.getInstance().notifyPayResult(0);
            } else {
                Log.d("==GGPay==", "AcknowledgePurchaseResponseListener fail");
            }
            Log.d("==GGPay==", "End AcknowledgePurchaseResponseListener flow.");
        }
    };

    /**
     * Creates the shared instance on first use.
     */
    public static GooglePay getInstance() {
        if (instance == null) {
            instance = new GooglePay();
        }
        return instance;
    }

    /**
     * Runs AccountApi.handleGooglePay on a new thread with params, the server order id and
     * activity. Verification success leads to acknowledge for "subs" or consume otherwise, and
     * failure reports 2. handlePurchase, the only caller here, ignores the return value.
     */
    private boolean consumePurchase(final Purchase purchase, final String  orderid) {
        if (purchase == null) {
            return false;
        }
        consuming = true;
        // Stored so that the consume and acknowledge listeners can clear the saved mapping by this
        // purchase's order id.
        this.purchase = purchase;
        Log.d("==GGPay==", "开始消耗");
        Log.d("==GGPay==", "Acknowledged的值：--" + purchase.isAcknowledged());
        new Thread(new Runnable() {
            @Override
            public void run() {
                verified = AccountApi.getInstance().handleGooglePay(purchase,params, orderid,activity);
                if (verified) {
                    EgUtil.log("==GGPay==", "开始消耗-----！");
                    // goodsType has been set by queryProductDetails or by a restore loop before
                    // this point.
                    if (goodsType.equals("subs")){
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams
                                        .newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,acknowledgeListener);

                    }else {
                        //订阅不用消耗
                        ConsumeParams consumePurchaseParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .setDeveloperPayload(purchase.getDeveloperPayload())
                                        .build();
                        // Consuming lets the same one-time product be bought again.
                        billingClient.consumeAsync(consumePurchaseParams,consumeListener);

                    }


                } else {
                    EgUtil.log("==GGPay==", "我们的验单告诉我们验单失败！");

                    // A purchase that fails verification stays unconsumed, so a later "inapp"
                    // restore passes it to handlePurchase again.
                    PayManager.getInstance().notifyPayResult(2);

                }
                consuming = false;
                Log.d("==GGPay==", "开始消耗--------同步后");
            }
        }).start();
        consuming = false;
        return verified;
    }

    /**
     * 请求订单
     */
    public void requestOrder(Activity activity) {
        // Example: calls at 0, 800 and 1600 ms run only the first. lastClickTime is updated even
        // for ignored calls, so 1600 is measured against 800.
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime >= 1000) {

            // The order request replies to orderResultListener, which continues with
            // connectAndPay.
            this.activity = activity;
            UiUtil.showLoginLoading(this.activity);
            // 先请求订单号
            AccountApi.getInstance().getPurchaseOrderId("1", orderResultListener);
        }

        lastClickTime = clickTime;
    }

    /**
     * 建立链接
     */
    public void connectAndPay(Activity activity,String paytype) {
        // Builds a fresh BillingClient on every call, with pending purchases enabled and
        // purchasesUpdatedListener attached.
        this.activity = activity;
        this.payType = paytype;
        billingClient = BillingClient.newBuilder(this.activity).enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build()
                ;
        // 如果准备阶段没结束，那么开始准备阶段
        if (!billingClient.isReady()) {
            EgUtil.log("==GGPay==", "建立链接");
            // The payType dispatch then waits for setupListener.onBillingSetupFinished.
            billingClient.startConnection(setupListener);
            return;
        }else{
            EgUtil.log("==GGPay==", "已经链接过了");
            // Same dispatch as onBillingSetupFinished; other payType values do nothing.
            switch (payType) {
                case "inapp": //恢复单次消费

                    queryInappPurchases();
                    break;
                case "subs": //恢复订阅

                    querySubsPurchases();

                    break;
                case "pay":  //支付订单

                    queryProductDetails();
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * 处理购买结果
     */
    public void handlePurchase(Purchase data) {
        EgUtil.log("==GGPay==", "purchases----" + data.toString());

        EgUtil.log("==GGPay==", "purchasesjson----" + data.getOriginalJson());
        EgUtil.log("==GGPay==", "id------" + data.getOrderId());
        EgUtil.log("==GGPay==", "sku------" + data.getSku());
        EgUtil.log("==GGPay==", "DeveloperPayload------" + data.getDeveloperPayload());
        EgUtil.log("==GGPay==", "packagename------" + data.getPackageName());
        EgUtil.log("==GGPay==", "token------" + data.getPurchaseToken());
        EgUtil.log("==GGPay==", "Signature------" + data.getSignature());



        // Chooses the server order id to verify with: the current order in a "pay" flow, else a
        // mapping saved earlier under the Play order id, else "0" when params is set.
        Map<String, String> order = PayManager.getInstance().orderParams;
        if (order!=null){
            EgUtil.log("==GGPay==", "支付结果处理：mPayInfo的数据:---" + order.toString());
        }

        String orderId;
        // In a "pay" flow with a non-empty order_id, the mapping is saved first so it survives
        // until the consume or acknowledge succeeds.
        if (order!=null && order.containsKey("order_id") && !TextUtils.isEmpty(order.get("order_id"))&& payType.equals("pay")){
            orderId = PayManager.getInstance().orderParams.get("order_id");
            PrefsHelper.savePref(activity, data.getOrderId(),orderId,"save_order");
            orderSaved=true;
        }else{
            // Restore path: a pending purchase saved under its Play order id gets its server order
            // id back here.
            String result = PrefsHelper.readPrefValue(activity,data.getOrderId(),"","save_order");
            if (TextUtils.isEmpty(result)){
                // With no saved mapping and no params, the purchase is left as it is, neither
                // verified nor consumed.
                if (params ==null){
                    return;
                }
                // orderSaved false tells the listeners there is no prefs entry to remove.
                orderId = "0";
                orderSaved=false;
            }else{
                orderId = result;

                orderSaved=true;
            }

        }

        consumePurchase(data,orderId);
    }

    /**
     * 启动支付窗口
     */
    public void launchBillingFlow(String orderId) {
        // Needs setup finished, product details loaded and a ready client. Each missing step ends
        // the call here; only the first and third show a toast.
        if (!setupFinished) {
            UiUtil.showToast(activity,
                    ResUtils.getString(activity, "ggpay_no_env"));
            return;
        }
        if(skuDetailsList==null || skuDetailsList.size()<1){
            return;
        }
        if (!billingClient.isReady()) {
            UiUtil.showToast(activity,
                    ResUtils.getString(activity, "eg_string_gp_no_account_tip_message"));
            return;
        }

        try {
            // Only one SKU per launch is handled; with more than one, nothing is launched and no
            // result is reported.
            if (skuDetailsList==null || skuDetailsList.size()>1){
                return;   //一个类型中出现了两个商品id
            }
            SkuDetails object =
                    skuDetailsList.get(0);
            if (object.getType().equals("subs")){
                // Subscriptions need device support; a non-zero code reports failure 2.
                BillingResult responseCode= billingClient.isFeatureSupported("subscriptions");
                if (responseCode.getResponseCode() != 0){ //不支持订阅
                    UiUtil.showToast(activity, ResUtils.getString(activity, "eg_phone_not_support_subscriptions"));
                    PayManager.getInstance().notifyPayResult(2);
                    return;
                }
            }

            new BillingFlowParams();
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(object).build();
            BillingResult billingResult =
                    billingClient.launchBillingFlow(activity, flowParams);
            // A zero code only means the purchase screen opened; the outcome arrives in
            // purchasesUpdatedListener.
            int responseCode = billingResult.getResponseCode();
            String message = billingResult.getDebugMessage();
            EgUtil.log("==GGPay==","调起支付的网络返回数据code--和msg:"+responseCode +"---------"+message);
            if (responseCode != 0){
                UiUtil.dismissProgress(activity);
                PayManager.getInstance().notifyPayResult(2);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Extra values for server verification. When non-null, they also let handlePurchase go on with
     * order id "0" for purchases that have no saved mapping.
     */
    public void setParams(Map<String, String> params){
        this.params=params;
    }

    /**
     * Restores unconsumed one-time purchases. Each owned purchase goes through handlePurchase with
     * goodsType "inapp", so the verified ones get consumed; the call returns quietly if the client
     * is not ready.
     */
    public void queryInappPurchases(){
        if (!billingClient.isReady()) {
            return;
        }

            EgUtil.log("==GGPay==", "链接成功 开始拉取.");
            (activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Synchronous query of owned one-time purchases, run on the UI thread.
                    Purchase.PurchasesResult subscriptionResult
                            = billingClient.queryPurchases("inapp");
                    String mes;
                    if (subscriptionResult==null){
                        mes="queryPurchases: null purchase result";
                        Log.i("==GGPay==", mes);
                        return;
                    }
                    if (subscriptionResult.getPurchasesList() != null) {
                        Log.d("==GGPay==", "没被消耗的物品的长度："+subscriptionResult.getPurchasesList().size()+"-------"+subscriptionResult.getPurchasesList().toString());
                        // 有已购商品
                        for (Purchase purchase : subscriptionResult.getPurchasesList()) {
                            goodsType="inapp";
                            handlePurchase(purchase);
                        }
                    } else {
                        mes="queryPurchases: null purchase list";
                        Log.i("==GGPay==", mes);
                    }


                }
            });

    }

    /**
     * Restores subscriptions on the calling thread. When payCallback is set, it reports 2 for a
     * null result or list and 0 otherwise, before the purchases are processed.
     */
    public void querySubsPurchases(){
        if (!billingClient.isReady()) {
            return;
        }

            Purchase.PurchasesResult subscriptionResult
                    = billingClient.queryPurchases("subs");
            String mes ;
            if (subscriptionResult==null){
                mes="queryPurchases: null subs purchase result";
                Log.i("==GGPay==", mes);
                if (payCallback!=null){
                    payCallback.onInit(2);
                }
                return;
            }
            if (subscriptionResult.getPurchasesList() != null) {
                Log.d("==GGPay==", "没被消耗的订阅的物品的长度："+subscriptionResult.getPurchasesList().size()+"-------"+subscriptionResult.getPurchasesList().toString());
                if (payCallback!=null){
                    payCallback.onInit(0);
                }
                // 有已购商品
                for (Purchase purchase : subscriptionResult.getPurchasesList()) {

                    // Set for each purchase so that consumePurchase acknowledges instead of
                    // consuming.
                    goodsType="subs";
                    handlePurchase(purchase);
                }
            } else {
                mes="queryPurchases: null subs purchase list";

                Log.i("==GGPay==", mes);
                if (payCallback!=null){
                    payCallback.onInit(2);
                }
            }



    }

    /**
     * Looks up the single SKU goods_id from orderParams as type "subs" or "inapp" according to
     * goods_type; orderParams must hold goods_type, because equals is called on it. Success stores
     * the details and calls launchBillingFlow; failure shows a toast and reports 2.
     */
    public void queryProductDetails(){
        List<String> skuList = new ArrayList<> ();
        String goodsid = null;

        goodsid = PayManager.getInstance().orderParams.get("goods_id");
        goodsType = PayManager.getInstance().orderParams.get("goods_type");

        skuList.add(goodsid);
        SkuDetailsParams.Builder params =SkuDetailsParams.newBuilder();
        if (goodsType.equals("subs")){
            params.setSkusList(skuList).setType("subs");
        }else {
            params.setSkusList(skuList).setType("inapp");
        }
        UiUtil.showLoginLoading(activity);

        billingClient.querySkuDetailsAsync(
                params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        UiUtil.dismissProgress(activity);

                        int responseCode = billingResult.getResponseCode();
                        String message = billingResult.getDebugMessage();
                        EgUtil.log("==GGPay==","获取商品返回码和数据:"+responseCode+"--------"+message);
                        if (responseCode == 0) {
                            EgUtil.log("==GGPay==", "checkOwnedProducts请求数据长度:----" + skuDetailsList.size());
                            EgUtil.log("==GGPay==", "checkOwnedProducts请求数据:-----" + skuDetailsList.toString());
                            // Written to the singleton, which is where launchBillingFlow reads it.
                            instance.skuDetailsList = skuDetailsList;
                            String orderid = PayManager.getInstance().orderParams.get("order_id");
                            launchBillingFlow(orderid);
                        } else {
                            UiUtil.showToast(activity, ResUtils.getString(activity, "ggpay_buy_failed"));
                            PayManager.getInstance().notifyPayResult(2);
                        }
                    }
                });
    }
}
