/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): WXMediaMessage, as WeixinHelper calls it. Not
 * the real SDK.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A shared message: a web page with title, description and thumbnail.
 */
public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	/**
	 * The real constructor takes any IMediaObject.
	 */
	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
