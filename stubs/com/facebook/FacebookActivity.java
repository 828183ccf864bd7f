// Stand-in for the Facebook SDK's sign-in and share screen: not the real library. It shows nothing; the host
// (a person, or a test through shadowOf(activity).receiveResult) answers it. Names of the request and answer:
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
    public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";
    public static final String ACTION_SHARE = "com.facebook.stand_in.SHARE";
    public static final int LOGIN_REQUEST_CODE = 0xFB01;
    public static final int SHARE_REQUEST_CODE = 0xFB02;
    /** Request: the permissions asked for (String[]); the login answer grants them. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.stand_in.PERMISSIONS";
    /** Request of the share screen: the link (Uri). */
    public static final String EXTRA_URL = "com.facebook.stand_in.URL";
    /** Login answer (RESULT_OK): the account's user id, name and access token; expiry (ms since 1970) optional. */
    public static final String EXTRA_USER_ID = "com.facebook.stand_in.USER_ID";
    public static final String EXTRA_NAME = "com.facebook.stand_in.NAME";
    public static final String EXTRA_TOKEN = "com.facebook.stand_in.TOKEN";
    public static final String EXTRA_EXPIRES = "com.facebook.stand_in.EXPIRES";
    /** Share answer (RESULT_OK = shared): the id of the post, optional. */
    public static final String EXTRA_POST_ID = "com.facebook.stand_in.POST_ID";
    /** Either answer: an error message; its presence makes the answer an error. */
    public static final String EXTRA_ERROR = "com.facebook.stand_in.ERROR";
}
