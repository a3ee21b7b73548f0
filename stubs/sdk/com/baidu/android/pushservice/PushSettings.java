/*
 * Stand-in for Baidu push: the push settings (com.baidu.android.pushservice.PushSettings) whose
 * debug-mode switch MainActivity calls. Not the real SDK.
 */
package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Push-service settings.
 */
public final class PushSettings {

	/** Turns debug mode on or off; the stand-in service has nothing it changes. */
	public static void enableDebugMode(Context context, boolean on) {
	}
}
