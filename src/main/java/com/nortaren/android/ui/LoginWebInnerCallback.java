/*
 * Share callback used from QqWebViewClient that passes each code and message to the owning
 * activity's handleResult, the same target LoginWebCallback uses.
 */
package com.nortaren.android.ui;

class LoginWebInnerCallback implements com.nortaren.android.widget.share.ShareHelper.ShareCallback {
    final LoginWebviewActivity.QqWebViewClient holder;

    LoginWebInnerCallback(LoginWebviewActivity.QqWebViewClient holder) {
        this.holder = holder;
    }

    @Override
    public void onResult(int code, String msg) {
        holder.owner.handleResult(code, msg);
    }
}
