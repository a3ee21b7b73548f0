package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.UiUtils;

/**
 * Reads per-amount withdrawal stock from the settings reply and rebuilds the options.
 */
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
				// Each key maps to an amount: "yuan1" becomes stockByAmount key 1, "yuan500"
				// becomes key 500.
				activity.reserveA = json.getInt("yuan1");
				activity.reserveB = json.getInt("yuan5");
				activity.reserveC = json.getInt("yuan10");
				activity.reserveD = json.getInt("yuan20");
				activity.reserveE = json.getInt("yuan30");
				activity.reserveF = json.getInt("yuan50");
				activity.reserveG = json.getInt("yuan100");
				activity.reserveH = json.getInt("yuan200");
				activity.reserveI = json.getInt("yuan300");
				activity.reserveJ = json.getInt("yuan500");

				activity.stockByAmount.put(1, activity.reserveA);
				activity.stockByAmount.put(5, activity.reserveB);
				activity.stockByAmount.put(10, activity.reserveC);
				activity.stockByAmount.put(20, activity.reserveD);
				activity.stockByAmount.put(30, activity.reserveE);
				activity.stockByAmount.put(50, activity.reserveF);
				activity.stockByAmount.put(100, activity.reserveG);
				activity.stockByAmount.put(200, activity.reserveH);
				activity.stockByAmount.put(300, activity.reserveI);
				activity.stockByAmount.put(500, activity.reserveJ);

				// Called only after the whole map is filled; a missing key throws before this
				// point and is only logged.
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
