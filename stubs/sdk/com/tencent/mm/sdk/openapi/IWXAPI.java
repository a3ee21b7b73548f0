/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): IWXAPI under its public name, as WeixinHelper
 * calls it; it is the f.a that wxapi.WXEntryActivity calls. Not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

/**
 * The app's handle on WeChat.
 */
public interface IWXAPI extends com.tencent.mm.sdk.f.a {
	boolean registerApp(String appId);

	/** Sends a request to WeChat, whose answer comes back to the app's wxapi.WXEntryActivity. */
	boolean sendReq(com.tencent.mm.sdk.d.a req);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();
}
