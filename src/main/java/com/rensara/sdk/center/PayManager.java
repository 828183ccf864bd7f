/*
 * Validates and starts payments for the current role. payOrder stores the order map and listener,
 * then startPay picks a route. Subscriptions always go to openPayPage; other goods follow the
 * saved third-party pay setting, or a server check through AccountApi when the setting is neither
 * "yes" nor "only". validateOrder checks the required order fields and reports a failure through
 * notifyPayResult. Both entry points overwrite the shared orderParams and payCallback, so the
 * latest order is the one tracked.
 */
package com.rensara.sdk.center;

import android.app.Activity;
import android.text.TextUtils;

import com.rensara.sdk.core.EGSDK;
import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.sdk.googlepay.GooglePay;
import com.rensara.sdk.paymentflow.PaymentFlow;
import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.PrefsHelper;
import com.rensara.util.UiUtil;

import java.util.Map;

public class PayManager {
    private static PayManager instance;
    public Map<String, String> orderParams;
    public EGSDK.PayListener payCallback;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Returns 2 when any of the seven fields is missing or empty, otherwise 0; for example, an
     * order without role_level gives 2.
     */
    private int checkOrderParams(Map<String, String> orderParams) {
        String productId = orderParams.get("goods_id");
        String productName = orderParams.get("goods_name");
        String roleId = orderParams.get("role_id");
        String serverId = orderParams.get("server_id");
        String desc = orderParams.get("pay_description");
        String roleLevel = orderParams.get("role_level");
        String goodsType = orderParams.get("goods_type");
        if (TextUtils.isEmpty(desc) || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)
                || TextUtils.isEmpty(roleLevel) || TextUtils.isEmpty(goodsType)
                || TextUtils.isEmpty(productName)
                || TextUtils.isEmpty(productId)) {
            return 2;
        }
        return 0;
    }

    private void handlePayMode(String payMode) {
        PaymentFlow.startPayFlow(payMode);
    }

    private void startPay() {
        final Activity activity = EGSDKImpl.getInstance().getActivity();
        String useThirdPlatformPay = PrefsHelper.getThirdPay(activity);
        // The saved role level defaults to "0", so with nothing saved any order whose role_level
        // is above 0 counts as an upgrade.
        String lastRoleLevel = PrefsHelper.getPref(activity, "rolelevel", "0");

        int lastLevel = Integer.valueOf(lastRoleLevel);
        String payRoleLevel = this.orderParams.get("role_level");
        int payLevel = Integer.valueOf(payRoleLevel);
        // For example, a saved level of 10 with an order level of 12 gives needUpgrade true; 12
        // with 12 gives false.
        boolean needUpgrade = payLevel > lastLevel;

        String goodsType = getInstance().orderParams.get("goods_type");
        // Subscriptions skip the pay-mode choice entirely.
        if (goodsType.equals("subs")) {
            openPayPage();
            return;
        }

        // "yes": third-party pay once the role level has risen; "only": always the pay flow;
        // otherwise the server decides.
        switch(useThirdPlatformPay) {
            case "yes":
                if (needUpgrade) {
                    BindManager.getInstance().openGooglePay();
                } else {
                    openPayPage();
                }
                break;
            case "only":
                handlePayMode("only");
                break;
            default:
                // The server decides here. A message of "yes" opens the GooglePay dialog and
                // anything else opens the pay page; an error shows its message and reports code 2
                // to the listener.
                AccountApi.getInstance().getThirdpayUser(new AccountApi.ResultCallback() {
                    @Override
                    public void onResult(int error, AccountApi.ApiResult result) {
                        if (error == 0) {
                            if (result.message.equals("yes")) {
                                BindManager.getInstance().openGooglePay();
                            } else {
                                PayManager.this.openPayPage();
                            }
                        } else {
                            UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, error));
                            PayManager.this.payCallback.onPay(2);
                        }
                    }
                });
                break;
        }
    }

    /**
     * A failed check is both reported to the listener and returned, so the caller sees code 2
     * either way. Success is returned without notifying the listener.
     */
    public int validateOrder(Map<String, String> params, EGSDK.PayListener listener) {
        this.orderParams = params;
        this.payCallback = listener;
        int code = checkOrderParams(params);
        if (code != 0) {
            notifyPayResult(code);
        }
        return code;
    }

    /**
     * Internal. This is used by the SDK code when the payment is completed to notify the user's
     * code.
     * @param result_code the result code
     */
    public void notifyPayResult(int result_code) {
        EgUtil.log("EGPayMgr", "notifyPayFinalResult:" + result_code);
        if (payCallback != null) {
          payCallback.onPay(result_code); 
        }
    }

    public void openPayPage() {
        Activity activity = EGSDKImpl.getInstance().getActivity();
        GooglePay.getInstance().requestOrder(activity);
    }

    public void payOrder(Map<String, String> orderParams, EGSDK.PayListener listener) {
        this.orderParams = orderParams;
        this.payCallback = listener;
        startPay();
    }
}
