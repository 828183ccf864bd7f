/*
 * Payment-method chooser screen: inflates a layout found by resource name, looks up six buttons by
 * id name and wires each one to a payment entry point. Views are found in onCreateView and
 * listeners are attached in onActivityCreated, which the fragment lifecycle calls afterwards, so
 * the fields are set before use. Every choice except the point-based flow also finishes the
 * hosting activity.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensara.sdk.center.PayManager;
import com.rensara.sdk.paymentflow.PaymentFlow;
import com.rensara.sdk.paypal.PayPalPay;
import com.rensara.util.EgUtil;
import com.rensara.util.ResUtils;

/**
 * 第三方支付 fragment
 */
public class ChoosePaymentFragment extends BaseLoginFragment {
    /**
     * Found by resource name; findViewById returns null for a missing id, and setupClickListeners
     * would then throw NullPointerException.
     */
    private Button stripeButton, egPayButton, paypalButton, googlePayButton, stripeWechatButton;
    private ImageButton backButton;
    private View rootView;
    /**
     * Used only to resolve view ids; the other calls use the inherited activity field.
     */
    private Activity hostActivity;
    private static String TAG = "PayChoosePaymentFragment";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupClickListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is found by name at run time, so renaming the resource breaks this with no
        // compile error.
        rootView = View.inflate(activity, ResUtils.getLayoutId(activity, "eg_new_pay_choose_fragment_layout"), null);
        hostActivity = getActivity();
        initComponents();
        return rootView;
    }

    private void initComponents() {
        egPayButton = (Button) findButtonView("eg_new_choose_payment_egpay_btn");
        googlePayButton = (Button) findButtonView("eg_new_choose_payment_google_pay_btn");
        paypalButton = (Button) findButtonView("eg_new_choose_payment_paypal_btn");
        stripeButton = (Button) findButtonView("eg_new_choose_payment_stripe_btn");
        stripeWechatButton = (Button) findButtonView("eg_new_choose_payment_stripewechat_btn");
        backButton = (ImageButton) findButtonView("eg_new_pay_choose_back_img");
    }

    private View findButtonView(String resourceId) {
        // ResUtils.getIdId turns the name into an id, which is then searched under the inflated
        // root.
        return rootView.findViewById(ResUtils.getIdId(hostActivity, resourceId));
    }

    private void setupClickListeners() {
        // EG支付
        egPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EgUtil.log(TAG, TAG + "thirdpay ----> eg pay");
                // Hands control to PaymentFlow in "yes" mode; this is the only choice that leaves
                // the activity open.
                PaymentFlow.startPayFlow("yes");
            }
        });
        //paypal
        paypalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EgUtil.log(TAG, TAG + "thirdpay ----> paypal pay");
                PayPalPay.getInstance().startH5Pay();
                activity.finish();
            }
        });
        //支付宝
        stripeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EgUtil.log(TAG, TAG + "thirdpay ----> stripe pay");
                // Both startPay calls use the same PayPalPay entry and differ only in the method
                // string, "alipay" here and "wechat" below.
                PayPalPay.getInstance().startPay("alipay");
                activity.finish();
            }
        });
        //微信支付
        stripeWechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EgUtil.log(TAG, TAG + "thirdpay ----> stripe pay");
                PayPalPay.getInstance().startPay("wechat");
                activity.finish();
            }
        });
        //google支付
        googlePayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EgUtil.log(TAG, TAG + "thirdpay ----> google pay");
                PayManager.getInstance().openPayPage();
                activity.finish();
            }
        });
        //返回键
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity instead of popping this fragment.
                activity.finish();
            }
        });
    }


}
