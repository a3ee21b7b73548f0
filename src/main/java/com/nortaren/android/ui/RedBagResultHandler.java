/*
 * Handles the server's reply to a coin claim for the current question. The loading dialog is
 * closed and the next button re-enabled before parsing, whatever the outcome. On status 0 the
 * awarded coins are added to the local user record, the button text announces the amount with a
 * follow-up prompt, and a sound plays if the user enabled audio. Otherwise the server's msg or the
 * exception message is shown as a toast.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.db.UserDao;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.SoundPlayer;
import com.nortaren.android.image.UiUtils;

import org.json.JSONObject;

class RedBagResultHandler extends Handler {
    final QuestionActivity activity;

    RedBagResultHandler(QuestionActivity questionActivity) {
        this.activity = questionActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        UiUtils.dismissDialog(this.activity.loadingDialog);
        this.activity.nextButton.setClickable(true);
        String resp = (String) msg.obj;
        try {
            JSONObject root = new JSONObject(resp);
            if (root.getInt("status") == 0) {
                float coins = (float) root.getDouble("coins");
                // The local total grows by the server's figure, e.g. coins 0.5 adds 0.5 and the
                // text shows 0.5, since the float is concatenated directly.
                UserDao.getInstance(this.activity.activity).addCoins(this.activity.userInfo.getUname(), coins);
                String btnText = "恭喜！" + coins + "元红包到手\n";
                // Only an appId of exactly -1 selects the first prompt; any other value, including
                // other negatives, selects the second.
                if (this.activity.currentQuestion.appId == -1) {
                    btnText = btnText + "点击抢下个红包";
                } else {
                    btnText = btnText + "点击下载再得红包";
                }
                this.activity.nextButton.setText(btnText);
                if (this.activity.userInfo.isPlayAudio()) {
                    // The sound is played only when the user's audio preference is on.
                    SoundPlayer.playMoney(this.activity.activity, this.activity.new PlayerReleaseListener());
                }
            } else {
                String errmsg = root.getString("msg");
                UiUtils.showToast(this.activity.activity, errmsg);
            }
        } catch (Exception e) {
            LogUtil.log(getClass(), "Exception | errmsg=" + e.getMessage());
            UiUtils.showToast(this.activity.activity, e.getMessage());
        }
    }
}
