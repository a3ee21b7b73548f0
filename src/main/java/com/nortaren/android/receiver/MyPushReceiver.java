/*
 * Handles callbacks from the Frontia push library. A successful bind (errorCode 0) saves appid,
 * userId and channelId to the user_info preferences. A clicked notification with non-empty custom
 * content stores that content as the push message. Every other callback, including pass-through
 * messages, tag results and unbind, is only logged.
 */
package com.nortaren.android.receiver;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.mgr.UserPrefs;

import java.util.List;

public class MyPushReceiver extends FrontiaPushMessageReceiver {
	
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
		
		LogUtil.log(getClass(), responseString);

        // 绑定成功，保存绑定信息
        if (errorCode == 0) {
        	// These values are saved only on errorCode 0, so a failed bind leaves any earlier ids
        	// in place.
        	UserPrefs userPrefs = new UserPrefs(context, "user_info");
    		userPrefs.setAppid(appid);
    		userPrefs.setUserId(userId);
    		userPrefs.setChannelId(channelId);
        }
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		// Pass-through messages are written to the log but not stored or acted on.
		String messageString = "透传消息 message=\"" + message + "\" customContentString=" + customContentString;
		LogUtil.log(getClass(), messageString);
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
		LogUtil.log(getClass(), responseString);
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        LogUtil.log(getClass(), responseString);
	}

	
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode
                + " tags=" + tags;
        LogUtil.log(getClass(), responseString);
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContent) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description
        + "\" customContent=" + customContent;
        LogUtil.log(getClass(), notifyString);
        
        // When the custom content is empty, nothing is written and any earlier stored message
        // remains.
        if( !StringUtils.isEmpty(customContent) ) {
        	UserPrefs prefs = new UserPrefs(context, "user_info");
        	
        	// Each click overwrites the previous value, so only the latest custom content is kept.
        	prefs.setPushMsg(customContent);
        }
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		// Unbinding does not clear the appid, userId or channelId saved by onBind.
		String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
		LogUtil.log(getClass(), responseString);
	}

	

}
