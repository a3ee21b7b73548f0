/*
 * Settings screen that binds the lock-screen, sound and notification switches to flags stored in
 * userInfo and wires the other rows to their screens, a dialer, an update check and logout. Each
 * switch row reads its checkbox, writes the opposite value into userInfo, shows a toast and then
 * flips the checkbox, keeping box and stored flag in step. The lock-screen row also starts
 * LockScreenService with an "on" or "off" extra. The account row offers logout when userInfo has a
 * user name and a route to the guide otherwise.
 */
package com.nortaren.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortaren.android.R;
import com.nortaren.android.image.PackageUtils;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.mgr.AppManager;
import com.nortaren.android.service.LockScreenService;
import com.nortaren.android.widget.EventRecorder;
import com.nortaren.android.widget.LoadingDialog;
import com.nortaren.android.widget.UpdateChecker;

public class SettingActivity extends BaseActivity {
	
	CheckBox onOffCheckBox;
	CheckBox audioCheckBox;
	CheckBox notifyCheckBox;
	
	private LoadingDialog progressDialog;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initViews();
	}
	
	protected void initViews() {
		progressDialog = UiUtils.createLoadingDialog(activity, "请稍候...");
		
		onOffCheckBox = this.findViewById(R.id.set_onoff);
		// Checkboxes start from the stored flags; clicks are handled by the surrounding row views
		// rather than the boxes themselves.
		onOffCheckBox.setChecked(userInfo.isLockScreenOn());
		this.findViewById(R.id.use_lock_screen).setOnClickListener(new LockScreenToggleListener());
		
		audioCheckBox = this.findViewById(R.id.play_audio_on);
		audioCheckBox.setChecked(userInfo.isPlayAudio());
		this.findViewById(R.id.audio_layout).setOnClickListener(new AudioToggleListener() );
		
		notifyCheckBox = this.findViewById(R.id.notify_msg_on);
		notifyCheckBox.setChecked(userInfo.isNotifyMsg());
		this.findViewById(R.id.notify_msg_layout).setOnClickListener(new NotifyToggleListener());
		
		TextView currentVersion = this.findViewById(R.id.cur_verson);
	    // versionName comes from the package info returned by PackageUtils.getCurrentPackageInfo.
	    currentVersion.setText("当前版本 : V " + PackageUtils.getCurrentPackageInfo(context).versionName);
	    
		this.findViewById(R.id.modifyPwd).setOnClickListener(new ModifyPasswdListener());
		this.findViewById(R.id.FeedBackButton).setOnClickListener(new FeedBackClickListener());
		this.findViewById(R.id.HelpLine).setOnClickListener(new DialPhoneListener());
		this.findViewById(R.id.CheckUpdate).setOnClickListener(new CheckUpdateListener());
		this.findViewById(R.id.help).setOnClickListener(new HelpClickListener());
		this.findViewById(R.id.about).setOnClickListener(new AboutClickListener());
		
		RelativeLayout exitAccountRLayout = findViewById(R.id.exitAccount);
		// A non-empty user name counts as logged in: the row then opens ExitConfirmClickListener,
		// otherwise GuideClickListener.
		if(!StringUtils.isEmpty(userInfo.getUname())){
			((TextView)this.findViewById(R.id.exitAccountText)).setText("退出登录");
		    exitAccountRLayout.setOnClickListener(new ExitConfirmClickListener(this));
		}else{
			((TextView)this.findViewById(R.id.exitAccountText)).setText("请登录先");
			exitAccountRLayout.setOnClickListener(new GuideClickListener(this));
		}
	}
	
	public void close(View v) {
		finish();
	}

	class HelpClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(context, HelpActivity.class));
		}
	}
	
	class AboutClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(context, AboutActivity.class));
		}
	}

	class LockScreenToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The checkbox state before the click decides the new value: unchecked turns the lock
			// screen on, checked turns it off.
			boolean checked = onOffCheckBox.isChecked();
			if (!checked) {
				Toast.makeText(context,
						R.string.open, Toast.LENGTH_SHORT).show();
				userInfo.setLockScreenOn(true);
				
				Intent lockScreenInt = new Intent();
				lockScreenInt.setClass(context, LockScreenService.class);
				lockScreenInt.putExtra("lock_screen", "on");
				// The service is started in both branches; the lock_screen extra tells it which
				// state to apply.
				context.startService(lockScreenInt);
			} else {
				Toast.makeText(context,
						R.string.close, Toast.LENGTH_SHORT).show();
				userInfo.setLockScreenOn(false);
				
				Intent lockScreenInt = new Intent();
				lockScreenInt.setClass(context, LockScreenService.class);
				lockScreenInt.putExtra("lock_screen", "off");
				context.startService(lockScreenInt);
			}
			// Flipped last, after userInfo and the service are updated, so the box matches the
			// stored flag.
			onOffCheckBox.setChecked(!checked);
		}
	}
	
	class AudioToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// Same toggle pattern as the lock screen, but only userInfo and a toast are updated.
			boolean checked = audioCheckBox.isChecked();
			if (!checked) {
				
				userInfo.setPlayAudio(true);
				Toast.makeText(context,
						"音效已开启", Toast.LENGTH_SHORT).show();
			} else {
				userInfo.setPlayAudio(false);
				Toast.makeText(context,
						"音效已关闭", Toast.LENGTH_SHORT).show();
			}
			audioCheckBox.setChecked(!checked);
		}
	}
	
	class NotifyToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// Same pattern for notifications: a checked box writes false to userInfo, shows the
			// closed toast and then unchecks.
			boolean checked = notifyCheckBox.isChecked();
			if (!checked) {
				
				userInfo.setNotifyMsg(true);
				Toast.makeText(context,
						"通知已开启", Toast.LENGTH_SHORT).show();
			} else {
				

				userInfo.setNotifyMsg(false);
				Toast.makeText(context,
						"通知已关闭", Toast.LENGTH_SHORT).show();
			}
			notifyCheckBox.setChecked(!checked);
		}
	}
	
	class ModifyPasswdListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(context, ChangePasswd.class));
		}
	}
	
	class FeedBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(context, FeedBackActivity.class));
		}
	}
	
	class DialPhoneListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent phoneIntent = new  Intent(Intent.ACTION_DIAL,  Uri.parse("tel:010-55500000"));  
			startActivity(phoneIntent); 
		}
	}
	
	class CheckUpdateListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A new checker is built on each click with the current activity and userInfo.
			UpdateChecker updateChecker = new UpdateChecker(activity, userInfo, true);
			updateChecker.checkUpdate();
		}
	}

	class CancelDialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only cancels the dialog it is attached to.
			dialog.cancel();
		}
	}
	
	class LogoutConfirmListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// The logout event is recorded before clearUserInfo, while the user name and id are
			// still available.
			EventRecorder eventRecorder = new EventRecorder(activity);
			
			eventRecorder.record(userInfo.getUname(), userInfo.getUserId(), "退出登录", userInfo.getUname());
			
			userInfo.clearUserInfo();
			
			// The guide screen is started first, then AppManager.finishAll closes the activities
			// it tracks.
			startActivity(new Intent(context, GuideActivity.class));
			
			AppManager.getInstance().finishAll();
		}
	}
}
