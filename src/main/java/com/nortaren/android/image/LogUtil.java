/*
 * Appends timestamped, level-tagged lines to a log file in the app cache directory, echoing log
 * calls to logcat. One static PrintWriter, opened at class load, serves all writes, and each write
 * first empties the file once it reaches maxSize.
 */
package com.nortaren.android.image;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

/**
 * 日志记录类
 * 
 * 
 */
public class LogUtil
{
	private static PrintWriter writer;

	/**
	 * Fixed at 1, so the level check in log always passes.
	 */
	private static int level = 1;

	/**
	 * 1024 * 1024 = 1,048,576 bytes.
	 */
	private static long maxSize = 1024 * 1024;

	static
	{
		openLogFile();
	}

	private static String formatTag(String tag, String msg)
	{
		return "[" + tag + "] " + msg;
	}

	/**
	 * Every message goes to logcat at error level and to the file with the [E] tag, under the
	 * class's simple name.
	 */
	public static void log(Class clz, String msg)
	{
		String tag = tagOf(clz);
		if (level <= 4)
		{
			Log.e(tag, msg);
			writeLine(formatTag(tag, msg), 4);
		}
	}

	/**
	 * 写入日志
	 * 
	 * @param cont
	 * @param level
	 */
	public static boolean writeLine(String cont, int level)
	{
		boolean success = false;
		String state = Environment.getExternalStorageState();

		if (cont != null || level == 0)
		{
			String tag = "[N/A]";
			// Levels 1 to 4 select [I], [D], [W] or [E]; any other level keeps [N/A].
			switch (level)
			{
				case 1: // INFO
					tag = "[I]";
					break;
				case 2: // DEBUG
					tag = "[D]";
					break;
				case 3: // WARN
					tag = "[W]";
					break;
				case 4: // ERROR
					tag = "[E]";
					break;
			}

			try
			{
				// Writes only when external storage is mounted and the text's byte length is below
				// the free space StorageUtils reports.
				if (state.equals(Environment.MEDIA_MOUNTED)
						&& cont.getBytes().length < StorageUtils.getAvailableStorageSize())
				{
					if (openLogFile())
					{
						long now = System.currentTimeMillis();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String timeNow = formatter.format(now);

						// A line reads "[yyyy-MM-dd HH:mm:ss][W]text" followed by CRLF.
						writer.print("[" + timeNow + "]" + tag + cont);
						writer.print("\r\n");
						writer.flush();
						success = true;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return success;
	}

	public static String tagOf(Class clz)
	{
		return clz.getSimpleName();
	}

	private static boolean openLogFile()
	{
		boolean success = true;

		try
		{
			String fileName = StorageUtils.getAppCacheDir() + java.io.File.separator + "ordoit.log";
			File file = new File(fileName);

			if (file.exists())
			{
				if (file.length() >= maxSize)
				{
					try
					{
						FileOutputStream fos = new FileOutputStream(file);
						fos.write("".getBytes());
						fos.close();
					}
					catch (Exception e)
					{
					}
				}
			}
			else
			{
				file.createNewFile();// 创建新文件
			}
			// 打开文件
			if (writer == null)
			{
				writer = new PrintWriter(new FileOutputStream(file, true), true);
			}
		}
		catch (Exception e)
		{
			Log.e("LogUtil", "openSDFile exception, errmsg=" + e.getMessage());

			success = false;
		}

		return success;
	}
}
