/*
 * Handles the update-check response that UpdateRequestThread posts. It closes the owner's loading
 * dialog and parses the JSON. When the server's version_code is higher than the installed one, it
 * stores download_url on the owner and shows an update dialog with later and now buttons. Error
 * statuses, an up-to-date result and parse failures produce only toasts, and only when
 * owner.manualCheck is set.
 */
package com.nortaren.android.widget;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.UiUtils;

import org.json.JSONObject;

class UpdateCheckHandler extends Handler
{
	final UpdateChecker owner;

	UpdateCheckHandler(UpdateChecker owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// The loading dialog is dismissed before parsing, so it closes on success and failure
		// alike.
		UiUtils.dismissDialog(owner.loadingDialog);

		String response = (String)msg.obj;
		try
		{
			JSONObject json = new JSONObject(response);
			int status = json.getInt("status");
			String message;
			if (status == 0)
			{
				int versionCode = json.getInt("version_code");
				// For example, installed 12 and server 13 shows the dialog; an equal or lower
				// server code counts as current.
				if (owner.packageInfo.versionCode < versionCode)
				{
					// 需要更新
					String versionName = json.getString("version_name");
					String updateInfo = json.getString("app_info");
					int appSize = json.getInt("app_size");
					String updateTime = json.getString("update_time");
					owner.downloadUrl = json.getString("download_url");

					// 创建自定义样式dialog
					final Dialog dialog = new Dialog(owner.activity, R.style.MyDialog);
					dialog.setContentView(R.layout.update_dialog);
					// Not cancelable, so back and outside taps do not close it; the listeners for
					// the two buttons receive the dialog.
					dialog.setCancelable(false);
					Window window = dialog.getWindow();
					window.setGravity(Gravity.CENTER);
					owner.activity.getResources().getDisplayMetrics();
					WindowManager.LayoutParams lp = window.getAttributes();

					// 以系统窗口类型显示
					lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

					window.setAttributes(lp);
					
					TextView foundView = dialog.findViewById(R.id.found_new);
					foundView.setText("发现新版本：" + versionName);
					
					TextView updateInfoView = dialog.findViewById(R.id.update_content);
					updateInfoView.setText(updateInfo);
					
					dialog.show();

					dialog.findViewById(R.id.say_later).setOnClickListener(owner.new SayLaterListener(dialog));
					dialog.findViewById(R.id.right_now).setOnClickListener(owner.new RightNowListener(dialog));
				}
				else
				{
					// 提示当前是最新版本
					if (owner.manualCheck)
						UiUtils.showToast(owner.context, "当前已经是最新版本！");
				}
			}
			else
			{
				// 错误提示
				message = json.getString("msg");
				if (owner.manualCheck)
					UiUtils.showToast(owner.context, message);
			}
		}
		catch (Exception ex)
		{
			// On a parse failure, a manual check shows the raw response string as is.
			LogUtil.log(getClass(), "Exception | errmsg=" + ex.getMessage());
			if (owner.manualCheck)
				UiUtils.showToast(owner.context, response);
		}
	}
}
