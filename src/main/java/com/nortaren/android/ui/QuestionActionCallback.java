/*
 * Handles the two buttons of an ad dialog opened from QuestionActivity's hint listener. Confirm
 * reports a "call" action for the ad and opens the dialer with the given phone number. Cancel
 * reports a "web" action, then either starts the question's app download task or opens the web
 * URL. Both paths log any exception and carry on.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.net.Uri;

import com.nortaren.android.db.TaskDao;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.AdActionSender;
import com.nortaren.android.widget.TaskBase;
import com.nortaren.android.widget.MessageInfoFactory;

class QuestionActionCallback implements UiUtils.DialogActionListener {
    final QuestionActivity.HintClickListener owner;
    final String phone;
    final MessageInfoFactory.MessageInfo item;
    final String webUrl;

    QuestionActionCallback(QuestionActivity.HintClickListener hintClickListener, MessageInfoFactory.MessageInfo messageInfo, String phone, String webUrl) {
        this.owner = hintClickListener;
        this.item = messageInfo;
        this.phone = phone;
        this.webUrl = webUrl;
    }

    @Override
    public void onConfirm() {
        try {
			// The action is reported before the dialer opens, and any exception is logged.
			new AdActionSender(owner.activity.activity).submitAction(
					owner.activity.userInfo.getUname(),
					owner.activity.userInfo.getPasswd(),
					item.type, "question", "call");
			// ACTION_DIAL only opens the dialer with the number filled in; no call is placed
			// without the user.
			owner.activity.startActivity(new Intent(
					Intent.ACTION_DIAL,
					Uri.parse((new StringBuilder("tel:")).append(
							phone).toString())));
		} catch (Exception exception) {
			LogUtil.log(getClass(), "call | exception, errmsg=" + exception.getMessage());
		}
    }

    @Override
    public void onCancel() {
        try {
            new AdActionSender(this.owner.activity.activity).submitAction(this.owner.activity.userInfo.getUname(), this.owner.activity.userInfo.getPasswd(), this.item.type, "question", "web");
            // With a non-negative actionId the web URL is never opened; only the app download path
            // is considered.
            if (this.item.actionId >= 0) {
                // If a task already exists for this user and package, the click ends here without
                // starting another.
                if (TaskDao.getInstance(this.owner.activity.activity).queryByUnameAndPackage(this.owner.activity.userInfo.getUname(), this.owner.activity.currentQuestion.appPackage) == null) {
                    UiUtils.showNotification(this.owner.activity.activity, "赛红包", "正在下载" + this.owner.activity.currentQuestion.adBrand, false, true);
                    // The task is built from currentQuestion, whose appPackage was also used for
                    // the lookup above.
                    new TaskBase(this.owner.activity.activity, this.owner.activity.userInfo, this.owner.activity.currentQuestion).loadTask();
                    return;
                }
                return;
            }
            this.owner.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.webUrl)));
        } catch (Exception e) {
            LogUtil.log(getClass(), "web | exception, errmsg=" + e.getMessage());
        }
    }
}
