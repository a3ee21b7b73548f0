/*
 * Loads the bitmap at the given path on a background thread through the ImageLoader singleton,
 * stores it in questionBitmap and then sends an empty what-0 message so the handler can display
 * it.
 */
package com.nortaren.android.ui;

import android.os.Handler;

import com.nortaren.android.image.ImageLoader;
import com.nortaren.android.image.LogUtil;

class LoadBitmapThread extends Thread {
    final QuestionActivity activity;
    final Handler handler;
    final String path;

    LoadBitmapThread(QuestionActivity questionActivity, String path, Handler handler) {
        this.activity = questionActivity;
        this.path = path;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            this.activity.questionBitmap = ImageLoader.getInstance(this.activity.activity).loadBitmap(this.path);
            this.handler.sendEmptyMessage(0);
        } catch (Exception e) {
            LogUtil.log(getClass(), "loadBitmap | exception, errmsg=" + e.getMessage());
        }
    }
}
