/*
 * Exchanges a WeChat OAuth authorization code for an access token on its own thread and reports
 * the outcome to the given Handler as one Message. The message has what 0 with the parsed
 * JSONObject when the response is non-empty. It has what -2 with a text note when the response is
 * empty, and what -1 with the exception message when building, fetching or parsing fails.
 */
package com.nortaren.android.widget.share;

import android.os.Handler;
import android.os.Message;

import com.nortaren.android.app.AppConfig;
import com.nortaren.android.mgr.MyApplication;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.StringUtils;

import org.json.JSONObject;

final class AccessTokenThread extends Thread {

    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    AccessTokenThread(String code, Handler handler) {
	super();
	this.code = code;
	this.handler = handler;
    }

    final Handler handler;
    final String code;

    @Override
    public void run() {
	// The message is sent after the try/catch, so the handler hears back on success and on failure
	// alike.
	Message msg = new Message();
	try {
	    String uri = AppConfig.wxApiBase(MyApplication.getInstance())
		    + "sns/oauth2/access_token?appid=YOUR_WX_APP_ID"
		    + "&secret=" + WX_APP_SECRET + "&code=" + code
		    + "&grant_type=authorization_code";
	    String res = AppConfig.httpGet(uri);
	    if (StringUtils.isEmpty(res)) {
		// 日志与提示中不带 secret
		String safeUri = uri.replace(WX_APP_SECRET, "***");
		LogUtil.log(getClass(), "_get error, access_token_url=" + safeUri + ", response=" + res);
		msg.what = -2;
		msg.obj = "没有返回结果,uri=" + safeUri;
	    } else {
		// A body that is not JSON throws here and is reported through the catch as what -1.
		JSONObject json = new JSONObject(res);
		msg.what = 0;
		msg.obj = json;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    msg.what = -1;
	    msg.obj = e.getMessage();
	    LogUtil.log(getClass(), "handlerAsync thread Exception, errmsg=" + e.getMessage());
	}
	handler.sendMessage(msg);
    }

}
