/*
 * Loads one app record on a background thread and hands it to a Handler such as AppInfoHandler,
 * which reads it back from app.appInfo. The intent's "id" extra selects the record, and app.from
 * picks the store: "screen" reads AppRecordDao and "mgr" reads TaskDao.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.db.AppRecordDao;
import com.nortaren.android.db.TaskDao;
import com.nortaren.android.image.LogUtil;

class AppInfoThread extends Thread {

    final LockscreenApp app;
    final Handler handler;

    AppInfoThread(LockscreenApp app, Handler handler) {
        this.app = app;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // Any failure, such as a missing extras bundle, is only logged. The message is still
            // sent, so the handler always runs, and appInfo keeps whatever value it had before,
            // which may be null.
            int id = app.getIntent().getExtras().getInt("id");
            if (app.from.equals("screen")) {
                app.appInfo =
                        AppRecordDao.getInstance(app.activity).findByUnameAndId(
                                app.userInfo.getUname(), id);
            } else if (app.from.equals("mgr")) {
                app.appInfo =
                        TaskDao.getInstance(app.activity).queryByUnameAndId(
                                app.userInfo.getUname(), id);
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "fetch Exception | errmsg=" + e.getMessage());
        }
        Message message = new Message();
        message.what = 0;
        message.obj = app.appInfo;
        handler.sendMessage(message);
    }
}
