/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): Build, the API level WeixinHelper checks the
 * installed WeChat against. Not the real SDK.
 */
package com.tencent.mm.sdk.constants;

/**
 * API levels of WeChat features.
 */
public final class Build {
	/** The lowest API level that shares to the timeline. */
	public static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

	private Build() {
	}
}
