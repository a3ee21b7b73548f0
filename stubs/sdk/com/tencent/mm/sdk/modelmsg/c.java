/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): SendAuth under its obfuscated name c, holding
 * the login response b that wxapi.WXEntryActivity reads (the request is SendAuth.Req). Not the
 * real SDK.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * The WeChat login (OAuth) exchange.
 */
public final class c {
	/**
	 * The login response (SendAuth.Resp): e the auth code, f the state of the request, g the
	 * callback url.
	 */
	public static class b extends com.tencent.mm.sdk.d.b {
		public String e;
		public String f;
		public String g;
	}
}
