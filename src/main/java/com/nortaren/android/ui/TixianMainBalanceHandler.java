/*
 * Shows the balance loaded by a background fetch. For a non-null User, the coins are formatted,
 * stored on the activity and displayed after a yuan sign; a null User leaves the view unchanged.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.account.User;
import com.nortaren.android.image.StringUtils;

class TixianMainBalanceHandler extends Handler
{	
	final TixianMain activity;
	
	TixianMainBalanceHandler(TixianMain activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		User u = (User)msg.obj;
		if (u != null)
		{
			activity.coins = StringUtils.formatCoins(u.coins);
			TextView coinsView = activity.findViewById(R.id.home_dangqianyue_money);
			coinsView.setText("￥ " + activity.coins);
		}
	}
}
