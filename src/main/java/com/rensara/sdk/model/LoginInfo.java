/*
 * Mutable login result passed through the login callbacks. reset clears identity, token, flags and
 * password and restores code to 2, but leaves guest and thirdName as they were. isVisitor and
 * hasEgAccount return true only while LoginManager reports a logged-in session, so a visitor flag
 * left over after logout reads as false.
 */
package com.rensara.sdk.model;

import com.rensara.sdk.center.LoginManager;

/*
 * LoginInfo — 登录信息
 */
public class LoginInfo {
    public String userName;
    public String uid;
    public String shortUid;
    public String token;
    public boolean guest = false;
    public boolean emailBound = false;
    public boolean egAccountBound = false;
    public boolean newlyRegistered = false;
    public boolean visitor = false;
    public int code = 2;
    public String password = null;
    public String loginType = null;
    public String thirdName = null;

    public void reset() {
        userName = null;
        uid = null;
        shortUid = null;
        token = null;
        emailBound = false;
        egAccountBound = false;
        newlyRegistered = false;
        visitor = false;
        code = 2;
        loginType = null;
        password = null;
    }

    public boolean hasEgAccount() {
        return LoginManager.getInstance().isLoggedIn() && egAccountBound;
    }

    public boolean isVisitor() {
        return LoginManager.getInstance().isLoggedIn() && visitor;
    }
}
