/*
 * Collects device, app, carrier, screen and network details as strings, mostly from the telephony
 * and display services, and fillDeviceInfo gathers them into one caller-supplied map.
 */
package com.nortaren.android.image;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;

public class DeviceInfo
{
	/**
	 * Every value put is a string, and the two counter keys are always written as "0".
	 */
	public static void fillDeviceInfo(HashMap map, Context cxt)
	{
		PackageInfo packageInfo = PackageUtils.getCurrentPackageInfo(cxt);
		map.put("os", "android");
		map.put("imei", getImei(cxt));
		map.put("versionName", packageInfo.versionName);
		map.put("versionCode", String.valueOf(packageInfo.versionCode));
		map.put("release", Build.VERSION.RELEASE);
		map.put("model", Build.MODEL);
		map.put("provider", getProvider(cxt));
		map.put("dpi", getScreenSize(cxt));

		map.put("net_type", NetworkUtil.getNetworkType(cxt)); // wifi,cmwap,cmnet

		// 统计字段
		map.put("unlock_num", "0");
		map.put("screen_on_time", "0");
	}

	public static String getImei(Context context)
	{
		// Returns whatever TelephonyManager reports, with no null or permission handling here.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String getPhoneNumber(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		return tm.getLine1Number();
	}

	/**
	 * 获取分辨率宽高
	 * 
	 * @param context
	 * @return
	 */
	public static DisplayMetrics getDisplayMetrics(Context context)

	{
		return context.getApplicationContext().getResources().getDisplayMetrics();
	}

	/**
	 * Width then height in pixels of the application's display, for example 1080 and 1920 give
	 * "1080x1920".
	 */
	public static String getScreenSize(Context context)
	{

		DisplayMetrics dm = getDisplayMetrics(context);

		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String getProvider(Context cxt)
	{
		TelephonyManager telephonyManager = (TelephonyManager) cxt
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = null;
		try
		{
			IMSI = telephonyManager.getSubscriberId();

			System.out.print("IMSI是：" + IMSI);
			// Only the listed subscriber-id prefixes map to a carrier name; a null id throws
			// inside the try and, like any unmatched id, ends at the fallback string below.
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002"))
			{
				return "中国移动";
			}
			else if (IMSI.startsWith("46001"))
			{
				return "中国联通";
			}
			else if (IMSI.startsWith("46003"))
			{
				return "中国电信";
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return "无";
	}
}
