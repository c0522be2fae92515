/*
 * Plain HTTP helpers: readHttp fetches a page body as text, and checkHttp returns only the
 * response status code. Both catch their own errors.
 */
package com.torbetia.alexandrov.library.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	public static String readHttp(String urlPath) {
		StringBuilder html = new StringBuilder();
		HttpURLConnection httpConnection = null;
		try {
			URL url = new URL(urlPath);
			httpConnection = (HttpURLConnection) url.openConnection();
			// Connecting and reading each give up after 3000 ms.
			httpConnection.setConnectTimeout(3000);
			httpConnection.setReadTimeout(3000);
			httpConnection.connect();
			InputStream input = httpConnection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined with no separator, since readLine drops the line endings.
				html.append(line);
			}
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one partway through the read, yields an empty string rather
			// than a partial body.
			html.setLength(0);
		} finally {
			// The connection and its stream are released after a failed read too.
			if (httpConnection != null)
				httpConnection.disconnect();
		}
		return html.toString();
	}

	public static int checkHttp(String urlPath) {
		int respCode = 0;
		try {
			URL url = new URL(urlPath);
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			// Returns 0 when the URL is malformed or the request throws; no HTTP status uses that
			// value.
			respCode = httpConnection.getResponseCode();
			httpConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respCode;
	}
}
