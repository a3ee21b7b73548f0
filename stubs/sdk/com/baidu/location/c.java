/*
 * Stand-in for the Baidu location SDK: the location listener (BDLocationListener) under the
 * obfuscated name c that LocationHelper implements. Not the real SDK.
 */
package com.baidu.location;

/**
 * Receives location fixes (onReceiveLocation).
 */
public interface c {
	void a(BDLocation location);
}
