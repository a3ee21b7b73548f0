/*
 * Reacts to package install and removal broadcasts by stripping the scheme from the intent's data
 * string. For an install that matches a stored task of the current user, it records today as the
 * install time in the task and the database and reports an install action. It then starts a
 * tracker that checks usage 20 seconds later. For a removal, the name is only extracted.
 */
package com.nortaren.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortaren.android.account.TaskInfo;
import com.nortaren.android.db.TaskDao;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.mgr.UserPrefs;
import com.nortaren.android.widget.AdActionSender;
import com.nortaren.android.widget.AppUsageTracker;

public class AppReceiver extends BroadcastReceiver {
	final private String packageAddedAction = Intent.ACTION_PACKAGE_ADDED;

	final private String packageRemovedAction = Intent.ACTION_PACKAGE_REMOVED;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = null;
		String action = "";

		try {
			// A null action or data string throws inside this block, where the exception is caught
			// and only logged.
			action = intent.getAction();

			// 安装
			if (action.equals(packageAddedAction)) {
				packageName = intent.getDataString();
				// The data string is a package URI such as package:com.example.app. Dropping the
				// first 8 characters, the length of "package:", leaves com.example.app.
				onPackageAdded(context, packageName.substring(8));
			}

			// 卸载
			if (action.equals(packageRemovedAction)) {
				packageName = intent.getDataString();
				packageName = packageName.substring(8);
			}

		} catch (Exception e) {
			LogUtil.log(getClass(), "exception=" + e.getMessage());
		}
	}
	
	private void onPackageAdded(Context ctx, String packageName) {
		UserPrefs userPrefs = new UserPrefs(ctx, "user_info");
		
		// Looks up the task by the stored user name, which is the empty string when no name has
		// been saved.
		TaskInfo task = TaskDao.getInstance(ctx).queryByUnameAndPackage(userPrefs.getUname(), packageName);
		if( task != null ) {
			// Sets the install time on the in-memory task as well as the database row, so the
			// tracker below receives the task with the new date.
			task.installTime = StringUtils.getToday();
			
			TaskDao.getInstance(ctx).updateInstallTime(userPrefs.getUname(), packageName, StringUtils.getToday());
			
			AdActionSender actionSender = new AdActionSender(ctx);
			actionSender.submitWithUserInfo(task.id, "app", "install");
			
			AppUsageTracker tracker = new AppUsageTracker(ctx, userPrefs, task);
			// 20秒后监控是否运行过
			tracker.start(20 * 1000l);
		}
	}
}
