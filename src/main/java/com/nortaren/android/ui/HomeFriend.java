/*
 * Invite-friends screen. Each time it resumes, loadInviteViews looks up its views and renders the
 * invite hint and code from the inviteCount and inviteCode fields. It then sets the rules text and
 * starts a background request thread paired with a handler bound to this activity. The log link
 * opens YaoQingLog.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.mgr.MyApplication;

/**
 * 邀请好友
 */
public class HomeFriend extends BaseActivity
{
    private TextView inviteCodeHint;
    private TextView myInviteCodeView;
    /**
     * Displayed as 0 and an empty code until something updates them; refreshInviteTexts reads them
     * fresh on each call.
     */
    int inviteCount = 0;
    String inviteCode = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_friend);
    }

    /**
     * Runs on every onResume, so each return to the screen re-attaches the listener and starts
     * another fetch thread.
     */
    private void loadInviteViews() {
    	inviteCodeHint = findViewById(R.id.yaoqing_pre);
    	myInviteCodeView = findViewById(R.id.my_yaoqingma_textview);
    	
    	refreshInviteTexts();
    	
    	TextView logView = findViewById(R.id.yaoqing_log);
    	logView.setOnClickListener(new LogClickListener());
    	
    	TextView inviteTipsView = findViewById(R.id.yaoqing_shuoming_textview);
    	String tipsText = "· 好友注册时填写您的邀请码。" +
    			"<br />· 被邀请注册的新用户奖励现金2元。" +
    			"<br />· 连续使用7天将再获得邀请码。" +
    			"<br />· 提交建设性意见可获得邀请码。" +
    			"<br />· 今日收益前100名可获得邀请码。" +
    			"<br />· 您的好友每获得一个红包，赛红包均奖励您<font color=#ef382f>该红包金额的10%</font>，可点击右上角“明细”查看。" +
    			"<br/>注意：奖励是系统额外赠送，不影响双方正常收益。";
    	// fromHtml turns the br tags into line breaks and the font tag into a colored span.
    	inviteTipsView.setText(Html.fromHtml(tipsText));
    	
    	fetchInviteCode();
    }
    
    /**
     * Needs loadInviteViews to have assigned both text views first, or setText hits null. It can
     * be called again after the fields change, to redraw them.
     */
    void refreshInviteTexts() {
    	String hint = "恭喜！您的邀请码可邀请 <font color=#ef382f>" +
    			inviteCount + "</font> 个好友一起抢红包！";
    	inviteCodeHint.setText(Html.fromHtml(hint));
    	
    	String inviteCodeString = "我的邀请码：" + inviteCode;
    	myInviteCodeView.setText(inviteCodeString);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	loadInviteViews();
    }

	public void show_log(View view) {
    	startActivity(new Intent(this, YaoQingLog.class));
    }
	
	class LogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			startActivity(new Intent(activity, YaoQingLog.class));
		}
	}


	public void fetchInviteCode() {
		HomeFriendHandler handler = new HomeFriendHandler(this);
		// A new handler and thread are created per call, and the thread starts at once.
		new HomeFriendRequestThread(this, handler).start();
	}
	
	class ShareClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			String cutImagePath = MyApplication.getInstance().createYaoQingImage();
			
			Intent intent = new Intent(activity, YaoQingFriend.class);
			intent.putExtra("type", "yaoqing");
			intent.putExtra("title", "来者抢两元，一年抢过千");
			intent.putExtra("content", "哈哈，注册时填写邀请码" + inviteCode + "即可领取2元红包，想要更多就看你本事了。http://invite.example/d2");
			intent.putExtra("url", "http://invite.example/d2?code=" + inviteCode);
			intent.putExtra("cut_image_tmp_path", cutImagePath);
			activity.startActivity(intent);
		}
	}
}
