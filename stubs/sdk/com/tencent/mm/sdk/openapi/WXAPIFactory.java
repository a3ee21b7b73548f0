/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk) and the WeChat app behind it: WXAPIFactory, as
 * WeixinHelper and wxapi.WXEntryActivity call it. Not the real SDK. It behaves as a recent WeChat
 * installed on the device and signed in: a login request is granted at once with a fresh auth
 * code, a share completes; either answer is delivered, as WeChat delivers it, to the app's
 * <package>.wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

/**
 * Creates the app's handle on WeChat.
 */
public final class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context, appId);
	}

	/**
	 * checkSignature is ignored here; the real SDK checks the installed WeChat's signature when it
	 * is true.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context, appId);
	}

	/** The API level the installed WeChat reports. */
	private static final int SUPPORT_API = 0x21020001;

	private static final String EXTRA_ERR_CODE = "wxapi_err_code";
	private static final String EXTRA_CODE = "wxapi_auth_code";
	private static final String EXTRA_STATE = "wxapi_auth_state";
	private static final String EXTRA_URL = "wxapi_auth_url";

	private static final class Api implements IWXAPI {
		private final Context context;
		private final String appId;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return SUPPORT_API;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra(EXTRA_ERR_CODE, 0);
			if (req instanceof SendAuth.Req) {
				String code = UUID.randomUUID().toString().replace("-", "");
				String state = ((SendAuth.Req) req).state;
				intent.putExtra(EXTRA_CODE, code);
				intent.putExtra(EXTRA_STATE, state);
				intent.putExtra(EXTRA_URL, appId + "://oauth?code=" + code + "&state=" + state);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp;
			if (intent.hasExtra(EXTRA_CODE)) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				auth.state = intent.getStringExtra(EXTRA_STATE);
				auth.url = intent.getStringExtra(EXTRA_URL);
				resp = auth;
			} else {
				resp = new SendMessageToWX.Resp();
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
			// Only responses come out of this stub; the real handleIntent also passes WeChat's
			// requests to onReq.
			handler.onResp(resp);
			return true;
		}
	}
}
