/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the response base class (BaseResp), under the
 * obfuscated name d.b that wxapi.WXEntryActivity calls. Not the real SDK.
 */
package com.tencent.mm.sdk.d;

/**
 * A response WeChat hands back to the app.
 */
public class b {
	/** Error code: 0 success, negative values failures. */
	public int a;
}
