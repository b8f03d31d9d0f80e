/*
 * Sends a GET, or a POST when a body is given, and returns the whole reply body as text; both
 * public methods go through the one private send.
 */
package com.lannelix.facehr.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求, 返回应答正文
 */
public class HttpSend {

	public static String get(String url) throws Exception {
		return send(url, null);
	}

	/** body 以 application/octet-stream 提交 */
	public static String post(String url, byte[] body) throws Exception {
		return send(url, body);
	}

	private static String send(String url, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			// A status of 400 or above reads the error stream instead, so an error page comes back
			// as text rather than as an exception.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// A null stream skips the loop and the method returns an empty string.
			while (in != null && (n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			// Runs even when reading throws, so the connection is released on every path.
			conn.disconnect();
		}
	}
}
