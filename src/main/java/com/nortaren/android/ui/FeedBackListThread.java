/*
 * Loads one page of feedback on a background thread into the activity's shared messageHistory
 * list. It then posts a status string that FeedBackListHandler uses to append that list to the
 * visible one. The page and pageSize values reach the server as now_page and page_size, together
 * with the stored phone and password.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.api.ApiClient;
import com.nortaren.android.image.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class FeedBackListThread extends Thread {
    final FeedBackActivity activity;
    final int page;
    final int pageSize;
    final Handler handler;

    FeedBackListThread(FeedBackActivity activity, int page, int pageSize, Handler handler) {
        this.activity = activity;
        this.page = page;
        this.pageSize = pageSize;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Clearing first makes messageHistory hold only this page. Because the handler copies the
        // list later on the UI thread, a new load must not start before the previous handler has
        // run.
        activity.messageHistory.clear();
        Map<String, String> param = new HashMap<>();
        param.put("phone", activity.userInfo.getUname());
        param.put("passwd", activity.userInfo.getPasswd());
        param.put("now_page", String.valueOf(page));
        param.put("page_size", String.valueOf(pageSize));
        // Sends "ok" on success, the server's message on failure, or the raw response if it can't be parsed
        String result = ApiClient.fetchFeedBackList(activity.activity, param);
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("status") == 0) {
                JSONArray dataArray = json.getJSONArray("page");
                // Each item needs id, nickname, action_content and action_time. A missing key
                // throws partway through: the items read so far stay in messageHistory, but result
                // is still the raw reply, so the handler shows a toast and does not add them.
                for (int index = 0; index < dataArray.length(); index++) {
                    JSONObject item = dataArray.getJSONObject(index);
                    FeedBackActivity.FeedBackMessage message =
                            activity.new FeedBackMessage();
                    message.id = item.getInt("id");
                    message.nickname = item.getString("nickname");
                    message.content = item.getString("action_content");
                    message.time = item.getString("action_time");
                    activity.messageHistory.add(message);
                }
                result = "ok";
            } else {
                String msg = json.getString("msg");
                result = msg;
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "Exception | errmsg=" + e.getMessage());
        }

        Message message = new Message();
        message.what = 0;
        message.obj = result;
        handler.sendMessage(message);
    }
}
