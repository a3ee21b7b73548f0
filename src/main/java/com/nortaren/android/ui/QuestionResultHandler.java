/*
 * Handles the what-0 outcome string of a question load. The loading dialog is closed first. "ok"
 * shows the question; a message containing 抢完 stretches the ads image to the screen size and shows
 * the no_redbag drawable; any other text appears as a toast. Other message codes are ignored.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.nortaren.android.R;
import com.nortaren.android.image.DeviceInfo;
import com.nortaren.android.image.UiUtils;

class QuestionResultHandler extends Handler {
    final QuestionActivity activity;

    QuestionResultHandler(QuestionActivity questionActivity) {
        this.activity = questionActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                UiUtils.dismissDialog(this.activity.loadingDialog);
                String resp = (String) msg.obj;
                if (resp.equals("ok")) {
                    this.activity.showQuestion();
                    return;
                } else if (resp.contains("抢完")) {
                    DisplayMetrics metrics = DeviceInfo.getDisplayMetrics(this.activity.activity);
                    // The image takes the display's full width and height in pixels, for example
                    // 1080 by 1920 on such a screen.
                    LinearLayout.LayoutParams adsParams = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels);
                    this.activity.adsImageView.setLayoutParams(adsParams);
                    this.activity.adsImageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.no_redbag));
                    return;
                } else {
                    UiUtils.showToast(this.activity.activity, resp);
                    return;
                }
            default:
                return;
        }
    }
}
