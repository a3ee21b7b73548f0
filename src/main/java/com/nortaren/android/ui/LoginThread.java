/*
 * Sends the stored phone and password to ApiClient.login on a background thread and posts the raw
 * response string, unparsed, to the handler as a what-0 message.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.api.ApiClient;

import java.util.HashMap;

class LoginThread extends Thread {
    final MainActivity activity;
    final Handler handler;

    LoginThread(MainActivity mainActivity, Handler handler) {
        this.activity = mainActivity;
        this.handler = handler;
    }

    @Override
    public void run() {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", this.activity.userPrefs.getUname());
        params.put("passwd", this.activity.userPrefs.getPasswd());
        // The response is forwarded whether or not it reports a successful login; interpreting it
        // is left to the receiving handler.
        String resp = ApiClient.login(this.activity.activity, params);
        Message message = new Message();
        message.what = 0;
        message.obj = resp;
        this.handler.sendMessage(message);
    }
}
