/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): SendAuth's login request, as WeixinHelper
 * calls it (its response is c.b). Not the real SDK.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * The WeChat login (OAuth) exchange.
 */
public final class SendAuth {
	/** Asks WeChat for an auth code; state comes back unchanged with the code. */
	public static class Req extends com.tencent.mm.sdk.d.a {
		public String scope;
		public String state;

		@Override
		public int a() {
			return 1;
		}
	}
}
