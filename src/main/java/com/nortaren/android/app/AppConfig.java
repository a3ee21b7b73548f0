package com.nortaren.android.app;

import android.content.Context;

import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App-wide settings: the offline tip, the third-party API hosts (manifest meta-data, like the
 * app's own api_base) and a plain GET for those APIs.
 */
public class AppConfig
{
	/**
	 * ApiClient returns this in place of a reply when the server cannot be reached, with "(code)"
	 * appended for a non-200 status.
	 */
	public static final String NO_NETWORK_TIP = "网络不可用，请检查网络连接";

	/** 微信接口地址，如 https://api.weixin.qq.com/ */
	public static String wxApiBase(Context ctx)
	{
		return NetworkUtil.getMetaData(ctx, "wx_api_base");
	}

	/** QQ接口地址，如 https://graph.qq.com/ */
	public static String qqApiBase(Context ctx)
	{
		return NetworkUtil.getMetaData(ctx, "qq_api_base");
	}

	/** 新浪微博接口地址，如 https://api.weibo.com/ */
	public static String weiboApiBase(Context ctx)
	{
		return NetworkUtil.getMetaData(ctx, "weibo_api_base");
	}

	/**
	 * GET url and return the body as UTF-8 text; "" when the request fails or the status is not
	 * 200.
	 */
	public static String httpGet(String url)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Unlike ApiClient, a non-200 status gives "" with no code, and its body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				conn.disconnect();
				return "";
			}
			String body = readBody(conn.getInputStream());
			conn.disconnect();
			return body;
		}
		catch (Exception e)
		{
			LogUtil.log(AppConfig.class, "httpGet | url=" + url + ", errmsg=" + e.getMessage());
			return "";
		}
	}

	/** Reads a reply body to its end as UTF-8 text and closes it; null gives "". */
	public static String readBody(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// A null stream skips the loop and gives ""; read returns -1 at the end of the stream.
		while (in != null && (n = in.read(b)) > 0)
		{
			buf.write(b, 0, n);
		}
		if (in != null)
			in.close();
		// Decoding once at the end keeps a multi-byte UTF-8 character whole even when it spans two
		// 4096-byte reads.
		return buf.toString("UTF-8");
	}
}
