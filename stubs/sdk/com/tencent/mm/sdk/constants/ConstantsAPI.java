/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): ConstantsAPI, the request types
 * wxapi.WXEntryActivity tells apart. Not the real SDK.
 */
package com.tencent.mm.sdk.constants;

/**
 * Types of the requests between the app and WeChat.
 */
public interface ConstantsAPI {
	/** WeChat asks the app for a message. */
	int COMMAND_GETMESSAGE_FROM_WX = 3;

	/** WeChat shows a message the app sent. */
	int COMMAND_SHOWMESSAGE_FROM_WX = 4;
}
