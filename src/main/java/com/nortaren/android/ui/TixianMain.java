/*
 * Entry page offering three withdrawal routes, phone, qb and alipay. Each opens TixianSaveFirst
 * with its type and the current coins value. show_log opens TixianLog. On resume, and only when a
 * username is stored, a TixianMainRunnable is posted after 300 ms. loadCoins starts a
 * FetchBalanceThread whose result goes to a TixianMainBalanceHandler.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.nortaren.android.R;
import com.nortaren.android.image.StringUtils;

/**
 * 提现入口页面，存在多个提现入口
 */
public class TixianMain extends BaseActivity {

	/**
	 * Passed as the coins extra by all three listeners. Its value at click time is what
	 * TixianSaveFirst receives, an empty string if nothing has assigned it.
	 */
	String coins = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian_main);
		setupClickListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void setupClickListeners() {
		this.findViewById(R.id.tixian_phone_linearLayout).setOnClickListener(
				new PhoneClickListener());
		this.findViewById(R.id.tixian_qb_linearLayout).setOnClickListener(
				new QbClickListener());
		this.findViewById(R.id.tixian_alipay_linearLayout).setOnClickListener(
				new AlipayClickListener());
	}

	protected void onResume() {
		super.onResume();
		if (!StringUtils.isEmpty(userInfo.getUname())) {
			// The Handler is created on the main thread here, so the runnable runs on the UI
			// thread 300 ms later.
			new Handler().postDelayed(new TixianMainRunnable(this), 300L);
		}
	}

	public void back(View view) {
		finish();
	}

	class PhoneClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(activity, TixianSaveFirst.class);
			// The three listeners differ only in this tixian_type value.
			intent.putExtra("tixian_type", "phone");
			intent.putExtra("coins", coins);
			startActivity(intent);
		}
	}

	class QbClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(activity, TixianSaveFirst.class);
			intent.putExtra("tixian_type", "qb");
			intent.putExtra("coins", coins);
			startActivity(intent);
		}
	}

	class AlipayClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(activity, TixianSaveFirst.class);
			intent.putExtra("tixian_type", "alipay");
			intent.putExtra("coins", coins);
			startActivity(intent);
		}
	}

	public void show_log(View view) {
		startActivity(new Intent(this, TixianLog.class));
	}

	void loadCoins() {
		TixianMainBalanceHandler balanceHandler = new TixianMainBalanceHandler(
				TixianMain.this);
		FetchBalanceThread thread = new FetchBalanceThread(TixianMain.this,
				balanceHandler);
		thread.start();
	}

}
