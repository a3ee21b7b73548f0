/*
 * Starts LockScreenService for whatever broadcast arrives. It adds lock_screen=on when that
 * preference is set, and unlock=on when the action is USER_PRESENT, which the system sends after
 * the user unlocks the device.
 */
package com.nortaren.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortaren.android.image.LogUtil;
import com.nortaren.android.mgr.UserPrefs;
import com.nortaren.android.service.LockScreenService;

public class OpenStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			
			UserPrefs userPrefs = new UserPrefs(context, "user_info");
			
			Intent newIntent = new Intent();
			newIntent.setClass(context, LockScreenService.class);
			
			if( userPrefs.isLockScreenOn() ) {
				newIntent.putExtra("lock_screen", "on");
			}
			
			// A null action throws here and is caught below, so the service is not started.
			if( intent.getAction().equals(Intent.ACTION_USER_PRESENT) ) {
				// 開屏
				newIntent.putExtra("unlock", "on");
			}
			
			context.startService(newIntent);
		} catch(Exception e) {
			LogUtil.log(getClass(), "Exception=" + e.getMessage());
		}

	}

}
