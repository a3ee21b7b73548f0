/*
 * Requests the coin detail off the UI thread using the stored phone and password. It then posts
 * whatever ApiClient.fetchCoinDetail returns, unparsed and with what 0, to the given handler.
 * CoinsHandler is the handler shown here that parses this reply.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.api.ApiClient;

import java.util.HashMap;
import java.util.Map;

class DetailRequestThread extends Thread {

    final DetailActivity activity;
    final Handler handler;

    DetailRequestThread(DetailActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        Map<String, String> param = new HashMap<>();
        param.put("phone", activity.userInfo.getUname());
        param.put("passwd", activity.userInfo.getPasswd());
        String result = ApiClient.fetchCoinDetail(activity.activity, param);
        Message message = new Message();
        message.what = 0;
        message.obj = result;
        handler.sendMessage(message);
    }
}
