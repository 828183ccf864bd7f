/*
 * Point-balance payment screen: shows the user's balance and the order price, takes a password and
 * pays the order with it. On purchase the password is checked locally. An order id is then reused
 * from PrefsHelper, or fetched with getPurchaseOrderId("110") and saved, and is spent through
 * resumeEGPoint with the MD5 of the password. payCallback reports success through PayManager,
 * counts 2007 failures, gives up on the third and shows a toast for every failure. The saved order
 * id is cleared whenever the fragment pauses, so the next purchase after a return fetches a new
 * order.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.PayManager;
import com.rensara.sdk.paymentflow.PaymentFlow;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.EgUtil;
import com.rensara.util.PrefsHelper;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

public class EgPointPasswordFragment extends BaseLoginFragment {

    /**
     * Counts 2007 responses for this fragment instance only and is never reset; the third 2007
     * (count 3) ends the payment with result 2.
     */
    private int failCount = 0;
    private View rootView;
    private TextView remainderEgView;
    private Button purchaseBtn;
    private Activity hostActivity;
    private static String TAG = "PayEGPointInputPwdFragment";
    /**
     * Kept in a field because orderCallback needs it later to hash it once the order id arrives.
     */
    private String password;
    private EditText inputPasswordEdit;
    private TextView orderIdNumberText;
    private ImageButton backBtn;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewData(); // 初始化视图数据
        setupClickListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(activity, ResUtils.getLayoutId(activity, "eg_new_pay_egpay_input_fragment_layout"), null);
        hostActivity = getActivity();
        orderIdNumberText = (TextView) findView("eg_new_pay_input_orderid_number_tv");
        inputPasswordEdit = (EditText) findView("eg_new_pay_egpoint_input_pwd_et");
        purchaseBtn = (Button) findView("eg_new_pay_input_ensure_buy_btn");
        remainderEgView = (TextView) findView("eg_new_pay_egpoint_remainder_tv");
        backBtn = (ImageButton) findView("eg_new_egpay_close_img");
        return rootView;
    }

    private View findView(String resourceName) {
        return rootView.findViewById(ResUtils.getIdId(hostActivity, resourceName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, so the password field is active whenever the screen
        // returns.
        inputPasswordEdit.setFocusable(true);
        inputPasswordEdit.setFocusableInTouchMode(true);
        inputPasswordEdit.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 清空订单ID
        PrefsHelper.setOrderId(activity, "");
    }

    /**
     * Fills the balance by putting AccountApi.egPointBalance in place of "+++" in a resource
     * string. If orderParams has no non-empty server_price, it restarts the pay flow with "only"
     * and leaves the order line unset.
     */
    private void initViewData() {
        // 显示剩余EG点
        String eg_points = ResUtils.getString(activity, "eg_new_pay_tv_eg_dian").replace("+++", AccountApi.egPointBalance);
        remainderEgView.setText(eg_points);
        // 显示订单信息
        Map<String, String> params = PayManager.getInstance().orderParams;
        if (!params.containsKey("server_price") || params.get("server_price").isEmpty()) {
            PaymentFlow.startPayFlow("only");
            return;
        }
        String price = params.get("server_price");
        String orderTemplate = ResUtils.getString(activity, "eg_new_pay_choose_orderId_number");
        // The price is shown both as given and times 100 with no decimals. Example: "1.99" times
        // 100 is 198.99999999999997 as a double, and DecimalFormat's default half-even rounding
        // shows 199. A non-numeric price makes BigDecimal throw NumberFormatException.
        BigDecimal priceDecimal = new BigDecimal(price);
        DecimalFormat decimalFormat = new DecimalFormat("######");
        String totalPrice = decimalFormat.format((priceDecimal.doubleValue()) * 100);
        // "+++" in the template gets the raw price and "---" gets the scaled total.
        String variableText = orderTemplate.replace("+++", price).replace("---", totalPrice);
        // 设置订单信息
        orderIdNumberText.setText(variableText);
        EgUtil.log(TAG, "sOrderIdNumber = " + variableText);
    }

    private void setupClickListeners() {
        // 购买按钮点击事件
        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取密码并进行本地验证
                password = inputPasswordEdit.getText().toString();
                // A non-null return is the error text to show; null means the password passed.
                String validationError = EgUtil.validatePassword(hostActivity, password);
                if (validationError != null) {
                    UiUtil.showToast(activity, validationError);
                    return;
                }
                // 密码验证通过，显示加载并获取订单ID
                UiUtil.showLoginLoading(activity);
                String orderId = PrefsHelper.getOrderId(activity);
                EgUtil.log(TAG, "orderId " + orderId);
                // An order id saved by an earlier attempt on this screen is reused, so a retry
                // after a wrong password pays the same order instead of making a new one.
                if (TextUtils.isEmpty(orderId)) {
                    AccountApi.getInstance().getPurchaseOrderId("110", orderCallback);
                } else {
                    // 使用已有订单ID进行支付
                    AccountApi.getInstance().resumeEGPoint(orderId, EgUtil.md5(password), payCallback);
                }
            }
        });
        // 关闭按钮点击事件
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is left to BindManager.onGooglePayCheck instead of finishing here.
                BindManager.getInstance().onGooglePayCheck(getActivity());
            }
        });
    }

    /**
     * On success the returned message is the new order id; it is saved before paying so retries
     * reuse it. On failure, loading is dismissed and a mapped error is shown.
     */
    private AccountApi.ResultCallback orderCallback = new AccountApi.ResultCallback() {
        @Override
        public void onResult(int errorCode, AccountApi.ApiResult apiResult) {
            if (errorCode == 0) {
                String orderId = apiResult.message;

                // 保存订单ID
                PrefsHelper.setOrderId(activity, orderId);

                // 使用新订单ID进行支付
                AccountApi.getInstance().resumeEGPoint(orderId, EgUtil.md5(password), payCallback);
            } else {
                UiUtil.dismissProgress(activity);
                UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, errorCode));
            }
        }
    };
    /**
     * 0 notifies PayManager with 0 and finishes. Each 2007 adds to failCount, and on the third
     * PayManager gets 2 and the activity finishes, though the error toast still shows. Other codes
     * only show the toast and leave the screen open for another try.
     */
    private AccountApi.ResultCallback payCallback = new AccountApi.ResultCallback() {
        @Override
        public void onResult(int errorCode, AccountApi.ApiResult apiResult) {
            UiUtil.dismissProgress(activity);
            if (errorCode == 0) {
                // 支付成功
                PayManager.getInstance().notifyPayResult(0);
                activity.finish();
                return;
            }
            // 错误码2007的次数统计
            if (errorCode == 2007) {
                failCount++;
                if (failCount > 2) {
                    // 错误次数过多
                    PayManager.getInstance().notifyPayResult(2);
                    activity.finish();
                }
            }
            UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, errorCode));
        }
    };

}
