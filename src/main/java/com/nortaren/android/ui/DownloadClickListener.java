/*
 * Dialog button listener that starts the app download and closes the screen. It posts a
 * notification naming app.appInfo.adBrand, then passes the user and app info to TaskBase.loadTask.
 * It reads appInfo without a null check, so appInfo must already be loaded.
 */
package com.nortaren.android.ui;

import android.content.DialogInterface;

import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.TaskBase;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final LockscreenApp app;

    DownloadClickListener(LockscreenApp app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UiUtils.showNotification(app.activity, "赛红包", "正在下载" + app.appInfo.adBrand,
                false, true);
        TaskBase taskBase = new TaskBase(app.activity, app.userInfo, app.appInfo);
        taskBase.loadTask();
        dialog.dismiss();
        app.finish();
    }
}
