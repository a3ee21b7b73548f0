/*
 * Verification-code callback that starts ForgetPwdActivity's ResetPasswordTask for every result,
 * ignoring both code and msg.
 */
package com.nortaren.android.ui;

class ResetPwdCallback implements com.nortaren.android.widget.SmsSender.Callback {

    final ResetPwdClickListener parent;

    ResetPwdCallback(ResetPwdClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(int code, String msg) {
        parent.activity.new ResetPasswordTask().execute();
    }
}
