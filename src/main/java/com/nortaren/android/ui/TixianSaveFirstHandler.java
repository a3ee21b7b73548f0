/*
 * Parses the withdrawal stock reply. On status 0 it fills giftStocks with one stock value for each
 * amount from 1 to 500, then refreshes the layout for the current type; otherwise it toasts the
 * server's msg. A missing key or bad JSON throws, and the exception is only logged.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.UiUtils;

class TixianSaveFirstHandler extends Handler
{
	final TixianSaveFirst activity;
	
	TixianSaveFirstHandler(TixianSaveFirst activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		String result = (String)msg.obj;
		JSONObject json;
		try
		{
			json = new JSONObject(result);
			int status = json.getInt("status");
			if (status == 0)
			{
				// Each key maps to an amount: "yuan1" becomes giftStocks key 1, "yuan500"
				// becomes key 500.
				activity.giftStocks.put(1, json.getInt("yuan1"));
				activity.giftStocks.put(5, json.getInt("yuan5"));
				activity.giftStocks.put(10, json.getInt("yuan10"));
				activity.giftStocks.put(20, json.getInt("yuan20"));
				activity.giftStocks.put(30, json.getInt("yuan30"));
				activity.giftStocks.put(50, json.getInt("yuan50"));
				activity.giftStocks.put(100, json.getInt("yuan100"));
				activity.giftStocks.put(200, json.getInt("yuan200"));
				activity.giftStocks.put(300, json.getInt("yuan300"));
				activity.giftStocks.put(500, json.getInt("yuan500"));

				// This line is reached only after all ten keys were read, so a reply with a
				// missing key never refreshes the layout.
				activity.setupForType(false);
			}
			else
			{
				String errmsg = json.getString("msg");
				UiUtils.showToast(activity.activity, errmsg);
			}

		}
		catch (Exception ex)
		{
			LogUtil.log(MainActivity.class, "Exception | errmsg=" + ex.getMessage());
		}
	}
}
