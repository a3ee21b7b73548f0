/*
 * Handler tied to the start activity; it receives messages but does nothing with any of them.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;

class AppStartHandler extends Handler
{
	final AppStartActivity activity;
	
	AppStartHandler(AppStartActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
	}
}
