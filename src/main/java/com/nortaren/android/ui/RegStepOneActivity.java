/*
 * Collects the phone number for the first registration step and requests a verification code for
 * it. onCreate prefills the number from the device when one is available and wires the agreement
 * checkbox, the agreement link and the code button. A click on the button checks the number
 * format, shows a loading dialog and starts a worker thread. That thread posts a step "one"
 * request with the phone and the third-party user fields, then hands the raw reply to handler as
 * message 0, so whatever follows the request happens in that handler.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortaren.android.R;
import com.nortaren.android.api.ApiClient;
import com.nortaren.android.account.ThirdPartyUser;
import com.nortaren.android.image.DeviceInfo;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.ButtonEnabler;
import com.nortaren.android.widget.LoadingDialog;
import com.nortaren.android.widget.MyEditText;

import java.util.HashMap;

public class RegStepOneActivity extends BaseActivity{
	
	LoadingDialog progressDialog;
	private CheckBox readCheckBox;
	private TextView agreementText;
	private Button getAuthCodeButton;
	MyEditText phoneInput;
	
	/**
	 * Built during construction with this activity, so it exists before any worker thread started
	 * by GetAuthCodeListener can send to it.
	 */
	private final Handler handler = new RegStepOneHandler(this);
	private final CompoundButton.OnCheckedChangeListener readCheckListener = new ReadCheckListener();
	private final View.OnClickListener agreementListener = new AgreementClickListener();
	private final View.OnClickListener getAuthCodeListener = new GetAuthCodeListener();
	

	public void leftBackButton(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step_one);
		
		phoneInput = this.findViewById(R.id.phone_no);
		getAuthCodeButton = this.findViewById(R.id.get_auth_code);
		getAuthCodeButton.setOnClickListener(getAuthCodeListener);
		// Starts unclickable; it becomes clickable below only when a device number was found,
		// otherwise the phone field is handed to ButtonEnabler.
		getAuthCodeButton.setClickable(false);
		
		readCheckBox = this.findViewById(R.id.read_check);
		readCheckBox.setOnCheckedChangeListener(readCheckListener);
		
		agreementText = this.findViewById(R.id.agreement);
		agreementText.setOnClickListener(agreementListener);
		
		String tel = DeviceInfo.getPhoneNumber(activity);
		if (!StringUtils.isEmpty(tel)) {
			// strip the country code
			if (tel.startsWith("+86")) {
				tel = tel.replace("+86", "");
			}
			// A prefilled number makes the button clickable and styled as active right away,
			// without waiting for the agreement checkbox.
			phoneInput.setText(tel);
			getAuthCodeButton.setClickable(true);
			getAuthCodeButton.setBackgroundResource(R.drawable.btn_selector);
			getAuthCodeButton.setTextColor(activity.getResources().getColor(R.color.white));
		} else {
			new ButtonEnabler(getAuthCodeButton, new EditText[] {phoneInput});
		}
	}

	class ReadCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The checkbox is ignored while the phone field is empty, so ticking it alone never
			// enables the button; with a number present, the button follows the checked state.
			if (phoneInput.getText().toString().length() > 0) {
				ButtonEnabler.setButtonEnabled(getAuthCodeButton, isChecked);
			}
		}
	}

	class AgreementClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(RegStepOneActivity.this, UserAgree.class));
		}
	}

	class GetAuthCodeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The format check runs on the UI thread before any dialog or thread is created; an
			// invalid number only shows a toast.
			if (StringUtils.isPhoneNumber(phoneInput.getText().toString())) {
				progressDialog = UiUtils.createLoadingDialog(activity, activity.getString(R.string.plase_wait));
				UiUtils.showDialog(progressDialog);
				// The network call runs off the UI thread; progressDialog stays open after this
				// returns and is kept in the field, not closed here.
				new Thread(new SendPhoneRunnable()).start();
			} else {
				Toast.makeText(RegStepOneActivity.this, getString(R.string.phone_no_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class SendPhoneRunnable implements Runnable {
		@Override
		public void run() {
			// The field is read on the worker thread when run starts, not at click time.
			String phone = phoneInput.getText().toString();
			
			HashMap <String, String> map = new HashMap <String, String> ();
			
			map.put("step", "one");
			map.put("phone", phone);
			
			// Third-party account fields are added to the same map, keyed by the current user's
			// id3rd.
			ThirdPartyUser.fillUserMap(map, activity, userInfo.getId3rd());
			
			String result = ApiClient.post(activity, map);

			// what = 0 marks this reply and obj carries the unparsed response string; views are
			// not touched from this worker thread.
			Message mes = new Message();
			mes.what = 0;
			mes.obj = result;
			handler.sendMessage(mes);
		}
	}
}
