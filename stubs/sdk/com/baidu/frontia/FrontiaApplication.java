/*
 * Stand-in for Baidu Frontia (com.baidu.frontia.FrontiaApplication): the static set-up
 * MyApplication calls, initFrontiaApplication(Context). Not the real SDK.
 */
package com.baidu.frontia;

import android.content.Context;

/**
 * Set-up of the Frontia services (push among them).
 */
public class FrontiaApplication {

	/** Nothing to set up: the stand-in push binds directly when work starts (PushManager.startWork). */
	public static void initFrontiaApplication(Context context) {
	}
}
