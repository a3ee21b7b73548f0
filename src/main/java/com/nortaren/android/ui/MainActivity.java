/*
 * Hosts the app's three tabs: MyinfoActivity, HomeFriend and TaskMgr. Each tab has a custom
 * indicator whose title and icon are the first two children of an inflated layout. onCreate marks
 * the app state, loads UserPrefs from "user_info", registers with AppManager and builds the tabs.
 * Each onStart initializes the share SDK, syncs user data on a LoginThread, and starts push work
 * while no channel id is stored. Tab setup also asks for phone binding when no user name exists,
 * and fetches reward data once the refresh interval has passed.
 */
package com.nortaren.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.nortaren.android.R;
import com.nortaren.android.db.AppRecordDao;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.mgr.AppManager;
import com.nortaren.android.mgr.UserPrefs;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {
	
	protected UserPrefs userPrefs;
	
	private RelativeLayout myInfoTab, inviteTab, taskTab;
	private TextView myInfoTitle, inviteTitle, taskTitle;
	private ImageView myInfoIcon;

	ImageView inviteIcon, taskIcon;
	/**
	 * Both fields point to this activity, for the listeners and helpers below that need an
	 * Activity or a Context.
	 */
	protected Activity activity = this;
	protected Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppManager.getInstance().setState(1);
		userPrefs = new UserPrefs(this, "user_info");
		
		AppManager.getInstance().register(this);
		
		setupTabs();

	}
	
	@Override
	protected void onDestroy() {
		// Stops the share SDK, which onStart initializes, before teardown; unregistering from
		// AppManager happens after super.onDestroy.
		ShareSDK.stopSDK(this);
		super.onDestroy();
		AppManager.getInstance().unregister(this);
	}

	@Override
	protected void onStart() {
        super.onStart();
        
        ShareSDK.initSDK(this);
        
        syncUserData();
        
        // Push registration is attempted on every onStart while the stored channel id is empty.
        if(StringUtils.isEmpty(userPrefs.getChannelId())) {
        	PushManager.startWork(getApplicationContext(), 0, NetworkUtil.getMetaData(activity, "api_key"));
        }
		PushSettings.enableDebugMode(activity, false);
	}
	
	TabHost tabHost;
	
	private void setupTabs() {
		tabHost = getTabHost();
		
		initTabViews();
		
		setupTabListener();
				
		addTabs();
		
		// The first tab is selected explicitly after all three have been added.
		tabHost.setCurrentTab(0);
		
		showBindPhoneDialog();
		
		// With the last update at 1,000,000 ms and a gap of 3,600,000, this passes only after
		// 4,600,000 ms. The fetch also needs fewer than 10 stored records for the user, but the
		// timestamp is renewed even when that count check skips the fetch.
		if(System.currentTimeMillis() - userPrefs.getLockscreenLastUpdate() > userPrefs.getAppUpdateGap()) {
			if(AppRecordDao.getInstance(activity).countByUname(userPrefs.getUname()) < 10){
				syncRewardData();
			}
			userPrefs.setLockscreenLastUpdate(System.currentTimeMillis());
		}
	}
	
	private void initTabViews() {		
        LayoutInflater inflater = LayoutInflater.from(this);
        
        // Each tab layout must keep its title TextView at child 0 and its icon ImageView at child
        // 1, since these casts depend on that order.
        myInfoTab = (RelativeLayout) inflater.inflate(R.layout.tab_bar_myinfo, null);
		myInfoTitle = (TextView)myInfoTab.getChildAt(0);
        myInfoIcon = (ImageView)myInfoTab.getChildAt(1);
        
        inviteTab = (RelativeLayout) inflater.inflate(R.layout.tab_bar_yaoqing, null);
    	inviteTitle = (TextView)inviteTab.getChildAt(0);
    	inviteIcon = (ImageView)inviteTab.getChildAt(1);
		
        taskTab = (RelativeLayout) inflater.inflate(R.layout.tab_bar_task, null);
		taskTitle = (TextView)taskTab.getChildAt(0);
		taskIcon = (ImageView)taskTab.getChildAt(1);
	}
	
	/**
	 * Each reset/select pair switches a tab title between the grey idle look and the red selected
	 * look, including the top drawable; the select variants for invite and task also hide that
	 * tab's icon view.
	 */
	final void resetHongbaoTab() {
		myInfoTitle.setTextColor(getResources().getColor(R.color.huidu2));
		myInfoTitle.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.hongbao), null, null);
	}

	final void selectHongbaoTab() {
		myInfoTitle.setTextColor(getResources().getColor(R.color.redbag));
		myInfoTitle.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.hongbao_p), null, null);
	}

	final void resetYaoqingTab() {
		inviteTitle.setTextColor(getResources().getColor(R.color.huidu2));
		inviteTitle.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.yaoqing), null, null);
	}

	final void selectYaoqingTab() {
		inviteTitle.setTextColor(getResources().getColor(R.color.redbag));
		inviteTitle.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.yaoqing_p), null, null);
		if(inviteIcon.getVisibility() == View.VISIBLE) {
		}
		
		inviteIcon.setVisibility(View.GONE);
	}

	final void resetTixianTab() {
		taskTitle.setTextColor(getResources().getColor(R.color.huidu2));
		taskTitle.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tixian), null, null);
	}

	final void selectTixianTab() {
		taskTitle.setTextColor(getResources().getColor(R.color.redbag));
		taskTitle.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tixian_p), null, null);
		if(taskIcon.getVisibility() == View.VISIBLE) {
		}
		
		taskIcon.setVisibility(View.GONE);
	}
	
	final void resetTabs() {
	}
	
	private void setupTabListener() {
        tabHost.setOnTabChangedListener(new TabChangeListener(this));
	}

	private void addTabs() {
        Intent mIntent = new Intent(this, MyinfoActivity.class);
        // Each tab is tagged with its activity's class name, and its content is an intent that
        // runs that activity inside the tab.
        TabHost.TabSpec tab_hongbao = tabHost.newTabSpec(MyinfoActivity.class.getName()).setIndicator(myInfoTab);
        tab_hongbao.setContent(mIntent);
        tabHost.addTab(tab_hongbao);
		
        mIntent = new Intent(this, HomeFriend.class);
		TabHost.TabSpec tab_yaoqing = tabHost.newTabSpec(HomeFriend.class.getName()).setIndicator(inviteTab);
		tab_yaoqing.setContent(mIntent);
		tabHost.addTab(tab_yaoqing);
		
		mIntent = new Intent(this, TaskMgr.class);
		TabHost.TabSpec tab_tixian = tabHost.newTabSpec(TaskMgr.class.getName()).setIndicator(taskTab);			
		tab_tixian.setContent(mIntent);
		tabHost.addTab(tab_tixian);
	}
	
	private void showBindPhoneDialog() {
		// Shown only when no user name is stored. Back cannot dismiss it, so the user must choose
		// bind now, already bound, or do not bind.
		if(StringUtils.isEmpty(userPrefs.getUname())) {
			new AlertDialog.Builder(activity)				
	        .setMessage("为了您的资金安全，请绑定手机号")
	        .setCancelable(false)
	        .setPositiveButton("现在绑定", new RegisterClickListener(this))
	        .setNeutralButton("已绑定手机", new LoginBindClickListener(this))
	        .setNegativeButton("不绑定", new ExitDialogListener(this))
	        .create()
	        .show();	
		}
	}
	
	public void syncUserData() {
		// LoginThread gets MainHandler bound to this activity; syncRewardData pairs
		// FetchPagesThread with LoginResultHandler in the same way.
		MainHandler handler = new MainHandler(this);
		LoginThread lt = new LoginThread(this, handler);
		lt.start();
	}
	
	private void syncRewardData() {
		LoginResultHandler handler = new LoginResultHandler(this);
		FetchPagesThread lt = new FetchPagesThread(this, handler);
		lt.start();
	}
	
	

}
