/*
 * Shares content through ShareSDK and keeps records of third-party accounts. doShare shows a
 * loading dialog, builds the parameter map and hands it to the chosen platform. The platform's
 * ShareListener turns each result into a Message for ShareHandler, which closes the dialog and
 * shows a toast. A delayed DialogDismisser also closes the dialog after two seconds, whatever the
 * outcome. saveRecord links a third-party user to the current app user name and stores the
 * third-party id in preferences; validateText and postWeibo are standalone utilities.
 */
package com.nortaren.android.widget.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.nortaren.android.R;
import com.nortaren.android.account.ThirdPartyUser;
import com.nortaren.android.db.ThirdPartyUserDao;
import com.nortaren.android.mgr.UserPrefs;
import com.nortaren.android.image.LocationHelper;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.MultipartPoster;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Helper for share
 */
public class ShareHelper {

    /**
     * 异步分享的回调函数定义
     */
    public interface ShareCallback {
	/**
	 * Callers in WeixinLoginHandler and WeixinUserTask pass 7 or 8 for success and 70 or 80 for
	 * failure, with obj holding the JSON, "ok" or an "errmsg=" text.
	 */
	void onResult(int what, String obj);
    }

    /**
     * 保存第三方授权用户记录
     * 
     * @param activity
     * @param manager  manage user preference
     * @param user
     */
    public static void saveRecord(Activity activity, UserPrefs manager, ThirdPartyUser user) {
	// The lookup is by uniqueId; when a row exists, the new fields are merged into it and that row
	// is saved, so the account is updated rather than stored twice.
	ThirdPartyUser existed = ThirdPartyUserDao.getInstance(activity).queryByThirdId(
		user.uniqueId);
	if (existed != null) {
	    ThirdPartyUser.mergeInto(user, existed);
	    // The uname field holds the current app user name, linking the third-party account to the
	    // local user.
	    existed.uname = manager.getUname();
	    ThirdPartyUserDao.getInstance(activity).insertOrUpdate(existed);
	} else {
	    user.uname = manager.getUname();
	    ThirdPartyUserDao.getInstance(activity).insertOrUpdate(user);
	}
	// The incoming user's uniqueId is stored either way, which is also the key the lookup used.
	manager.setId3rd(user.uniqueId);
    }

    /**
     * 检验文字长度
     * 
     * @param msg
     * @return int 错误代码 0 for ok
     */
    public static int validateText(String msg) {
	// Returns 0 for 1 to 140 characters, 1 for text that StringUtils.isEmpty rejects, and 2 above
	// 140; for example, a 141-character text gives 2.
	int result = 0;
	if (StringUtils.isEmpty(msg)) {
	    result = 1;
	} else {
	    if (msg.length() > 140) {
		result = 2;
	    }
	}
	return result;
    }

    /**
     * Splits the map into multipart fields: the entry keyed "pic" is taken as a file path and sent
     * as a file part, and every other entry is sent as a text field. Returns the server response,
     * or null when any step throws, including a cast of a key or value that is not a String.
     */
    public static String postWeibo(String url, HashMap map) {
	try {
	    Map<String, String> text_parts = new HashMap<String, String>();
	    Map<String, File> file_parts = new HashMap<String, File>();
	    Set sets = map.keySet();
	    Iterator iter = sets.iterator();
	    for (; iter.hasNext();) {
		String key = (String) iter.next();
		String val = (String) map.get(key);
		if (key.equals("pic")) {
		    file_parts.put(key, new File(val));
		    continue;
		}
		text_parts.put(key, val);
	    }
	    return MultipartPoster.post(url, text_parts, file_parts);
	} catch (Exception e) {
	    LogUtil.log(SinaWeiboHelper.class, "_post_weibo error exception:" + e.getMessage());
	}
	return null;
    }

    /**
     * 构造 shareSDK 所需的分享参数
     * 
     * @param activity
     * @param title  
     * @param content
     * @param imgUrl image url
     * @param url hyper url
     * @param extra  
     * @return HashMap parameters required by shareSDK 
     */
    private static HashMap buildShareParams(String plat_name, Activity activity, String title,
	    String content, String imgUrl, String url, String extra) {

	// The same url feeds titleUrl, url and siteUrl, and the map is later wrapped into
	// Platform.ShareParams.
	final HashMap params = new HashMap();
	params.put("title", title);
	params.put("titleUrl", url); // 标题的超链接
	params.put("text", content);
	params.put("imagePath", imgUrl);
	params.put("url", url);
	params.put("comment", "分享");
	params.put("site", activity.getString(R.string.app_name));
	params.put("siteUrl", url);
	// The location array is read as index 0 for latitude and index 1 for longitude.
	double[] last_known_point = LocationHelper.getLastKnownPosition(activity);
	params.put("latitude", last_known_point[0]);
	params.put("longitude", last_known_point[1]);

	params.put("platform", plat_name);
	params.put("dialogMode", true);
	params.put("shareType", 4);
	// extra
	if (extra.equals("shanshan")) {
	    params.put("url", url);
	} else if (extra.equals("yaoqing")) {
	    params.put("url", url);
	}
	return params;
    }

    /**
     * 使用ShareSDK分享
     * 
     * @param plat_name
     * @param activity
     * @param extra
     * @param title
     * @param content
     * @param thumbImgUrl 图片
     * @param sharedUrl  默认分享url
     */
    public static void doShare(String plat_name, Activity activity, String extra, String title,
	    String content, String thumbImgUrl, String sharedUrl) {
	// The dialog is shown before any work and is closed by ShareHandler on a result, by the catch
	// on an exception, or by the delayed DialogDismisser.
	LoadingDialog prog_dlg = UiUtils.createLoadingDialog(activity, "分享中...");
	UiUtils.showDialog(prog_dlg);

	final ShareHandler handler = new ShareHandler(activity, prog_dlg);
	try {
	    final HashMap params = buildShareParams(plat_name, activity, title, content, thumbImgUrl,
		    sharedUrl, extra);

	    // shareSDK;
	    ShareSDK.initSDK(activity);
	    final Platform platform = ShareSDK.getPlatform(plat_name);
	    // 设置分享事件回调
	    // 注册一个事件回调，用于处理分享之后的结果
	    platform.setPlatformActionListener(new ShareListener(handler));
	    // 执行图文分享
	    Platform.ShareParams sp = new Platform.ShareParams(params);
	    platform.share(sp);

	} catch (Exception e) {
	    UiUtils.dismissDialog(prog_dlg);
	    LogUtil.log(activity.getClass(), "doShare exception, plat_name=" + plat_name + ", errmsg="
		    + e.getMessage());
	    UiUtils.showToast(activity, "分享失败：" + e.getMessage());
	} finally {
	    // Runs whether or not the share threw, closing the dialog after 2000 ms even if the
	    // platform never calls back.
	    new Handler().postDelayed(new DialogDismisser(prog_dlg), 2000);
	}
    }

    /**
     * shareSDK callback
     */
    static class ShareHandler extends Handler {
	ShareHandler(Activity activity, LoadingDialog dialog) {
	    super();
	    this.activity = activity;
	    this.dialog = dialog;
	}

	// /////////////
	//
	// 分享回调消息
	//
	// //////////////
	private Activity activity;
	private LoadingDialog dialog;

	@Override
	public void handleMessage(Message msg) {
	    // Dismissing first means every result closes the progress dialog before its toast appears.
	    UiUtils.dismissDialog(dialog);
	    switch (msg.what) {
	    case 0:
		UiUtils.showToast(activity, "分享成功");
		break;
	    case 1:
		UiUtils.showToast(activity, "分享已取消");
		LogUtil.log(getClass(), "shareSdk | onCancel, ...");
		break;
	    default:
		Throwable t = (Throwable) msg.obj;
		UiUtils.showToast(activity, "分享失败：" + t.getMessage());
		t.printStackTrace();
		LogUtil.log(getClass(), "shareSdk | onError, errmsg=" + t.getMessage());
	    }
	}

    }

    /**
     * 分享结果回调对象
     */
    static class ShareListener implements PlatformActionListener {
	ShareListener(ShareHandler handler) {
	    super();
	    this.handler = handler;
	}

	private ShareHandler handler;

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
	    Message msg = new Message();
	    msg.what = 0;
	    msg.arg1 = action;
	    msg.obj = res;
	    handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
	    Message msg = new Message();
	    msg.what = 2;
	    msg.arg1 = action;
	    msg.obj = t;
	    handler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform platform, int action) {
	    Message msg = new Message();
	    msg.what = 1;
	    msg.arg1 = action;
	    msg.obj = platform;
	    handler.sendMessage(msg);
	}

    }

}
