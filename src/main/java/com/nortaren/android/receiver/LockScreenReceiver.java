/*
 * Decides on each screen broadcast whether to hide the lock screen, forward the event or show it.
 * A call-state listener registered in the constructor that takes a Context keeps inCall current,
 * and while inCall is true any broadcast just finishes LockScreenActivity. Otherwise, screen-on
 * and screen-off are forwarded to LockScreenService through a "screen" extra. Screen-off also
 * launches the lock screen when the preference allows.
 */
package com.nortaren.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.nortaren.android.image.LogUtil;
import com.nortaren.android.mgr.UserPrefs;
import com.nortaren.android.service.LockScreenService;
import com.nortaren.android.ui.LockScreenActivity;

public class LockScreenReceiver extends BroadcastReceiver {
	public boolean inCall                    = false;

	private Intent lockScreenIntent          = null;
	
	private TelephonyManager telephonyManager;
	
	
	/**
	 * With this constructor, lockScreenIntent stays null and no call listener is registered, so
	 * inCall stays false.
	 */
	public LockScreenReceiver() {
	}
	
	public LockScreenReceiver(Context context) {
		lockScreenIntent = new Intent(context, LockScreenActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver context
		// rather than from an activity.
		lockScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}

	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing and off-hook both count as in a call, so the lock screen is hidden from the
			// first ring until the phone returns to idle.
			switch (state) {

			case TelephonyManager.CALL_STATE_IDLE:
				// 电话结束
				inCall = false;
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 接电话
				inCall = true;
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				// 响铃
				inCall = true;
				break;

			default:
				break;
			}

			super.onCallStateChanged(state, incomingNumber);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action   = intent.getAction();

		try {
			// This is checked before the action, so during a call screen-on and screen-off are not
			// forwarded to the service.
			if( inCall ) {
				// 来电
				if( LockScreenActivity.getInstance() != null )
					LockScreenActivity.getInstance().finish();
				
			} else if ( action.equals(Intent.ACTION_SCREEN_ON) ) { // 开屏
				onScreenOn(context);

			} else if ( action.equals(Intent.ACTION_SCREEN_OFF) ) {
				onScreenOff(context);

				// The preference is read at every screen-off, so switching the lock screen on or
				// off takes effect at the next screen-off.
				UserPrefs userPrefs = new UserPrefs(context, "user_info");
				// 檢查是否打開鎖屏
				if( userPrefs.isLockScreenOn() ) {
					context.startActivity(lockScreenIntent);
				}

			} 
		} catch(Exception e) {
			LogUtil.log(getClass(), "onReceive exception, action=" + action + ", errmsg=" + e.getMessage());
			
		}
	}

	protected void onScreenOn(Context context) {
		Intent newIntent = new Intent(context, LockScreenService.class);
		newIntent.putExtra("screen", "on");
		context.startService(newIntent);
	}

	protected void onScreenOff(Context context) {
		Intent newIntent = new Intent(context, LockScreenService.class);
		newIntent.putExtra("screen", "off");
		context.startService(newIntent);
	}
}
