/*
 * Button handler set after a successful withdrawal. It returns the user to the main screen through
 * UiUtils.gotoMain.
 */
package com.nortaren.android.ui;

import android.view.View;

import com.nortaren.android.image.UiUtils;

class TixianDoneClickListener implements View.OnClickListener
{
	final TixianResultHandler handler;
	
	TixianDoneClickListener(TixianResultHandler handler)
	{
		this.handler = handler;
	}
	
	@Override
	public void onClick(View view)
	{
		UiUtils.gotoMain(handler.activity.activity);
	}
}
