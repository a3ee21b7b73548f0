package com.nortaren.android.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nortaren.android.image.PackageUtils;
import com.nortaren.android.net.Downloader;

/**
 * Downloads an advertised app's APK to PackageUtils.getUpdateApkPath(url) and hands the result
 * ("ok" or an error text) and the file path to the callback on the main thread.
 */
public class TaskLoadThread extends Thread
{
	final TaskBase owner;
	final String url;
	final TaskLoadCallback callback;

	public TaskLoadThread(TaskBase owner, String url, TaskLoadCallback callback)
	{
		super();
		this.owner = owner;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		String apkPath = PackageUtils.getUpdateApkPath(url);
		String result = Downloader.download(url, apkPath, null);

		Message msg = new Message();
		// TaskLoadCallback never reads what.
		msg.what = 0;
		msg.obj = result;
		// TaskLoadCallback reads the path back from the bundle with the key "path".
		msg.getData().putString("path", apkPath);
		// A handler on the main looper makes handleMessage run on the main thread, whichever
		// thread sends. The callback starts an activity and shows notifications.
		new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
