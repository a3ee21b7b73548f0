/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the request base class (BaseReq), under the
 * obfuscated name d.a that wxapi.WXEntryActivity calls. Not the real SDK.
 */
package com.tencent.mm.sdk.d;

/**
 * A request between the app and WeChat.
 */
public abstract class a {
	/** The caller's id for this request. */
	public String transaction;

	/** The request's type. */
	public abstract int a();
}
