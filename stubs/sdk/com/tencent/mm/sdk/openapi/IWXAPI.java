/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): IWXAPI, as WeixinHelper and
 * wxapi.WXEntryActivity call it. Not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat.
 */
public interface IWXAPI {
	/**
	 * The real IWXAPI also has openWXApp and unregisterApp.
	 */
	boolean registerApp(String appId);

	/** Sends a request to WeChat, whose answer comes back to the app's wxapi.WXEntryActivity. */
	boolean sendReq(BaseReq req);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	/**
	 * Turns an intent from WeChat into a response for the handler; false when the intent carries
	 * none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
