/*
 * Share-result callback for YaoQingFriend that always closes the progress dialog. On result code
 * 10 it also opens LoginWebviewActivity, passing the share content, the image URL and "sina" as
 * extras. It uses startActivityForResult with request code 200, so the result returns to
 * YaoQingFriend.
 */
package com.nortaren.android.ui;

import android.content.Intent;

import com.nortaren.android.image.UiUtils;

class FriendShareCallback implements com.nortaren.android.widget.share.ShareHelper.ShareCallback {

    final YaoQingFriend friend;
    final String content;
    final String imageUrl;

    FriendShareCallback(YaoQingFriend friend, String content, String imageUrl) {
        this.friend = friend;
        this.content = content;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onResult(int code, String msg) {
        if (code == 10) {
            UiUtils.dismissDialog(friend.progressDialog);
            Intent intent = new Intent(friend.activity, LoginWebviewActivity.class);
            intent.putExtra("from", "shanshan");
            intent.putExtra("sns", "sina");
            intent.putExtra("content", content);
            intent.putExtra("img_url", imageUrl);
            friend.startActivityForResult(intent, 200);
        }
        UiUtils.dismissDialog(friend.progressDialog);
    }
}
