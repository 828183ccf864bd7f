/*
 * Turns a numeric result code into a localized message. The switch picks a string resource name,
 * and getString resolves it through ResUtils against the given Activity. Codes without a case fall
 * back to the shared generic text with the number appended, so unknown codes stay distinguishable,
 * while 2003 and 2004 share one message.
 */
package com.rensara.util;

import android.app.Activity;

/**
 * 错误码到错误消息的映射
 *
 */

public class ErrorCodeMapper {

    public static String getErrorMessage(Activity ctx, int errorCode) {
        // The generic resource name is the starting value, but only the default branch uses it:
        // 9999 gives that text followed by "9999", while a listed code such as 2007 gives its own
        // text with no number.
        String text = "eg_new_code_error_public_tips";
        switch (errorCode) {
            case -200:
                text = "eg_new_string_network_error";
                break;

            case 0:
                text = "eg_new_string_operator_success";
                break;

            case 2:
                text = "eg_new_error_get_fb_login_tips";
                break;

            case 2001:
                text = "eg_new_string_login_param_error";
                break;

            case 2002:
                text = "eg_new_string_user_unexist_error";
                break;

            case 2003:
            case 2004:
                text = "eg_new_string_user_exist_error";
                break;

            case 2006:
                text = "eg_new_string_email_exist";
                break;

            case 2007:
                text = "eg_new_string_password_error";
                break;

            case 2008:
                text = "eg_new_string_usertype_error";
                break;

            case 2009:
                text = "eg_new_string_already_bind";
                break;

            case 2010:
                text = "eg_new_string_need_bind_egaccount";
                break;

            case 2016:
                text = "eg_new_string_not_binding_email_error";
                break;

            case 2017:
                text = "eg_new_string_email_error";
                break;

            case 2019:
                text = "eg_new_user_blacklist_limit";
                break;

            case 2026:
                text = "eg_new_user_acc_already_banded_email_tips";
                break;

            case 2027:
                text = "eg_new_string_third_already_binded";
                break;

            case 2028:
                text = "eg_new_string_already_bind_third";
                break;

            case 3000:
                text = "eg_new_string_access_token_error";
                break;

            case 4003:
                text = "eg_new_string_eg_not_enough";
                break;

            case 4008:
                text = "eg_new_string_no_such_appinfo";
                break;

            case 4010:
                text = "eg_new_string_google_verify_not_pass";
                break;

            case 4012:
                text = "eg_new_string_google_pay_fail_error";
                break;

            case 4017:
                text = "eg_new_string_dbgoods_price_isnull";
                break;

            default:
                // Returns directly so the code is appended only for unknown values; every matched
                // case breaks to the plain lookup below.
                return getString(ctx, text) + errorCode;
        }
        return getString(ctx, text);
    }

    private static String getString(Activity ctx, String key) {
        return ResUtils.getString(ctx, key);
    }
}
