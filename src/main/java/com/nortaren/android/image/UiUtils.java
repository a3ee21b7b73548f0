/*
 * UI helpers: toasts, loading-dialog show and dismiss, an ad detail dialog whose two buttons
 * report through DialogActionListener, login and share launches, and a status-bar notification.
 * Share and invite both hand an image path to YaoQingFriend, while showNotification reopens the
 * app at AppStartActivity.
 */
package com.nortaren.android.image;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nortaren.android.R;
import com.nortaren.android.mgr.MyApplication;
import com.nortaren.android.ui.AppStartActivity;
import com.nortaren.android.ui.LoginWebviewActivity;
import com.nortaren.android.ui.MainActivity;
import com.nortaren.android.ui.YaoQingFriend;
import com.nortaren.android.widget.LoadingDialog;

import java.io.File;

public class UiUtils
{

	public static void showToast(Context cxt, String text)
	{
		Toast.makeText(cxt, text, Toast.LENGTH_SHORT).show();
	}

	// 系统首页
	public static void gotoMain(Activity act)
	{
		// Finishing the caller removes it from the back stack, so Back from the main screen does
		// not return here.
		act.startActivity(new Intent(act, MainActivity.class));
		act.finish();
	}

	public static LoadingDialog createLoadingDialog(Context cxt, String text)
	{
		LoadingDialog result = LoadingDialog.createDialog(cxt);
		result.setMessage(text);
		// Cancelable, so Back can close the dialog without the caller dismissing it.
		result.setCancelable(true);
		return result;
	}

	public static void showDialog(LoadingDialog dlg)
	{
		// Does nothing for null or for a dialog already showing.
		if (dlg != null)
		{
			if (dlg.isShowing() == false)
			{
				dlg.show();
			}
		}
	}

	public static void dismissDialog(LoadingDialog dlg)
	{
		// Does nothing for null or for a dialog already hidden.
		if (dlg != null)
		{
			if (dlg.isShowing())
			{
				dlg.dismiss();
			}
		}
	}

	/**
	 * Receives the ad dialog's button taps: onConfirm from the telephone button, onCancel from the
	 * link button, each after the dialog is dismissed.
	 */
	public static interface DialogActionListener
	{
		void onConfirm();

		void onCancel();

	}

	/**
	 * 显示广告详情弹窗
	 * 
	 * @param context
	 * @param brand
	 * @param content
	 * @param telephone
	 * @param link
	 */
	public static void showAdDialog(Context context, int reward, String brand, String content,
			String telephone, String link, DialogActionListener action, boolean cancelable)
	{
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.ad_detail_dialog);
		dialog.setCanceledOnTouchOutside(true);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER | Gravity.CENTER);

		DisplayMetrics d = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// Width is 90% of the screen width, e.g. 1080 px gives 972; height follows the content.
		lp.width = (int) (d.widthPixels * 0.9);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

		dialogWindow.setAttributes(lp);

		dialog.show();

		TextView pingpai = dialog.findViewById(R.id.ad_pingpai);
		pingpai.setText(brand);
		TextView contentView = dialog.findViewById(R.id.ad_content);
		contentView.setText(content);
		Button sjhm = dialog.findViewById(R.id.ad_telephone);
		Button autolink = dialog.findViewById(R.id.auto_link);
		// An empty telephone or link hides its button; any reward of 0 or more relabels the link
		// button even when it is hidden.
		if (StringUtils.isEmpty(telephone))
		{
			sjhm.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(link))
		{
			autolink.setVisibility(View.GONE);
		}
		if (reward >= 0)
		{
			autolink.setText("下载得红包");
		}
		// Both listeners dismiss the dialog before calling action, which must be non-null for a
		// tap to complete.
		sjhm.setOnClickListener(new ConfirmClickListener(dialog, action));
		autolink.setOnClickListener(new CancelClickListener(dialog, action));

	}

	/**
	 * Instance methods, unlike the rest, so a UiUtils object is needed to call the three login
	 * helpers.
	 */
	public void QQLogin(Activity act)
	{
		// Only the "sns" extra value differs between this launch and the next.
		Intent intent = new Intent(act, LoginWebviewActivity.class);
		intent.putExtra("sns", "qq");
		act.startActivity(intent);
	}

	public void SinaLogin(Activity act)
	{
		Intent intent = new Intent(act, LoginWebviewActivity.class);
		intent.putExtra("sns", "sina");
		act.startActivity(intent);
	}

	public void WechatLogin(Activity act)
	{
		Toast.makeText(act, "暂不支持哦～", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Captures the current screen to share_pic.jpg in the app cache, then opens YaoQingFriend with
	 * type "shanshan"; a failed save only shows a toast, and the activity still starts with the
	 * path set.
	 */
	public static void shareToFriend(Activity act, String activityDescription, String activityUrl)
	{
		Bitmap bmp = BitmapUtil.captureScreen(act);
		String path = StorageUtils.getAppCacheDir() + File.separator + "share_pic.jpg";
		Intent intent = new Intent(act, YaoQingFriend.class);
		intent.putExtra("type", "shanshan");
		intent.putExtra("title", activityDescription);
		intent.putExtra("url", activityUrl);
		intent.putExtra("cut_image_tmp_path", path);
		try
		{
			BitmapUtil.saveBitmap(act, path, bmp);
		}
		catch (Exception e)
		{
			Toast.makeText(act, "出现异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		act.startActivity(intent);
	}

	public static void inviteFriend(Activity act, String activityDescription, String activityUrl)
	{
		MyApplication app = MyApplication.getInstance();
		// The image path comes from the application object rather than a screen capture, and the
		// type is "yaoqing".
		String path = app.createYaoQingImage();
		Intent intent = new Intent(act, YaoQingFriend.class);
		intent.putExtra("type", "yaoqing");
		intent.putExtra("title", activityDescription);
		intent.putExtra("url", activityUrl);
		intent.putExtra("cut_image_tmp_path", path);
		act.startActivity(intent);
	}

	public static void showNotification(Context pContext, String pTitle, String pContent,
			boolean pIsRing, boolean pIsVibrator)
	{
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent, replacing its extras
		// on each call.
		PendingIntent pendingIntent = PendingIntent.getActivity(pContext, 0, new Intent(pContext,
				AppStartActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(pContext);

		builder.setTicker(pContent);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(pTitle);
		builder.setContentText(pContent);// 内容
		builder.setContentIntent(pendingIntent);// 设置通知的具体操作
		builder.setAutoCancel(true);// 设置通知自己主动消失

		if (pIsVibrator)
		{
			builder.setWhen(500L);
		}
		if (pIsRing)
		{
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}

		NotificationManager notificationManager = (NotificationManager) (pContext
				.getSystemService(Context.NOTIFICATION_SERVICE));

		Notification notification = builder.getNotification();
		// Fixed id 1, so each new notification replaces the previous one posted by this method.
		notificationManager.notify(1, notification);
	}

}
