/*
 * Share callback that passes each result code and message unchanged to
 * LoginWebviewActivity.handleResult.
 */
package com.nortaren.android.ui;

class LoginWebCallback implements com.nortaren.android.widget.share.ShareHelper.ShareCallback {
    final LoginWebviewActivity activity;

    LoginWebCallback(LoginWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, String msg) {
        activity.handleResult(code, msg);
    }
}
