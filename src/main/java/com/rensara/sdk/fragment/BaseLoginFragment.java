package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.GuestBindManager;
import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.center.PayHistory;
import com.rensara.sdk.center.ResultCallbacks;
import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.sdk.model.ParamHolder;
import com.rensara.sdk.analytics.FirebaseAnalyticsHelper;
import com.rensara.sdk.facebook.FacebookEvents;
import com.rensara.sdk.signin.GoogleLoginManager;
import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;

import java.util.Map;

/*
 * BaseLoginFragment — 登录相关页面的基类
 * 提供默认登录结果回调、账户保存及返回按钮背景设置。
 */
@SuppressLint("NewApi")
public class BaseLoginFragment extends android.support.v4.a.i {

    private static String TAG = "a";
    protected Activity activity;
    protected Resources resources;

    public ResultCallbacks.LoginCallback loginCallback = new ResultCallbacks.LoginCallback() {
        // 登录回调
        @Override
        public void onLoginResult(int code, LoginInfo b1) {

            EgUtil.log(TAG, TAG + "loginInUI:code=" + code);
            UiUtil.dismissProgress(activity);

            if (code == 0) {
                if (b1.loginType.equals("4")) {
                    GoogleLoginManager.getInstance().revokeAccess();
                }
                completeLogin(code, b1);
                return;
            }
            if (code == 2) {
                UiUtil.showToast(activity, ResUtils.getString2(activity,"eg_new_error_get_fb_login_tips"));
                return;
            }
            LoginManager.getInstance().setAutoLogin(false);
            EGSDKImpl.getInstance().startLogin();
            if (activity != null) {
                UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, code));
            }

        }
    };

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EgUtil.log(TAG, "--->onCreateView");

        return super.a(inflater, container, savedInstanceState);
    }

    public void completeLogin(int code, LoginInfo b1) {
        LoginManager.getInstance().setAutoLogin(true);
        LoginManager.getInstance().setLoginMode(Integer.valueOf(b1.loginType));
        activity.finish();
        LoginManager.getInstance().notifyLoginDone(code, b1);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        EgUtil.log(TAG, "--->onCreate");

        activity = k();
        if (activity != null) {
            this.resources = activity.getResources();
        }

    }

    public void setBackButtonBackground(ImageButton backB) {

        Drawable bgD = ResUtils.getDrawable(activity, "eg_new_findpwd_back_bg_english");
        // 非中文环境才替换返回按钮背景
        if (!EgUtil.getLocaleTag(activity).equalsIgnoreCase("zh-CN")) {
            backB.setBackground(bgD);
        }
    }

    public void saveLoginAccount(String type, LoginInfo b1) {
        ParamHolder pa = GuestBindManager.getInstance().bindInfo;
        if (pa == null) {
            pa = new ParamHolder();
        }
        Map<String, String> params = pa.getParams();
        //type:0邮箱/手机,2Facebook,4Google
        params.put(type, b1.userName);
        GuestBindManager.getInstance().bindInfo = pa;
    }

    public void saveAccountAndLogin(String email, String password, int code, LoginInfo b1) {
        PayHistory.PayHistoryEntry entry = new PayHistory.PayHistoryEntry(email, EgUtil.md5(password + email), EgUtil.md5(password), "0");
        PayHistory.getInstance().add(entry);

        LoginManager.getInstance().setAutoLogin(true);
        LoginManager.getInstance().setLoginMode(0);
        LoginManager.getInstance().notifyLoginDone(code, b1);

        FacebookEvents.logEventForContext(activity, "EGAccount");

        FirebaseAnalyticsHelper.getInstance().logDefaultSignUp();
    }

    public void addLoginListener() {
        AccountApi.getInstance().loginFastGoogle(loginCallback);
    }

    public void removeLoginListener() {
        AccountApi.getInstance().loginFb(loginCallback);
    }

}
