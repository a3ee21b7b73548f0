/*
 * Shows the first step of a withdrawal or exchange. The intent supplies a type (phone, qb or
 * alipay) and a coin balance, and the screen relabels itself for that type and fills a radio group
 * with five fixed amounts. initViews first runs setupForType(true), which labels every choice with
 * zero stock, and then loadStock starts a background thread with a handler tied to this activity.
 * A later setupForType(false) relabels the choices from giftStocks, which is keyed by face amount,
 * and makes sold-out choices unclickable. On submit, the listener for the type checks the account,
 * the chosen amount and the balance, then opens TixianSaveSecond with extras specific to that
 * type.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.ButtonEnabler;
import com.nortaren.android.widget.MyEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TixianSaveFirst extends BaseActivity {

	/**
	 * Balance text from the intent. It is shown after a fullwidth yen sign and parsed with
	 * Float.valueOf on every submit.
	 */
	protected String coins = "";
	/**
	 * Expected to be phone, qb or alipay; any other value makes setupForType do nothing, so no
	 * submit listener is attached.
	 */
	protected String type;
	protected TextView vu_title;
	protected TextView vu_coins;
	protected TextView vu_tips;
	protected MyEditText vu_Account;
	protected MyEditText vu_name;
	protected View vu_name_layout;
	protected RadioGroup vu_rg;
	protected Button vu_submit;

	protected int _huafei_30 = 0;
	protected int _huafei_50 = 0;
	protected int _huafei_100 = 0;
	protected int _huafei_200 = 0;
	protected int _huafei_500 = 0;
	protected int _qb_30 = 0;
	protected int _qb_50 = 0;
	protected int _qb_100 = 0;
	protected int _qb_200 = 0;
	protected int _qb_500 = 0;

	/**
	 * Static, so every instance shares these maps. Each setup method clears and refills its own
	 * map, and the keys are radio-button indexes 0 to 4.
	 */
	public static Map<Integer, PhoneOption> phoneOptions = new HashMap<Integer, PhoneOption>();
	public static Map<Integer, QbOption> qbOptions = new HashMap<Integer, QbOption>();
	public static Map<Integer, AlipayOption> alipayOptions = new HashMap<Integer, AlipayOption>();

	/**
	 * Read only when setupForType(false) runs. Every face amount of the current type needs an
	 * entry here, because the value is unboxed straight to int.
	 */
	Map<Integer, Integer> giftStocks = new HashMap<Integer, Integer>(); // <面额, 库存数量>

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian_save_first);

		Intent intent = getIntent();
		type = intent.getStringExtra("tixian_type");
		coins = intent.getStringExtra("coins");

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void initViews() {
		vu_title = findViewById(R.id.tixian_title);
		vu_coins = findViewById(R.id.home_dangqianyue_money);
		vu_tips = findViewById(R.id.user_home_phone_tips);
		vu_Account = findViewById(R.id.user_home_phone);
		vu_name = findViewById(R.id.tixian_true_name);
		vu_name_layout = findViewById(R.id.tixian_true_name_layout);

		vu_rg = findViewById(R.id.radioGroup);
		vu_rg.getChildAt(0).setClickable(true);
		vu_submit = findViewById(R.id.next_btn);
		// Submit starts unclickable. The ButtonEnabler instance receives the button and the
		// account field, and it is not stored.
		vu_submit.setClickable(false);
		new ButtonEnabler(vu_submit, new EditText[] { vu_Account });

		vu_coins.setText("\uffe5 " + coins);

		// true labels every amount with stock 0 before any stock query has run.
		setupForType(true);

		// Called after setupForType, so the option map and the radio labels already exist when the
		// thread starts.
		loadStock();
	}

	/** 点击关闭，退出当前页 */
	public void close(View v) {
		finish();
	}

	/**
	 * isInit true shows zero stock everywhere; false reads giftStocks and can disable choices.
	 * Each branch also replaces the submit listener with the one for its type.
	 */
	void setupForType(boolean isInit) {
		if (type.equals("phone")) {
			setupPhoneMode(isInit);
		} else if (type.equals("qb")) {
			setupQbMode(isInit);
		} else if (type.equals("alipay")) {
			setupAlipayMode(isInit);
		}
	}

	/**
	 * Builds a label such as "30元        库存2件" for value 30 and count 2. The span runs from the
	 * first "库" to the end, so only the stock part is drawn at 14dip.
	 */
	SpannableString buildStockLabel(int value, int count) {
		String s = value + "元        库存" + count + "件";
		SpannableString spanString = new SpannableString(s);
		int startIndex = s.indexOf("库");
		spanString.setSpan(new AbsoluteSizeSpan(14, true), startIndex, s.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	protected void setupPhoneMode(boolean isInit) {
		// Rebuilding the map first makes the index lookups below return phone amounts.
		initPhoneOptions();
		vu_title.setText("手机充值");
		vu_tips.setText("手机号码：");
		vu_Account.setHint("请输入手机号…");
		vu_name_layout.setVisibility(View.GONE);
		vu_submit.setOnClickListener(new PhoneSubmitListener());

		// The loop casts every child to RadioButton and looks up index i. The group must therefore
		// hold only RadioButtons, and no more than five of them.
		int count = vu_rg.getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) vu_rg.getChildAt(i);
			PhoneOption phoneOption = phoneOptions.get(i);
			if (isInit) {
				rb.setText(buildStockLabel(phoneOption.face, 0));
			} else {
				int stock = giftStocks.get(phoneOption.face);
				rb.setText(buildStockLabel(phoneOption.face, stock));
				// Clickability is only ever turned off here, so a choice disabled once stays
				// disabled on later calls.
				if (stock <= 0) {
					rb.setClickable(false);
				}
			}
		}
	}

	protected void setupQbMode(boolean isInit) {
		// Same steps as phone mode, but with the Q币 amounts and the QQ listener.
		initQbOptions();
		vu_title.setText("兑换Q币");
		vu_tips.setText("QQ号码：");
		vu_Account.setHint("请输入QQ号码…");
		vu_name_layout.setVisibility(View.GONE);
		vu_submit.setOnClickListener(new QqSubmitListener());

		int count = vu_rg.getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) vu_rg.getChildAt(i);
			QbOption qbOption = qbOptions.get(i);
			if (isInit) {
				rb.setText(buildStockLabel(qbOption.face, 0));
			} else {
				int stock = giftStocks.get(qbOption.face);
				rb.setText(buildStockLabel(qbOption.face, stock));
				if (stock <= 0) {
					rb.setClickable(false);
				}
			}
		}
	}

	protected void setupAlipayMode(boolean isInit) {
		initAlipayOptions();
		vu_title.setText("支付宝提现");
		vu_tips.setText("支付宝：");
		vu_Account.setHint("请输入支付宝账号…");
		// Only Alipay shows the real-name field, which its listener then checks.
		vu_name_layout.setVisibility(View.VISIBLE);
		vu_submit.setOnClickListener(new AlipaySubmitListener());

		int count = vu_rg.getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) vu_rg.getChildAt(i);
			AlipayOption alipayOption = alipayOptions.get(i);
			if (isInit) {
				rb.setText(buildStockLabel(alipayOption.face, 0));
			} else {
				int stock = giftStocks.get(alipayOption.face);
				rb.setText(buildStockLabel(alipayOption.face, stock));
				if (stock <= 0) {
					rb.setClickable(false);
				}
			}
		}
	}

	/**
	 * 在后台线程中查询库存
	 */
	public void loadStock() {
		// Both the handler and the thread receive this activity. The method returns right after
		// start(), so the query runs off the UI thread.
		TixianSaveFirstHandler handler = new TixianSaveFirstHandler(TixianSaveFirst.this);
		FetchTixianStockThread thread = new FetchTixianStockThread(TixianSaveFirst.this, handler);
		thread.start();
	}

	/**
	 * Checks run in this order: phone format, then a chosen amount, then the balance. The first
	 * failure shows a toast and stops the submit.
	 */
	class PhoneSubmitListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 隐藏软键盘
			if (TixianSaveFirst.this.getCurrentFocus() != null) {
				((InputMethodManager) TixianSaveFirst.this.getSystemService(INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(TixianSaveFirst.this.getCurrentFocus()
												.getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);
			}

			String accountNumber = vu_Account.getText().toString().trim();
			if (StringUtils.isPhoneNumber(accountNumber)) {
				// -1 means nothing is checked. The first checked button wins, and its index is the
				// key into phoneOptions.
				int checkedIndex = -1;
				int count = vu_rg.getChildCount();
				for (int i = 0; i < count; i++) {
					RadioButton rb = (RadioButton) vu_rg.getChildAt(i);
					if (rb.isChecked()) {
						checkedIndex = i;
						break;
					}
				}

				if (checkedIndex == -1) {
					UiUtils.showToast(activity, "请选择话费金额");
				} else {
					PhoneOption selectedPhoneOption = phoneOptions.get(checkedIndex);
					// The float balance is compared with the integer face. For example, coins
					// "45.5" with 50 selected gives the low-balance toast, while 30 selected goes
					// on.
					if ((Float.valueOf(coins)) < selectedPhoneOption.face) {
						UiUtils.showToast(activity, "余额不足^-^");
					} else {
						// The extra keys must match what TixianSaveSecond.bindPhoneWithdraw reads;
						// the amount is sent as a string.
						Intent intent = new Intent(activity, TixianSaveSecond.class);
						intent.putExtra("tixian_type", type);
						intent.putExtra("phone_number", accountNumber);
						intent.putExtra("phone_huafei",
										String.valueOf(selectedPhoneOption.face));
						startActivity(intent);
					}
				}
			} else {
				UiUtils.showToast(activity, "手机号码格式错误");
				// Moves focus back to the account field so the user can correct it.
				vu_Account.requestFocus();
			}
		}
	}

	class QqSubmitListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (TixianSaveFirst.this.getCurrentFocus() != null) {
				((InputMethodManager) TixianSaveFirst.this.getSystemService(INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(TixianSaveFirst.this.getCurrentFocus()
												.getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);
			}

			String accountNumber = vu_Account.getText().toString().trim();
			// Same flow as the phone listener, but isQqNumber checks the account.
			if (isQqNumber(accountNumber)) {
				int checkedIndex = -1;
				int count = vu_rg.getChildCount();
				for (int i = 0; i < count; i++) {
					RadioButton rb = (RadioButton) vu_rg.getChildAt(i);
					if (rb.isChecked()) {
						checkedIndex = i;
						break;
					}
				}

				if (checkedIndex == -1) {
					UiUtils.showToast(TixianSaveFirst.this.activity, "请选择需要兑换的Q币金额");
				} else {
					QbOption selectedQbOption = qbOptions.get(checkedIndex);
					if ((Float.valueOf(coins)) < selectedQbOption.face) {
						UiUtils.showToast(TixianSaveFirst.this.activity, "余额不足^-^");
					} else {
						Intent intent = new Intent(TixianSaveFirst.this.activity,
										TixianSaveSecond.class);
						intent.putExtra("tixian_type", type);
						// These keys are the ones bindQbExchange reads.
						intent.putExtra("qq_haoma", accountNumber);
						intent.putExtra("qb_jine", String.valueOf(selectedQbOption.face));
						startActivity(intent);
					}
				}
			} else {
				UiUtils.showToast(TixianSaveFirst.this.activity, "QQ号码格式错误");
				vu_Account.requestFocus();
			}
		}
	}

	class AlipaySubmitListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 隐藏软键盘
			if (TixianSaveFirst.this.getCurrentFocus() != null) {
				((InputMethodManager) TixianSaveFirst.this.getSystemService(INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(TixianSaveFirst.this.getCurrentFocus()
												.getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);
			}

			String accountNumber = vu_Account.getText().toString().trim();
			// The account passes if StringUtils.isPhoneNumber or isEmail accepts it. The name is
			// checked only after that.
			if (StringUtils.isPhoneNumber(accountNumber) || isEmail(accountNumber)) {
				String accountName = vu_name.getText().toString().trim();
				// isChineseName accepts an empty string, so it is the length check that rejects
				// blank or one-character names.
				if (accountName.length() >= 2 && isChineseName(accountName)) {
					int checkedIndex = -1;
					int count = vu_rg.getChildCount();
					for (int i = 0; i < count; i++) {
						RadioButton rb = (RadioButton) vu_rg.getChildAt(i);
						if (rb.isChecked()) {
							checkedIndex = i;
							break;
						}
					}

					if (checkedIndex == -1) {
						UiUtils.showToast(TixianSaveFirst.this.activity, "请选择支付宝提现金额");
					} else {
						AlipayOption selectedAlipayOption = alipayOptions.get(checkedIndex);
						if ((Float.valueOf(coins)) < selectedAlipayOption.face) {
							UiUtils.showToast(TixianSaveFirst.this.activity, "余额不足^-^");
						} else {
							Intent intent = new Intent(TixianSaveFirst.this.activity,
											TixianSaveSecond.class);
							intent.putExtra("tixian_type", type);
							// These three keys are the ones bindAlipayWithdraw reads.
							intent.putExtra("alipay_number", accountNumber);
							intent.putExtra("true_name", accountName);
							intent.putExtra("money_jine",
											String.valueOf(selectedAlipayOption.face));
							startActivity(intent);
						}
					}
				} else {
					UiUtils.showToast(TixianSaveFirst.this.activity, "真实姓名只支持2-4个汉字");
					vu_name.requestFocus();
				}
			} else {
				UiUtils.showToast(TixianSaveFirst.this.activity, "支付宝账号应为手机或邮箱");
				vu_Account.requestFocus();
			}

		}
	}

	/** Q币兑换 */
	private boolean isQqNumber(String str) {
		// Requires a first digit of 1-9 followed by 4 to 10 digits, for 5 to 11 digits in all.
		// "10001" matches; "01234" and "1234" do not.
		Pattern p = Pattern.compile("^[1-9]{1}[0-9]{4,10}$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/** 支付宝账号 */
	private boolean isEmail(String str) {
		// The local part uses word characters, '-' and '.'. After '@' comes either a bracketed
		// three-octet IP prefix or dotted labels, then 2-4 letters or 1-3 digits, with an optional
		// closing ']'.
		Pattern p = Pattern
						.compile("^([\\w-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/** 支付宝真实姓名 */
	private boolean isChineseName(String str) {
		// Matches only characters in U+4E00 to U+9FA5. The star also lets the empty string match.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA5]*$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * Five amounts (30, 50, 100, 200 and 500) are stored under ids 0 to 4, and ids line up with
	 * the radio index. The Q币 and Alipay builders use the same amounts and ids.
	 */
	private void initPhoneOptions() {
		phoneOptions.clear();

		PhoneOption option30 = new PhoneOption();
		option30.id = 0;
		option30.face = 30;
		option30.text = option30.face + "元";
		phoneOptions.put(option30.id, option30);

		PhoneOption option50 = new PhoneOption();
		option50.id = 1;
		option50.face = 50;
		option50.text = option50.face + "元";
		phoneOptions.put(option50.id, option50);

		PhoneOption option100 = new PhoneOption();
		option100.id = 2;
		option100.face = 100;
		option100.text = option100.face + "元";
		phoneOptions.put(option100.id, option100);

		PhoneOption option200 = new PhoneOption();
		option200.id = 3;
		option200.face = 200;
		option200.text = option200.face + "元";
		phoneOptions.put(option200.id, option200);

		PhoneOption option500 = new PhoneOption();
		option500.id = 4;
		option500.face = 500;
		option500.text = option500.face + "元";
		phoneOptions.put(option500.id, option500);
	}

	private void initQbOptions() {
		qbOptions.clear();

		QbOption option30 = new QbOption();
		option30.id = 0;
		option30.face = 30;
		option30.text = option30.face + "元";
		qbOptions.put(option30.id, option30);

		QbOption option50 = new QbOption();
		option50.id = 1;
		option50.face = 50;
		option50.text = option50.face + "元";
		qbOptions.put(option50.id, option50);

		QbOption option100 = new QbOption();
		option100.id = 2;
		option100.face = 100;
		option100.text = option100.face + "元";
		qbOptions.put(option100.id, option100);

		QbOption option200 = new QbOption();
		option200.id = 3;
		option200.face = 200;
		option200.text = option200.face + "元";
		qbOptions.put(option200.id, option200);

		QbOption option500 = new QbOption();
		option500.id = 4;
		option500.face = 500;
		option500.text = option500.face + "元";
		qbOptions.put(option500.id, option500);
	}

	private void initAlipayOptions() {
		alipayOptions.clear();

		AlipayOption option30 = new AlipayOption();
		option30.id = 0;
		option30.face = 30;
		option30.text = option30.face + "元";
		alipayOptions.put(option30.id, option30);

		AlipayOption option50 = new AlipayOption();
		option50.id = 1;
		option50.face = 50;
		option50.text = option50.face + "元";
		alipayOptions.put(option50.id, option50);

		AlipayOption option100 = new AlipayOption();
		option100.id = 2;
		option100.face = 100;
		option100.text = option100.face + "元";
		alipayOptions.put(option100.id, option100);

		AlipayOption option200 = new AlipayOption();
		option200.id = 3;
		option200.face = 200;
		option200.text = option200.face + "元";
		alipayOptions.put(option200.id, option200);

		AlipayOption option500 = new AlipayOption();
		option500.id = 4;
		option500.face = 500;
		option500.text = option500.face + "元";
		alipayOptions.put(option500.id, option500);
	}

	/** 手机话费面额 */
	class PhoneOption {
		/**
		 * id serves both as the map key and as the radio index; face is the amount compared with
		 * the balance and sent on.
		 */
		public int id;
		public int face;
		public String text;
	}

	/** q币兑换面额 */
	class QbOption {
		public int id;
		public int face;
		public String text;
	}

	/** 支付宝提现面额 */
	class AlipayOption {
		public int id;
		public int face;
		public String text;
	}
}
