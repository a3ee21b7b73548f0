/*
 * Network, metadata, hashing and asset helpers: classifies the active connection into type strings
 * that isWifi and DeviceInfo rely on, reads manifest meta-data, hashes text to hex MD5 and reads
 * asset text files.
 */
package com.nortaren.android.image;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;

public class NetworkUtil
{

	/**
	 * 读取meta-data
	 * 
	 * @param ctx
	 * @param name
	 * @return
	 */
	public static String getMetaData(Context ctx, String name)
	{
		// Stays "" only if the package lookup fails; a missing key yields whatever
		// Bundle.getString returns, which is null.
		String value = "";
		try
		{
			ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			value = metaData.getString(name);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return value;
	}

	public static boolean isNetworkAvailable(Context cxt)
	{
		ConnectivityManager connectivity = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnected())
		{
			return true;
		}
		return false;
	}

	public static boolean isWifi(Context cxt)
	{
		return getNetworkType(cxt).equals("NETTYPE_WIFI");
	}

	public static String getNetworkType(Context cxt)
	{
		// Mobile with no extra info, and any type other than mobile or Wi-Fi, stay "none".
		String type = "none";
		ConnectivityManager connectivity = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null)
		{
			int nType = info.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE)
			{
				String extraInfo = info.getExtraInfo();
				if (StringUtils.isEmpty(extraInfo) == false)
				{
					// The comparison ignores case: extra info "CMNET" gives NETTYPE_CMNET, and any
					// other non-empty value falls to NETTYPE_CMWAP.
					if (extraInfo.toLowerCase().equals("cmnet"))
					{
						type = "NETTYPE_CMNET";
					}
					else
					{
						type = "NETTYPE_CMWAP";
					}
				}
			}
			else if (nType == ConnectivityManager.TYPE_WIFI)
			{
				type = "NETTYPE_WIFI";
			}
		}
		return type;
	}

	public static String md5(String param)
	{
		StringBuffer sb = new StringBuffer();
		MessageDigest algorithm = null;
		try
		{
			algorithm = MessageDigest.getInstance("MD5");
			// Hashes the string's bytes in the platform default charset, so non-ASCII input can
			// hash differently under another charset.
			algorithm.update(param.getBytes());
			byte messageDigest[] = algorithm.digest();
			for (int i = 0; i < messageDigest.length; i++)
			{
				// Masks to 0-255 and left-pads with a zero, e.g. byte 0x0A gives t = 10 and "0a",
				// so a full digest yields 32 lowercase hex digits.
				int t = messageDigest[i] & 0xff;
				if (t < 16)
					sb.append(0);
				sb.append(Integer.toHexString(t));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 读取assets目录下文本文件
	 * 
	 * @param context
	 * @param urlPath
	 * @return
	 */
	public static String readAssetFile(final Context context, final String urlPath)
	{
		// Returns null for a null context, empty path or read error; otherwise every line ends
		// with "\n", including the last, e.g. "a\nb" reads back as "a\nb\n".
		String result = null;

		if (context != null && StringUtils.isEmpty(urlPath) == false)
		{
			StringBuilder builder = new StringBuilder("");
			try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context
						.getResources().getAssets().open(urlPath))))
			{
				String line = null;
				while ((line = bufferedReader.readLine()) != null)
				{
					builder.append(line).append("\n");
				}
				result = builder.toString();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return result;

	}

}
