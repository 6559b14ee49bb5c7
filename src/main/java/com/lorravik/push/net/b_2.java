package com.lorravik.push.net;

import com.lorravik.push.util.g;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form POST to url with params; a() sends it on the calling thread and tells the callback
 * before it returns: a(body) for a 2xx answer without an "error" key, b(error) otherwise.
 */
public class b_2 {

	private static final String TAG = "mpush-net";

	final String a;
	final List<a_2> b;
	final c c;

	public b_2(String url, List<a_2> params, c callback) {
		this.a = url;
		this.b = params;
		this.c = callback;
	}

	/** The "error" of an answer like {"error": "...", "error_code": n}, or null for a success. */
	static String error(String text) {
		try {
			JSONObject json = new JSONObject(text);
			return json.has("error") ? json.optString("error") : null;
		} catch (JSONException e) {
			return null;
		}
	}

	public void a() {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (a_2 p : b) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(p.a, "UTF-8")).append('=')
						.append(URLEncoder.encode(p.b == null ? "" : p.b, "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(a).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) > 0) {
					buf.write(chunk, 0, n);
				}
				in.close();
			}
			String text = buf.toString("UTF-8");
			g.a(TAG, a + " -> " + code + " " + text);
			String error = code / 100 == 2 ? error(text) : "HTTP " + code + " " + text;
			if (error == null) {
				c.a(text);
			} else {
				c.b(error);
			}
		} catch (Exception e) {
			g.b(TAG, a + " failed: " + e);
			c.b(String.valueOf(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
