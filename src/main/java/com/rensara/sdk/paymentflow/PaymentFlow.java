/*
 * Chooses the payment dialog or screen that follows a pay request, based on account state and
 * point balance. startPayFlow checks for an account; without one it goes to binding (pop 3). With
 * one, payAfterCheck refreshes balance and price, and checkAndPay picks pop 1 or 2. handleResult
 * then shows the dialog page for pop when payid is "yes", or opens the matching BindManager screen
 * otherwise.
 */
package com.rensara.sdk.paymentflow;

import android.app.Activity;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.PayManager;
import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.UiUtil;

import java.math.BigDecimal;
import java.util.Map;

public class PaymentFlow {

   /**
    * Maps pop 1 to 4 to a page action of NewMainDialogActivity; any other value shows nothing.
    */
   private static void  showDialog(int pop) {
       String action = "";
       NewMainDialogActivity dialogHelper=NewMainDialogActivity.getInstance();
       switch (pop){
           case 3:
               action = "PayBanding";
               break;
           case 4:
               action = "BandingSuccess";
               break;
           case 2:
               action = "Recharge";
               break;
           case 1:
               action = "EGPointEnoughPay";
               break;
           default:
               return;
       }

       dialogHelper.showPageByAction(action);
    }

    public static void startPayFlow(String payid){
        if (isSubscribed()) {
                payAfterCheck(payid);
        } else {

            handleResult(payid,3);
        }
    }

    public static void handleResult(String payid,int pop){
        if ("yes".equals(payid)) {
            showDialog(pop);
        } else {
            runDialogAction(pop);
        }

    }

    // 价格折算成点数后超过现有点数时返回true
    public static boolean isEgPointEnough() {

        // Example: server_price "12.34" moves two places to 1234 ("12.345" truncates to 1234 as
        // well) and is stored as egpoint; with a balance of 1000 the result is true. Both values
        // must parse as numbers.
        Map<String, String> order = PayManager.getInstance().orderParams;
        String price = order.get("server_price");
        BigDecimal bd = new BigDecimal(price);
        int p = bd.movePointRight(2).intValue();
        order.put("egpoint",p+"");
        int egPoint = Integer.valueOf(AccountApi.egPointBalance);

        return p > egPoint;
    }

    /**
     * pop 4 restarts the balance check with payid "yes", so its result appears as a dialog.
     */
    private static void runDialogAction(int pop){
        switch (pop){
            case 3:
                BindManager.getInstance().openPayBinding();
                break;
            case 4:
                payAfterCheck("yes");
                break;
            case 2:
                BindManager.getInstance().openRecharge();
                break;
            case 1:
                BindManager.getInstance().openPointPay();
                break;
            default:
                break;
        }
    }

    /**
     * False when no user info is available.
     */
    private static boolean isSubscribed() {
        boolean isSubcri = false;
        LoginInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        if (userInfo != null) {
            isSubcri = userInfo.hasEgAccount();
        }
        return isSubcri;
    }
    /**
     * Balance and price are refreshed before checkAndPay reads them; an error only shows a toast.
     */
    private static void payAfterCheck(final String paype) {
        final Activity activity = EGSDKImpl.getInstance().getActivity();
        UiUtil.showLoginLoading(activity);
        AccountApi.getInstance().requestEgPointAndPrice(new AccountApi.ResultCallback() {
            @Override
            public void onResult(int code, AccountApi.ApiResult data) {
                UiUtil.dismissProgress(activity);
                if (code == 0) {
                    checkAndPay(paype);
                } else {
                    UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, code));
                }
            }
        });
    }

    private static void checkAndPay(String payid) {
        // True from isEgPointEnough means the price exceeds the balance, so pop 2 (Recharge)
        // replaces pop 1 (point pay).
        int pop = 1;
        if(isEgPointEnough()){
            pop = 2;
        }

        handleResult(payid,pop);
    }

}
