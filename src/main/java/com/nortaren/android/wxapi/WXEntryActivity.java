package com.nortaren.android.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.f.a;
import com.tencent.mm.sdk.f.b;
import com.tencent.mm.sdk.f.c;
import com.tencent.mm.sdk.modelmsg.d;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.ui.BaseActivity;
import com.nortaren.android.ui.LoginWebviewActivity;
import com.nortaren.android.widget.share.WeixinHelper;

/**
 * Receives callbacks from the WeChat SDK through the one-letter interface b; both a(...) overloads
 * below are those callbacks.
 */
public class WXEntryActivity extends BaseActivity implements b {
	private a api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		api = c.a(this, "YOUR_WECHAT_APP_ID");
		api.a(intent, this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so a later getIntent() sees this delivery, not the one that
		// started the activity.
		setIntent(intent);
		api.a(intent, this);
	}
	
	@Override
	public void a(com.tencent.mm.sdk.d.a req) {
		// 3: message requested by WeChat, 4: message shown from WeChat
		switch (req.a()) {
		case 3:
			LogUtil.log(WXEntryActivity.class, "onReq | ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
			break;
		case 4:
			LogUtil.log(WXEntryActivity.class, "onReq | ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void a(com.tencent.mm.sdk.d.b resp) {
		String result = null;
		// Negative codes are failures; only 0 branches further on the concrete response type.
		switch (resp.a) {
		case -4:
			result = "授权拒绝";
			UiUtils.showToast(this, result);
			break;
		case -2:
			result = "用户取消";
			UiUtils.showToast(this, result);
			break;
		case 0:
			result = "成功";
			// A successful login does not toast; its code, state and url are handed to
			// LoginWebviewActivity instead.
			if(resp instanceof com.tencent.mm.sdk.modelmsg.c.b) {
				com.tencent.mm.sdk.modelmsg.c.b loginResp = (com.tencent.mm.sdk.modelmsg.c.b)resp;
				Intent intent = new Intent(this, LoginWebviewActivity.class);
				intent.putExtra("from", "login");
				intent.putExtra("sns", "wechat");
				intent.putExtra("code", loginResp.e);
				intent.putExtra("state", loginResp.f);
				intent.putExtra("url", loginResp.g);
				startActivity(intent);
			}
			else if(resp instanceof d.b) {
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
		// Runs on every response code, including success, so this activity never stays open after
		// a callback.
		WXEntryActivity.this.finish();
	}
}
