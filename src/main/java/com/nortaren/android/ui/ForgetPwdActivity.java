/*
 * Resets a password with an SMS code, and can also bind a third-party account when the intent
 * extra to_bind is "yes". Requesting a code sends step for_code with the phone; on status 0 the
 * returned SMS key and secret are stored in fields and passed to SmsSender to send the code.
 * Submitting sends step submit with the phone, the code, the MD5 of the new password and the bind
 * flag, plus third-party user fields when binding. Status 0 cancels any countdown and finishes.
 * Both tasks share one loading dialog, and CodeCountDownTimer disables the code button while it
 * runs.
 */
package com.nortaren.android.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nortaren.android.R;
import com.nortaren.android.account.ThirdPartyUser;
import com.nortaren.android.api.ApiClient;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.ButtonEnabler;
import com.nortaren.android.widget.LoadingDialog;
import com.nortaren.android.widget.SmsSender;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        String toBind = getIntent().getStringExtra("to_bind");
        // Any value other than exactly "yes", including a missing extra, leaves toBind false.
        if (!StringUtils.isEmpty(toBind) && toBind.equals("yes")) {
            this.toBind = true;
        }
        initViews();
    }

    public void returnBack(View v) {
        // The timer is cancelled before finishing so its callbacks stop changing the button once
        // the screen closes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        finish();
    }

    private void initViews() {
        phoneEdit = findViewById(R.id.phone_num);
        codeEdit = findViewById(R.id.forget_code);
        passwordEdit = findViewById(R.id.forget_password);
        confirmPasswordEdit = findViewById(R.id.forget_con_password);
        getCodeButton = findViewById(R.id.get__code);

        submitButton = findViewById(R.id.forget_submit);

        // Both tasks share this one dialog; each shows it in onPreExecute and dismisses it when
        // its result is handled.
        progressDialog = UiUtils.createLoadingDialog(activity, "请稍候...");

        // 初始化获取验证码按钮
        new ButtonEnabler(getCodeButton, new EditText[]{phoneEdit});
        // 初始化提交按钮
        new ButtonEnabler(
                submitButton,
                new EditText[]{phoneEdit, codeEdit, passwordEdit,
                        confirmPasswordEdit});

        getCodeButton.setOnClickListener(new SendCodeClickListener(this));
        submitButton.setOnClickListener(new ResetPwdClickListener(this));
    }


    EditText phoneEdit;
    EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button getCodeButton;
    private Button submitButton;
    private LoadingDialog progressDialog;
    /**
     * Null until a countdown is assigned, and set back to null whenever this class cancels it.
     */
    CodeCountDownTimer countDownTimer = null;
    /**
     * Controls whether requestReset adds third-party fields and whether "true" or "false" is sent
     * as to_bind.
     */
    private boolean toBind = false;
    String smsKey = null;
    String smsSecret = null;

    class ResetPasswordTask extends AsyncTask<Object, Integer, String> {

        @Override
        protected String doInBackground(Object... params) {
            return requestReset(params);
        }

        @Override
        protected void onPreExecute() {
            UiUtils.showDialog(progressDialog);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResetResult(result);
        }

        protected String requestReset(Object... params) {
            String phone = phoneEdit.getText().toString();
            String code = codeEdit.getText().toString();
            // Only the MD5 of the new password is sent; the confirmation field is not included.
            String passwd = NetworkUtil.md5(passwordEdit.getText().toString());
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("step", "submit");
            map.put("phone", phone);
            map.put("verifycode", code);
            map.put("passwd", passwd);
            // String.valueOf gives "true" or "false" here, not the "yes" that the intent extra
            // uses.
            map.put("to_bind", String.valueOf(toBind));

            if (toBind) {
                // Passes the same map, the activity and the stored third-party id so
                // ThirdPartyUser can add its fields before the request.
                ThirdPartyUser.fillUserMap(map, activity, userInfo.getId3rd());
            }

            return ApiClient.request(activity, map);
        }

        protected void handleResetResult(String res) {
            UiUtils.dismissDialog(progressDialog);
            try {
                // Status 0 cancels the countdown and closes the screen. Other statuses show the
                // server's msg, and a body that fails to parse is shown raw.
                JSONObject json = new JSONObject(res);
                int status = json.getInt("status");
                if (status == 0) {
                    UiUtils.showToast(activity, "密码重置成功！");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    finish();
                } else {
                    String msg = json.getString("msg");
                    UiUtils.showToast(activity, msg);
                }
            } catch (Exception e) {
                UiUtils.showToast(activity, res);
            }
        }
    }

    /**
     * Asks the server for SMS credentials and, on success, sends the code; this task does not
     * start the countdown.
     */
    class SendCodeTask extends AsyncTask<Object, Integer, String> {

        @Override
        protected String doInBackground(Object... params) {
            return requestCode(params);
        }

        @Override
        protected void onPreExecute() {
            UiUtils.showDialog(progressDialog);
        }

        @Override
        protected void onPostExecute(String result) {
            handleCodeResult(result);
        }

        protected String requestCode(Object... params) {
            String phone = phoneEdit.getText().toString();
            Map<String, String> map = new HashMap<String, String>();
            map.put("step", "for_code");
            map.put("phone", phone);
            return ApiClient.request(activity, map);
        }

        protected void handleCodeResult(String res) {
            UiUtils.dismissDialog(progressDialog);
            try {
                JSONObject json = new JSONObject(res);
                int status = json.getInt("status");
                if (status == 0) {
                    // Both keys must be present on success; if one is missing, the catch runs, no
                    // SMS is sent and the raw body is shown.
                    String smsAppKey = json.getString("sms_appkey");
                    String smsAppSecret = json.getString("sms_appsecret");
                    // kept for the code check in ResetPwdClickListener
                    smsKey = smsAppKey;
                    smsSecret = smsAppSecret;
                    // 下发短信
                    SmsSender.sendVerifyCode(activity, phoneEdit.getText().toString().trim(), smsAppKey, smsAppSecret);
                    UiUtils.showToast(activity, "验证码发送成功");
                } else {
                    String msg = json.getString("msg");
                    UiUtils.showToast(activity, msg);
                }
            } catch (Exception e) {
                UiUtils.showToast(activity, res);
            }
        }
    }

    final boolean validateInput() {
        String code = codeEdit.getText().toString();
        // The code must be exactly 4 characters, so "123" or "12345" fails. Then both password
        // fields need 6 to 16 characters and must match.
        if (code.length() != 4) {
            Toast.makeText(this, getString(R.string.authCode_error),
                    Toast.LENGTH_SHORT).show();
            codeEdit.requestFocus();
            return false;
        }

        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (password.length() < 6 || confirmPassword.length() < 6
                || password.length() > 16 || confirmPassword.length() > 16) {
            Toast.makeText(this, "请输入正确的密码位数(6-16位)",
                    Toast.LENGTH_SHORT).show();
            passwordEdit.requestFocus();

            return false;
        }

        if (!password.equals(confirmPassword)) {
            Toast.makeText(this, "两次密码输入不一致",
                    Toast.LENGTH_SHORT).show();
            passwordEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Counts down on the code button. Each tick shows the whole seconds left, turns the button
     * gray and blocks clicks. onFinish restores the label, the redbag color and clicking. The
     * duration and interval come from whoever constructs the timer.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(getString(R.string.get_auth_code));
            getCodeButton.setBackgroundColor(getResources().getColor(
                    R.color.redbag));
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59,400 ms left shows 59.
            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
            getCodeButton
                    .setBackgroundColor(getResources().getColor(R.color.gray));
            getCodeButton.setClickable(false);
        }
    }

}
