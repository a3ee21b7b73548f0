/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the response base class BaseResp, as
 * wxapi.WXEntryActivity calls it. Not the real SDK.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A response WeChat hands back to the app.
 */
public abstract class BaseResp {
	/** Error code: 0 success, negative values failures. */
	public int errCode;

	/** The values of errCode. */
	public interface ErrCode {
		/**
		 * The real SDK adds ERR_COMM, ERR_SENT_FAILED and ERR_UNSUPPORT.
		 */
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
