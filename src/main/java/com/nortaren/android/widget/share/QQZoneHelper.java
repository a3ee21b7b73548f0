package com.nortaren.android.widget.share;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nortaren.android.account.ThirdPartyUser;
import com.nortaren.android.app.AppConfig;
import com.nortaren.android.db.ThirdPartyUserDao;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.MultipartPoster;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.mgr.MyApplication;
import com.nortaren.android.mgr.UserPrefs;
import com.nortaren.android.widget.share.ShareHelper.ShareCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * QQ login (OAuth implicit grant in LoginWebviewActivity) and sharing with the QQ account. The
 * API host is the setting qq_api_base. Results go to the ShareCallback on the main thread: 2
 * logged in (20 failed), 6 shared (60 failed), 40 no QQ login stored.
 */
public class QQZoneHelper {

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /** LoginWebviewActivity watches for this address to come back with the token. */
    private static final String REDIRECT_URI = "http://callback.example";

    /**
     * The QQ authorize page; it redirects to REDIRECT_URI#access_token=..&expires_in=..
     */
    public static String getAuthorizeUrl() {
	// Paths are appended with no leading slash, so qq_api_base must end with "/".
	return AppConfig.qqApiBase(MyApplication.getInstance())
		+ "oauth2.0/authorize?response_type=token&client_id=" + QQ_APP_ID + "&redirect_uri="
		+ Uri.encode(REDIRECT_URI) + "&scope=get_user_info,add_pic_t&display=mobile";
    }

    /**
     * Takes the token from the redirect url, fetches the QQ profile and saves it; when content is
     * given (share mode) it then shares content and imgUrl. Reports 2 (login) or 6 (share).
     */
    public static void handleAuthCallback(Activity activity, UserPrefs manager, String url,
	    String content, String imgUrl, ShareCallback callback) {
	// Either value is null when the redirect lacks it. A null openId always sends the task through
	// the login step.
	new QqTask(activity, manager, callback, param(url, "access_token"), param(url, "expires_in"),
		null, content, imgUrl).execute();
    }

    /**
     * Shares text and a local image with the QQ account stored for this user; 40 when there is
     * none.
     */
    public static void shareToQZone(Activity activity, UserPrefs manager, String text,
	    String imagePath, ShareCallback callback) {
	ThirdPartyUser user = ThirdPartyUserDao.getInstance(activity).queryByUnameAndType(
		manager.getUname(), ThirdPartyUser.PLATFORM_QQ);
	// This 40 is reported at once on the calling thread, not from onPostExecute.
	if (user == null || StringUtils.isEmpty(user.accessToken)) {
	    callback.onResult(40, "need auth");
	    return;
	}
	// The stored openId is passed, so the task skips login and goes straight to sharing.
	new QqTask(activity, manager, callback, user.accessToken, user.expiresIn, user.openId, text,
		imagePath).execute();
    }

    /** The value of name in the url's query or fragment. */
    private static String param(String url, String name) {
	for (String pair : url.split("[?#&]")) {
	    if (pair.startsWith(name + "=")) {
		return Uri.decode(pair.substring(name.length() + 1));
	    }
	}
	return null;
    }

    /**
     * Without an openId it logs in first (openid, profile, saveRecord); with content it shares.
     */
    static class QqTask extends AsyncTask<Void, Void, Integer> {
	private Activity activity;
	private UserPrefs manager;
	private ShareCallback callback;
	private String accessToken;
	private String expiresIn;
	private String openId;
	private String content;
	private String imgUrl;
	private String errorMessage = "";

	QqTask(Activity activity, UserPrefs manager, ShareCallback callback, String accessToken,
		String expiresIn, String openId, String content, String imgUrl) {
	    this.activity = activity;
	    this.manager = manager;
	    this.callback = callback;
	    this.accessToken = accessToken;
	    this.expiresIn = expiresIn;
	    this.openId = openId;
	    this.content = content;
	    this.imgUrl = imgUrl;
	}

	@Override
	protected Integer doInBackground(Void... params) {
	    // failed follows the stage, 20 while logging in and 60 once sharing starts, so the
	    // returned code tells which step threw.
	    int failed = 20;
	    try {
		String base = AppConfig.qqApiBase(activity);
		if (openId == null) {
		    // the openid is answered as callback( {"client_id":..,"openid":..} );
		    String me = AppConfig.httpGet(base + "oauth2.0/me?access_token=" + accessToken);
		    // Example: `callback( {"client_id":"1","openid":"X"} );` is parsed from the first '{'
		    // through the last '}'. With no '{', substring throws and the task reports 20.
		    openId = new JSONObject(me.substring(me.indexOf('{'), me.lastIndexOf('}') + 1))
			    .getString("openid");
		    JSONObject info = new JSONObject(AppConfig.httpGet(base
			    + "user/get_user_info?access_token=" + accessToken + "&oauth_consumer_key="
			    + QQ_APP_ID + "&openid=" + openId));
		    // A missing ret counts as -1, a failure.
		    if (info.optInt("ret", -1) != 0) {
			throw new Exception(info.optString("msg"));
		    }
		    ThirdPartyUser user = ThirdPartyUser.parseQq(info, openId, accessToken, expiresIn);
		    ShareHelper.saveRecord(activity, manager, user);
		    // With no content this is a login only: report 2 and stop.
		    if (StringUtils.isEmpty(content)) {
			return 2;
		    }
		}
		// Set before sharing, so any exception from here on reports 60.
		failed = 60;
		Map<String, String> texts = new HashMap<String, String>();
		texts.put("access_token", accessToken);
		texts.put("oauth_consumer_key", QQ_APP_ID);
		texts.put("openid", openId);
		texts.put("format", "json");
		texts.put("content", content);
		Map<String, File> files = new HashMap<String, File>();
		if (!StringUtils.isEmpty(imgUrl)) {
		    // imgUrl is opened as a local file. Without it the post carries no pic part.
		    files.put("pic", new File(imgUrl));
		}
		JSONObject res = new JSONObject(MultipartPoster.post(base + "t/add_pic_t", texts, files));
		if (res.optInt("ret", -1) != 0) {
		    throw new Exception(res.optString("msg"));
		}
		return 6;
	    } catch (Exception e) {
		// getMessage may be null, and the callback and toast then show "null".
		errorMessage = e.getMessage();
		LogUtil.log(getClass(), "QqTask exception, errmsg=" + errorMessage);
		e.printStackTrace();
		return failed;
	    }
	}

	@Override
	protected void onPostExecute(Integer code) {
	    // Only 2 and 6 count as success. Every other code goes to the callback and is also
	    // toasted: 20 as a login error, any other code as a share error.
	    if (code == 2 || code == 6) {
		callback.onResult(code, "ok");
	    } else {
		callback.onResult(code, "errmsg=" + errorMessage);
		Toast.makeText(activity, (code == 20 ? "QQ登录出错：" : "分享失败：") + errorMessage,
			Toast.LENGTH_SHORT).show();
	    }
	}
    }
}
