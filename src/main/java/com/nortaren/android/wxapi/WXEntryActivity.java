/*
 * Receives WeChat SDK callbacks: each incoming intent, at creation or when the activity is reused,
 * is passed to the SDK, which calls back onReq or onResp. Requests are only logged. A response
 * shows a toast or, on a successful login, forwards the auth code, state and url to
 * LoginWebviewActivity, and then the activity finishes itself.
 */
package com.nortaren.android.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.ui.BaseActivity;
import com.nortaren.android.ui.LoginWebviewActivity;
import com.nortaren.android.widget.share.WeixinHelper;

/**
 * Receives callbacks from the WeChat SDK: onReq and onResp below.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * Set in onCreate; onNewIntent relies on it already existing.
	 */
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(intent, this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return the new intent, not the
		// launch one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			LogUtil.log(WXEntryActivity.class, "onReq | ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			LogUtil.log(WXEntryActivity.class, "onReq | ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResp(BaseResp resp) {
		String result = null;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "授权拒绝";
			UiUtils.showToast(this, result);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "用户取消";
			UiUtils.showToast(this, result);
			break;
		case BaseResp.ErrCode.ERR_OK:
			result = "成功";
			// A successful response is told apart by its class: a login response opens the web
			// login screen without a toast, a share response shows a toast, and any other type
			// only logs the generic success text.
			if(resp instanceof SendAuth.Resp) {
				SendAuth.Resp loginResp = (SendAuth.Resp)resp;
				Intent intent = new Intent(this, LoginWebviewActivity.class);
				intent.putExtra("from", "login");
				intent.putExtra("sns", "wechat");
				intent.putExtra("code", loginResp.code);
				intent.putExtra("state", loginResp.state);
				intent.putExtra("url", loginResp.url);
				startActivity(intent);
			}
			else if(resp instanceof SendMessageToWX.Resp) {
				result = "分享成功～";
				UiUtils.showToast(this, result);
			}
			break;
		default:
			result = "未知错误";
			UiUtils.showToast(this, result);
			break;
		}
		LogUtil.log(WeixinHelper.class, "onResp | result="+result);
		// Runs after every branch, so the activity closes after each callback.
		WXEntryActivity.this.finish();
	}
}
