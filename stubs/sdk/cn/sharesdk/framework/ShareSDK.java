/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), as ShareHelper and MainActivity call it.
 * Not the real SDK: it holds no connection, and its platforms complete every share.
 */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Entry point of the share SDK.
 */
public class ShareSDK {

	/** Nothing to set up: the stand-in talks to no share service. */
	public static void initSDK(Context context) {
	}

	/** Nothing to release. */
	public static void stopSDK(Context context) {
	}

	/** The platform of that name (QQ.NAME, ShortMessage.NAME, ...). */
	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
