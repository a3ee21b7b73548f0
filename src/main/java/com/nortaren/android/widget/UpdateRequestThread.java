/*
 * Background thread that sends the stored credentials and the installed version code and name to
 * ApiClient.checkUpdate, then posts the raw response string to the given handler as message 0.
 */
package com.nortaren.android.widget;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.api.ApiClient;

import java.util.HashMap;
import java.util.Map;

class UpdateRequestThread extends Thread
{
	final UpdateChecker owner;
	final Handler handler;

	UpdateRequestThread(UpdateChecker owner, Handler handler)
	{
		super();
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("phone", owner.userPrefs.getUname());
		requestParams.put("passwd", owner.userPrefs.getPasswd());
		requestParams.put("versionCode", String.valueOf(owner.packageInfo.versionCode));
		requestParams.put("versionName", owner.packageInfo.versionName);

		// Runs off the caller's thread. The response is passed on unparsed, and parsing happens
		// where the handler runs.
		String response = ApiClient.checkUpdate(owner.activity, requestParams);

		Message msg = new Message();
		msg.what = 0;
		msg.obj = response;
		handler.sendMessage(msg);
	}

}
