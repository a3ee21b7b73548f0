/*
 * Reads the logged-in user's row from UserDao on a background thread and posts it to the handler
 * as a what-0 message.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.db.UserDao;
import com.nortaren.android.account.User;

class LoadUserInfoThread extends Thread {
    final MyinfoActivity activity;
    final Handler handler;

    LoadUserInfoThread(MyinfoActivity myinfoActivity, Handler handler) {
        this.activity = myinfoActivity;
        this.handler = handler;
    }

    @Override
    public void run() {
        User user = null;
        // With no stored user name the query is skipped and a null user is sent, which
        // MyinfoInfoHandler ignores.
        if (this.activity.userInfo.getUname() != null) {
            user = UserDao.getInstance(this.activity.activity).queryByUname(this.activity.userInfo.getUname());
        }
        Message message = new Message();
        message.what = 0;
        message.obj = user;
        this.handler.sendMessage(message);
    }
}
