/*
 * Handler that keeps a reference to its AdActionSender and does nothing with the messages it
 * receives.
 */
package com.nortaren.android.widget;

import android.os.Handler;
import android.os.Message;

class AdActionHandler extends Handler
{
	final AdActionSender owner;

	AdActionHandler(AdActionSender owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg)
	{
	}
}
