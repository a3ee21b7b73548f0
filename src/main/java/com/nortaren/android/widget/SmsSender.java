package com.nortaren.android.widget;

import android.app.Activity;
import android.os.AsyncTask;

import com.nortaren.android.api.ApiClient;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.UiUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sends an SMS verification code to a phone and checks the code the user typed, through the
 * server's SMS operations (with the sms_appkey/sms_appsecret the server handed out). The work runs
 * off the main thread; the result comes back on the main thread, status 0 meaning ok.
 */
public class SmsSender {

	/** Result of a code check: status 0 ok, else errmsg tells why. */
	public interface Callback {
		void onResult(int status, String errmsg);
	}

	/** Asks for a code to be sent to phone; a failure is shown as a toast. */
	public static void sendVerifyCode(Activity activity, String phone, String appKey, String appSecret) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("appkey", appKey);
		map.put("appsecret", appSecret);
		// A null callback is what makes SmsTask send a code instead of checking one.
		new SmsTask(activity, map, null).execute();
	}

	/** Checks the code the user typed for phone and reports to callback. */
	public static void submitVerifyCode(Activity activity, String phone, String code, String appKey,
			String appSecret, Callback callback) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("code", code);
		map.put("appkey", appKey);
		map.put("appsecret", appSecret);
		new SmsTask(activity, map, callback).execute();
	}

	/** Without a callback it sends a code, with one it checks one. */
	static class SmsTask extends AsyncTask<Void, Void, String> {
		private final Activity activity;
		private final HashMap<String, String> map;
		private final Callback callback;

		SmsTask(Activity activity, HashMap<String, String> map, Callback callback) {
			this.activity = activity;
			this.map = map;
			this.callback = callback;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The operation depends only on whether callback is null.
			return callback == null ? ApiClient.sendSms(activity, map) : ApiClient.checkSms(activity, map);
		}

		@Override
		protected void onPostExecute(String res) {
			int status;
			String msg;
			try {
				JSONObject json = new JSONObject(res);
				status = json.getInt("status");
				// optString gives "" when msg is absent, so a failure toast can be empty.
				msg = json.optString("msg");
			} catch (Exception e) {
				// A reply that is not JSON, or has no status, counts as -1, with the raw reply as
				// the message.
				status = -1;
				msg = res;
			}
			LogUtil.log(SmsSender.class, "sms | phone=" + map.get("phone") + ", status=" + status + ", msg=" + msg);
			// A check reports every status, failures included. A send only toasts a failure;
			// success stays silent.
			if (callback != null) {
				callback.onResult(status, msg);
			} else if (status != 0) {
				UiUtils.showToast(activity, msg);
			}
		}
	}
}
