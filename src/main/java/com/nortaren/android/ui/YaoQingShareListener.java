/*
 * Share callback that closes the progress dialog whatever the result. On status 40 it first opens
 * LoginWebviewActivity for a QQ login and passes along the share text and image URL.
 */
package com.nortaren.android.ui;

import android.content.Intent;

import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.share.ShareHelper;

class YaoQingShareListener implements ShareHelper.ShareCallback
{
	final YaoQingFriend friend;
	final String content;
	final String imageUrl;
	
	YaoQingShareListener(YaoQingFriend friend, String content, String imageUrl)
	{
		this.friend = friend;
		this.content = content;
		this.imageUrl = imageUrl;
	}
	
	@Override
	public void onResult(int status, String errmsg)
	{
		if (status == 40)
		{
			//弹出登录
			UiUtils.dismissDialog(friend.progressDialog);

			Intent intent = new Intent(friend.activity, LoginWebviewActivity.class);
			intent.putExtra("from", "shanshan");
			intent.putExtra("sns", "qq");
			intent.putExtra("content", content);
			intent.putExtra("img_url", imageUrl);  
			// Request code 100 marks this login's result when the activity's onActivityResult
			// receives it.
			friend.startActivityForResult(intent, 100);
		}

		UiUtils.dismissDialog(friend.progressDialog);
	}
}
