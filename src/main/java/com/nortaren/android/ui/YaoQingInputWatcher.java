/*
 * Text watcher for the share input. On each change it copies the text into shareContent,
 * recomputes the remaining character count and displays it; the other two callbacks do nothing.
 */
package com.nortaren.android.ui;

import android.text.Editable;
import android.text.TextWatcher;

class YaoQingInputWatcher implements TextWatcher
{
	final YaoQingFriend friend;
	
	YaoQingInputWatcher(YaoQingFriend friend)
	{
		this.friend = friend;
	}
	
	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
	{
	}
	
	@Override
	public void afterTextChanged(Editable editable)
	{
	}
	
	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count)
	{
		// This reads the whole field instead of the cs argument, so shareContent matches the input
		// box exactly.
		friend.shareContent = friend.contentInput.getText().toString();
		friend.remainCount = friend.getRemainingCharCount();
		friend.remainCountText.setText("还可以输入:" + friend.remainCount + "个字");
	}
}
