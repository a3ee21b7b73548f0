/*
 * Shows the result of a withdrawal submission after closing the loading dialog. The exact string
 * "ok" switches the screen to its success state: the back arrow is hidden, the title changes, the
 * input layout gives way to the result layout, and the submit button is relabelled and rewired to
 * go home. Any other string is shown as a toast.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.LoadingDialog;

class TixianResultHandler extends Handler
{
	final TixianSaveSecond activity; 
	final LoadingDialog dialog;
	
	TixianResultHandler(TixianSaveSecond activity, LoadingDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		UiUtils.dismissDialog(dialog);
		
		String value = (String)msg.obj;
		if (value.equals("ok"))
		{
			activity.findViewById(R.id.left_back).setVisibility(View.GONE);
			
			TextView titleView = activity.findViewById(R.id.tixian_title);
			
			titleView.setText("提现成功");
			
			activity.findViewById(R.id.tixian_putin_layout).setVisibility(View.GONE);
			activity.findViewById(R.id.tixian_ok_layout).setVisibility(View.VISIBLE);
			Button button = activity.findViewById(R.id.tixian_save_btn);
			button.setText("返回首页");
			button.setOnClickListener(new TixianDoneClickListener(this));
		}
		else
		{
			UiUtils.showToast(activity.activity, value);
		}
	}
}
