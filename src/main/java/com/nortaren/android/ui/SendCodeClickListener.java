/*
 * Send-code button handler for ForgetPwdActivity. For a valid phone number it restarts the
 * countdown timer and runs SendCodeTask; otherwise it shows the phone error toast.
 */
package com.nortaren.android.ui;

import android.view.View;

import com.nortaren.android.R;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;

class SendCodeClickListener implements View.OnClickListener {
    final ForgetPwdActivity activity;

    SendCodeClickListener(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (StringUtils.isPhoneNumber(activity.phoneEdit.getText().toString())) {
            // Cancelling a running timer first stops two countdowns from ticking at once when the
            // button is pressed again.
            if (activity.countDownTimer != null) {
                activity.countDownTimer.cancel();
                activity.countDownTimer = null;
            }
            activity.countDownTimer =
                    activity.new CodeCountDownTimer(120000L,
                            1000L);
            activity.countDownTimer.start();
            activity.new SendCodeTask().execute();
        } else {
            UiUtils.showToast(activity.activity, activity.getString(R.string.phone_no_error));
        }
    }
}
