/*
 * Gives a visitor two choices. Continuing as a guest completes login through the base class and
 * closes the host. Binding opens the "BindAll" page after marking it as not opened directly, so
 * that page's back button returns here. Views are found in onCreateView and listeners attached in
 * onActivityCreated.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.util.EgUtil;
import com.rensara.util.ResUtils;

/*
 * LoginBindTipsFragment — 游客绑定提示页
 * guestLoginBtn → 以当前游客账号继续登录
 * relateBtn → 跳转到绑定页面
 */
public class LoginBindTipsFragment extends BaseLoginFragment {

    private Activity hostActivity;
    private View rootView;
    private static String TAG = "LoginBandTipsFragment";

    private Button guestLoginBtn;
    private Button relateBtn;


    private void initListeners() {
        // Auto-login stays off until completeLogin turns it on for the guest path.
        LoginManager.getInstance().setAutoLogin(false);

        this.guestLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EgUtil.log(TAG, TAG + "-->click guest login again...");
                // Completes with code 0 and the current user; completeLogin reads loginType, so
                // the current user and its login type must be non-null.
                LoginInfo user = LoginManager.getInstance().getCurrentUser();
                completeLogin(0, user);
            }
        });

        this.relateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EgUtil.log(TAG, TAG + "-->click relate...");
                // With this flag cleared, the BindAll back button goes to "BindTips" instead of
                // closing the host.
                LoginManager.getInstance().bindPageOpenedDirectly = false;
                // 跳转到绑定页面
                NewMainDialogActivity.getInstance().showPageByAction("BindAll");
            }
        });
    }


    /**
     * Searches within rootView, so it only works after the layout is inflated in onCreateView.
     */
    private View findViewByResName(String resName) {
        int resId = ResUtils.getIdId(hostActivity, resName);
        return rootView.findViewById(resId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResUtils.getLayoutId(activity, "eg_new_login_guest_bind_tips_fragment_layout"), null);
        this.hostActivity = getActivity();
        this.guestLoginBtn = (Button) findViewByResName("eg_new_login_bind_tip_guest_login");
        this.relateBtn = (Button) findViewByResName("eg_new_login_bind_tip_relate_btn");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initListeners();
        super.onActivityCreated(savedInstanceState);
    }
}
