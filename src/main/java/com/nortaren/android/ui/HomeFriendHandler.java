/*
 * Applies the invite-info reply from HomeFriendRequestThread on the UI thread. Status 0 stores the
 * yaoqing code and remaining count on HomeFriend. Then, for any reply that parses as JSON, the
 * invite texts are refreshed and the share button is styled according to inviteCount.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.nortaren.android.R;
import com.nortaren.android.image.LogUtil;

import org.json.JSONObject;

class HomeFriendHandler extends Handler {

    final HomeFriend friend;

    HomeFriendHandler(HomeFriend friend) {
        this.friend = friend;
    }

    @Override
    public void handleMessage(Message message) {
        String info = (String) message.obj;
        try {
            JSONObject json = new JSONObject(info);
            if (json.getInt("status") == 0) {
                friend.inviteCode = json.getString("yaoqing_code");
                friend.inviteCount = json.getInt("remain_num");
            } else {
                json.getString("msg");
            }
            friend.refreshInviteTexts();
            Button shareButton = friend.findViewById(R.id.top_share_to_friend);
            // With a count above zero, the button gets the active background and a click listener.
            // Otherwise it only gets the other background, and any listener attached earlier stays
            // in place.
            if (friend.inviteCount > 0) {
                shareButton.setBackgroundResource(R.drawable.share_to_friend);
                shareButton.setOnClickListener(friend.new ShareClickListener());
            } else {
                shareButton.setBackgroundResource(R.drawable.share_to_friend_bg);
            }
        } catch (Exception e) {
            // A parse failure is only logged, under MainActivity's tag, so the screen keeps its
            // previous state.
            LogUtil.log(MainActivity.class, "Exception | errmsg=" + e.getMessage());
        }
    }
}
