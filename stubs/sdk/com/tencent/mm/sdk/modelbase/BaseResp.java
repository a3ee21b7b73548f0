/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the response base class BaseResp, as
 * wxapi.WXEntryActivity calls it. Not the real SDK.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A response WeChat hands back to the app.
 */
public abstract class BaseResp {
	/** Error code: 0 success, negative values failures. */
	public int errCode;
}
