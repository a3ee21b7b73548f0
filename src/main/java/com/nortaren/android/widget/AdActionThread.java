/*
 * Background thread that packs one ad action into a string map and hands it to
 * ApiClient.submitAdAction with the owner's context.
 */
package com.nortaren.android.widget;

import com.nortaren.android.api.ApiClient;

import java.util.HashMap;
import java.util.Map;

class AdActionThread extends Thread
{
	final AdActionSender owner;
	final String phone;
	final String passwd;
	final int adId;
	final String type;
	final String action;
	
	AdActionThread(AdActionSender owner, String phone, String passwd, 
			int adId, String type, String action)
	{
		super();
		this.owner = owner;
		this.phone = phone;
		this.passwd = passwd;
		this.adId = adId;
		this.type = type;
		this.action = action;
	}
	
	@Override
	public void run()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("passwd", passwd);
		// The numeric ad id is sent as its decimal string, e.g. 42 becomes "42".
		params.put("ad_id", String.valueOf(adId));
		params.put("type", type);
		params.put("action", action);

		// The request runs on this worker thread, so it does not block the caller, and no result
		// is passed back to the owner.
		ApiClient.submitAdAction(owner.context, params);
	}
}
