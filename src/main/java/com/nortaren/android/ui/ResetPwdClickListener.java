/*
 * Reset-button handler for ForgetPwdActivity. If the phone number is valid and validateInput
 * passes, it calls SmsSender.submitVerifyCode with the entered code and the activity's SMS key and
 * secret. ResetPwdCallback then runs the reset task. An invalid phone number shows an error toast,
 * and this handler adds nothing when validation fails.
 */
package com.nortaren.android.ui;

import android.view.View;

import com.nortaren.android.R;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.SmsSender;

class ResetPwdClickListener implements View.OnClickListener {

    final ForgetPwdActivity activity;

    ResetPwdClickListener(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String phone = activity.phoneEdit.getText().toString();
        if (StringUtils.isPhoneNumber(phone)) {
            if (activity.validateInput()) {
                SmsSender.submitVerifyCode(activity.activity, phone, activity.codeEdit.getText().toString(),
                        activity.smsKey, activity.smsSecret, new ResetPwdCallback(this));
            }
        } else {
            UiUtils.showToast(activity.activity, activity.getString(R.string.phone_no_error));
        }
    }
}
