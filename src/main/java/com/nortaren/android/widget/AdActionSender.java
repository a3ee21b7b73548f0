/*
 * Sends an ad action report off the calling thread: the user's credentials plus the ad id, type
 * and action go to an AdActionThread, which makes the request.
 */
package com.nortaren.android.widget;

import android.content.Context;
import android.os.Handler;

import com.nortaren.android.mgr.UserPrefs;

public class AdActionSender {
	protected Context context;

	public AdActionSender(Context context) {
		this.context = context;
	}

	/**
	 * Reads the stored user name and password from the user_info preferences and passes them to
	 * submitAction as its phone and passwd arguments.
	 */
	public void submitWithUserInfo(int adId, String type, String action) {
		UserPrefs userInfo = new UserPrefs(context, "user_info");
		submitAction(userInfo.getUname(), userInfo.getPasswd(), adId, type, action);
	}

	public void submitAction(String phone, String passwd, int adId,
			String type, String action) {
		Handler handler = new AdActionHandler(this);
		Thread thread = new AdActionThread(this, phone, passwd, adId, type, action);
		thread.start();
	}
}
