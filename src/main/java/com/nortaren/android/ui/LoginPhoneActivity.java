/*
 * Phone-number login form. The submit button starts unclickable, and ButtonEnabler is given it
 * together with the name and password fields. On submit, the password is MD5-hashed through
 * NetworkUtil and passed with the user name to PhoneLogin, along with the toBind flag read from
 * the "to_bind" extra. forgetPwd also forwards that flag to ForgetPwdActivity.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nortaren.android.R;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.widget.ButtonEnabler;
import com.nortaren.android.widget.PhoneLogin;
import com.nortaren.android.widget.MyEditText;

public class LoginPhoneActivity extends BaseActivity {
	
	private boolean agreed = false;
	
	private MyEditText loginNameEdit;
	
	private MyEditText passwordEdit;
	
	private final View.OnClickListener submitListener = new SubmitClickListener();
	
	/**
	 * This is true only when the launching intent carries "to_bind" equal to "yes"; any other
	 * value, or no value, leaves it false.
	 */
	private boolean toBind = false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		String s = getIntent().getStringExtra("to_bind");
		if(!StringUtils.isEmpty(s)) {
			if(s.equals("yes")) {
				toBind = true;
			}
		}
		initViews();
	}
	
	private void initViews() {
		loginNameEdit = findViewById(R.id.loginName);
		passwordEdit = findViewById(R.id.log_password);
		
		Button submitButton = findViewById(R.id.log_submit);
		submitButton.setOnClickListener(submitListener);
		// The button starts disabled; the ButtonEnabler created below is handed the button and
		// both fields.
		submitButton.setClickable(false);

		EditText[] editTexts = {
		        loginNameEdit,
		        passwordEdit
		};

		new ButtonEnabler(submitButton, editTexts);	
	}
	
	public void BackGuide(View v) {
		finish();
	}
	
	public void forgetPwd(View v) {
		Intent intent = new Intent(this, ForgetPwdActivity.class);
		
		if(toBind) {
			intent.putExtra("to_bind", "yes");
		}
		
		startActivity(intent);
	}
	
	class SubmitClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String uname = loginNameEdit.getText().toString();
					
            // Only the MD5 digest of the typed password is passed on, while the user name goes
            // through as typed.
            String pwd = NetworkUtil.md5(passwordEdit.getText().toString());
            
            PhoneLogin phoneLogin = new PhoneLogin(activity, userInfo, false);
			// The third argument carries the bind flag and the last one is null.
			phoneLogin.login(uname, pwd, toBind, null);
		}

	}

}
