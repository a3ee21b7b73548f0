/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the event handler IWXAPIEventHandler, as
 * wxapi.WXEntryActivity implements it. Not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives what WeChat sends back: a request (onReq) or a response (onResp).
 */
public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
