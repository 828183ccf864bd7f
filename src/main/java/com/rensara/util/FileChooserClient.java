/*
 * Handles a WebView's file picker request by launching the system picker for requestCode and
 * parking the callback on the hosting Center activity, where it must later be answered with the
 * chosen files. The activity passed in must be a Center, since every access casts it.
 */
package com.rensara.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rensara.sdk.activity.Center;

public class FileChooserClient extends WebChromeClient {

    private Activity activity = null;
    private int extra = 0;
    private int requestCode = 0;


    public FileChooserClient(Activity activity,  int extra, int requestCode) {
        this.activity = activity;
        this.extra = extra;
        this.requestCode = requestCode;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // A callback still pending from an earlier request is answered with null first, so it is
        // not left unresolved when replaced.
        if (((Center)activity).uploadMessageArray != null) {
            ((Center)activity).uploadMessageArray.onReceiveValue(null);
            ((Center)activity).uploadMessageArray = null;
        }

        ((Center)activity).uploadMessageArray = filePathCallback;

        Intent intent = fileChooserParams.createIntent();
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ((Center)activity).uploadMessageArray = null;

            UiUtil.showToast(activity, ResUtils.getString(activity, "eg_string_file_upload_nouse"));

            // Clearing the callback and returning false tells the WebView that no chooser was
            // shown.
            return false;
        }
        return true;
    }

}
