/*
 * SMS sender callback that starts registration on a new thread, whatever status it reports; status
 * and errmsg are not read.
 */
package com.nortaren.android.ui;

import com.nortaren.android.widget.SmsSender;

class RegRetryListener implements SmsSender.Callback
{
	final RegStepTwoActivity.SubmitClickListener owner;
	
	RegRetryListener(RegStepTwoActivity.SubmitClickListener owner)
	{
		this.owner = owner;
	}
			
	@Override
	public void onResult(int status, String errmsg)
	{
		Thread t = new Thread(owner.outer.new RegisterRunnable());
		t.start();
	}
}
