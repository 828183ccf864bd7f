/*
 * Maps numeric screen ids to the fragment shown for each page of the SDK's login, binding and
 * payment dialogs.
 */
package com.rensara.sdk.center;

import com.rensara.sdk.fragment.BaseLoginFragment;
import com.rensara.sdk.fragment.BindEgAccountFragment;
import com.rensara.sdk.fragment.BindEmailFragment;
import com.rensara.sdk.fragment.ChoosePaymentFragment;
import com.rensara.sdk.fragment.EgPointPasswordFragment;
import com.rensara.sdk.fragment.FindPwdByEmailFragment;
import com.rensara.sdk.fragment.GamePayNotEnoughFragment;
import com.rensara.sdk.fragment.LoginBindAllFragment;
import com.rensara.sdk.fragment.LoginBindTipsFragment;
import com.rensara.sdk.fragment.LoginNewLoginFragment;
import com.rensara.sdk.fragment.FirstLoginFragment;
import com.rensara.sdk.fragment.PayBandingEGAccountFragment;
import com.rensara.sdk.fragment.PayGamePayBandingFragment;
import com.rensara.sdk.fragment.RegisterNewFragment;

public class PluginFactory {
    // Creates the page fragment for a screen id, or null for an unknown id.
    public static BaseLoginFragment createPlugin(int whichScreen) {
        // Each call builds a new instance, so no fragment is reused between pages. An unlisted id,
        // such as 104 or 0, returns null, which the caller has to handle.
        switch (whichScreen) {
            case 101:
                return new FirstLoginFragment();
            case 102:
                return new LoginNewLoginFragment();
            case 103:
                return new RegisterNewFragment();
            case 1103:
                return new FindPwdByEmailFragment();
            case 1104:
                return new LoginBindTipsFragment();
            case 1105:
                return new LoginBindAllFragment();
            case 2101:
                return new ChoosePaymentFragment();
            case 2102:
                return new EgPointPasswordFragment();
            case 2103:
                return new PayGamePayBandingFragment();
            case 2104:
                return new GamePayNotEnoughFragment();
            case 2105:
                return new PayBandingEGAccountFragment();
            case 2106:
                return new BindEgAccountFragment();
            case 2107:
                return new BindEmailFragment();
            default:
                return null;
        }
    }
}
