/*
 * Receives the User loaded by LoadUserInfoThread and, only when it is non-null, stores it on
 * MyinfoActivity, fills today's coins, the balance and the exchanged amount, then shows the
 * notice.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.account.User;
import com.nortaren.android.image.StringUtils;

class MyinfoInfoHandler extends Handler {
    final MyinfoActivity activity;

    MyinfoInfoHandler(MyinfoActivity myinfoActivity) {
        this.activity = myinfoActivity;
    }

    @Override
    public void handleMessage(Message message) {
        User user = (User) message.obj;
        if (user != null) {
            this.activity.user = user;
            this.activity.todayText.setText(StringUtils.formatCoins(this.activity.user.todayCoins));
            this.activity.balanceText.setText(StringUtils.formatCoins(this.activity.user.coins));
            // Exchanged amount is all coins earned minus the current balance; for example allCoins
            // 12.5 and coins 3.0 give 9.5 before formatting.
            this.activity.exchangeText.setText(StringUtils.formatCoins(this.activity.user.allCoins - this.activity.user.coins));
            this.activity.showNotice();
        }
    }
}
