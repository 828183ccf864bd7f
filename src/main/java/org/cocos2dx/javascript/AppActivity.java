/*
 * Boots the game activity. On creation it stores itself in a static field and starts the bridge,
 * event and SDK managers. It then lays a full-screen splash image over the game, which hideSplash
 * later removes on the UI thread. Activity results are also passed on to the SDK.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensara.sdk.core.EGSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: starts the JS bridge, the event trackers and the SDK, and shows the
 * splash until the game tells it to go.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity instance;
    private ImageView splashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before hideSplash runs, since that method reads instance without a null
        // check.
        instance = this;

        JsBridge.init();
        EventMgr.getInstance().init(this);
        SDKMgrYZ.getInstance().init(this);

        splashView = new ImageView(this);
        splashView.setImageResource(R.drawable.splash);
        splashView.setScaleType(ImageView.ScaleType.FIT_XY);
        // addContentView stacks the splash over the existing content instead of replacing it.
        addContentView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void hideSplash() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After the first removal the field is null, so repeat calls do nothing.
                if (instance.splashView != null) {
                    ((ViewGroup) instance.splashView.getParent()).removeView(instance.splashView);
                    instance.splashView = null;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
