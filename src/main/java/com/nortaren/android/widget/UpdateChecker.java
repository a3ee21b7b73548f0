/*
 * checkUpdate starts the server request on a background thread with UpdateCheckHandler. The dialog
 * built for an offer gets two listeners: SayLaterListener only closes it, and RightNowListener
 * downloads from whatever downloadUrl holds when it is clicked. That download runs on its own
 * thread, and its outcome is handled back on the main thread, which shows either a toast or the
 * installer.
 */
package com.nortaren.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.nortaren.android.R;
import com.nortaren.android.image.PackageUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.mgr.UserPrefs;
import com.nortaren.android.net.Downloader;

import java.io.File;

/**
 * Asks the server for a newer version (UpdateRequestThread, UpdateCheckHandler) and offers it;
 * "right now" downloads the APK and opens the installer. A manual check shows a loading dialog
 * and tells the user when there is nothing newer.
 */
public class UpdateChecker
{
	final Activity activity;
	final Context context;
	final UserPrefs userPrefs;
	final boolean manualCheck;
	final PackageInfo packageInfo;
	String downloadUrl;
	LoadingDialog loadingDialog;

	public UpdateChecker(Activity activity, UserPrefs userPrefs, boolean manualCheck)
	{
		this.activity = activity;
		this.context = activity;
		this.userPrefs = userPrefs;
		this.manualCheck = manualCheck;
		this.packageInfo = PackageUtils.getCurrentPackageInfo(activity);
	}

	public void checkUpdate()
	{
		// The loading dialog is shown before the request thread starts, so it stays up for the
		// whole wait; an automatic check leaves loadingDialog null.
		if (manualCheck)
		{
			loadingDialog = UiUtils.createLoadingDialog(activity, activity.getString(R.string.plase_wait));
			UiUtils.showDialog(loadingDialog);
		}
		new UpdateRequestThread(this, new UpdateCheckHandler(this)).start();
	}

	class SayLaterListener implements View.OnClickListener
	{
		final Dialog dialog;

		SayLaterListener(Dialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
		}
	}

	class RightNowListener implements View.OnClickListener
	{
		final Dialog dialog;

		RightNowListener(Dialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			UiUtils.showToast(context, "正在下载新版本…");
			// url and apkPath are fixed before the thread starts, so the download and the
			// installer intent use the same file path.
			final String url = downloadUrl;
			final String apkPath = PackageUtils.getUpdateApkPath(url);
			new Thread()
			{
				@Override
				public void run()
				{
					final String result = Downloader.download(url, apkPath, null);
					// The toast and startActivity go through runOnUiThread because this code runs
					// on the download thread.
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (!result.equals("ok"))
							{
								UiUtils.showToast(context, result);
								return;
							}
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				}
			}.start();
		}
	}
}
