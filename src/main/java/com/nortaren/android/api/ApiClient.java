/*
 * Each public method passes its own name as the last path segment to call, so a new server
 * operation needs only another one-line wrapper whose string matches the server's method name.
 * call merges the device fields with the caller's map, URL-encodes the result as a form body,
 * posts it and returns either the server's text or the offline tip. Callers tell these apart by
 * parsing the text as JSON, as PhoneLogin does, since the tip is not JSON.
 */
package com.nortaren.android.api;

import android.content.Context;

import com.nortaren.android.app.AppConfig;
import com.nortaren.android.image.DeviceInfo;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.NetworkUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the app's own server. Each operation is a form-encoded POST to
 * &lt;api_base&gt;api/&lt;method name&gt;, where api_base is the manifest meta-data setting; the
 * device fields are added to every request. The reply body (one JSON object, status 0 = success,
 * else msg) is returned as it is; when the server cannot be reached a readable error text is
 * returned instead, never null.
 */
public class ApiClient
{
	/** 注册：step=one 手机号，step=two 验证码与密码 */
	public static String post(Context ctx, Map params)
	{
		return call(ctx, "post", params);
	}

	/** 提现记录 */
	public static String fetchTixianLog(Context ctx, Map params)
	{
		return call(ctx, "fetchTixianLog", params);
	}

	/** 找回密码：step=for_code 取验证码，step=submit 提交新密码 */
	public static String request(Context ctx, Map params)
	{
		return call(ctx, "request", params);
	}

	public static String changePasswd(Context ctx, Map params)
	{
		return call(ctx, "changePasswd", params);
	}

	public static String fetchCoinDetail(Context ctx, Map params)
	{
		return call(ctx, "fetchCoinDetail", params);
	}

	public static String fetchFeedBackList(Context ctx, Map params)
	{
		return call(ctx, "fetchFeedBackList", params);
	}

	public static String submitFeedBack(Context ctx, Map params)
	{
		return call(ctx, "submitFeedBack", params);
	}

	public static String fetchHuodong(Context ctx, Map params)
	{
		return call(ctx, "fetchHuodong", params);
	}

	public static String fetchInviteInfo(Context ctx, Map params)
	{
		return call(ctx, "fetchInviteInfo", params);
	}

	public static String getInviteLog(Context ctx, Map params)
	{
		return call(ctx, "getInviteLog", params);
	}

	public static String fetchTixianStock(Context ctx, Map params)
	{
		return call(ctx, "fetchTixianStock", params);
	}

	public static String tixian(Context ctx, Map params)
	{
		return call(ctx, "tixian", params);
	}

	public static String submitAdAction(Context ctx, Map params)
	{
		return call(ctx, "submitAdAction", params);
	}

	public static String checkUpdate(Context ctx, Map params)
	{
		return call(ctx, "checkUpdate", params);
	}

	/** 赚钱：zhuan_type 为 question、huodong、right_coins 或 app */
	public static String claimCoins(Context ctx, Map params)
	{
		return call(ctx, "claimCoins", params);
	}

	public static String fetchPages(Context ctx, Map params)
	{
		return call(ctx, "fetchPages", params);
	}

	public static String fetchQuestion(Context ctx, Map params)
	{
		return call(ctx, "fetchQuestion", params);
	}

	public static String login(Context ctx, Map params)
	{
		return call(ctx, "login", params);
	}

	/** 发送短信验证码 */
	public static String sendSms(Context ctx, Map params)
	{
		return call(ctx, "sendSms", params);
	}

	/** 校验短信验证码 */
	public static String checkSms(Context ctx, Map params)
	{
		return call(ctx, "checkSms", params);
	}

	private static String call(Context ctx, String method, Map params)
	{
		// The meta-data value is joined as it stands, so api_base must end with a slash; a base
		// ending in / plus method login gives a path ending in /api/login.
		String url = NetworkUtil.getMetaData(ctx, "api_base") + "api/" + method;
		try
		{
			// Device fields are put in first and the caller's params after, so a param with the
			// same key as a device field replaces it.
			HashMap fields = new HashMap();
			DeviceInfo.fillDeviceInfo(fields, ctx);
			fields.putAll(params);

			StringBuilder body = new StringBuilder();
			// Pairs are written in HashMap iteration order, not in the order the caller added
			// them.
			for (Object key : fields.keySet())
			{
				Object value = fields.get(key);
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append('=');
				// A null value is sent as an empty field rather than as the text null.
				body.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A connect or read timeout throws and ends in the catch below, giving the tip without
			// a status code.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			int code = conn.getResponseCode();
			// For codes from 400 up the body comes from the error stream, because getInputStream
			// throws there; for a non-200 code the body is read and then dropped.
			String reply = AppConfig.readBody(code < 400 ? conn.getInputStream() : conn.getErrorStream());
			conn.disconnect();
			if (code != HttpURLConnection.HTTP_OK)
				return AppConfig.NO_NETWORK_TIP + "(" + code + ")";
			return reply;
		}
		catch (Exception e)
		{
			// An unreachable host or a malformed api_base is logged with the method and URL, and
			// the caller gets the tip instead of an exception.
			LogUtil.log(ApiClient.class, method + " | url=" + url + ", errmsg=" + e.getMessage());
			return AppConfig.NO_NETWORK_TIP;
		}
	}
}
