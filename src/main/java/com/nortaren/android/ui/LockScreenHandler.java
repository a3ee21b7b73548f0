/*
 * Dispatches lock-screen messages on the UI thread by their what value. A value of 1 closes the
 * lock screen, first calling requestSync if the right coins view is visible and rewardAmount is
 * positive. A value of 2 opens the current item. Other values are ignored, and exceptions are only
 * logged.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nortaren.android.image.LogUtil;

class LockScreenHandler extends Handler {
    final LockScreenActivity activity;

    LockScreenHandler(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            switch (message.what) {
                case 1:
                    if (activity.rightCoinsView.getVisibility() == View.VISIBLE) {
                        if (activity.rewardAmount > 0) {
                            activity.requestSync();
                        }
                    }
                    activity.finish();
                    break;
                case 2:
                    activity.openCurrentItem();
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "handleMessage Exception | errmsg=" + e.getMessage());
        }
    }
}
