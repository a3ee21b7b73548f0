/*
 * Handles the response to step one of registration. After closing the progress dialog it parses
 * the JSON. On status 0 it takes the SMS app key and secret from the reply, has SmsSender send a
 * verification code to the entered phone, and starts RegStepTwoActivity with the phone, key and
 * secret as extras. Otherwise the server's msg, or the raw response if parsing fails, is shown as
 * a toast.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.SmsSender;

import org.json.JSONObject;

class RegStepOneHandler extends Handler {
    final RegStepOneActivity activity;

    RegStepOneHandler(RegStepOneActivity regStepOneActivity) {
        this.activity = regStepOneActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        UiUtils.dismissDialog(this.activity.progressDialog);
        String resp = (String) msg.obj;
        try {
            JSONObject root = new JSONObject(resp);
            if (root.getInt("status") == 0) {
                String appkey = root.getString("sms_appkey");
                String appsecret = root.getString("sms_appsecret");
                // The code goes to the trimmed number, whereas the phone extra below carries the
                // text untrimmed.
                SmsSender.sendVerifyCode(this.activity.activity, this.activity.phoneInput.getText().toString().trim(), appkey, appsecret);
                Intent intent = new Intent(this.activity.activity, RegStepTwoActivity.class);
                intent.putExtra("phone", this.activity.phoneInput.getText().toString());
                intent.putExtra("sms_appkey", appkey);
                intent.putExtra("sms_appsecret", appsecret);
                this.activity.startActivity(intent);
                return;
            }
            String errmsg = root.getString("msg");
            UiUtils.showToast(this.activity.activity, errmsg);
        } catch (Exception e) {
            UiUtils.showToast(this.activity.activity, resp);
        }
    }
}
