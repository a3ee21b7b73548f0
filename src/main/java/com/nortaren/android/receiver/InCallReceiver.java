/*
 * Whenever this receiver gets a broadcast, it finishes LockScreenActivity if an instance exists.
 * The intent's action is not checked, and any error is only logged.
 */
package com.nortaren.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortaren.android.image.LogUtil;
import com.nortaren.android.ui.LockScreenActivity;

// 如果有电话来,屏幕解锁
public class InCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if( LockScreenActivity.getInstance() != null ) {
				LockScreenActivity.getInstance().finish();
			}

		} catch(Exception e) {
			LogUtil.log(getClass(), "Exception=" + e.getMessage());
		}

	}

}
