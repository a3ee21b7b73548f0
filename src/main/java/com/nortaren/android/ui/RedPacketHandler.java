/*
 * Receives the coin amount that RightCoinsThread posts as a boxed Float. A positive amount is
 * added to the user's local coin total through UserDao and announced in a notification. An amount
 * of 0, which RightCoinsThread posts whenever the claim fails, does nothing.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.db.UserDao;
import com.nortaren.android.image.UiUtils;

class RedPacketHandler extends Handler {
    final LockScreenActivity activity;

    RedPacketHandler(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        float amount = (Float) message.obj;
        if (amount > 0) {
            UserDao
                    .getInstance(activity.activity)
                    .addCoins(activity.userInfo.getUname(), amount);
            String title = "赛红包";
            String text = "您获得了" + amount + "元的现金红包";
            UiUtils.showNotification(activity.activity, title, text, false, false);
        }
    }
}
