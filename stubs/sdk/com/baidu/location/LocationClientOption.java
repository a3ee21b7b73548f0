/*
 * Stand-in for the Baidu location SDK: the client options (LocationClientOption) with the setters
 * LocationHelper calls. Not the real SDK: the stand-in client keeps the options
 * but always reports the device's own coordinates with an address.
 */
package com.baidu.location;

/**
 * Options of a location client.
 */
public class LocationClientOption {

	/** Location modes. */
	public enum LocationMode {
		/**
		 * The real SDK also has Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}

	LocationMode mode;
	String coorType;
	String productName;
	boolean openGps;
	boolean needAddress;
	boolean needDeviceDirect;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	/** Coordinate system asked for, e.g. "bd09ll". */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Name of the product asking. */
	public void setProdName(String productName) {
		this.productName = productName;
	}

	public void setOpenGps(boolean on) {
		openGps = on;
	}

	public void setIsNeedAddress(boolean on) {
		needAddress = on;
	}

	public void setNeedDeviceDirect(boolean on) {
		needDeviceDirect = on;
	}
}
