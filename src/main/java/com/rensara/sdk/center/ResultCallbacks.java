/*
 * Callback types for asynchronous AccountApi requests, each getting an int result code, where
 * callers treat 0 as success, plus that request's payload.
 */
package com.rensara.sdk.center;

import com.rensara.sdk.model.DataHolder;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.sdk.model.ParamHolder;

public interface ResultCallbacks {
    interface LoginCallback {
        void onLoginResult(int code, LoginInfo loginInfo);
    }

    interface BindCallback {
        void onResult(int code, ParamHolder holder);
    }

    interface AdvCallback {
        void onResult(int code, DataHolder holder);
    }
}
