/*
 * Two static HTTP helpers built on HttpURLConnection: a JSON POST that parses the reply, and a GET
 * that returns the body stream. Neither throws: failures are logged through LogS and come back as
 * null, so every caller must check for null.
 */
package com.misarel.av.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpComm {

	/**
	 * POSTs the JSON and returns the reply parsed, or null when there is none.
	 */
	public static JSONObject postJsonWithContainer(Context context, String url, JSONObject body, int timeoutMs) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			InputStream in = conn.getInputStream();
			String reply = Utility.readInputStream(in, "UTF-8");
			in.close();
			conn.disconnect();
			// A blank reply gives null; a reply that is not a JSON object throws JSONException,
			// which is caught below and also gives null.
			return reply.trim().isEmpty() ? null : new JSONObject(reply);
		} catch (IOException | JSONException e) {
			LogS.d("HttpComm", "POST " + url + " failed: " + e);
			return null;
		}
	}

	/**
	 * The body as a stream, or null when the server cannot be reached.
	 */
	public static InputStream get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// The stream is handed back unread and the connection stays open; the caller must read
			// and close it.
			return conn.getInputStream();
		} catch (IOException e) {
			LogS.d("HttpComm", "GET " + url + " failed: " + e);
			return null;
		}
	}
}
