/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the API factory (WXAPIFactory) under the
 * obfuscated name f.c that wxapi.WXEntryActivity calls. Not the real SDK.
 */
package com.tencent.mm.sdk.f;

import android.content.Context;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Creates the API object; the same one openapi.WXAPIFactory creates.
 */
public final class c {
	public static a a(Context context, String appId) {
		return WXAPIFactory.createWXAPI(context, appId);
	}
}
