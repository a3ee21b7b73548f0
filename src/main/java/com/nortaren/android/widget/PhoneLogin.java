/*
 * login sends the request on a new thread and posts the reply back to the UI thread, where
 * onResult parses it; query is the same call under another name. On status 0 the reply builds a
 * User whose uname and passwd are the phone and hash passed in, and that user is stored before the
 * prefs are set. A non-zero status shows the server's msg. A reply that is not JSON, such as the
 * offline tip, or that lacks a field, ends in the catch.
 */
package com.nortaren.android.widget;

import android.app.Activity;

import com.nortaren.android.R;
import com.nortaren.android.account.ThirdPartyUser;
import com.nortaren.android.account.User;
import com.nortaren.android.api.ApiClient;
import com.nortaren.android.db.ThirdPartyUserDao;
import com.nortaren.android.db.UserDao;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.mgr.UserPrefs;
import com.nortaren.android.ui.MyinfoActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Signs in with the phone and MD5 password and keeps the account locally: the reply is saved as
 * the user row and the prefs, and the third-party account is bound to the phone when asked. Not
 * quiet: a loading dialog, then the main screen. Quiet (a refresh): the callback when done.
 */
public class PhoneLogin
{
	final Activity activity;
	final UserPrefs userPrefs;
	final boolean quiet;
	/**
	 * Created only when not quiet and otherwise stays null; onResult passes it to dismissDialog in
	 * both cases.
	 */
	LoadingDialog loadingDialog;

	public PhoneLogin(Activity activity, UserPrefs userPrefs, boolean quiet)
	{
		this.activity = activity;
		this.userPrefs = userPrefs;
		this.quiet = quiet;
	}

	/** 刷新用户信息 */
	public void query(String phone, String passwd, boolean toBind, MyinfoActivity.Callback cb)
	{
		login(phone, passwd, toBind, cb);
	}

	/** 登录，passwd 为 md5 */
	public void login(final String phone, final String passwd, final boolean toBind, final MyinfoActivity.Callback cb)
	{
		if (!quiet)
		{
			loadingDialog = UiUtils.createLoadingDialog(activity, activity.getString(R.string.plase_wait));
			UiUtils.showDialog(loadingDialog);
		}
		new Thread()
		{
			@Override
			public void run()
			{
				HashMap<String, String> map = new HashMap<String, String>();
				if (toBind)
				{
					// The third-party fields go in before phone and passwd, so those two keys win
					// if the fill also sets them.
					ThirdPartyUser.fillUserMap(map, activity, userPrefs.getId3rd());
				}
				map.put("phone", phone);
				map.put("passwd", passwd);
				final String result = ApiClient.login(activity, map);
				// onResult touches the dialog, toasts and activities, so it must run on the UI
				// thread.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						onResult(result, phone, passwd, toBind, cb);
					}
				});
			}
		}.start();
	}

	void onResult(String result, String phone, String passwd, boolean toBind, MyinfoActivity.Callback cb)
	{
		UiUtils.dismissDialog(loadingDialog);
		try
		{
			JSONObject json = new JSONObject(result);
			if (json.getInt("status") != 0)
			{
				UiUtils.showToast(activity, json.getString("msg"));
				return;
			}
			User user = new User();
			user.uname = phone;
			user.passwd = passwd;
			// getDouble, getInt and getString throw on a missing key and getDouble or getInt also
			// on a non-numeric value, which sends the reply to the catch before anything is saved.
			user.coins = (float) json.getDouble("coins");
			user.todayCoins = (float) json.getDouble("today_coins");
			user.allCoins = (float) json.getDouble("all_coins");
			user.level = json.getInt("level");
			user.ranking = json.getInt("ranking");
			user.friendRanking = json.getInt("friend_ranking");
			user.regSrc = json.getString("reg_src");
			user.nickname = json.getString("nickname");
			user.gender = json.getString("gender");
			user.signature = json.getString("signature");
			user.headerImg = json.getString("header_img");
			UserDao.getInstance(activity).insertOrUpdate(user);

			userPrefs.setUname(phone);
			userPrefs.setPasswd(passwd);
			if (toBind)
			{
				// The binding uses the same third-party id whose fields were sent with the
				// request.
				ThirdPartyUserDao.getInstance(activity).bindPhone(userPrefs.getId3rd(), phone);
			}

			if (quiet)
			{
				if (cb != null)
					cb.done();
			}
			else
			{
				UiUtils.gotoMain(activity);
			}
		}
		catch (Exception e)
		{
			// A quiet refresh that fails shows nothing and does not call cb.
			if (!quiet)
				UiUtils.showToast(activity, result);
		}
	}
}
