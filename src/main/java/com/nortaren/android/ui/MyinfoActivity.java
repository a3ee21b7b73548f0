/*
 * Shows the logged-in user's account screen and routes its taps to the menu, detail, QR-scan and
 * question screens. initViews finds the text views and wires the click listeners once, from
 * onCreate. Each onResume with a non-empty user name starts a LoadUserInfoThread that reports to a
 * MyinfoInfoHandler, and re-runs the login query through PhoneLogin. The menu screen is always
 * started with request 102, and onActivityResult turns its result codes into sharing, inviting or
 * withdrawal. Request 108 comes from the question screen that startQuestion opens.
 */
package com.nortaren.android.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.app.AppConfig;
import com.nortaren.android.account.User;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.image.SoundPlayer;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.PhoneLogin;
import com.nortaren.android.widget.qr.MipcaActivityCapture;

import org.json.JSONObject;

public class MyinfoActivity extends BaseActivity {

	TextView todayText = null;
	TextView balanceText = null;
	TextView exchangeText;
	User user = null;

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_info);

		initViews();
		// Show the guide once for a logged-in user
		if (!StringUtils.isEmpty(userInfo.getUname()) && !userInfo.isShowHand()) {
			startActivity(new Intent(activity, HandActivity.class));
			// The flag is set right after the guide is started, so later onCreate calls skip it.
			userInfo.setShowHand(true);
		}
	}

	private void initViews() {
		todayText = findViewById(R.id.jinri);
		balanceText = findViewById(R.id.yuer);
		exchangeText = findViewById(R.id.yiduihuan);
		findViewById(R.id.erweima).setOnClickListener(new QrClickListener());
		findViewById(R.id.more).setOnClickListener(new MoreClickListener());
		findViewById(R.id.yuer_layout).setOnClickListener(new DetailClickListener());
		findViewById(R.id.detail_layout).setOnClickListener(new DetailClickListener());
		ImageView iv = findViewById(R.id.wishit);
		iv.setOnClickListener(new WishClickListener());
		iv.setImageResource(R.drawable.qiang_selector);
	}
	 


	@Override
	protected void onResume() {
		super.onResume();

		// With an empty user name both the data load and the login query are skipped.
		if (!StringUtils.isEmpty(userInfo.getUname())) {
			fetchData();

			PhoneLogin q = new PhoneLogin(activity, userInfo, true);
			
			
			q.query(userInfo.getUname(), userInfo.getPasswd(), false,
					new MyinfoRefreshListener(this));

		}

		// The network check runs whether or not a user is logged in; it only shows a toast and
		// does not stop the resume.
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			UiUtils.showToast(activity, AppConfig.NO_NETWORK_TIP);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the same menu as MoreClickListener with the same request code, so
		// both paths share the result handling below; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent(activity, MenuActivity.class);
			startActivityForResult(intent, 102);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {

		// Only request 102 with result 103, 203 or 204 acts here. For example, 102 with 204 opens
		// the withdrawal screen, and any other pairing falls through to super.
		if (requestCode == 102 && resultCode == 103) {
			String msg = "今天又挣了，希望自己能坚持下来...";
			UiUtils.shareToFriend(activity,msg,"http://share.example/d2");
		} else if (requestCode == 102 && resultCode == 203) {
			// 分享 - 发红包
			String msg = "赛红包发红包啦～独赚赚不如众赚赚，小伙伴们一起来吧";
			UiUtils.inviteFriend(activity,msg,"http://share.example/d2");
		} else if (requestCode == 102 && resultCode == 204) {
			// 提现
			Intent myIntent = new Intent(activity, TixianMain.class);
			// user is set once MyinfoInfoHandler has loaded the user; until then no balance is passed.
			myIntent.putExtra("coins", user == null ? "" : StringUtils.formatCoins(user.coins));
			startActivity(myIntent);
		} else if (requestCode == 108 && resultCode == 208) {
			// 答题返回菜单
			TabActivity parent = (TabActivity) getParent();
			TabHost tabHost = parent.getTabHost();
			tabHost.setCurrentTab(2);
		}

		// super runs after every branch, including codes that are not handled here.
		super.onActivityResult(requestCode, resultCode, resultIntent);
	}

	void startQuestion() {
		Intent intent = new Intent(activity,QuestionActivity.class);
		intent.putExtra("from", "myinfo");
		// Request 108 links this screen's result 208 to the tab switch in onActivityResult.
		startActivityForResult(intent, 108);
	}
	
	
	class WishClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The sound depends on the audio setting, but the question screen starts either way.
			if (userInfo.isPlayAudio()) {
				SoundPlayer.playRaw(context, new ReleasePlayerListener(this),
						R.raw.money);
			}
			startQuestion();
		}

	}
	
	
	class DetailClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyinfoActivity.this, DetailActivity.class);
			startActivity(intent);
		}

	}
	
	
	class MoreClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, MenuActivity.class);
			startActivityForResult(intent, 102);
		}

	}
	
	class QrClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent= new Intent();
			intent.setClass(MyinfoActivity.this, MipcaActivityCapture.class);
			// FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing scanner activity in the task
			// instead of stacking a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}

	void fetchData() {
		MyinfoInfoHandler h = new MyinfoInfoHandler(this);
		LoadUserInfoThread t = new LoadUserInfoThread(this,h);
		t.start();
	}

	 // Shows a pending notice once, then clears it
	 protected void showNotice() {
			try{
				String jsonText= userInfo.getPushMsg();
				if(!StringUtils.isEmpty(jsonText)){
					// The stored message is cleared before parsing, so a malformed or unmatched
					// message is dropped and never shown twice; any exception is swallowed below.
					userInfo.setPushMsg("");
					JSONObject json = new JSONObject(jsonText);
					if(json.getString("type").equals("hbks_notice")){
						String text = json.getString("text");
						// Because the dialog cannot be cancelled, only the positive button closes
						// it.
						new AlertDialog.Builder(activity)
						.setMessage(text)
						.setCancelable(false)
						.setPositiveButton("知道了",new DismissDialogListener(this))
						.create().show();
					}
				}
			}catch (Exception e) {
			}
		}

	public interface Callback {
		void done();
	}

}
