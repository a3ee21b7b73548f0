/*
 * Obtains the device position in two ways: a single shared Baidu LocationClient whose callback
 * stores each fix that has an address in the "user_info" preferences, and a one-shot read of the
 * platform LocationManager's last known position. start must run before stop, and LocationInfo
 * carries a fix from the Baidu callback to the log and the stored preferences.
 */
package com.nortaren.android.image;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nortaren.android.mgr.UserPrefs;

public class LocationHelper
{

	public static class LocationInfo
	{
		public double latitude;

		public double longitude;
		// 定位精度
		public float radius;

		public String operators;

		// -----------------可获取到的值---------------------------------------------
		// 省、市、区、街道、（街道）号码
		public String province;

		public String city;

		public String cityCode;

		public String district;

		public String street;

		public String streetNumber;
		// 地址
		public String addr;

		public String timestamp;

		@Override
		public String toString()
		{
			// Renders every field as "name : value;" in a fixed order, e.g. "timestamp :
			// null;latitude : 0.0;" begins the text for an empty instance.
			StringBuffer sb = new StringBuffer(256);
			sb.append("timestamp : ").append(timestamp).append(";");
			sb.append("latitude : ").append(latitude).append(";");
			sb.append("longitude : ").append(longitude).append(";");
			sb.append("operators : ").append(operators).append(";");
			sb.append("radius : ").append(radius).append(";");
			sb.append("province : ").append(province).append(";");
			sb.append("city : ").append(city).append(";");
			sb.append("city_code : ").append(cityCode).append(";");
			sb.append("district : ").append(district).append(";");
			sb.append("street : ").append(street).append(";");
			sb.append("street_number : ").append(streetNumber).append(";");
			sb.append("addr : ").append(addr).append(";");
			return sb.toString();
		}
	}

	// /////////////////////////////////////////////////////////////////////
	// ////////////////////////百度的API///////////////////////////
	// /////////////////////////////////////////////////////////////////////

	private static LocationClient locationClient;

	/**
	 * The static client and callback are created together in start and never cleared by this
	 * class, so start builds them at most once.
	 */
	private static BaiduLocationCallback listener;

	/**
	 * Converts a Baidu fix into LocationInfo, logs it and stores it, using the application context
	 * that start passes in.
	 */
	static class BaiduLocationCallback implements BDLocationListener
	{
		private Context context;

		public BaiduLocationCallback(Context ctx)
		{
			context = ctx;
		}

		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Fixes without a district are dropped, so only results carrying address data reach
			// the preferences.
			if (location != null && location.getDistrict() != null)
			{
				LocationInfo li = new LocationInfo();
				li.addr = location.getAddrStr();
				li.city = location.getCity();
				li.cityCode = location.getCityCode();
				li.district = location.getDistrict();
				li.latitude = location.getLatitude();
				li.longitude = location.getLongitude();
				li.province = location.getProvince();
				li.radius = location.getRadius();
				li.street = location.getStreet();
				li.streetNumber = location.getStreetNumber();
				li.timestamp = location.getTime();
				// Operator codes 1 to 3 map to carrier names and 0 to "unknow"; any other code
				// leaves operators null.
				if (location.getOperators() == 1)
				{
					li.operators = "中国移动";
				}
				else if (location.getOperators() == 2)
				{
					li.operators = "中国联通";
				}
				else if (location.getOperators() == 3)
				{
					li.operators = "中国电信";
				}
				else if (location.getOperators() == 0)
				{
					li.operators = "unknow";
				}

				LogUtil.log(getClass(), li.toString());

				// Radius, city code and operators are logged but not stored; the update time is
				// the wall clock in milliseconds, not the fix's own timestamp.
				UserPrefs up = new UserPrefs(context, "user_info");
				up.setTimestamp(li.timestamp);
				up.setLatitude(li.latitude);
				up.setLongitude(li.longitude);
				up.setProvince(li.province);
				up.setCity(li.city);
				up.setDistrict(li.district);
				up.setStreet(li.street);
				up.setStreetNumber(li.streetNumber);
				up.setAddr(li.addr);
				up.setLocationLastUpdate(System.currentTimeMillis());
			}
		}
	};

	/**
	 * Synchronized and guarded by the null check, so repeated or concurrent calls create, register
	 * and start only one client, with options applied before it starts.
	 */
	public static synchronized void start(Context cxt)
	{
		if (locationClient == null)
		{
			locationClient = new LocationClient(cxt.getApplicationContext());
			listener = new BaiduLocationCallback(cxt.getApplicationContext());

			locationClient.registerLocationListener(listener);
			configureOption();
			locationClient.start();
		}
	}

	/**
	 * Requires an earlier start, since the client is only created there; called first, it throws a
	 * NullPointerException.
	 */
	public static void stop()
	{
		if (locationClient.isStarted())
		{
			locationClient.stop();
		}
	}

	/**
	 * Requests addresses, high-accuracy mode, bd09ll coordinates, device direction and GPS; any
	 * exception is logged and swallowed, and start goes on regardless.
	 */
	private static void configureOption()
	{
		try
		{
			LocationClientOption option = new LocationClientOption();
			option.setIsNeedAddress(true);
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setNeedDeviceDirect(true);
			option.setOpenGps(true);

			option.setProdName("赛红包");

			locationClient.setLocOption(option);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.log(LocationHelper.class, "Exception occur, errmsg=" + e.getMessage());
		}
	}

	// /////////////////////////////////////////////////////////////////////
	// ////////////////////////Android定位服务///////////////////////////
	// /////////////////////////////////////////////////////////////////////
	public static double[] getLastKnownPosition(Context cxt)
	{
		// Returns {latitude, longitude} from the best enabled provider for a coarse, low-power
		// request; with no such provider or no stored fix it returns {0.0, 0.0}, which callers
		// cannot tell apart from a real position there.
		LocationManager lm = (LocationManager) cxt.getSystemService(Context.LOCATION_SERVICE);

		// 2 创建一个Criteria对象
		Criteria criteria = new Criteria();
		// 3 设置相关信息
		// 设置精度要求
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// 设置海拔要求
		criteria.setAltitudeRequired(false);
		// 设置方位要求
		criteria.setBearingRequired(false);
		// 设置是否允许运营商收费
		criteria.setCostAllowed(true);
		// 设置电量要求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// 4 获取满足criteria条件的位置提供者，true返回可用的位置提供者

		String provider = lm.getBestProvider(criteria, true);

		double sLat = 0.0;
		double sLon = 0.0;

		LocationUpdateListener listener = new LocationUpdateListener();
		if (provider != null)
		{
			// Updates are requested at most every 1000 ms or 10 m, and removed again once the
			// last location has been read.
			lm.requestLocationUpdates(provider, 1000, 10, listener);

			// 5 通过LocationManager获得最近一次已知的位置
			Location location = lm.getLastKnownLocation(provider);
			if (location != null)
			{
				sLat = location.getLatitude();
				sLon = location.getLongitude();
			}
			lm.removeUpdates(listener);

		}
		return new double[]
		{ sLat, sLon };

	} // getLastKnownPosition()

	/**
	 * Only logs changed positions at error level, and the other callbacks do nothing.
	 */
	static class LocationUpdateListener implements LocationListener
	{

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{

		}

		@Override
		public void onProviderEnabled(String provider)
		{

		}

		@Override
		public void onProviderDisabled(String provider)
		{

		}

		@Override
		public void onLocationChanged(Location location)
		{
			if (location != null)
			{
				Log.e("Map", "Location changed : Lat: " + location.getLatitude() + " Lng: "
						+ location.getLongitude());
			}
		}

	}

}
