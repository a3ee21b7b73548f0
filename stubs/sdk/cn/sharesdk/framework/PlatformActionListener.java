/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.PlatformActionListener), as ShareHelper implements
 * it. Not the real SDK.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Hears how a platform action (a share) ended.
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
