/*
 * Handles the two buttons of a lock-screen dialog for one message item: confirm opens the dialer
 * with the given phone number, and cancel opens the given URL. Each first reports the choice
 * through AdActionSender with the item type, the source "lockscreen" and the action "call" or
 * "web". It then starts the intent and finishes the lock screen.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.net.Uri;

import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.AdActionSender;
import com.nortaren.android.widget.MessageInfoFactory;

class LockScreenActionCallback implements UiUtils.DialogActionListener {

    final LockScreenActivity activity;
    final MessageInfoFactory.MessageInfo item;
    final String phone;
    final String url;

    LockScreenActionCallback(
            LockScreenActivity activity, MessageInfoFactory.MessageInfo item, String phone,
            String url) {
        this.activity = activity;
        this.item = item;
        this.phone = phone;
        this.url = url;
    }

    @Override
    public void onConfirm() {
        try {
            AdActionSender sender = new AdActionSender(activity.activity);
            sender.submitAction(activity.userInfo.getUname(), activity.userInfo.getPasswd(),
                    item.type, "lockscreen", "call");
            // The phone number is prefixed with "tel:" to form the dial URI. ACTION_DIAL only
            // fills in the dialer; the user still places the call.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            activity.finish();
        } catch (Exception e) {
            // An exception from the report or from starting the intent is logged and skips
            // finish(), so the lock screen stays open.
            LogUtil.log(getClass(), "call | exception, errmsg=" + e.getMessage());
        }
    }

    @Override
    public void onCancel() {
        try {
            AdActionSender sender = new AdActionSender(activity.activity);
            sender.submitAction(activity.userInfo.getUname(), activity.userInfo.getPasswd(),
                    item.type, "lockscreen", "web");
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            activity.finish();
        } catch (Exception e) {
            // Same rule as the call path: if the report or the web intent fails, the lock screen
            // stays open.
            LogUtil.log(getClass(), "web | exception, errmsg=" + e.getMessage());
        }
    }
}
