/*
 * Stand-in for the Baidu location SDK (com.baidu.location.BDLocation), with the getters
 * LocationHelper calls. Not the real SDK: the fix is the device's own (LocationManager) with
 * its address from the device's Geocoder.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One location fix with its address.
 */
public class BDLocation {
	private final Location location;
	private final Address address;
	private final int operators;

	BDLocation(Location location, Address address, int operators) {
		this.location = location;
		this.address = address;
		this.operators = operators;
	}

	/** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
	}

	/** Latitude. */
	public double getLatitude() {
		return location.getLatitude();
	}

	/** Longitude. */
	public double getLongitude() {
		return location.getLongitude();
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return location.getAccuracy();
	}

	/** Full address. */
	public String getAddrStr() {
		return address == null ? null : address.getAddressLine(0);
	}

	/** Province. */
	public String getProvince() {
		return address == null ? null : address.getAdminArea();
	}

	/** City. */
	public String getCity() {
		return address == null ? null : address.getLocality();
	}

	/** City code: Baidu's own numbering, which the device's geocoder does not know; none. */
	public String getCityCode() {
		return null;
	}

	/** District. */
	public String getDistrict() {
		return address == null ? null : address.getSubLocality();
	}

	/** Street. */
	public String getStreet() {
		return address == null ? null : address.getThoroughfare();
	}

	/** Street number. */
	public String getStreetNumber() {
		return address == null ? null : address.getSubThoroughfare();
	}

	/** Carrier: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown. */
	public int getOperators() {
		return operators;
	}
}
