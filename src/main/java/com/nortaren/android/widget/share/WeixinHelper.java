/*
 * Wraps the WeChat SDK for login and web-page sharing. Login has two steps: login sends an OAuth
 * request, and when a code comes back, startLogin runs AccessTokenThread to swap it for a token.
 * WeixinLoginHandler receives that result and starts WeixinUserTask, which fetches the user
 * profile, saves it through ShareHelper.saveRecord and reports through the ShareCallback.
 * shareToFriends checks that WeChat is installed and recent enough, then sends a link message with
 * an optional 120x120 PNG thumbnail to a chat or the timeline.
 */
package com.nortaren.android.widget.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.nortaren.android.app.AppConfig;
import com.nortaren.android.account.ThirdPartyUser;
import com.nortaren.android.mgr.UserPrefs;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.share.ShareHelper.ShareCallback;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class WeixinHelper {

    /**
     * Get wechat
     * 
     * @param context
     * @return {@link IWXAPI} api provided by wechat
     */
    public static IWXAPI getWxApi(Context context) {
	// Creates the API with the app id and registers that id in one step; login, checkWxReady and
	// shareToFriends create their own instances without calling registerApp.
	IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
	api.registerApp("YOUR_WX_APP_ID");
	return api;
    }

    /**
     * Call wechat to login
     * 
     * @param activity
     */
    public static void login(Activity activity) {
	// send oauth request
	final IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
	final SendAuth.Req req = new SendAuth.Req();
	// snsapi_userinfo requests profile access, which the later sns/userinfo call in WeixinUserTask
	// relies on; state is a fixed tag returned with the code.
	req.scope = "snsapi_userinfo";
	req.state = "ordoit_login";
	api.sendReq(req);
    }

    /**
     * Check if wechat was available
     * 
     * @param activity
     * @return boolean return true when wx is available
     */
    public static boolean checkWxReady(Activity activity) {
	IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
	// The install check comes first, so the supported API level is only queried on an installed
	// app; either failure shows a toast and returns false.
	if (!api.isWXAppInstalled()) {
	    UiUtils.showToast(activity, "还没有安装微信哦～");
	    return false;
	}
	if (api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
	    UiUtils.showToast(activity, "微信版本太低哦～");
	    return false;
	}
	return true;
    }

    /**
     * Only code, the OAuth code, is used; state is ignored. The token exchange runs on a
     * background thread and posts its result to WeixinLoginHandler.
     */
    public static void startLogin(final Activity activity, UserPrefs manager, String code,
	    String state, String title, String description, ShareCallback callback) {
	// The handler is created on the calling thread, so startLogin must run on a thread with a
	// Looper, such as the main thread, for the token result to be delivered.
	Handler handler = new WeixinLoginHandler(callback, activity, manager, title, description);
	new AccessTokenThread(code, handler).start();
    }

    // ///////////////////////////////////////////////////
    //
    // 微信分享功能
    //
    // actionType 为 1 时发送到微信朋友圈，否则发送给微信好友
    //
    // //////////////////////////////////////////////////
    public static void shareToFriends(Activity activity, String title, String description,
	    String imgUrl, String weblink, int actionType) {
	LogUtil.log(WeixinHelper.class, "doShareToFriends enter ...");
	IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
	// When the check fails, nothing is sent and the user only sees the toast from checkWxReady.
	if (!checkWxReady(activity)) {
	    return;
	}
	// 初始化一个 WXWebpageObject 对象
	WXWebpageObject webpage = new WXWebpageObject();
	webpage.webpageUrl = weblink;
	// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
	WXMediaMessage msg = new WXMediaMessage(webpage);
	msg.title = title;
	msg.description = description;
	// No thumbnail when imgUrl is not a decodable local file.
	msg.thumbData = createThumbnail(imgUrl);
	SendMessageToWX.Req req = new SendMessageToWX.Req();
	// The transaction tag is "webpage" followed by the millisecond clock, so each request's tag
	// differs per millisecond.
	req.transaction = withTimestamp("webpage");
	req.message = msg;
	if (actionType == 1) {
	    req.scene = SendMessageToWX.Req.WXSceneTimeline;
	} else {
	    req.scene = SendMessageToWX.Req.WXSceneSession;
	}
	api.sendReq(req);
	LogUtil.log(WeixinHelper.class, "doShareToFriends leave.");
    }

    /**
     * 生成 120x120 的缩略图
     * 
     * @param path
     * @return byte thumb image made by specified local path
     */
    public static byte[] createThumbnail(String path) {
	// decodeFile yields null for a missing or undecodable file, and then the message carries no
	// thumbnail.
	Bitmap orgi_image = BitmapFactory.decodeFile(path);
	if (orgi_image == null) {
	    return null;
	}
	// Scales to exactly 120x120 with filtering, ignoring aspect ratio. The original is recycled at
	// once because only the scaled copy is used, and compressToBytes then recycles the copy.
	Bitmap thumb_image = Bitmap.createScaledBitmap(orgi_image, 120, 120, true);
	orgi_image.recycle();
	return compressToBytes(thumb_image, true);
    }

    /**
     * compress specified image to bytes
     * 
     * @param bmp
     * @param needRecycle boolean tell whether needs initiative recycle bitmap
     * @return byte array
     */
    public static byte[] compressToBytes(Bitmap bmp, boolean needRecycle) {
	ByteArrayOutputStream output = new ByteArrayOutputStream();
	// PNG is lossless, so the quality value of 100 does not change the output.
	bmp.compress(CompressFormat.PNG, 100, output);
	// Recycling happens after compress because the bitmap must stay valid while it is written.
	if (needRecycle) {
	    bmp.recycle();
	}
	byte[] result = output.toByteArray();
	try {
	    // Closing a ByteArrayOutputStream has no effect on the bytes, which toByteArray has
	    // already copied.
	    output.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return result;
    }

    /**
     * A null prefix yields just the milliseconds; for example, withTimestamp("webpage") at 1234 ms
     * gives "webpage1234".
     */
    public static String withTimestamp(String prefix) {
	return prefix == null ? String.valueOf(System.currentTimeMillis()) : (prefix + System
		.currentTimeMillis());
    }

    /**
     * Fetches and stores the WeChat profile off the main thread, then reports on the main thread.
     * Success sends callback code 8 with "ok"; failure sends 80 with the error message and shows a
     * toast.
     */
    static class WeixinUserTask extends AsyncTask<Void, Void, Integer> {

	private String errorMessage = "";
	private Activity activity;
	private UserPrefs manager;
	private ShareCallback callback;
	private String openId;
	private String accessToken;
	private String expiresIn;
	private String title;
	private String description;

	public WeixinUserTask(Activity activity, UserPrefs manager, ShareCallback callback,
		String openId, String accessToken, String expiresIn, String title, String description) {
	    this.activity = activity;
	    this.manager = manager;
	    this.callback = callback;
	    this.openId = openId;
	    this.accessToken = accessToken;
	    this.expiresIn = expiresIn;
	    this.title = title;
	    this.description = description;
	}

	// 再次请求微信的用户信息接口，获得用户昵称等等
	protected Integer fetchUserInfo(Void... voids) {
	    int rc = 0;
	    // #获取用户信息
	    // https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
	    String url_moreinfo = AppConfig.wxApiBase(activity) + "sns/userinfo?access_token="
		    + this.accessToken + "&openid=" + openId;
	    // A null or unparsable response makes the JSON parsing below throw inside the try, which
	    // turns it into rc -2 with its message.
	    String res = AppConfig.httpGet(url_moreinfo);
	    try {
		JSONObject moreinfo = new JSONObject(res);
		ThirdPartyUser user = ThirdPartyUser
			.parseWechat(moreinfo, openId, accessToken, expiresIn);
		// saveRecord's database and preference writes run here on the background thread.
		ShareHelper.saveRecord(activity, manager, user);
	    } catch (Exception e) {
		errorMessage = e.getMessage();
		LogUtil.log(getClass(), "QQZoneHelper.aAsyncTask.doInBackground Exception, errmsg="
			+ e.getMessage());
		e.printStackTrace();
		rc = -2;
	    }
	    return rc;
	}

	protected void showResult(Integer rc) {
	    // Any nonzero rc counts as failure; fetchUserInfo returns only 0 or -2.
	    if (rc != 0) {
		callback.onResult(80, "errmsg=" + errorMessage);
		Toast.makeText(activity, "获取用户信息出错：" + errorMessage, Toast.LENGTH_SHORT).show();
	    } else {
		callback.onResult(8, "ok");
		if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(description)) {
		}
	    }
	}

	/**
	 * doInBackground and onPostExecute only delegate, so the work lives in fetchUserInfo and the
	 * UI reporting in showResult.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
	    return fetchUserInfo(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
	    showResult(result);
	}
    }

}
