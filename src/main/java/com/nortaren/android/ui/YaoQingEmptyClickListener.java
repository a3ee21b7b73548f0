/*
 * Click listener whose onClick has an empty body, so clicks on the view it is attached to have no
 * effect.
 */
package com.nortaren.android.ui;

import android.view.View;

class YaoQingEmptyClickListener implements View.OnClickListener
{
	final YaoQingFriend friend;
	
	YaoQingEmptyClickListener(YaoQingFriend friend)
	{
		this.friend = friend;
	}
	
	@Override
	public void onClick(View view)
	{
		// Clicks are deliberately ignored
	}
}
