/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): SendMessageToWX under its obfuscated name d,
 * holding the share response b that wxapi.WXEntryActivity reads (the request is
 * SendMessageToWX.Req). Not the real SDK.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A message sent to WeChat.
 */
public final class d {
	/** The share response (SendMessageToWX.Resp). */
	public static class b extends com.tencent.mm.sdk.d.b {
	}
}
