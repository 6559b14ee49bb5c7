/*
 * Runs form-encoded HTTP requests through HttpURLConnection on a pool of five threads and hands
 * the response text to a callback. A caller takes the manager from getInstance, builds a
 * UrlConnectionTask, calls init and setCallBcak, then passes the task to fetchData. On a pool
 * thread, run checks the network, skips a url that is already in flight by way of the static
 * pendingUrls map, and calls executeRequest. executeRequest builds the query or body from the
 * Bundle and adds the app User-Agent. For a logged-in user it also adds a Basic Authorization
 * header, and it turns failures into onResult(false, reason). init may write a WAP proxy into the
 * JVM-wide http.proxyHost and http.proxyPort properties.
 */
package com.iss.yimi.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.iss.yimi.model.User;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UrlManager {
	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";

	private static final int THREAD_POOL_SIZE = 5;
	/**
	 * Both timeouts are in milliseconds: 300000 gives five minutes to connect and five minutes for
	 * each read.
	 */
	private static final int CONNECT_TIMEOUT = 300000;
	private static final int READ_TIMEOUT = 300000;

	private static UrlManager instance = null;
	private ExecutorService executor = null;
	/**
	 * Keyed by url alone, without parameters, so two tasks for the same url with different
	 * parameters also count as duplicates; every access locks the map itself.
	 */
	private static HashMap<String, Object> pendingUrls = new HashMap<String, Object>();

	private UrlManager() {
		if (this.executor == null)
			this.executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
	}

	public static UrlManager getInstance() {
		if (instance == null) {
			instance = new UrlManager();
		}
		return instance;
	}

	public void fetchData(UrlConnectionTask task) {
		this.executor.submit(task);
	}

	public static class UrlConnectionTask implements Runnable {
		private Context ctx = null;
		private String url = null;
		private Bundle params = null;
		private String method = METHOD_POST;
		private UrlCallback callback;
		private static String wapProxyHost = null;

		public void setCallBcak(UrlCallback callback) {
			this.callback = callback;
		}

		/**
		 * ctx is kept because run and executeRequest use it for the network check, the User-Agent
		 * and the logged-in user.
		 */
		public void init(Context ctx, String method, String url, Bundle params) {
			this.ctx = ctx;
			this.method = method;
			this.params = params;

			this.url = url;

			// 判断是否需要走代理
			if (this.needsProxy(ctx)) {
				Properties props = System.getProperties();
				// On the WAP branch the default host may be null, so an empty string is stored and
				// recorded instead. The else branch below clears the properties only if they still
				// hold that recorded value.
				if (Proxy.getDefaultHost() != null)
					props.put("http.proxyHost", Proxy.getDefaultHost());
				else
					props.put("http.proxyHost", "");
				props.put("http.proxyPort", "" + Proxy.getDefaultPort());
				wapProxyHost = props.getProperty("http.proxyHost");
			} else if (wapProxyHost != null
					&& wapProxyHost.equals(System.getProperty("http.proxyHost"))) {
				System.getProperties().remove("http.proxyHost");
				System.getProperties().remove("http.proxyPort");
				wapProxyHost = null;
			}

		}

		@Override
		public void run() {
			if (url == null) {
				throw new IllegalArgumentException("URL must be init!");
			}

			// 0: 没有可用网络
			if (DeviceInfo.getNetworkType(ctx) == 0) {
				if (callback != null) {
					callback.onResult(false, "网络不给力");
				}
				return;
			}

			// A task whose url is already in flight returns without calling its callback at all.
			synchronized (pendingUrls) {
				if (!pendingUrls.containsKey(url)) {
					pendingUrls.put(url, url);
				} else {
					return;
				}
			}

			// executeRequest removes the url in its finally block, so the entry is freed on
			// success and on every failure.
			executeRequest(method);
		}

		/**
		 * 执行http请求
		 * 
		 * @param httpMethod
		 */
		private void executeRequest(String httpMethod) {
			HttpURLConnection conn = null;
			InputStream is = null;
			BufferedReader br = null;
			/* 拼写参数 */
			StringBuffer requestParams = new StringBuffer();

			// Values are appended through toString, URL-encoded. For example, {a:1, b:"x y"} gives
			// "&a=1&b=x%20y", and the leading "&" is stripped wherever it is used.
			if (params != null) {
				for (String key : params.keySet()) {
					// String.valueOf turns a null value into the text null; the key is not
					// skipped.
					requestParams.append("&").append(key).append("=")
							.append(Uri.encode(String.valueOf(params.get(key))));
				}
			}

			try {
				URL urlBase = null;
				if (httpMethod.equals(METHOD_POST)) {
					urlBase = new URL(url);
				} else if (httpMethod.equals(METHOD_GET)) {
					urlBase = new URL(url
							+ "?"
							+ (requestParams.toString().startsWith("&") ? requestParams
									.toString().substring(1) : requestParams
									.toString()));
				}

				// Logs the query-string form even for POST, where the same pairs actually travel
				// in the body.
				LogUtils.e("RequestUrl", url
						+ "?"
						+ (requestParams.toString().startsWith("&") ? requestParams
								.toString().substring(1) : requestParams
								.toString()));
				// A method other than POST or GET leaves conn null, so the first header call
				// throws and the generic catch reports 访问数据异常.
				if (httpMethod.equals(METHOD_POST)) {
					conn = (HttpURLConnection) urlBase.openConnection();
				} else if (httpMethod.equals(METHOD_GET)) {
					conn = (HttpURLConnection) urlBase.openConnection();
				} else {
					conn = null;
				}

				conn.addRequestProperty("User-Agent",
						DeviceInfo.getAppUserAgent(ctx));
				if (httpMethod.equals(METHOD_POST)) {
					LogUtils.write("User-Agent:" + DeviceInfo.getAppUserAgent(ctx));
				}
				// 检验用户是否在登录状态
				User user = UserManager.getInstance().loadUser(ctx);
				// Only a user with both an account and a token gets this header: "Basic" plus the
				// Base64 of account:token. NO_WRAP keeps the value on one line, as a header needs.
				if (user != null && !StringUtils.isEmptyString(user.getAccount())
						&& !StringUtils.isEmptyString(user.getUser_token())) {
					conn.addRequestProperty(
							"Authorization",
							"Basic "
									+ Base64.encodeToString(
											(user.getAccount() + ":" + user
													.getUser_token()).getBytes(),
											Base64.NO_WRAP));
				}
				conn.addRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=utf-8");

				if (httpMethod.equals(METHOD_POST)) {
					conn.setRequestMethod("POST");
				} else if (httpMethod.equals(METHOD_GET)) {
					conn.setRequestMethod("GET");
				}

				// Output must be enabled before getOutputStream is used, and that happens only for
				// POST.
				conn.setDoOutput(httpMethod.equals(METHOD_POST));
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				if (httpMethod.equals(METHOD_POST)) {
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(conn.getOutputStream()));
					// The body is the same pair list as a GET query, minus the leading &.
					writer.write(requestParams.toString().startsWith("&") ? requestParams
							.toString().substring(1) : requestParams.toString());
					// Closing the writer flushes the body before the response is read.
					writer.close();
				}

				is = conn.getInputStream();
				br = new BufferedReader(new InputStreamReader(is));
				String line = null;
				StringBuilder response = new StringBuilder();

				// readLine drops line breaks, so a multi-line body is joined into one string.
				while ((line = br.readLine()) != null) {
					response.append(line);
				}
				// No status code is checked here: any non-empty body counts as success and an
				// empty one as failure.
				if (TextUtils.isEmpty(response.toString())) {
					if (callback != null) {
						callback.onResult(false, "访问数据错误");
					}
				} else {
					if (callback != null) {
						callback.onResult(true, response.toString());
					}
				}

			} catch (SocketTimeoutException e) {
				if (callback != null) {
					callback.onResult(false, "连接超时");
				}
				e.printStackTrace();
			} catch (SocketException e) {
				if (callback != null) {
					callback.onResult(false, "连接异常");
				}
				e.printStackTrace();
			} catch (Exception e) {
				if (callback != null) {
					callback.onResult(false, "访问数据异常");
				}
				e.printStackTrace();
			} finally {
				// The url is released before the streams are closed, so a later task for it can
				// run even if a close fails.
				synchronized (pendingUrls) {
					pendingUrls.remove(url);
				}
				try {
					if (is != null) {
						is.close();
					}
					if (br != null) {
						br.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					// This sits in the inner finally, so the connection is disconnected even when
					// closing a stream throws.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}

		/**
		 * 判断是否需要走代理
		 * 
		 * @return true, 需要代理; false, 不需要代理
		 */
		boolean needsProxy(Context context) {
			boolean result = false;
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conn.getActiveNetworkInfo();
			// No active network, or WIFI, means no proxy. A CDMA subtype needs a default proxy
			// host and port, and other mobile subtypes need "wap" in the extra info.
			if (networkInfo != null
					&& !"WIFI".equals(networkInfo.getTypeName())) {
				if (networkInfo.getSubtypeName().toLowerCase()
						.contains("cdma")) {
					String proxyHost = Proxy.getDefaultHost();
					int proxyPort = Proxy.getDefaultPort();
					if (proxyHost != null && proxyPort != -1) {
						result = true;
					}
				} else if (networkInfo.getExtraInfo() != null
						&& networkInfo.getExtraInfo().contains("wap")) {
					result = true;
				}
			}

			return result;
		}
	}

	/**
	 * url请求回调
	 * 
	 */
	public interface UrlCallback {
		/**
		 * 
		 * @param success
		 *            是否获取数据成功
		 * @param msg
		 *            成功:返回的json串；失败：失败原因
		 */
		public void onResult(boolean success, String msg);
	}
}
