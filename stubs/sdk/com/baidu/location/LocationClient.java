/*
 * Stand-in for the Baidu location SDK: the location client (LocationClient) with the members
 * LocationHelper calls. Not the real SDK: on start it takes the device's newest last known
 * location from LocationManager, looks its address up with the Geocoder, and hands that fix to the
 * registered listeners.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A location client.
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	/** Registers a listener. */
	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Sets the options. */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Starts the client and delivers the current fix, if the device has one. */
	public void start() {
		started = true;
		BDLocation fix = locate();
		if (fix != null) {
			// Listeners hear the fix inside start(), on the caller's thread; the Baidu client
			// delivers fixes later, from its own service.
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(fix);
			}
		}
	}

	/** Whether the client is started. */
	public boolean isStarted() {
		return started;
	}

	/** Stops the client. */
	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		if (best == null) {
			return null;
		}
		Address address = null;
		try {
			List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(),
					best.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				address = found.get(0);
			}
		} catch (Exception e) {
			// no geocoder answer: the fix goes out without an address
		}
		return new BDLocation(best, address, operators());
	}

	/** Carrier of the SIM, from its MCC+MNC. */
	private int operators() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		if (op == null) {
			return 0;
		}
		if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007")) {
			return 1;
		}
		if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
			return 2;
		}
		if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
			return 3;
		}
		return 0;
	}
}
