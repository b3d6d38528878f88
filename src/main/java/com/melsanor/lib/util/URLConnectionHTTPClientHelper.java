/*
 * Does a blocking HTTP POST with HttpURLConnection: it writes the whole body, reads the whole
 * reply into memory, and disconnects in every case.
 */
package com.melsanor.lib.util;

import com.melsanor.lib.global.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLConnectionHTTPClientHelper implements HTTPClientHelper {

	@Override
	public byte[] post(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The constant is taken as seconds and scaled to milliseconds; it bounds both
			// connecting and each read.
			connection.setConnectTimeout(Constants.NET_CONNECT_TIMEOUT * 1000);
			connection.setReadTimeout(Constants.NET_CONNECT_TIMEOUT * 1000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// getInputStream throws an IOException for an error status, so such replies reach the
			// caller as exceptions, not bytes.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				data.write(buffer, 0, n);
			}
			in.close();
			return data.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
