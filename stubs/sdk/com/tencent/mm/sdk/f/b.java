/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the event handler (IWXAPIEventHandler) under
 * the obfuscated name f.b that wxapi.WXEntryActivity implements. Not the real SDK.
 */
package com.tencent.mm.sdk.f;

/**
 * Receives what WeChat sends back: a request (onReq) or a response (onResp).
 */
public interface b {
	void a(com.tencent.mm.sdk.d.a req);

	void a(com.tencent.mm.sdk.d.b resp);
}
