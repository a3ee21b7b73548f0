/*
 * Base for the app's screens. onCreate gives each subclass a UserPrefs over "user_info" and
 * registers the activity with AppManager, and onDestroy unregisters it.
 */
package com.nortaren.android.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.nortaren.android.mgr.AppManager;
import com.nortaren.android.mgr.UserPrefs;

public class BaseActivity extends Activity {

    /**
     * These alias this, so inner classes in subclasses can pass the activity without writing
     * Outer.this.
     */
    protected Activity activity = this;
    protected Context context = this;
    protected UserPrefs userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.userInfo = new UserPrefs(this, "user_info");

        // 将该activity加入到AppManager进行管理，利于应用的退出
        AppManager.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 从AppManager中删除该activity
        AppManager.getInstance().unregister(this);
    }

}
