/*
 * Stand-in for the Baidu location SDK: the location listener (BDLocationListener) that
 * LocationHelper implements. Not the real SDK.
 */
package com.baidu.location;

/**
 * Receives location fixes (onReceiveLocation).
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
