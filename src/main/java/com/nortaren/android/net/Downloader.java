package com.nortaren.android.net;

import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a local file, creating its folder first. A partial file is removed on
 * failure.
 */
public class Downloader
{
	/** 下载进度回调 */
	public interface Listener
	{
		void onProgress(int percent);
	}

	/**
	 * @param listener may be null
	 * @return "ok" when the whole body is saved, otherwise an error text
	 */
	public static String download(String url, String destPath, Listener listener)
	{
		File dest = new File(destPath);
		try
		{
			// mkdirs does nothing when the folder exists; if it cannot be made, the
			// FileOutputStream below throws and the catch runs.
			new File(StorageUtils.getParentPath(destPath)).mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
			{
				conn.disconnect();
				return "下载失败(" + code + ")";
			}
			// getContentLength gives -1 when the length is unknown, and progress is then never
			// reported.
			long total = conn.getContentLength();
			long done = 0;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(dest);
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0)
			{
				out.write(b, 0, n);
				done += n;
				// e.g. 4096 of 8192 bytes reports 50; done * 100 is a long, so large files do not
				// overflow.
				if (listener != null && total > 0)
					listener.onProgress((int) (done * 100 / total));
			}
			out.close();
			in.close();
			conn.disconnect();
			return "ok";
		}
		catch (Exception e)
		{
			LogUtil.log(Downloader.class, "download | url=" + url + ", errmsg=" + e.getMessage());
			// Deletes destPath on any failure, including one that happens before the file was
			// opened.
			dest.delete();
			return "下载失败：" + e.getMessage();
		}
	}
}
