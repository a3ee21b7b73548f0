/*
 * Runs after LoadBitmapThread signals: sets the loaded bitmap on the ads image when one exists and
 * shows the ads panel in either case; exceptions are swallowed.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

class QuestionImageHandler extends Handler {
    final QuestionActivity activity;

    QuestionImageHandler(QuestionActivity questionActivity) {
        this.activity = questionActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (this.activity.questionBitmap != null) {
                this.activity.adsImageView.setImageBitmap(this.activity.questionBitmap);
            }
            this.activity.showAdsPanel();
        } catch (Exception e) {
        }
    }
}
