/*
 * Claims the lock-screen reward on a background thread and posts the granted amount as a Float to
 * the handler, which RedPacketHandler consumes. The request sends the phone and password given at
 * construction, page "1", the zhuan type "right_coins" and the activity's rewardAmount as
 * zhuan_id.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.api.ApiClient;
import com.nortaren.android.image.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class RightCoinsThread extends Thread {
    final LockScreenActivity activity;
    final String phone;
    final String passwd;
    final Handler handler;

    RightCoinsThread(
            LockScreenActivity activity, String phone, String passwd, Handler handler) {
        this.activity = activity;
        this.phone = phone;
        this.passwd = passwd;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Starts at 0 and is replaced by the reply's "coins" only on status 0. A non-zero status
        // or a reply that cannot be parsed therefore posts 0.
        float coins = 0;
        Map<String, String> param = new HashMap<>();
        param.put("phone", phone);
        param.put("passwd", passwd);
        param.put("nowPage", "1");
        param.put("zhuan_type", "right_coins");
        param.put("zhuan_id", String.valueOf(activity.rewardAmount));
        String result = ApiClient.claimCoins(activity.activity, param);
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("status") == 0) {
                coins = (float) json.getDouble("coins");
            } else {
                json.getString("msg");
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "Exception | errmsg=" + e.getMessage());
        }
        Message message = new Message();
        message.what = 0;
        // The float is autoboxed to Float, which matches the cast in RedPacketHandler.
        message.obj = coins;
        handler.sendMessage(message);
    }
}
