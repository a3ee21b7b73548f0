/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): WXWebpageObject, as WeixinHelper calls it. Not
 * the real SDK.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * The web page a shared message links to.
 */
public class WXWebpageObject {
	/**
	 * The real class also has a constructor taking the url.
	 */
	public String webpageUrl;
}
