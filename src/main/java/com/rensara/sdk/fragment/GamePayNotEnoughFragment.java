/*
 * Shows the current point balance with a recharge button and a close button. Views are bound in
 * onCreateView, then filled and wired in onActivityCreated, which runs after it, so the fields are
 * set by the time listeners are attached.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.BindManager;
import com.rensara.util.ResUtils;

public class GamePayNotEnoughFragment extends BaseLoginFragment {
    private TextView balanceView;
    private Button rechargeButton;
    private ImageButton closeButton;
    /**
     * Used to resolve view ids and passed to BindManager when closing.
     */
    private Activity hostActivity;
    private View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showBalance();
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(activity, ResUtils.getLayoutId(activity, "eg_new_pay_gamepay_notenough_fragment_layout"), null);
        hostActivity = getActivity();
        balanceView = (TextView) findView("eg_new_pay_eg_dian_tv");
        rechargeButton = (Button) findView("eg_new_pay_recharge2h5_btn");
        closeButton = (ImageButton) findView("eg_new_gamepay_close_img");
        return rootView;
    }

    private void showBalance() {
        // Uses the same "+++" substitution of AccountApi.egPointBalance as the password screen.
        String eg_points = ResUtils.getString(activity, "eg_new_pay_tv_eg_dian").replace("+++", AccountApi.egPointBalance);
        balanceView.setText(eg_points);
    }

    private void bindListeners() {
        // 充值按钮点击事件
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到H5充值页面
                Intent intent = new Intent(activity, H5PayActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        // 关闭按钮点击事件
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close is handed to BindManager.onGooglePayCheck with the host activity; nothing
                // is finished here.
                BindManager.getInstance().onGooglePayCheck(hostActivity);
            }
        });
    }

    private View findView(String name) {
        return rootView.findViewById(ResUtils.getIdId(hostActivity, name));
    }
}
