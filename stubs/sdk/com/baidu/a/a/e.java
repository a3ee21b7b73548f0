/*
 * Stand-in for Baidu push: the push setting MainActivity calls under the obfuscated name
 * com.baidu.a.a.e.a(Context, boolean). Not the real SDK.
 */
package com.baidu.a.a;

import android.content.Context;

/**
 * A push-service switch.
 */
public final class e {

	/** Turns the switch on or off; the stand-in service has nothing it changes. */
	public static void a(Context context, boolean on) {
	}
}
