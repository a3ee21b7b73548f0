package com.nortaren.android.mgr;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so that the app can close them all at once on exit or logout, and the
 * state flag of the main screen (1 = running).
 */
public class AppManager {
	private static AppManager instance;
	
	private final List<Activity> activities = new ArrayList<Activity>();
	private int state;
	
	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}
	
	public synchronized void register(Activity activity) {
		activities.add(activity);
	}
	
	public synchronized void unregister(Activity activity) {
		activities.remove(activity);
	}
	
	/** 关闭所有activity */
	public synchronized void finishAll() {
		// The loop runs over a copy, so an unregister during the loop cannot break the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared here too, so activities that never unregister are no longer held.
		activities.clear();
	}
	
	/** 退出应用：关闭所有activity并结束进程 */
	public void exit(Context context) {
		finishAll();
		// The process is killed right after finish() is requested, so the activities' onDestroy
		// may never run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public void setState(int state) {
		this.state = state;
	}
}
