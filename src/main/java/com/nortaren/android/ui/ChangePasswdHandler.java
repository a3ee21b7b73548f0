/*
 * Handles the server's reply to a password change on the UI thread, after closing the progress
 * dialog. Status 0 saves the new password into userInfo, shows a success toast and finishes the
 * activity. Any other status shows the reply's "msg".
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nortaren.android.R;
import com.nortaren.android.image.UiUtils;

import org.json.JSONObject;

class ChangePasswdHandler extends Handler {

    final ChangePasswd activity;

    ChangePasswdHandler(ChangePasswd activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        UiUtils.dismissDialog(activity.progressDialog);
        String info = (String) message.obj;
        // If the reply is not JSON or lacks "status" or "msg", the raw reply text is shown as the
        // toast.
        try {
            JSONObject json = new JSONObject(info);
            if (json.getInt("status") == 0) {
                activity.userInfo.setPasswd(activity.newPasswd);
                Toast.makeText(activity, activity.getString(R.string.change_success), Toast.LENGTH_SHORT)
                        .show();
                activity.finish();
            } else {
                String msg = json.getString("msg");
                UiUtils.showToast(activity.activity, msg);
            }
        } catch (Exception e) {
            UiUtils.showToast(activity.activity, info);
        }
    }
}
