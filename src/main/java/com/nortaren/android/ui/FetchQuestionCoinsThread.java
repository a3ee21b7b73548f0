/*
 * Background thread that claims the coin reward for QuestionActivity's current question: it posts
 * the stored phone and password, a page of 1, the type "question" and the question id to
 * ApiClient.claimCoins, then forwards the raw response string to the handler as a what-0 message.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.api.ApiClient;

import java.util.HashMap;

class FetchQuestionCoinsThread extends Thread {
    final QuestionActivity activity;
    final Handler handler;

    FetchQuestionCoinsThread(QuestionActivity questionActivity, Handler handler) {
        this.activity = questionActivity;
        this.handler = handler;
    }

    @Override
    public void run() {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", this.activity.userInfo.getUname());
        map.put("passwd", this.activity.userInfo.getPasswd());
        map.put("nowPage", String.valueOf(1));
        map.put("zhuan_type", "question");
        // currentQuestion must already be set, or this dereference throws on the background thread
        // and no message is sent.
        map.put("zhuan_id", String.valueOf(this.activity.currentQuestion.id));
        String result = ApiClient.claimCoins(this.activity.activity, map);
        Message message = new Message();
        message.what = 0;
        message.obj = result;
        this.handler.sendMessage(message);
    }
}
