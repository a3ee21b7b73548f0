/*
 * Applies a feedback page loaded by FeedBackListThread on the UI thread. An "ok" message appends
 * messageHistory to messages and refreshes the adapter, so successive pages accumulate in the
 * list. Any other string is shown as a toast. The empty view is hidden in both cases.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nortaren.android.image.UiUtils;

class FeedBackListHandler extends Handler {
    final FeedBackActivity activity;

    FeedBackListHandler(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.emptyView.setVisibility(View.GONE);
        String info = (String) message.obj;
        if (info.equals("ok")) {
            activity.messageList.setVisibility(View.VISIBLE);
            activity.messages.addAll(activity.messageHistory);
            activity.adapter.setItems(activity.messages);
            activity.adapter.notifyDataSetChanged();
        } else {
            UiUtils.showToast(activity.activity, info);
        }
    }
}
