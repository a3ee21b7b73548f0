/*
 * Shows the details of one promoted app, with a single button whose action depends on that app's
 * state on the device. onCreate builds the views, and initViews records where the screen was
 * opened from, then starts AppInfoThread with an AppInfoHandler bound to this activity to load the
 * info. getButtonStatus reads appInfo, sets the button label and returns a status string. app_down
 * compares the status field against those same strings to download, install or launch the app.
 */
package com.nortaren.android.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.image.PackageUtils;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.AppUsageTracker;
import com.nortaren.android.widget.TaskBase;

import java.io.File;

public class LockscreenApp extends BaseActivity {
	
	private Button downloadButton;
	
	TextView remainTitleView, appNameView, appPriceView, versionView, sizeView, demandView, infoView;
	
	TaskInfo appInfo = null;
	
	/**
	 * from falls back to "screen" when the launching intent gives none; app_mgr reads it to decide
	 * whether to close this screen or open the task manager.
	 */
	String from = "", status = "";
	
	private int count = 0;
	private float progress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockscreen_app);
		
		initViews();
		
	}
	
	public void returnBack(View v) {
		finish();
	}
	
	private void initViews() {
		Bundle extra = getIntent().getExtras();
		if(extra != null) {
			from = extra.getString("from");
		}

		// getString returns null when the key is absent, so a missing value and an empty value
		// both fall back to "screen".
		if(from == null || from.isEmpty()) {
			from = "screen";
		}
		
		remainTitleView = findViewById(R.id.remain_title);
		
		appNameView = findViewById(R.id.app_name);
		
		appPriceView = findViewById(R.id.app_price);
		
		versionView = findViewById(R.id.version_view);
		
		sizeView = findViewById(R.id.size_view);

		demandView = findViewById(R.id.demand_view);

		infoView = findViewById(R.id.info_view);
		
		downloadButton = findViewById(R.id.btn_web_download);
		
    	loadAppInfo();
	}
	
	private void loadAppInfo() {
		AppInfoHandler handler = new AppInfoHandler(this);    	

		// The worker gets both this activity and the handler, and the loading runs off the calling
		// thread once start is called.
		AppInfoThread thread = new AppInfoThread(this, handler);
    	
		thread.start();
	}
	
	//更新按钮文字并返回当前的下载状态
	final String getButtonStatus() {
		// Until appInfo has been loaded there is nothing to check, so the empty string is returned
		// and the button label stays as it is.
		if(appInfo == null) {
			return "";
		}
		
		if(PackageUtils.isPackageInstalled(activity, appInfo.appPackage)) {
			downloadButton.setText("打开");
			return "已安装";
		}else {
			String apkPath = PackageUtils.getUpdateApkPath(appInfo.adLink);
			File f = new File(apkPath);
			// The file counts as fully downloaded only when it exists and its length has reached
			// appInfo.appByteSize. For example, a 4 MB expected size with a 3 MB partial file
			// still reports not downloaded.
			if(f.exists() && appInfo.appByteSize <= f.length()) {//已经下载完成
				downloadButton.setText("安装");
				return "已下载";
			}else {
				downloadButton.setText("下载得红包");
				return "未下载";
			}
			
		}
		
	}
    
	//点击下载按钮
	public void app_down(View v) {
		
		// status is matched against the three labels that getButtonStatus returns; any other
		// value, including the initial empty string, makes the click do nothing.
		if (status.equals("未下载")) {			
			// On Wi-Fi the download starts at once with a notification and the screen closes.
			// Otherwise a non-cancelable dialog asks the user to confirm downloading over mobile
			// data.
			if (NetworkUtil.isWifi(activity)) {
				UiUtils.showNotification(activity, "赛红包", "正在下载" + appInfo.adBrand, false, true);
    			new TaskBase(activity, userInfo, appInfo).loadTask();
    			finish();
			}else {
					new AlertDialog.Builder(activity)				
		            .setMessage("即将使用运营商网络下载，可能会产生比较高的流量费用")
		            .setCancelable(false)
		            .setPositiveButton("立即下载", new DownloadClickListener(this))
		            .setNegativeButton("有了WLAN再下载", new DismissFinishListener(this))
		            .create()
		            .show();				
				}			
		} else if (status.equals("已下载")) {
			File f = new File(PackageUtils.getUpdateApkPath(appInfo.adLink));
			Uri uri = Uri.fromFile(f);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// NEW_TASK lets the installer start on its own, since this activity finishes right
			// after.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else if (status.equals("已安装")) {			
			PackageUtils.launchApp(activity, appInfo.appPackage);
			// AppUsageTracker is started with 1000 right after the app is launched and before this
			// screen closes.
			new AppUsageTracker(activity, userInfo, appInfo).start(1000);
			finish();
		}
		
	}
	
	//打开任务管理器或者关闭当前页面
	public void app_mgr(View v) {
		// When opened from the task manager ("mgr") this simply closes and returns there;
		// otherwise the task manager is started with from set to "screen".
		if (from.equals("mgr")) {
			finish();
		}else {
			Intent intent = new Intent(activity, TaskMgr.class);
			intent.putExtra("from", "screen");
			startActivity(intent);
		}
	}

}
