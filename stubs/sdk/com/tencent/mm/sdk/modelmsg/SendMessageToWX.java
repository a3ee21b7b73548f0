/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): SendMessageToWX's share request, as
 * WeixinHelper calls it (its response is d.b). Not the real SDK.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A message sent to WeChat.
 */
public final class SendMessageToWX {
	/** Shares message to a chat (WXSceneSession) or to the timeline (WXSceneTimeline). */
	public static class Req extends com.tencent.mm.sdk.d.a {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int a() {
			return 2;
		}
	}
}
