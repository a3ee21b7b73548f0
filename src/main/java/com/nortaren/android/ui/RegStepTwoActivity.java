/*
 * Second registration step, where the user enters the SMS code, a password twice and an optional
 * invitation code for the phone number passed in from the first step. onCreate reads the phone and
 * the SMS credentials from the intent, prefills and locks the invitation code when userInfo holds
 * one, and starts a 60 second countdown that keeps the resend button disabled. Submit runs
 * validateInput, which on success stores the MD5 of the password in password, then passes the
 * entered code to SmsSender.submitVerifyCode with RegRetryListener as its callback.
 * RegisterRunnable builds the step "two" request and posts the reply to handler as message 0.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortaren.android.R;
import com.nortaren.android.api.ApiClient;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.ButtonEnabler;
import com.nortaren.android.widget.LoadingDialog;
import com.nortaren.android.widget.SmsSender;

import java.util.HashMap;

public class RegStepTwoActivity extends BaseActivity {

	private TextView authCodeWarn;
	private TextView changeCode;
	private Button getAgainButton;
	private EditText authCodeInput;
	private EditText passwordInput;
	private EditText conPasswordInput;
	EditText yaoqingInput;
	
	private final Handler handler = new RegStepTwoHandler(this);

	
	// 获取验证码，用户手机号
	String phone;
	
	// 保存用户的密码
	String password;
	
	float score = 0;
	int count = 0;
	
	/**
	 * Holds the countdown that is running, or null after it finishes or the activity is destroyed;
	 * onFinish and onDestroy both clear it.
	 */
	private CodeCountDownTimer codeTimer;
	
	LoadingDialog progressDialog;
	
	/**
	 * SMS service credentials from the launching intent, passed to every SmsSender call in this
	 * class.
	 */
	private String smsAppKey;
	private String smsAppSecret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step_two);

		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		
		smsAppKey = intent.getStringExtra("sms_appkey");
		smsAppSecret = intent.getStringExtra("sms_appsecret");
		
		authCodeWarn = this.findViewById(R.id.auth_code_warn);
		changeCode = this.findViewById(R.id.change_code);
		
		authCodeInput = this.findViewById(R.id.auth_code);
		getAgainButton = this.findViewById(R.id.get_again);

		getAgainButton.setOnClickListener(new ResendClickListener());
		passwordInput = this.findViewById(R.id.password);
		conPasswordInput = this.findViewById(R.id.con_password);
		yaoqingInput = this.findViewById(R.id.yaoqing_code);
		
		String yaoqingCode = userInfo.getYaoqingCode();
	    
		// A stored invitation code is shown read-only, and RegStepTwoClickListener is attached to
		// the hint only in this branch, so without a stored code the hint is not clickable.
		if(!StringUtils.isEmpty(yaoqingCode)){
			yaoqingInput.setText(yaoqingCode);
		    yaoqingInput.setEnabled(false);
			changeCode.setText("* 修改邀请码");
			changeCode.setOnClickListener(new RegStepTwoClickListener(this));
		}else{
			changeCode.setText("* 邀请码可以不填");
			yaoqingInput.setEnabled(true);
		}
		
		Button submitButton = this.findViewById(R.id.re_submit);
		submitButton.setOnClickListener(new SubmitClickListener());
		
		// Submit is tied to the code and both password fields; the invitation field is not
		// included, matching validateInput, which accepts it empty.
		new ButtonEnabler(submitButton, new EditText[] {authCodeInput, passwordInput, conPasswordInput});
		// 60 000 ms in total with a tick every 1 000 ms, so the resend button counts down once a
		// second for a minute before onFinish re-enables it.
		codeTimer = new CodeCountDownTimer(1000 * 60, 1000);
		codeTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onTick and onFinish from touching this activity's views after it is
		// destroyed.
		if (codeTimer != null) {
			codeTimer.cancel();
			codeTimer = null;
		}
	}
	
	class SubmitClickListener implements View.OnClickListener {
		final RegStepTwoActivity outer = RegStepTwoActivity.this;
		@Override
		public void onClick(View v) {
			
			// Validation also sets password, so it has to run before anything that sends password.
			if (validateInput()) {
				progressDialog = UiUtils.createLoadingDialog(activity, activity.getString(R.string.plase_wait));
				UiUtils.showDialog(progressDialog);
				final String verifycode = authCodeInput.getText().toString();
				// The dialog stays open here; what happens after the code check is up to
				// RegRetryListener, which receives this listener.
				SmsSender.submitVerifyCode(activity, phone, verifycode, smsAppKey, smsAppSecret, new RegRetryListener(this));
			}
		}
	}
	
	class RegisterRunnable implements Runnable {
		@Override
		public void run() {
			
			String verifycode = "654321";
			String code = authCodeInput.getText().toString();
			
			HashMap <String, String> map = new HashMap <String, String> ();
			
			map.put("step", "two");
			map.put("phone", phone);
			map.put("verifycode", verifycode);
			map.put("code", code);
			// password is the MD5 value set by validateInput; before a successful validation the
			// field is still null.
			map.put("passwd", password);
			
			// Sent even when empty, since the invitation code is optional.
			map.put("yaoqing_code", yaoqingInput.getText().toString());
			
			map.put("id3rd", userInfo.getId3rd());
			
			// Read by NetworkUtil.getMetaData under the UMENG_CHANNEL key and sent as channel.
			String umeng_channel = NetworkUtil.getMetaData(context, "UMENG_CHANNEL");
			
			map.put("channel", umeng_channel);
			
			String result = ApiClient.post(activity, map);

			// Same reply protocol as step one: message 0 carrying the raw response string for
			// handler.
			Message mes = new Message();
			mes.what = 0;
			mes.obj = result;
			handler.sendMessage(mes);
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows one toast and focuses the
	 * field at fault; the result is true only when every rule passes.
	 */
	private boolean validateInput() {
		boolean isValidate = false;
		String code = authCodeInput.getText().toString();
		String passwd = passwordInput.getText().toString();
		String conPasswd = conPasswordInput.getText().toString();
		String yaoqingCode = yaoqingInput.getText().toString();
		
		// The SMS code must be exactly 4 characters, so "123" or "12345" is rejected.
		if (code.length() != 4) {
			Toast.makeText(RegStepTwoActivity.this, getString(R.string.authCode_error), Toast.LENGTH_SHORT).show();
			authCodeInput.requestFocus();
		} else if (passwd.length() < 6 || conPasswd.length() < 6 || passwd.length() > 16 || conPasswd.length() > 16) {
			Toast.makeText(RegStepTwoActivity.this, "请输入正确的密码位数(6-16位)", Toast.LENGTH_SHORT).show();
			passwordInput.requestFocus();
		} else if (!passwd.equals(conPasswd)) {
			Toast.makeText(RegStepTwoActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			passwordInput.requestFocus();
		} else if (yaoqingCode != null && 
				yaoqingCode.length() > 0 &&
				(!StringUtils.isNumeric(yaoqingCode) || 
				yaoqingCode.length() < 8 ||
				yaoqingCode.length() > 9)) {
			UiUtils.showToast(activity, "邀请码填写不正确");
			yaoqingInput.requestFocus();
		} else {
			// md5 加密
			password = NetworkUtil.md5(passwordInput.getText().toString());
			isValidate = true;
		}
		return isValidate;
	}
	
	public void leftBack(View v) {
		finish();
	}
	
	public void HelpLineA(View v) {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:010-55500000")));
	}
	
	class ResendClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Requests a fresh code, then starts a new 60 second countdown that greys out and
			// disables the button again.
			SmsSender.sendVerifyCode(activity, phone, smsAppKey, smsAppSecret);
				codeTimer = new CodeCountDownTimer(1000 * 60, 1000);
				codeTimer.start();
		}
	}
	
	/**
	 * Drives the resend button: each tick shows whole seconds left and keeps it gray and
	 * unclickable, and onFinish hides the warning and restores the button.
	 */
	private class CodeCountDownTimer extends CountDownTimer {
		
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clearing the field leaves onDestroy nothing to cancel.
			codeTimer.cancel();
			codeTimer = null;
			authCodeWarn.setVisibility(View.INVISIBLE);
			getAgainButton.setText(getString(R.string.get_again));
			getAgainButton.setBackgroundColor(getResources().getColor(R.color.redbag));
			getAgainButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			authCodeWarn.setVisibility(View.VISIBLE);
			// Integer division truncates, so 59 999 ms remaining is shown as 59 seconds.
			authCodeWarn.setText("请在" + (millisUntilFinished / 1000) + "秒内填写验证码");
			getAgainButton.setText(millisUntilFinished / 1000 + "秒");
			getAgainButton.setBackgroundColor(getResources().getColor(R.color.gray));
			getAgainButton.setClickable(false);
		}
	}
	
}
