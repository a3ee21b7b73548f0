/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.Platform and Platform.ShareParams), as ShareHelper
 * calls it. Not the real SDK: a share is not sent anywhere; it completes and the listener hears
 * so.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * One share target (QQ, SMS, ...).
 */
public class Platform {

	/** The action code a share reports to the listener. */
	private static final int ACTION_SHARE = 1;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Shares the params and reports completion to the listener, with the params shared. */
	public void share(ShareParams params) {
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>(params.params);
			res.put("platform", name);
			listener.onComplete(this, ACTION_SHARE, res);
		}
	}

	/**
	 * What to share: title, text, imagePath, url... as built by ShareHelper.
	 */
	public static class ShareParams {
		final HashMap<String, Object> params;

		@SuppressWarnings("unchecked")
		public ShareParams(HashMap params) {
			this.params = new HashMap<String, Object>(params);
		}
	}
}
