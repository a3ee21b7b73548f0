/*
 * Shows the confirmation step. It reads the type and the extras that TixianSaveFirst sends for
 * that type, fills the summary rows, and stores account, trueName and amount. Tapping the button
 * compares the MD5 of the typed password, from NetworkUtil, with the stored user password. On a
 * match it shows a loading dialog and starts SubmitTixianThread with a handler that holds the
 * dialog.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.LoadingDialog;

public class TixianSaveSecond extends BaseActivity {

	private EditText vu_pwd;

	String type;

	/** 根据type，所代表的账户，如手机号码、QQ号码或支付宝账号 */
	String account;
	/**
	 * Empty for phone and Q币; only bindAlipayWithdraw gives it a value.
	 */
	String trueName;
	/** 根据type，所代表的金额，手机话费、QB兑换或支付宝提现金额 */
	String amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian_save_second);

		initViews();
	}

	/** 点击关闭，退出当前页 */
	public void close(View v) {
		finish();
	}

	private void initViews() {
		vu_pwd = findViewById(R.id.findpwd_yzm);
		Button vu_btn = findViewById(R.id.tixian_save_btn);

		Intent intent = getIntent();
		type = intent.getStringExtra("tixian_type");
		// An unknown type leaves the button text as the layout sets it and leaves account,
		// trueName and amount null. The confirm listener is still attached.
		if (type.equals("phone")) {
			bindPhoneWithdraw(intent);
			vu_btn.setText("确认提现");
		} else if (type.equals("qb")) {
			bindQbExchange(intent);
			vu_btn.setText("确认兑换");
		} else if (type.equals("alipay")) {
			bindAlipayWithdraw(intent);
			vu_btn.setText("确认提现");
		}
		vu_btn.setOnClickListener(new ConfirmPasswordListener());
	}

	private void bindPhoneWithdraw(Intent intent) {
		String accountText = intent.getStringExtra("phone_number");
		String jineText = intent.getStringExtra("phone_huafei");

		TextView vu_fangshi_left = findViewById(R.id.tixian_save_fangshi_left);
		TextView vu_fangshi_right = findViewById(R.id.tixian_save_fangshi_right);
		vu_fangshi_left.setText("提现方式：");
		vu_fangshi_right.setText("手机话费");

		TextView vu_jine_left = findViewById(R.id.tixian_save_jine_left);
		TextView vu_jine_right = findViewById(R.id.tixian_save_jine_right);
		vu_jine_left.setText("提现金额：");
		vu_jine_right.setText(jineText + " 元");

		TextView vu_zhanghao_left = findViewById(R.id.tixian_save_zhanghao_left);
		TextView vu_zhanghao_right = findViewById(R.id.tixian_save_zhanghao_right);
		vu_zhanghao_left.setText("手机号码：");
		// Needs at least 11 characters. "13800138000" is shown as "138-0013-8000".
		vu_zhanghao_right.setText(accountText.substring(0, 3) + "-"
						+ accountText.substring(3, 7) + "-" + accountText.substring(7, 11));

		this.account = accountText;
		this.trueName = "";
		this.amount = jineText;
	}

	private void bindAlipayWithdraw(Intent intent) {
		String accountText = intent.getStringExtra("alipay_number");
		String trueNameText = intent.getStringExtra("true_name");
		String jineText = intent.getStringExtra("money_jine");

		TextView vu_fangshi_left = findViewById(R.id.tixian_save_fangshi_left);
		TextView vu_fangshi_right = findViewById(R.id.tixian_save_fangshi_right);
		vu_fangshi_left.setText("提现方式：");
		vu_fangshi_right.setText("支付宝");

		TextView vu_jine_left = findViewById(R.id.tixian_save_jine_left);
		TextView vu_jine_right = findViewById(R.id.tixian_save_jine_right);
		vu_jine_left.setText("提现金额：");
		vu_jine_right.setText(jineText + " 元");

		TextView vu_zhanghao_left = findViewById(R.id.tixian_save_zhanghao_left);
		TextView vu_zhanghao_right = findViewById(R.id.tixian_save_zhanghao_right);
		vu_zhanghao_left.setText("支付宝账号：");
		vu_zhanghao_right.setText(accountText);

		// The real-name row is made visible only for Alipay.
		findViewById(R.id.tixian_save_truename).setVisibility(View.VISIBLE);
		TextView vu_name_right = findViewById(R.id.tixian_save_truename_right);
		vu_name_right.setText(trueNameText);

		this.account = accountText;
		this.trueName = trueNameText;
		this.amount = jineText;
	}

	private void bindQbExchange(Intent intent) {
		String accountText = intent.getStringExtra("qq_haoma");
		String jineText = intent.getStringExtra("qb_jine");

		TextView vu_fangshi_left = findViewById(R.id.tixian_save_fangshi_left);
		TextView vu_fangshi_right = findViewById(R.id.tixian_save_fangshi_right);
		vu_fangshi_left.setText("提现方式：");
		vu_fangshi_right.setText("Q币");

		TextView vu_jine_left = findViewById(R.id.tixian_save_jine_left);
		TextView vu_jine_right = findViewById(R.id.tixian_save_jine_right);
		vu_jine_left.setText("提现金额：");
		vu_jine_right.setText(jineText + " 元");

		TextView vu_zhanghao_left = findViewById(R.id.tixian_save_zhanghao_left);
		TextView vu_zhanghao_right = findViewById(R.id.tixian_save_zhanghao_right);
		vu_zhanghao_left.setText("Q Q 号码：");
		vu_zhanghao_right.setText(accountText);

		this.account = accountText;
		this.trueName = "";
		this.amount = jineText;
	}

	/** 忘记密码，跳转到忘记密码页面 */
	public void forgetPwd(View v) {
		Intent intent = new Intent(this, ForgetPwdActivity.class);
		startActivity(intent);
		// Finishing here means that coming back from password reset does not return to this
		// screen.
		finish();
	}

	class ConfirmPasswordListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 隐藏软键盘
			if (TixianSaveSecond.this.getCurrentFocus() != null) {
				((InputMethodManager) TixianSaveSecond.this.getSystemService(INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(TixianSaveSecond.this.getCurrentFocus()
												.getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);
			}

			// The password is not trimmed. A match submits at once; a mismatch only shows a toast
			// and leaves the field as it is.
			String text = vu_pwd.getText().toString();
			if (NetworkUtil.md5(text).equals(userInfo.getPasswd())) {
				submitWithdraw();
			} else {
				UiUtils.showToast(activity, "哎呀，密码错啦～");
			}
		}
	}

	public void submitWithdraw() {
		// The dialog is shown before the thread starts and is passed to the handler together with
		// this activity.
		LoadingDialog dialog = UiUtils.createLoadingDialog(activity, "正在提交申请...");
		UiUtils.showDialog(dialog);

		TixianResultHandler handler = new TixianResultHandler(TixianSaveSecond.this, dialog);
		SubmitTixianThread thread = new SubmitTixianThread(TixianSaveSecond.this, handler);
		thread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The first back press goes to the main screen and consumes the event; repeats from a
			// held key go to the default handling.
			if (event.getRepeatCount() == 0) {
				UiUtils.gotoMain(activity);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
