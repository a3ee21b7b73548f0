/*
 * Requests the user's invite info off the UI thread with the stored phone and password. It posts
 * ApiClient.fetchInviteInfo's reply unparsed, with what 0, to the given handler; HomeFriendHandler
 * is the handler shown here that parses it.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.api.ApiClient;

import java.util.HashMap;
import java.util.Map;

class HomeFriendRequestThread extends Thread {
    final HomeFriend friend;
    final Handler handler;

    HomeFriendRequestThread(HomeFriend friend, Handler handler) {
        this.friend = friend;
        this.handler = handler;
    }

    @Override
    public void run() {
        Map<String, String> param = new HashMap<>();
        param.put("phone", friend.userInfo.getUname());
        param.put("passwd", friend.userInfo.getPasswd());
        String result = ApiClient.fetchInviteInfo(friend.activity, param);
        Message message = new Message();
        message.what = 0;
        message.obj = result;
        handler.sendMessage(message);
    }
}
