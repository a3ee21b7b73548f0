/*
 * Stand-in for the Baidu location SDK (com.baidu.location.BDLocation), under the obfuscated member
 * names LocationHelper calls. Not the real SDK: the fix is the device's own (LocationManager) with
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
	public String a() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
	}

	/** Latitude. */
	public double b() {
		return location.getLatitude();
	}

	/** Longitude. */
	public double c() {
		return location.getLongitude();
	}

	/** Accuracy radius in metres. */
	public float d() {
		return location.getAccuracy();
	}

	/** Full address. */
	public String f() {
		return address == null ? null : address.getAddressLine(0);
	}

	/** Province. */
	public String g() {
		return address == null ? null : address.getAdminArea();
	}

	/** City. */
	public String h() {
		return address == null ? null : address.getLocality();
	}

	/** City code: Baidu's own numbering, which the device's geocoder does not know; none. */
	public String i() {
		return null;
	}

	/** District. */
	public String j() {
		return address == null ? null : address.getSubLocality();
	}

	/** Street. */
	public String k() {
		return address == null ? null : address.getThoroughfare();
	}

	/** Street number. */
	public String l() {
		return address == null ? null : address.getSubThoroughfare();
	}

	/** Carrier: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown. */
	public int n() {
		return operators;
	}
}
