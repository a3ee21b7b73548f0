/*
 * Stand-in for the Baidu location SDK: the client options (LocationClientOption) under the
 * obfuscated names LocationHelper calls. Not the real SDK: the stand-in client keeps the options
 * but always reports the device's own coordinates with an address.
 */
package com.baidu.location;

/**
 * Options of a location client.
 */
public class j {

	/** Location modes. */
	public enum a {
		Hight_Accuracy
	}

	a mode;
	String coorType;
	String productName;
	boolean flagA;
	boolean flagB;
	boolean flagC;

	public void a(a mode) {
		this.mode = mode;
	}

	/** Coordinate system asked for, e.g. "bd09ll". */
	public void a(String coorType) {
		this.coorType = coorType;
	}

	/** Name of the product asking. */
	public void b(String productName) {
		this.productName = productName;
	}

	public void a(boolean on) {
		flagA = on;
	}

	public void b(boolean on) {
		flagB = on;
	}

	public void c(boolean on) {
		flagC = on;
	}
}
