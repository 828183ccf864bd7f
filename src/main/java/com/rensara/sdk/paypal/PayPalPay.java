/*
 * Starts two web payments. Each requests a server order id, builds a sorted, signed parameter map
 * from orderParams and opens H5PayActivity with a payment URL. startPay sends the map to a server
 * endpoint chosen by payType and opens the URL that server returns, tagged pay_type "7".
 * startH5Pay builds the URL itself with buildQuery and tags it "6". Both take the activity from
 * EGSDKImpl at call time and stop if it is null.
 */
package com.rensara.sdk.paypal;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.PayManager;
import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.HttpUtil;
import com.rensara.util.UiUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PayPalPay {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    public static PayPalPay instance = new PayPalPay();

    private Activity activity;

    public static PayPalPay getInstance() {
        return instance;

    }

    /**
     * 参数封装成字符的方法
     *
     * @param params 已排序参数
     * @return 以&连接的键值对字符串
     */
    public String buildQuery(TreeMap<String, String> params) {
        // Joins entries in the TreeMap's key order, puts "&" before each and drops the first
        // character: {a=1, b=2} gives "a=1&b=2". Keys and values are appended as they are, without
        // URL encoding. A null map returns null; an empty one leaves an empty buffer, where
        // substring(1) throws StringIndexOutOfBoundsException.
        if (params == null)
            return null;
        StringBuffer sb = new StringBuffer();
        Iterator<String> iterator = params.keySet().iterator();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            sb.append("&");
            sb.append(key);
            sb.append("=");
            sb.append(params.get(key));
        }
        return sb.toString().substring(1);

    }

    public void startPay(final String payType) {
        activity = EGSDKImpl.getInstance().getActivity();

        if (activity == null) {
            EgUtil.log("PayPalPay", "mActivity为空");

            return;
        }

        // Progress stays up until the order id request below, sent with pay type "7", answers.
        UiUtil.showLoginLoading(activity);

        // 先请求订单号
        AccountApi.getInstance().getPurchaseOrderId("7", new AccountApi.ResultCallback() {
            @Override
            public void onResult(int result, AccountApi.ApiResult data) {
                EgUtil.log("PayPalPay", "请求订单返回数据：" + data.message);
                UiUtil.dismissProgress(activity);

                if (result == 0) {
                    Map<String, String> order = PayManager.getInstance().orderParams;
                    // The server order id arrives in data.message and is written into the shared
                    // orderParams.
                    order.put("order_id", data.message);


                    Log.d("PayPalPay", "order_id的数据：" + order.get("order_id"));
                    Log.d("PayPalPay", "goods_id的数据：" + order.get("goods_id"));
                    Log.d("PayPalPay", "goods_price的数据：" + order.get("goods_price"));

                    // TreeMap keeps the keys in String order (amount, cpExtra, cpId, cpOrderId,
                    // currency, type) for signSortedParams.
                    final TreeMap<String, String> map = new TreeMap<>();
                    map.put("currency", "USD");
                    map.put("amount", order.get("goods_price"));
                    map.put("cpExtra", order.get("goods_price"));
                    map.put("cpId", "1");
                    map.put("type", payType);
                    map.put("cpOrderId", order.get("order_id"));
                    //对排序后的参数签名
                    final String signResult = EgUtil.signSortedParams(map, "test");
                    // sign is added after signing, so it is not among the signed values.
                    map.put("sign", signResult);


                    // The request is started on the UI thread; its callback dismisses the progress
                    // shown just before it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // payType "wechat" selects one endpoint; any other value selects the
                            // other.
                            String httpUrl = payType.equals("wechat") ? "https://platform.payhost.example/api/stripewechat/pay"
                                    : "https://platform.payhost.example/api/stripealipay/pay";

                            UiUtil.showLoginLoading(activity);
                            AccountApi.getInstance().requestEGWithLog(HttpUtil.HttpMethod.GET, httpUrl, map, new AccountApi.ResultCallback() {
                                @Override
                                public void onResult(int result, AccountApi.ApiResult data) {
                                    EgUtil.log("PayPalPay", "请求url地址：" + data.message);
                                    UiUtil.dismissProgress(activity);
                                    // Results 0, 1 and 2 all count as success here, and
                                    // data.message is taken as the payment page URL.
                                    if (result == 0 || result == 1 || result == 2) {
                                        Intent intent = new Intent(activity, H5PayActivity.class);
                                        intent.putExtra("pay_type", "7");
                                        intent.putExtra("pay_url", data.message);
                                        activity.startActivity(intent);
                                    } else {

                                        UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, result));
                                    }
                                }
                            },false);
                        }
                    });
                } else {
                    UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, result));
                }
            }
        });
    }

    public void startH5Pay() {
        activity = EGSDKImpl.getInstance().getActivity();

        if (activity == null) {
            EgUtil.log("PayPalPay", "mActivity为空");

            return;
        }

        // Same order request flow as startPay, but with pay type "6" and no second server call.
        UiUtil.showLoginLoading(activity);

        // 先请求订单号
        AccountApi.getInstance().getPurchaseOrderId("6", new AccountApi.ResultCallback() {
            @Override
            public void onResult(int result, AccountApi.ApiResult data) {
                EgUtil.log("PayPalPay", "请求订单返回数据：" + data.message);
                UiUtil.dismissProgress(activity);

                if (result == 0) {
                    Map<String, String> order = PayManager.getInstance().orderParams;
                    order.put("order_id", data.message);


                    Log.d("PayPalPay", "order_id的数据：" + order.get("order_id"));
                    Log.d("PayPalPay", "goods_id的数据：" + order.get("goods_id"));
                    Log.d("PayPalPay", "goods_price的数据：" + order.get("goods_price"));

                    // Same signed map as startPay but without type, so the query reads
                    // amount=…&cpExtra=…&cpId=1&cpOrderId=…&currency=USD&sign=….
                    TreeMap<String, String> map = new TreeMap<>();
                    map.put("currency", "USD");
                    map.put("amount", order.get("goods_price"));
                    map.put("cpExtra", order.get("goods_price"));
                    map.put("cpId", "1");
                    map.put("cpOrderId", order.get("order_id"));
                    //对排序后的参数签名
                    String signResult = EgUtil.signSortedParams(map, "test");
                    map.put("sign", signResult);

                    Intent intent = new Intent(activity, H5PayActivity.class);
                    intent.putExtra("pay_type", "6");
                    // The signed query is appended to the base URL, which H5PayActivity loads
                    // directly.
                    intent.putExtra("pay_url", "https://platform.payhost.example/?" + PayPalPay.this.buildQuery(map));
                    activity.startActivity(intent);
                } else {
                    UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, result));
                }
            }
        });
    }
}
