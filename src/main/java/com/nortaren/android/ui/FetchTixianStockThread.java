/*
 * Background thread that requests withdrawal stock from the server for the activity's chosen type.
 * It posts the raw reply string, unparsed, as message 0 and leaves parsing to the receiving
 * handler.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import com.nortaren.android.api.ApiClient;

class FetchTixianStockThread extends Thread
{
	final TixianSaveFirst activity;
	final Handler handler;
	
	FetchTixianStockThread(TixianSaveFirst activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public void run()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", activity.userInfo.getUname());
		params.put("passwd", activity.userInfo.getPasswd());
		params.put("type", activity.type);

		String result = ApiClient.fetchTixianStock(activity.activity, params);
		
		Message msg = new Message();
		msg.what = 0;
		msg.obj = result;
		handler.sendMessage(msg);
	}
}
