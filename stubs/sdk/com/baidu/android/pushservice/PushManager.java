/*
 * Stand-in for Baidu push: the push manager (com.baidu.android.pushservice.PushManager) that
 * MainActivity calls. Not the real SDK: starting work binds this device at once, with a fresh
 * channel id and user id, and reports the bind to the app's FrontiaPushMessageReceiver as the real
 * service does, by a RECEIVE broadcast.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.Random;
import java.util.UUID;

/**
 * Starts the push service for the app.
 */
public final class PushManager {

	private static final Random random = new Random();

	/**
	 * Starts work: loginType 0 means apiKey is the app's push API key. A missing key
	 * makes the bind fail (error code 1).
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		if (apiKey == null || apiKey.length() == 0) {
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 1);
		} else {
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APPID,
					String.valueOf(Math.abs((long) apiKey.hashCode())));
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, digits(18));
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, digits(19));
		}
		context.sendBroadcast(intent);
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder(n);
		sb.append((char) ('1' + random.nextInt(9)));
		while (sb.length() < n) {
			sb.append((char) ('0' + random.nextInt(10)));
		}
		return sb.toString();
	}
}
