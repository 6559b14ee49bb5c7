/*
 * Runs HTTP requests through Apache HttpClient on a shared pool of five threads and reports each
 * result to a callback. A caller takes the manager from getInstance and builds an HttpClientTask.
 * It calls init, and optionally setCallBcak and setFileBundle, then passes the task to fetchData;
 * a pool thread then calls run, which calls sendRequest. init may write a WAP proxy into the
 * JVM-wide http.proxyHost and http.proxyPort properties, and sendRequest reads them back when it
 * builds each client, so every task shares this proxy state. String parameters go into a query
 * string for GET and into a multipart body for POST, where files are added too. Failures reach the
 * callback as onResult(false, reason) instead of being thrown, except a missing url.
 */
package com.iss.yimi.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;

import com.iss.yimi.util.LogUtils;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * http管理类
 * 
 */
public class HttpManager {
	/**
	 * Only METHOD_GET is checked when sending; any other method string, POST included, goes out as
	 * a multipart POST.
	 */
	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";

	/** 线程池中线程的数目 */
	private static final int THREAD_POOL_SIZE = 5;
	/** http连接超时时间 */
	private static final int CONNECT_TIMEOUT = 120000;
	/** http读取超时时间 */
	private static final int SO_TIMEOUT = 30000;

	/**
	 * Created on the first call to getInstance, which is synchronized so that concurrent first
	 * calls share one instance and one pool.
	 */
	private static HttpManager instance = null;
	/**
	 * A fixed pool: at most five tasks run at once, and later submissions wait in the pool's
	 * queue.
	 */
	private ExecutorService executor = null;

	private HttpManager() {
		if (executor == null)
			executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
	}

	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	/**
	 * 声明要在线程中执行的Http请求
	 */
	public void fetchData(HttpClientTask task) {
		// The Future returned by submit is dropped, so an exception that escapes run, such as the
		// missing-url check, is held there and is never seen by the caller or the callback.
		executor.submit(task);
	}

	/**
	 * Holds one request. init and the setters must be called before the task is handed to
	 * fetchData, because run reads these fields on a pool thread.
	 */
	public static class HttpClientTask implements Runnable {
		private String url = null;
		private String method = METHOD_POST;
		private Bundle params = null;
		/**
		 * Maps a part name to a File stored as a Serializable. These parts go only into the
		 * multipart body, so a GET never carries them.
		 */
		private Bundle fileParams = null;
		private HttpCallback callback;
		/**
		 * Static, so every task shares it. It records the proxy host this class last wrote into
		 * the system properties, which lets a later init remove only a proxy it set itself.
		 */
		private static String wapProxyHost = null;

		public void setCallBcak(HttpCallback callback) {
			this.callback = callback;
		}

		public void setFileBundle(Bundle fileBundle) {
			this.fileParams = fileBundle;
		}

		/**
		 * 
		 * @param method
		 *            http方法
		 * @param bundle
		 *            参数
		 */
		public void init(Context context, String method, String url,
				Bundle bundle) {
			this.method = method;
			this.url = url;
			this.params = bundle;
			// On a proxied mobile network the default proxy goes into JVM-wide properties, and
			// sendRequest later copies them into each client. Otherwise the properties are
			// cleared, but only if they still hold the host recorded here.
			if (this.needsProxy(context.getApplicationContext())
					&& Proxy.getDefaultHost() != null) {
				Properties props = System.getProperties();
				props.put("http.proxyHost", Proxy.getDefaultHost());
				props.put("http.proxyPort", "" + Proxy.getDefaultPort());
				wapProxyHost = Proxy.getDefaultHost();
			} else if (wapProxyHost != null
					&& wapProxyHost.equals(System.getProperty("http.proxyHost"))) {
				System.getProperties().remove("http.proxyHost");
				System.getProperties().remove("http.proxyPort");
				wapProxyHost = null;
			}
		}

		@Override
		public void run() {
			// This runs on a pool thread, so the exception goes to the discarded Future and no
			// callback fires.
			if (url == null) {
				throw new IllegalArgumentException("URL must be init!");
			}

			sendRequest(method);
		}

		private void sendRequest(String httpMethod) {
			HttpClient httpClient = null;
			try {
				// 设置超时时间
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						CONNECT_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
				// The proxy that init writes into the JVM's settings is handed on to the client.
				if (System.getProperty("http.proxyHost", "").length() > 0) {
					// init always writes host and port together, so the port property is present
					// whenever the host is.
					ConnRouteParams.setDefaultProxy(httpParams, new HttpHost(System.getProperty("http.proxyHost"), Integer.parseInt(System.getProperty("http.proxyPort"))));
				}
				httpClient = new DefaultHttpClient(httpParams);
				// params must be set; a null Bundle throws here, and the generic catch reports it
				// as 访问数据异常.
				Iterator<String> keys = params.keySet().iterator();
				StringBuilder requestUrl = new StringBuilder();
				requestUrl.append(url).append("?");

				MultipartEntity mulentity = new MultipartEntity();
				String key;
				boolean first = true;
				while (keys.hasNext()) {
					key = keys.next();
					// getString yields null for missing or non-String values, so such entries are
					// left out of both the query string and the multipart body.
					String value = params.getString(key);
					if (value != null) {
						mulentity.addPart(key,
								new StringBody(value, Charset.forName("UTF-8")));

						if (!first)
							requestUrl.append("&");

						requestUrl.append(key)
								.append("=")
								.append(URLEncoder.encode(params.getString(key),
										"UTF-8"));
						first = false;
					}
				}
				if (fileParams != null) {
					Set<String> names = fileParams.keySet();
					for (String name : names) {
						// Each value must be a File; anything else fails the cast and ends in the
						// generic catch.
						File uploadFile = (File) fileParams
								.getSerializable(name);
						mulentity.addPart(name, new FileBody(uploadFile));
					}
				}
				LogUtils.e("RequestUrl", requestUrl.toString());
				HttpResponse res = null;
				// GET sends the built query string and ignores the multipart entity. POST sends
				// the bare url with all string and file parts in the body.
				if (httpMethod.equals(METHOD_GET)) {
					HttpGet httpGet = new HttpGet(requestUrl.toString());
					res = httpClient.execute(httpGet);
				} else {
					HttpPost httpPost = new HttpPost(url);
					httpPost.setEntity(mulentity);
					res = httpClient.execute(httpPost);
				}
				int status = res.getStatusLine().getStatusCode();
				// The body is read whatever the status. For anything other than 200 it is dropped,
				// and the callback gets a fixed message instead.
				String result = EntityUtils.toString(res.getEntity(), "UTF-8");
				if (status != 200) {
					if (callback != null)
						callback.onResult(false, "访问数据错误");
				} else {
					if (callback != null) {
						callback.onResult(true, result);
					}
				}
				res.getEntity().consumeContent();
			} catch (HttpHostConnectException e) {
				LogUtils.e("TAG", "连接异常");
				e.printStackTrace();
				if (callback != null)
					callback.onResult(false, "连接异常");
			} catch (ConnectTimeoutException e) {
				LogUtils.e("TAG", "连接超时");
				e.printStackTrace();
				if (callback != null)
					callback.onResult(false, "连接超时");
			} catch (Exception e) {
				LogUtils.e("TAG", "访问数据异常");
				e.printStackTrace();
				if (callback != null)
					callback.onResult(false, "访问数据异常");
			} finally {
				// Each task builds its own client, so shutting down its connection manager here
				// releases that task's connections on every path.
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
		}

		/**
		 * 判断是否需要代理
		 * 
		 * @return true, 需要代理; false, 不需要代理
		 */
		boolean needsProxy(Context mContext) {
			boolean isProxyNeeded = false;
			ConnectivityManager conn = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conn.getActiveNetworkInfo();
			// No active network, or WIFI, means no proxy. On other networks a CDMA subtype needs a
			// system default proxy host and port, while any other subtype needs "wap" in the
			// network's extra info.
			if (networkInfo != null && !"WIFI".equals(networkInfo.getTypeName())) {
				if (networkInfo.getSubtypeName().toLowerCase()
						.contains("cdma")) {
					String proxyHost = Proxy.getDefaultHost();
					int proxyPort = Proxy.getDefaultPort();
					if (proxyHost != null && proxyPort != -1) {
						isProxyNeeded = true;
					}
				} else if (networkInfo.getExtraInfo() != null
						&& networkInfo.getExtraInfo().contains("wap")) {
					isProxyNeeded = true;
				}
			}
			return isProxyNeeded;
		}
	}

	/**
	 * http请求回调
	 * 
	 */
	public interface HttpCallback {
		/**
		 * 
		 * 
		 * @param success
		 *            是否获取数据成功
		 * @param msg
		 *            成功:返回的json串；失败：失败原因
		 */
		public void onResult(boolean success, String msg);
	}
}
