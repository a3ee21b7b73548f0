/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): SendAuth, its login request as WeixinHelper
 * calls it and its response as wxapi.WXEntryActivity reads it. Not the real SDK.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The WeChat login (OAuth) exchange.
 */
public final class SendAuth {
	/** Asks WeChat for an auth code; state comes back unchanged with the code. */
	public static class Req extends BaseReq {
		/**
		 * The real sendReq refuses an empty scope; this stub does not.
		 */
		public String scope;
		public String state;

		@Override
		public int getType() {
			return 1;
		}
	}

	/** The login response: the auth code, the state of the request and the callback url. */
	public static class Resp extends BaseResp {
		public String code;
		public String state;
		public String url;
	}
}
