/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): SendMessageToWX, its share request as
 * WeixinHelper calls it and its response as wxapi.WXEntryActivity reads it. Not the real SDK.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * A message sent to WeChat.
 */
public final class SendMessageToWX {
	/** Shares message to a chat (WXSceneSession) or to the timeline (WXSceneTimeline). */
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		/**
		 * The real SDK also has WXSceneFavorite (2).
		 */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}

	/** The share response. */
	public static class Resp extends BaseResp {
	}
}
