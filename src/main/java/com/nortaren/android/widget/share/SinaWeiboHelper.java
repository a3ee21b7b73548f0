package com.nortaren.android.widget.share;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nortaren.android.account.ThirdPartyUser;
import com.nortaren.android.app.AppConfig;
import com.nortaren.android.db.ThirdPartyUserDao;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.mgr.MyApplication;
import com.nortaren.android.mgr.UserPrefs;
import com.nortaren.android.widget.share.ShareHelper.ShareCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sina Weibo login (OAuth code grant in LoginWebviewActivity) and posting with the Weibo account.
 * The API host is the setting weibo_api_base. Results go to the ShareCallback on the main thread:
 * 5 logged in (50 failed), 3 shared (30 failed), 10 no Weibo login stored.
 */
public class SinaWeiboHelper {

    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";

    /** LoginWebviewActivity watches for this address to come back with ?code= */
    private static final String REDIRECT_URI = "http://callback.example";

    /**
     * The Weibo authorize page; it redirects to REDIRECT_URI?code=..
     */
    public static String getAuthorizeUrl() {
	// Paths are appended with no leading slash, so weibo_api_base must end with "/".
	return AppConfig.weiboApiBase(MyApplication.getInstance())
		+ "oauth2/authorize?client_id=" + WEIBO_APP_KEY + "&redirect_uri="
		+ Uri.encode(REDIRECT_URI) + "&response_type=code&display=mobile";
    }

    /**
     * Exchanges the code in the redirect url for a token, fetches the Weibo profile and saves it;
     * when content is given (share mode) it then posts content and imgUrl. Reports 5 (login) or 3
     * (share).
     */
    public static void handleAuthCallback(Activity activity, UserPrefs manager, String url,
	    String content, String imgUrl, ShareCallback callback) {
	// getQueryParameter gives null when the url has no code, and the task then skips the login
	// step.
	new WeiboTask(activity, manager, callback, Uri.parse(url).getQueryParameter("code"), null,
		content, imgUrl).execute();
    }

    /**
     * Posts text and a local image with the Weibo account stored for this user; 10 when there is
     * none.
     */
    public static void shareToWeibo(Activity activity, UserPrefs manager, String text,
	    String imagePath, ShareCallback callback) {
	ThirdPartyUser user = ThirdPartyUserDao.getInstance(activity).queryByUnameAndType(
		manager.getUname(), ThirdPartyUser.PLATFORM_SINA_WEIBO);
	if (user == null || StringUtils.isEmpty(user.accessToken)) {
	    callback.onResult(10, "need auth");
	    return;
	}
	// A null code skips login and posts with the stored token.
	new WeiboTask(activity, manager, callback, null, user.accessToken, text, imagePath).execute();
    }

    /**
     * With a code it logs in first (token, profile, saveRecord); with content it posts.
     */
    static class WeiboTask extends AsyncTask<Void, Void, Integer> {
	private Activity activity;
	private UserPrefs manager;
	private ShareCallback callback;
	private String code;
	private String accessToken;
	private String content;
	private String imgUrl;
	private String errorMessage = "";

	WeiboTask(Activity activity, UserPrefs manager, ShareCallback callback, String code,
		String accessToken, String content, String imgUrl) {
	    this.activity = activity;
	    this.manager = manager;
	    this.callback = callback;
	    this.code = code;
	    this.accessToken = accessToken;
	    this.content = content;
	    this.imgUrl = imgUrl;
	}

	@Override
	protected Integer doInBackground(Void... params) {
	    // 50 while logging in, 30 once posting starts, so the returned code tells which step
	    // threw.
	    int failed = 50;
	    try {
		String base = AppConfig.weiboApiBase(activity);
		if (code != null) {
		    // The redirect_uri must be the same one sent to the authorize page, or the code
		    // exchange is refused.
		    JSONObject token = new JSONObject(AppConfig.httpGet(base
			    + "oauth2/access_token?client_id=" + WEIBO_APP_KEY + "&client_secret="
			    + WEIBO_APP_SECRET + "&grant_type=authorization_code&code=" + code
			    + "&redirect_uri=" + Uri.encode(REDIRECT_URI)));
		    // An error reply has no access_token, so getString throws and the task reports 50.
		    accessToken = token.getString("access_token");
		    String uid = token.getString("uid");
		    JSONObject info = new JSONObject(AppConfig.httpGet(base
			    + "2/users/show.json?access_token=" + accessToken + "&uid=" + uid));
		    // A failed profile read comes back as a reply carrying error_code.
		    if (info.has("error_code")) {
			throw new Exception(info.optString("error"));
		    }
		    ThirdPartyUser user = ThirdPartyUser.parseWeibo(info, uid, accessToken,
			    token.optString("expires_in"));
		    ShareHelper.saveRecord(activity, manager, user);
		    // With no content this is a login only: report 5 and stop.
		    if (StringUtils.isEmpty(content)) {
			return 5;
		    }
		}
		failed = 30;
		// 0 means the text is fine, 1 means empty; any other value is reported as longer than 140.
		int valid = ShareHelper.validateText(content);
		if (valid != 0) {
		    throw new Exception(valid == 1 ? "内容不能为空" : "内容不能超过140字");
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", accessToken);
		map.put("status", content);
		if (!StringUtils.isEmpty(imgUrl)) {
		    // The presence of pic switches the endpoint to upload.json.
		    map.put("pic", imgUrl);
		}
		JSONObject res = new JSONObject(ShareHelper.postWeibo(base
			+ (map.containsKey("pic") ? "2/statuses/upload.json" : "2/statuses/update.json"),
			map));
		// Success is recognised only by an id in the reply.
		if (!res.has("id")) {
		    throw new Exception(res.optString("error"));
		}
		return 3;
	    } catch (Exception e) {
		errorMessage = e.getMessage();
		LogUtil.log(getClass(), "WeiboTask exception, errmsg=" + errorMessage);
		e.printStackTrace();
		return failed;
	    }
	}

	@Override
	protected void onPostExecute(Integer code) {
	    // Only 5 and 3 count as success. Every other code goes to the callback and is also
	    // toasted: 50 as a login error, any other code as a share error.
	    if (code == 5 || code == 3) {
		callback.onResult(code, "ok");
	    } else {
		callback.onResult(code, "errmsg=" + errorMessage);
		Toast.makeText(activity, (code == 50 ? "微博登录出错：" : "分享失败：") + errorMessage,
			Toast.LENGTH_SHORT).show();
	    }
	}
    }
}
