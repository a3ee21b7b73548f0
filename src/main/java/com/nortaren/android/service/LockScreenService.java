package com.nortaren.android.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.nortaren.android.image.LogUtil;
import com.nortaren.android.receiver.LockScreenReceiver;

/**
 * Keeps the lock screen alive. With lock_screen=on it registers LockScreenReceiver for
 * SCREEN_ON/SCREEN_OFF, which the manifest cannot deliver, and lock_screen=off unregisters it.
 * The screen=on|off and unlock=on starts only keep the service running.
 */
public class LockScreenService extends Service {

	private LockScreenReceiver lockScreenReceiver = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers no intent.
		if (intent != null) {
			String lockScreen = intent.getStringExtra("lock_screen");
			LogUtil.log(getClass(), "onStartCommand | lock_screen=" + lockScreen
					+ ", screen=" + intent.getStringExtra("screen")
					+ ", unlock=" + intent.getStringExtra("unlock"));

			// A second "on" finds the receiver already set, so only one is ever registered.
			if ("on".equals(lockScreen)) {
				registerLockScreenReceiver();
			} else if ("off".equals(lockScreen)) {
				unregisterLockScreenReceiver();
			}
		}

		// After killing the service, the system restarts it with a null intent; the new instance
		// then registers no receiver until another "on" start arrives.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// A receiver registered here must be unregistered before the service dies, or Android
		// reports it as leaked.
		unregisterLockScreenReceiver();
		super.onDestroy();
	}

	private void registerLockScreenReceiver() {
		if (lockScreenReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);

			lockScreenReceiver = new LockScreenReceiver(this);
			registerReceiver(lockScreenReceiver, filter);
		}
	}

	private void unregisterLockScreenReceiver() {
		if (lockScreenReceiver != null) {
			unregisterReceiver(lockScreenReceiver);
			// Cleared so a later "on" registers anew and a second "off" skips unregisterReceiver,
			// which throws for a receiver it does not know.
			lockScreenReceiver = null;
		}
	}
}
