package com.rensara.sdk.model;

import com.rensara.sdk.center.LoginManager;

/*
 * LoginInfo — 登录信息
 */
public class LoginInfo {
    public String userId;
    public String accessToken;
    public String email;
    public String displayName;
    public boolean guest = false;
    public boolean firstLogin = false;
    public boolean bindable = false;
    public boolean verified = false;
    public boolean thirdBound = false;
    public int pageType = 2;
    public String password = null;
    public String loginType = null;
    public String serverToken = null;

    public void reset() {
        userId = null;
        accessToken = null;
        email = null;
        displayName = null;
        firstLogin = false;
        bindable = false;
        verified = false;
        thirdBound = false;
        pageType = 2;
        loginType = null;
        password = null;
    }

    public boolean canBindNow() {
        return LoginManager.getInstance().isLoggedIn() && bindable;
    }

    public boolean canUnbindNow() {
        return LoginManager.getInstance().isLoggedIn() && thirdBound;
    }
}
