/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the API object (IWXAPI) under the obfuscated
 * name f.a that wxapi.WXEntryActivity calls; openapi.IWXAPI is the same API under its public
 * name. Not the real SDK.
 */
package com.tencent.mm.sdk.f;

import android.content.Intent;

/**
 * The part of the WeChat API that reads an intent WeChat sent back.
 */
public interface a {
	/**
	 * Turns an intent from WeChat into a response for the handler (handleIntent); false when the
	 * intent carries none.
	 */
	boolean a(Intent intent, b handler);
}
