/*
 * Base for SDK screens: each one registers itself with BindManager when created and runs
 * ActivityCleaner.clean when destroyed, before the platform's own teardown.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.rensara.sdk.center.BindManager;
import com.rensara.util.ActivityCleaner;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BindManager.getInstance().registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityCleaner.clean();
        super.onDestroy();
    }
}
