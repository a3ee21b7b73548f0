package com.nortaren.android.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows the lock screen view in a full-screen system window above everything else, and removes
 * it on release. One view at a time.
 */
public class LockScreenManager {
	private static LockScreenManager instance = null;

	private WindowManager windowManager;
	private View lockView = null;
	private boolean shown = false;

	private LockScreenManager(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static synchronized LockScreenManager getInstance(Context context) {
		if (instance == null) {
			// Holds the application context, so the singleton keeps no activity alive.
			instance = new LockScreenManager(context.getApplicationContext());
		}
		return instance;
	}

	/** 设置要显示的锁屏视图，先移除仍在显示的旧视图 */
	public void attach(View view) {
		// Removes any view still shown first, so the window manager never holds two lock views.
		release();
		lockView = view;
	}

	public void show() {
		// A second show is ignored, since adding an already added view throws.
		if (lockView == null || shown)
			return;

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// A system-error window shows above the keyguard and other apps, like UiUtils.showAdDialog.
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		lp.format = PixelFormat.TRANSLUCENT;

		windowManager.addView(lockView, lp);
		shown = true;
	}

	public void release() {
		if (lockView != null && shown) {
			// removeView is called only for a view that was added; a view attached but never shown
			// is simply dropped.
			windowManager.removeView(lockView);
		}
		shown = false;
		lockView = null;
	}
}
