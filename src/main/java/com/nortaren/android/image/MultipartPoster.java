/*
 * Each text field is written first, then each file, as form-data parts that open with the fixed
 * boundary, and the final boundary closes the body. The reply body is returned whatever the HTTP
 * status, and I/O failures reach the caller as IOException.
 */
package com.nortaren.android.image;

import com.nortaren.android.app.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data POST of text fields and files; returns the reply body.
 */
public class MultipartPoster
{
	/**
	 * Each part opens with -- plus this string, and the body ends with -- plus this string plus
	 * --.
	 */
	private static final String BOUNDARY = "----NortarenFormBoundary7MA4YWxk";

	public static String post(String url, Map<String, String> textParts, Map<String, File> fileParts) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> part : textParts.entrySet())
		{
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
					+ "\"\r\n\r\n").getBytes("UTF-8"));
			// A null text value becomes an empty part.
			out.write((part.getValue() == null ? "" : part.getValue()).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		// Files are copied through this 8 KB buffer, so a large file is never held in memory
		// whole.
		byte[] b = new byte[8192];
		int n;
		for (Map.Entry<String, File> part : fileParts.entrySet())
		{
			// Only the file's name, not its path, is sent as filename.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
					+ "\"; filename=\"" + part.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(part.getValue());
			while ((n = in.read(b)) > 0)
			{
				out.write(b, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();

		int code = conn.getResponseCode();
		// For codes from 400 up the body comes from the error stream, because getInputStream
		// throws there.
		String reply = AppConfig.readBody(code < 400 ? conn.getInputStream() : conn.getErrorStream());
		conn.disconnect();
		return reply;
	}
}
