package com.nortaren.android.widget;

import android.content.Context;

import com.nortaren.android.image.LogUtil;

/**
 * Records a user event (such as logging out) in the app's log file through LogUtil.
 */
public class EventRecorder {
	protected Context context;

	public EventRecorder(Context context) {
		this.context = context;
	}

	public void record(String account, String userId, String event, String extra) {
		// String concatenation writes a null argument as "null".
		LogUtil.log(getClass(), "event=" + event + ", account=" + account + ", user_id=" + userId
				+ ", extra=" + extra);
	}
}
