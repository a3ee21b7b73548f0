/*
 * Receives the token-exchange Message from AccessTokenThread on the handler's thread. On what 0 it
 * reads the token fields from the JSON, reports code 7 with the raw JSON to the callback, and
 * starts WeixinUserTask to fetch the profile. On any other code it reports 70 with the error text
 * and shows a toast.
 */
package com.nortaren.android.widget.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nortaren.android.mgr.UserPrefs;
import com.nortaren.android.widget.share.ShareHelper.ShareCallback;

import org.json.JSONObject;

/**
 * 微信登录回调消息处理
 */
final class WeixinLoginHandler extends Handler {

    WeixinLoginHandler(ShareCallback callback, Activity activity, UserPrefs manager,
	    String title, String description) {
	super();
	this.callback = callback;
	this.activity = activity;
	this.manager = manager;
	this.title = title;
	this.description = description;
    }

    final ShareCallback callback;
    final Activity activity;
    final UserPrefs manager;
    final String title;
    final String description;

    @Override
    public void handleMessage(Message msg) {
	switch (msg.what) {
	case 0:
	    // optString does not throw on a missing key, so a JSON body without these fields still
	    // reaches the callback and starts the user task.
	    JSONObject json = (JSONObject) msg.obj;
	    String access_token = json.optString("access_token");
	    String expires_in = json.optString("expires_in");
	    String openid = json.optString("openid");
	    String refresh_token = json.optString("refresh_token");
	    String scope = json.optString("scope");
	    callback.onResult(7, json.toString());
	    // 再次请求微信的用户信息接口，获得用户昵称等等
	    WeixinHelper.WeixinUserTask task = new WeixinHelper.WeixinUserTask(activity, manager,
		    callback, openid, access_token, expires_in, title, description);
	    task.execute();
	    break;
	default:
	    // For what -1 and -2, AccessTokenThread puts a String in obj, so this cast holds for both.
	    String err_msg = (String) msg.obj;
	    callback.onResult(70, "errmsg=" + err_msg);
	    Toast.makeText(activity, "出现异常:" + err_msg, Toast.LENGTH_SHORT).show();
	    break;
	}
    }

}
