package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the reply posted by LoginThread on the thread that owns this handler.
 */
class LoginResultHandler extends Handler {
    final MainActivity activity;

    LoginResultHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * The message object is expected to be the String reply, and any cast failure is swallowed.
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            // the login result is read but not acted upon
            String resp = (String) msg.obj;
        } catch (Exception e) {
        }
    }
}
