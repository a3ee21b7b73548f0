package com.nortaren.android.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap decoding, scaling, screen capture and saving.
 */
public class BitmapUtil
{

	public static Bitmap decodeResource(Context cxt, int resId)
	{
		return BitmapFactory.decodeResource(cxt.getResources(), resId);
	}

	/**
	 * Decodes a local file; null when it is missing or not an image.
	 */
	public static Bitmap decodeFile(String path)
	{
		if (path == null)
		{
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Draws the activity's window into a new bitmap.
	 */
	public static Bitmap captureScreen(Activity act)
	{
		View view = act.getWindow().getDecorView();
		// Before the first layout the decor view reports 0, and createBitmap throws on a zero
		// size, so the display size is used instead.
		int width = view.getWidth() > 0 ? view.getWidth() : act.getResources().getDisplayMetrics().widthPixels;
		int height = view.getHeight() > 0 ? view.getHeight() : act.getResources().getDisplayMetrics().heightPixels;
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Only this window's views are drawn; other windows such as the status bar are not in the
		// bitmap.
		view.draw(new Canvas(bmp));
		return bmp;
	}

	/**
	 * Writes bmp as a JPEG to path, creating the parent folder.
	 */
	public static void saveBitmap(Context cxt, String path, Bitmap bmp) throws Exception
	{
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
		{
			// The mkdirs result is not checked; if the folder cannot be made, the FileOutputStream
			// below throws.
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			// Quality 90 of 100; JPEG has no alpha, so transparent pixels lose their transparency.
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Scales bmp to the screen width, keeping its aspect ratio.
	 */
	public static Bitmap scaleBitmap(Context cxt, Bitmap bmp)
	{
		DisplayMetrics dm = cxt.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		// A zero width would divide by zero below, so such a bitmap is returned unchanged, as is
		// one already as wide as the screen.
		if (bmp.getWidth() == 0 || width == bmp.getWidth())
		{
			return bmp;
		}
		// long keeps height*width from overflowing int; e.g. 1000x1500 on a 1080-wide screen gives
		// 1500*1080/1000 = 1620.
		int height = (int) ((long) bmp.getHeight() * width / bmp.getWidth());
		// max keeps a very wide, short image at least 1 px high, since createScaledBitmap rejects
		// a height of 0.
		return Bitmap.createScaledBitmap(bmp, width, Math.max(height, 1), true);
	}

	/**
	 * A path on this device rather than a URL.
	 */
	public static boolean isLocalFile(String url)
	{
		return url != null && url.startsWith("/");
	}

	public static boolean isNetworkUrl(String url)
	{
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}
}
