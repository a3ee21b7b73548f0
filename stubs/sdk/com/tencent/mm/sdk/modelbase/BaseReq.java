/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the request base class BaseReq, as
 * WeixinHelper and wxapi.WXEntryActivity call it. Not the real SDK.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request between the app and WeChat.
 */
public abstract class BaseReq {
	/** The caller's id for this request. */
	public String transaction;

	/** The request's type. */
	public abstract int getType();
}
