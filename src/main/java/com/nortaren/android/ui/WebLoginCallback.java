/*
 * Share callback that passes each status and data result on to handleResult of the activity held
 * by the given SinaWebViewClient.
 */
package com.nortaren.android.ui;

import com.nortaren.android.widget.share.ShareHelper;

/**
 * 第三方账号登录回调
 */
class WebLoginCallback implements ShareHelper.ShareCallback
{
	final LoginWebviewActivity.SinaWebViewClient handler;

	WebLoginCallback(LoginWebviewActivity.SinaWebViewClient handler)
	{
		this.handler = handler;
	}

	@Override
	public void onResult(int status, String data)
	{
		handler.activity.handleResult(status, data);
	}

}
