/*
 * Hosts a WebView that loads either a URL or raw HTML taken from the intent extras, and connects
 * the page to native screens. A relative URL is put under a fixed base host, and every URL gets a
 * t timestamp appended. Two JavaScript interfaces are installed. The first is a CustomizationJs
 * object, whose JsBridge handles login, bindMobile, share-customisation and back actions. The
 * second is ShareMethod, which covers sharing, network checks and login. Actions that open another
 * screen store the page's callback id in pendingCallbackId, and onActivityResult passes it back
 * through CustomizationJs when that screen returns OK.
 */
package com.iss.yimi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iss.mikejz.R;
import com.iss.yimi.activity.account.FirstVerifyMobileActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.msg.contact.ChatSessionManager;
import com.iss.yimi.activity.msg.map.MapNavigator;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.activity.work.request.ServiceCenterBaseLoader;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.ShareItem;
import com.iss.yimi.model.User;
import com.iss.yimi.social.ShareManager;
import com.iss.yimi.util.CustomizationJs;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.DeviceUtil;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.SharePopup;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the title-bar back and share buttons and the submit button
 * all go through onClick.
 */
public class WebViewActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = WebViewActivity.class.getSimpleName();

	public static final String TITLE_KEY = "title";

	public static final String URL_KEY = "url";

	public static final String SHARE_KEY = "share";

	public static final String HTML_KEY = "html";

	public static final String JOB_ID_KEY = "job_id";

	/**
	 * Company id extra. When it is non-empty, the address bar and its submit button are shown, and
	 * the id is appended as qiye_id to relative share URLs.
	 */
	public static final String COMPANY_ID_KEY = "qiye_id";

	public static final String COMPANY_NAME_KEY = "qiye_nick";

	private final int requestCodeBase = 10000;

	/**
	 * Request code 10001, used by openLogin. handlerMessage also matches it as a message what
	 * value.
	 */
	private final int requestCodeLogin = requestCodeBase + 1;

	/**
	 * Has the same value as requestCodeLogin. A login started through to_login therefore returns
	 * through the onActivityResult branch that reloads the current page.
	 */
	private final int requestCodeLoginAlt = requestCodeBase + 1;

	/**
	 * Request code for the image picker. The Lollipop and older paths both use it, and
	 * onActivityResult tells them apart by API level.
	 */
	private static final int REQUEST_FILE_CHOOSER = 1;

	private WebView webView = null;

	private String pageTitle = null;

	private String currentUrl = null;

	private SharePopup sharePopup;

	/**
	 * Single-Uri callback stored by the openFileChooser overloads. It is answered once in
	 * onActivityResult and then set to null.
	 */
	private ValueCallback<Uri> uploadCallback;
	/**
	 * Uri-array callback stored by onShowFileChooser. It gets an empty array when nothing was
	 * picked.
	 */
	private ValueCallback<Uri[]> uploadCallbackLollipop;

	/**
	 * Bridge object that pages see as YmJSBridge. It is created in initWebView, so onClick and
	 * onActivityResult rely on initWebView having run.
	 */
	CustomizationJs customization;

	/**
	 * Callback id from the latest login, bindMobile, onymshare or onback bridge action; each of
	 * these actions overwrites it.
	 */
	private String pendingCallbackId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		// Without extras there is nothing to show, so the screen shows a toast and closes before
		// any view setup.
		if (getIntent().getExtras() == null) {
			// check parameter 
			DialogUtils.showToast(getApplicationContext(), "没有传入必须参数，请重试！");
			finish();
		} else {
			initViews();
			// Must run before loadUrl, because it creates webView and customization, and both are
			// used right below.
			initWebView();
			if (getIntent().getExtras().containsKey(URL_KEY)) {
				String url = getIntent().getExtras().getString(URL_KEY);

				// A relative path such as jobs/list is placed straight after the base host.
				if (!url.startsWith("http")) {
					url = "https://api.jobs.example:443/" + url;
				}
				// The timestamp defeats caching. For example, a?b=1 becomes a?b=1&t=<millis>,
				// while a becomes a?t=<millis>.
				if (url.indexOf("?") != -1) {
					url = url + "&t=" + System.currentTimeMillis();
				} else {
					url = url + "?t=" + System.currentTimeMillis();
				}
				customization.setOpenedUrl(url);
				loadUrl(url);
				
				LogUtils.e("WebViewActivity", "url:" + url);
				
				// Opening the activity list or the work notice list marks the matching chat
				// session as read (type 4 or 5, each with its fixed peer id). This happens only
				// when a user account is loaded.
				if (url.startsWith(ApiUrls.getActivityUrl())) {
					User user = UserManager.getInstance().loadUser(getApplicationContext());
					if (user.getAccount() != null) {
						ChatSessionManager.getInstance().markSessionRead(this, user.getAccount(), 4,
								"yimihuodong@127.0.0.1");
					}
				} else if(url.startsWith(ApiUrls.getWorkNoticeListUrl(""))) {
					User user = UserManager.getInstance().loadUser(getApplicationContext());
					if(user.getAccount() != null){
						ChatSessionManager.getInstance().markSessionRead(this, user.getAccount(), 5,
								"yimiwork_001@127.0.0.1");
					}
				}
			} else if (getIntent().getExtras().containsKey(HTML_KEY)) {
				// Raw HTML is loaded with an empty base URL and history URL. It is used only when
				// no URL extra is present.
				webView.loadDataWithBaseURL("",
						getIntent().getExtras().getString(HTML_KEY),
						"text/html", "UTF-8", "");
			}
		}
	}

	public void initViews() {
		setBtnLeft(R.drawable.btn_back, this);
		// Reads extras without a null check; onCreate calls this only after confirming extras
		// exist.
		setTitle(getIntent().getExtras().getString(TITLE_KEY));
		if (getIntent().getExtras().containsKey(COMPANY_ID_KEY)
				&& !StringUtils.isEmptyString(getIntent().getExtras()
						.getString(COMPANY_ID_KEY))) {
			findViewById(R.id.works_info_address).setVisibility(View.VISIBLE);
			findViewById(R.id.submit).setOnClickListener(this);
		}
		// The share button appears only when the share extra is exactly the string 1.
		if (getIntent().getExtras().containsKey(SHARE_KEY)
				&& "1".equals(getIntent().getExtras().getString(SHARE_KEY))) {
			setBtnRight(R.drawable.icon_share, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the share manager first, whatever its request code, before the
		// branches below.
		ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);

		if(requestCode == REQUEST_FILE_CHOOSER){
			// Which callback was stored depends on API level: onShowFileChooser fills the array
			// one, and the openFileChooser overloads fill the single one.
			if (DeviceUtil.isLollipopOrLater()) {
				if (uploadCallbackLollipop != null) {
					Uri result = null;
					if (data != null && resultCode == RESULT_OK) {
						result = data.getData();
					}

					if (result != null) {
						uploadCallbackLollipop.onReceiveValue(new Uri[]{result});
					} else {
						// A cancelled or failed pick still answers the page, with an empty array.
						uploadCallbackLollipop.onReceiveValue(new Uri[]{});
					}

					uploadCallbackLollipop = null;
				}
			} else {
				if (uploadCallback != null) {
					Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
					uploadCallback.onReceiveValue(result);
					uploadCallback = null;
				}
			}
		}else if (requestCode == requestCodeLoginAlt) {
			if (resultCode == RESULT_OK) {
				// After a successful login, the same page is reloaded so the new auth header and
				// cookie are sent.
				loadUrl(this.webView.getUrl());
			}
		} else if(requestCode==CustomizationJs.REQUEST_WEB_TO_LOGIN){
			if (resultCode == RESULT_OK) {
				// Tells the page that login finished, using the stored callback id. A cancelled
				// login sends nothing back.
				customization.callback(pendingCallbackId, "login");
			}
			
		}else if(requestCode==CustomizationJs.REQUEST_WEB_TO_BINDMOBILE){
			if (resultCode == RESULT_OK) {
				customization.callback(pendingCallbackId, "bindMobile");
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void initWebView() {
		webView = (WebView) this.findViewById(R.id.webview);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images stay blocked until onPageFinished turns this setting off.
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		
		customization = new CustomizationJs(this,webView);
		// Share and back customisation live as state inside this anonymous bridge. onInvoke
		// records that state and onCallback acts on it.
		customization.setJsIndentBridge(new CustomizationJs.JsBridge() {
			private String shareCustomizedName;
			private String backCustomizedName;
			private boolean shareCustomized=false;
			private boolean backCustomized=false;
			@Override
			public void onInvoke(String action, String callback,
					String parameters) {
				// login and bindMobile open a native screen for a result. The reply reaches the
				// page through onActivityResult using pendingCallbackId.
				if (action.equals("login")) {
					pendingCallbackId=callback;
					  startOtherActivity(LoginActivity.class, null, CustomizationJs.REQUEST_WEB_TO_LOGIN);
					
				}else if(action.equals("bindMobile")){
					pendingCallbackId=callback;
					  startOtherActivity(FirstVerifyMobileActivity.class, null, CustomizationJs.REQUEST_WEB_TO_BINDMOBILE);
				}else if(action.equals("onymshare")){
					pendingCallbackId=callback;
					try {
						boolean iscustomized=false;
						// Parameters are JSON. For example,
						// {"customized":true,"customizedName":"doShare","imgType":1} makes the
						// share button call doShare() and switches the right button to the help
						// icon. A missing or empty customizedName turns customisation off, and
						// malformed JSON is only printed, leaving earlier state as it was.
						JSONObject obj = new JSONObject(parameters);
						iscustomized=obj.optBoolean("customized", false);
						shareCustomized=iscustomized;
						int type = obj.optInt("imgType", 0);
						if(type==1){
							WebViewActivity.this.setBtnRight(R.drawable.web_img_help, WebViewActivity.this);
						}
						shareCustomizedName = obj.optString("customizedName", "");
						if(StringUtils.isEmptyString(shareCustomizedName)){
							shareCustomized=false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else if(action.equals("onback")) {
					pendingCallbackId = callback;
					try {
						boolean iscustomized = false;
						// Same JSON shape as onymshare, here controlling the title-bar back
						// button.
						JSONObject obj = new JSONObject(parameters);
						iscustomized = obj.optBoolean("customized", false);
						backCustomized = iscustomized;
						backCustomizedName = obj.optString("customizedName", "");
						if (StringUtils.isEmptyString(backCustomizedName)) { 
							backCustomized = false; 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(action.equals("back")) {
					WebViewActivity.this.finish();
				}
			}

			@Override
			public boolean onCallback(String action, String callback) {
				boolean bReturn = false;
				if (callback.equals("onymshare")) {
					if (shareCustomized) {
						String javaScript = "javascript:" + shareCustomizedName
								+ "()";
						webView.loadUrl(javaScript);
					}
					bReturn=shareCustomized;
				} else if(callback.equals("onback")) {
					if (backCustomized) {
						String javaScript = "javascript:" + backCustomizedName
								+ "()";
						webView.loadUrl(javaScript);
					}
					bReturn=backCustomized;
				}
				return bReturn;
			}
		});
		webView.addJavascriptInterface(customization,"YmJSBridge");
		
		Log.e("YmJSBridge", customization.toString());
		
		// Second interface, named yimi_activity_share. WebView calls interface methods off the UI
		// thread, so share posts its UI work to the view.
		webView.addJavascriptInterface(new ShareMethod(),
				"yimi_activity_share");
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setSupportZoom(true);
		// Enables pinch zoom without the on-screen zoom buttons, only on Honeycomb and later.
		if (DeviceUtil.isHoneycombOrLater()) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
		}
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setUserAgentString(
				DeviceInfo.getWebViewUserAgent(this));
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				LogUtils.e(TAG, "setWebChromeClient onJsAlert url:" + url
						+ " message:" + message);
				if (!WebViewActivity.this.isFinishing()) {
					DialogUtils.showPromptWithDismiss(WebViewActivity.this, 0,
							false, getString(R.string.prompt), message,
							getString(R.string.confirm), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									result.confirm();
								}
							}, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									result.cancel();
								}
							});
				}
				return true;
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				LogUtils.e(TAG,
						"setWebChromeClient onCreateWindow resultMsg:"
								+ resultMsg.toString());
				WebView href = new WebView(WebViewActivity.this);
				href.getSettings().setJavaScriptEnabled(true);
				href.setWebChromeClient(this);
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(href);
				resultMsg.sendToTarget();

				return true;
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				uploadCallbackLollipop = filePathCallback;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");

				startActivityForResult( Intent.createChooser( i, "选择图片" ), REQUEST_FILE_CHOOSER );
				return true;
			}

			// These overloads have no @Override because older WebViews look them up by name. Each
			// one stores the single callback and opens the same image chooser.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				LogUtils.e(TAG,
						"setWebChromeClient openFileChooser acceptType:" + acceptType
								+ " capture:" + capture);
				uploadCallback = uploadMsg;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");

				startActivityForResult( Intent.createChooser( i, "选择图片" ), REQUEST_FILE_CHOOSER );

			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				LogUtils.e(TAG,
						"setWebChromeClient openFileChooser acceptType:" + acceptType);
				uploadCallback = uploadMsg;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");

				startActivityForResult( Intent.createChooser( i, "选择图片" ), REQUEST_FILE_CHOOSER );

			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				LogUtils.e(TAG, "setWebChromeClient openFileChooser");
				uploadCallback = uploadMsg;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");

				startActivityForResult( Intent.createChooser( i, "选择图片" ), REQUEST_FILE_CHOOSER );

			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				pageTitle = title;
			}
		});
		// On Gingerbread and later, downloads go to the system DownloadManager over Wi-Fi or
		// mobile data. Older devices hand the URL to any app that can view it.
		webView.setDownloadListener(new DownloadListener() {
			@SuppressLint("NewApi")
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				LogUtils.e(TAG, "setDownloadListener onDownloadStart");
				Uri uri = Uri.parse(url);
				if (DeviceUtil.isGingerbreadOrLater()) {
					DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(uri);
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
							| DownloadManager.Request.NETWORK_MOBILE);
					// The title is everything after filename= in the header. For example,
					// attachment; filename="a.pdf" gives "a.pdf", with the quotes kept.
					if (contentDisposition != null && contentDisposition.indexOf("filename=") >= 0) {
						request.setTitle(contentDisposition
								.substring(contentDisposition.indexOf("filename=")
										+ "filename=".length()));
					}
					downloadManager.enqueue(request);
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.e(TAG,
						"setWebViewClient shouldOverrideUrlLoading url:" + url);
				if (url.startsWith("tel:")) {
					Intent localIntent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					startActivity(localIntent);
					return true;
				} else if (url.startsWith("yimi:")) {
					Intent localIntent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					startActivity(localIntent);
					return true;
				} else if (url.startsWith("http://openmap")) {
					LogUtils.e(TAG, "setWebViewClient shouldOverrideUrlLoading http://openmap");
					MobclickAgent.onEvent(WebViewActivity.this, "work_notification_map");
					TCAgent.onEvent(WebViewActivity.this, "work_notification_map");
					// A missing pair leaves 0.0 or an empty string. A number that does not parse
					// drops the map, but the link is still consumed.
					double lon = 0.0;
					double lat = 0.0;
					String describle = "";
					String[] array = url.split("&");
					try {
					for (int i = 0; i < array.length; i++) {
						if (array[i].indexOf("lon=") != -1) {
							lon = Double.parseDouble(array[i].substring(array[i]
									.indexOf("lon=") + "lon=".length()));
						} else if (array[i].indexOf("lat=") != -1) {
							lat = Double.parseDouble(array[i].substring(array[i]
									.indexOf("lat=") + "lat=".length()));
						} else if (array[i].indexOf("describle=") != -1) {
							describle = array[i].substring(array[i].indexOf("describle=") + "describle=".length());
							describle = URLDecoder.decode(describle);
						}
					}
					} catch (NumberFormatException e) {
						return true;
					}
					MapNavigator.showMap(WebViewActivity.this, lon,
							lat, describle);
					return true;
				}else {
					// Ordinary links are recorded in currentUrl and left to default handling.
					currentUrl = url;
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Skips the same natively handled schemes that shouldOverrideUrlLoading
				// intercepts.
				if (url.startsWith("tel:") || url.startsWith("yimi:")
						|| url.startsWith("http://openmap")) {
					return;
				}
				super.onPageStarted(view, url, favicon);
				LogUtils.e(TAG, "setWebViewClient onPageStarted url:" + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (url.startsWith("tel:") || url.startsWith("yimi:")
						|| url.startsWith("http://openmap")) {
					return;
				}
				LogUtils.e(TAG, "setWebViewClient onPageFinished url:" + url);
				// Undoes the image block set up in initWebView once the page has loaded.
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error, the page is replaced by the error description rendered as HTML.
				// Any exception raised while doing that is swallowed.
				if (failingUrl.startsWith("tel:") || failingUrl.startsWith("yimi:")
						|| failingUrl.startsWith("http://openmap")) {
					return;
				}
				try {
					LogUtils.e(TAG,
							"setWebViewClient onReceivedError errorCode:"
									+ errorCode + " description:" + description
									+ " failingUrl:" + failingUrl);
					view.stopLoading();
					view.clearView();
					view.loadDataWithBaseURL(null, description, "text/html",
							"UTF-8", null);
				} catch (Exception e) {
				}
			}
		});
	}

	private void loadUrl(String url) {
		// A network type of 0 means no connection, so only a toast is shown. Otherwise a non-empty
		// URL is loaded with the headers from buildHeaders.
		if (DeviceInfo.getNetworkType(this) == 0) {
			showNetworkInvalidate();
		} else {
			if (!StringUtils.isEmptyString(url)) {
				syncCookies(this, url);
				// buildHeaders also rewrites the cookie store as a side effect, and the log line
				// below calls it a second time.
				webView.loadUrl(url, buildHeaders(url));
				LogUtils.e(TAG, "loading url:" + url + "  HeadMap:"
						+ buildHeaders(url).keySet().toString());
			}
		}
	}

	public static void syncCookies(Context context, String url) {

	}
	
	/**
	 * Deletes every stored cookie before setting the new one, so only this Authorization cookie
	 * for url remains. With a null url or cookie it just clears the store, then syncs.
	 */
	private void setCookies(Context context, String url, String cookie) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		if (!StringUtils.isEmptyString(url) && !StringUtils.isEmptyString(cookie)) {
			cookieManager.setCookie(url, cookie);
		}
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * For a user with both an account and a token, builds Basic auth from account:token. For
	 * example, account u1 and token t9 encode the string u1:t9 in Base64 with no line breaks. The
	 * result is sent both as the Authorization header and as a cookie; without such a user, all
	 * cookies are cleared. User-Agent is set in every case.
	 */
	private HashMap<String, String> buildHeaders(String url) {
		HashMap<String, String> headers = new HashMap<String, String>();
		// set auth header
		User user = UserManager.getInstance().loadUser(WebViewActivity.this);
		if (user != null && !StringUtils.isEmptyString(user.getAccount()) && !StringUtils.isEmptyString(user.getUser_token())) {
			String auth = user.getAccount() + ":" + user.getUser_token();
			LogUtils.e("Authorization", user.getAccount());
			headers.put("Authorization",
					"Basic " + Base64.encodeToString((auth).getBytes(), Base64.NO_WRAP));
			setCookies(WebViewActivity.this, url, "Authorization=Basic " + Base64.encodeToString((auth).getBytes(), Base64.NO_WRAP));
		} else {
			setCookies(WebViewActivity.this, null, null);
		}
		headers.put("User-Agent", DeviceInfo.getWebViewUserAgent(this));
		return headers;
	}

	private class ShareMethod {

		@JavascriptInterface
		public void share(final String title, final String content,
				final String url) {
			share(title, content, url, "0");
		}

		@JavascriptInterface
		public void share(final String title, final String content,
				final String url, final String type) {
			// Posted to the view's thread because interface calls arrive off the UI thread. Any
			// popup already open is dismissed before the new one replaces it.
			webView.post(new Runnable() {

				@Override
				public void run() {
					ShareItem item = new ShareItem();
					item.setType(type);
					item.setTitle(title);
					item.setContent(content);
					item.setUrl(url);
					item.setShare_source("6");
					if (sharePopup != null) {
						sharePopup.dismiss();
					}
					sharePopup = new SharePopup(WebViewActivity.this);
					sharePopup.setShareItem(item);
					sharePopup
							.setSnsPostListener(new SocializeListeners.SnsPostListener() {
								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(SHARE_MEDIA arg0,
										int arg1, SocializeEntity arg2) {
								}
							});
					sharePopup.show(getWindow().getDecorView());
				}
			});
		}

		@JavascriptInterface
		public boolean is_enable_network() {
			boolean bReturn = (DeviceInfo.getNetworkType(WebViewActivity.this) != 0);
			if (!bReturn) {
				showNetworkInvalidate();
			}
			return bReturn;
		}

		@JavascriptInterface
		public void to_login() {
			openLogin();
		}
	}

	private void showNetworkInvalidate(){
		DialogUtils.showToast(this, getResources().getString(R.string.net_invalidate));
	}
	private void showNetworkErrorDialog() {
		DialogUtils.showSpannablePrompt(WebViewActivity.this, 0,
				false, getString(R.string.prompt),
				new SpannableStringBuilder(getString(R.string.error_disable_network)),
				getString(R.string.refresh), getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						loadUrl(webView.getUrl());
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				}, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the early-finish path in onCreate, where initWebView never ran.
		if(webView != null){
			webView.setVisibility(View.GONE);
			webView.removeAllViews();
			webView.destroy();
		}
	}

	/**
	 * 跳转到登陆界面
	 */
	private void openLogin() {
		startOtherActivity(LoginActivity.class, null, requestCodeLogin);
	}

	/**
	 * 跳转到招聘详情界面
	 */
	private void openWorkDetail() {
		// Forwards the job and company extras; any missing extra is passed on as null.
		Bundle bundle = new Bundle();
		bundle.putString("job_id",
				getIntent().getExtras().getString(JOB_ID_KEY));
		bundle.putString("company_id",
				getIntent().getExtras().getString(COMPANY_ID_KEY));
        bundle.putString("company_name", getIntent().getExtras().getString(COMPANY_NAME_KEY));
        startOtherActivity(WorkDetailActivityV6.class, bundle, false);
	}


	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case requestCodeLogin:
			ServiceCenterBaseLoader baseRequestLoader = (ServiceCenterBaseLoader) msg.obj;
			if (baseRequestLoader.isSuccess(getApplicationContext())) {
				DialogUtils.showToast(getApplicationContext(),
						getString(R.string.submit_success));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Removes every view from the window's decor view, the WebView included, before the normal
		// finish.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();

		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			openWorkDetail();
			break;
		case R.id.include_title_btn_left:
			// A back handler registered by the page takes precedence. Otherwise the button goes
			// back in page history, or closes the screen when there is none.
			if(!customization.getJsIndentBridge().onCallback(pendingCallbackId,"onback")){
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
			break;
		case R.id.include_title_btn_right:
			// The native share popup opens only when the page has not claimed the share button.
			if(!customization.getJsIndentBridge().onCallback(pendingCallbackId,"onymshare")){
				showShareDialog(v);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the share link from the URL extra. An absolute URL only gets the t timestamp. A
	 * relative one is placed under the share path and gets qiye_id and job_id when they are not
	 * blank, plus the URL-encoded title as txt_msg. For example, detail with company 7 and job 9
	 * gives .../share/detail?qiye_id=7&job_id=9&txt_msg=<title>&t=<millis>.
	 */
	private void showShareDialog(View anchor) {
		ShareItem item = new ShareItem();
		item.setShare_source("6");
		item.setTitle(getIntent().getExtras().getString(TITLE_KEY));
		item.setContent("星辰招聘－专业的工厂招聘平台");
		item.setId(getIntent().getExtras().getString(COMPANY_ID_KEY));
		String url = getIntent().getExtras().getString(URL_KEY);
		if (!url.startsWith("http")) {
			url = "https://api.jobs.example:443/share/" + url;
			String company_id = getIntent().getExtras().getString(
					COMPANY_ID_KEY);
			if (!StringUtils.isBlank(company_id)) {
				if (url.indexOf("?") != -1) {
					url = url + "&qiye_id=" + company_id;
				} else {
					url = url + "?qiye_id=" + company_id;
				}

			}
			String job_id = getIntent().getExtras().getString(JOB_ID_KEY);
			if (!StringUtils.isBlank(job_id)) {
				if (url.indexOf("?") != -1) {
					url = url + "&job_id=" + job_id;
				} else {
					url = url + "?job_id=" + job_id;
				}

			}
			try {
				if (url.indexOf("?") != -1) {
					url = url
							+ "&txt_msg="
							+ URLEncoder.encode(getIntent().getExtras()
									.getString(TITLE_KEY), "utf8");
				} else {
					url = url
							+ "?txt_msg="
							+ URLEncoder.encode(getIntent().getExtras()
									.getString(TITLE_KEY), "utf8");
				}
			} catch (UnsupportedEncodingException e) {
			}
		}
		if (url.indexOf("?") != -1) {
			url = url + "&t=" + System.currentTimeMillis();
		} else {
			url = url + "?t=" + System.currentTimeMillis();
		}
		item.setUrl(url);
		if (sharePopup != null) {
			sharePopup.dismiss();
		}
		sharePopup = new SharePopup(this);
		sharePopup.setShareItem(item);
		sharePopup.show(anchor);
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}
}
