/*
 * Runs as the Handler.Callback that TaskLoadThread's message reaches on the main looper. It reads
 * the outcome text from msg.obj and the APK path from the data bundle key "path", so both sides
 * must keep those two slots in step. A failed download ends after its notification, with nothing
 * saved or reported. A good one saves the task, reports the download, notifies and opens the
 * installer, in that order.
 */
package com.nortaren.android.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.nortaren.android.R;
import com.nortaren.android.db.TaskDao;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;

import java.io.File;

/**
 * Finishes TaskLoadThread's download on the main thread: the task is saved, the download is
 * reported and the package installer is started. The download notification shows the outcome.
 */
public class TaskLoadCallback implements Handler.Callback
{
	final TaskBase owner;
	final int taskId;

	public TaskLoadCallback(TaskBase owner, int taskId)
	{
		this.owner = owner;
		this.taskId = taskId;
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		Context context = owner.activity;
		String result = (String) msg.obj;
		LogUtil.log(getClass(), "download | task=" + taskId + ", result=" + result);

		// Only the exact text "ok" counts as success; any other text is the error and becomes the
		// notification body.
		if (!result.equals("ok"))
		{
			UiUtils.showNotification(context, context.getString(R.string.app_name), result, false, false);
			return true;
		}

		// 保存任务，安装后 AppReceiver 据此开始计时
		if (owner.task != null)
			TaskDao.getInstance(context).insert(owner.task, StringUtils.currentTime());
		else if (owner.simpleTask != null)
			TaskDao.getInstance(context).insert(owner.simpleTask, StringUtils.currentTime());

		new AdActionSender(context).submitWithUserInfo(taskId, "app", "download");

		UiUtils.showNotification(context, context.getString(R.string.app_name), "下载完成", false, false);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(msg.getData().getString("path"))),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
