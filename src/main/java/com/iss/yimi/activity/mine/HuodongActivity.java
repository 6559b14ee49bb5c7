/*
 * Shows a web page inside the app, loading either a URL from the intent (relative ones get
 * BASE_URL prefixed) or raw HTML, after a network check. For URLs on the app's own hosts it sends
 * the stored user's credentials as a Basic Authorization header and cookie. A JavaScript bridge
 * lets the page ask for login or mobile binding, whose results come back through onActivityResult
 * using the saved callback name. The page can also register its own share and back handlers, which
 * the title buttons try before their default behaviour. Web clients handle special link schemes,
 * alerts, new windows, file pickers and downloads.
 */
package com.iss.yimi.activity.mine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.URLUtil;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.FirstVerifyMobileActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.msg.map.MapNavigator;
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

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 网站活动页面显示
 */
public class HuodongActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag used by the web client callbacks.
     */
    private final String tag = HuodongActivity.class.getSimpleName();

    /**
     * Intent extra keys: onCreate checks KEY_URL first, so KEY_HTML is used only when no URL is
     * given, and initTitleBar reads KEY_TITLE.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_HTML = "html";
    /**
     * Request code for the image picker; onActivityResult hands the picked file to whichever
     * upload callback is pending.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    private static final String BASE_URL = "https://api.jobsite.example:443/";
    private final int requestCodeBase = 10000;
    /**
     * The msg.what value that handlerMessage treats as a submit result carrying a
     * ServiceCenterBaseLoader.
     */
    private final int REQUEST_SUBMIT = requestCodeBase + 1;
    /**
     * Taken from CustomizationJs so that results of screens opened by the bridge can be matched in
     * onActivityResult.
     */
    private final int REQUEST_LOGIN = CustomizationJs.REQUEST_WEB_TO_LOGIN;
    private final int REQUEST_BIND_MOBILE = CustomizationJs.REQUEST_WEB_TO_BINDMOBILE;

    private WebView webView = null;
    /**
     * Created in initWebView; stays null when onCreate finds no network, which is why onClick
     * checks it.
     */
    CustomizationJs jsBridge;
    /**
     * Set by onReceivedTitle; together with pageUrl it becomes the share content when both are
     * non-empty.
     */
    private String pageTitle = null;
    /**
     * Last link passed on to the WebView by shouldOverrideUrlLoading; used as the share link.
     */
    private String pageUrl = null;
    /**
     * Callback name from the latest login, bindMobile, onymshare or onback call; each of these
     * overwrites it, and it is passed back to the bridge.
     */
    private String pendingJsAction;
    /**
     * Single-file callback from the older openFileChooser path; cleared after one result is
     * delivered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Multi-file callback from onShowFileChooser; cleared after one result is delivered.
     */
    private ValueCallback<Uri[]> uploadMessageArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        // Without extras there is no URL, HTML or title, and initTitleBar would read a null
        // bundle, so the screen quits first.
        if (getIntent().getExtras() == null) {
            DialogUtils.showToast(getApplicationContext(), "没有传入必须参数，请重试！");
            finish();
        } else {
            initTitleBar();

            // A network type of 0 is treated as offline; the WebView and bridge are then never set
            // up and nothing is loaded.
            boolean isNetError = DeviceInfo.getNetworkType(this) == 0;
            if (isNetError) {
                DialogUtils.showToast(getApplicationContext(), getResources().getString(R.string.net_invalidate));
            } else {
                initWebView();

                if (getIntent().getExtras().containsKey(KEY_URL)) {
                    String url = getIntent().getExtras().getString(KEY_URL);
                    // Relative paths are resolved against BASE_URL before the bridge and the
                    // header builder see them.
                    if (!url.startsWith("http"))
                        url = BASE_URL + url;

                    // The bridge is told the final URL before loading starts.
                    jsBridge.setOpenedUrl(url);
                    // Headers are built for this exact URL, so credentials are attached only when
                    // it is on an app host.
                    webView.loadUrl(url, buildAuthHeaders(url));
                } else if (getIntent().getExtras().containsKey(KEY_HTML)) {
                    // HTML content is loaded with an empty base URL, so buildAuthHeaders is not
                    // called and no credentials are sent.
                    webView.loadDataWithBaseURL("", getIntent().getExtras().getString(KEY_HTML), "text/html", "UTF-8", "");
                }
            }
        }
    }

    /* 使用cookie传递 */
    @SuppressWarnings("deprecation")
    private void syncCookies(Context context, String url, String value) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Every call wipes all WebView cookies, so calling with null url or value just logs the
        // WebView out.
        cookieManager.removeAllCookie();

        if (!StringUtils.isEmptyString(url) && !StringUtils.isEmptyString(value)) {
            // Only sets the cookie when both the URL and the value are non-empty.
            cookieManager.setCookie(url, value);
        }

        // Flushes the cookie changes so the following page load sees them.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Returns the headers for loadUrl and, as a side effect, sets or clears the auth cookie. For
     * an app-host URL with account "abc" and token "xyz", the string "abc:xyz" is Base64-encoded
     * into both the Authorization header and an "Authorization=Basic ..." cookie. For a missing
     * user, empty credentials or a foreign host, cookies are cleared and no Authorization is
     * added.
     */
    private HashMap<String, String> buildAuthHeaders(String url) {
        HashMap<String, String> map = new HashMap<String, String>();

        User user = UserManager.getInstance().loadUser(this);
        if (user != null && isAppHost(url)) {
            if (StringUtils.isEmptyString(user.getAccount()) || StringUtils.isEmptyString(user.getUser_token())) {
                syncCookies(this, null, null);
            } else {
                String token = user.getAccount() + ":" + user.getUser_token();
                // NO_WRAP keeps the encoded value on one line, as a header value cannot contain
                // line breaks.
                map.put("Authorization", "Basic " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP));
                syncCookies(this, url, "Authorization=Basic " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP));
            }
        } else {
            syncCookies(this, null, null);
        }

        // The User-Agent is added in every case, matching the one set on the WebView settings.
        map.put("User-Agent", DeviceInfo.getWebViewUserAgent(this));

        return map;
    }

    /**
     * True only when the URL's host equals, ignoring case, the host of BASE_URL or of the activity
     * URL from ApiUrls; a null URL, a URL without a host, or a null activity URL host gives false.
     */
    private boolean isAppHost(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        if (host.equalsIgnoreCase(Uri.parse(BASE_URL).getHost())) {
            return true;
        }
        String huodongUrl = ApiUrls.getHuodongUrl();
        String huodongHost = huodongUrl == null ? null : Uri.parse(huodongUrl).getHost();
        return huodongHost != null && host.equalsIgnoreCase(huodongHost);
    }

    /**
     * Both title buttons use this activity as listener, so taps reach onClick; the right one
     * starts as the share icon.
     */
    public void initTitleBar() {
        this.setBtnLeft(R.drawable.btn_back, this);
        setTitle(getIntent().getExtras().getString(KEY_TITLE));
        setBtnRight(R.drawable.icon_share, this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(11)
    public void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked until onPageFinished unblocks them, so text can render
        // before images load.
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setJavaScriptEnabled(true); // 是否支持Js脚本
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 设置允许JS弹窗

        // The bridge's handler keeps its own share and back flags; these hold across page calls
        // until the page changes them.
        jsBridge = new CustomizationJs(this, webView);
        jsBridge.setJsIndentBridge(new CustomizationJs.JsBridge() {
            private boolean shareCustomized = false;
            private String shareCustomizedName;
            private boolean backCustomized = false;
            private String backCustomizedName;

            @Override
            public void onInvoke(String methodName, String callback, String param) {
                // Opens login for a result; onActivityResult later calls the page back under the
                // stored callback name only on RESULT_OK.
                if (methodName.equals("login")) {
                    pendingJsAction = callback;
                    HuodongActivity.this.startOtherActivity(LoginActivity.class, null, CustomizationJs.REQUEST_WEB_TO_LOGIN);
                } else if (methodName.equals("bindMobile")) {
                    pendingJsAction = callback;
                    HuodongActivity.this.startOtherActivity(FirstVerifyMobileActivity.class, null, CustomizationJs.REQUEST_WEB_TO_BINDMOBILE);
                } else if (methodName.equals("onymshare")) {
                    pendingJsAction = callback;

                    try {
                        JSONObject json = new JSONObject(param);
                        int imgType = json.optInt("imgType", 0);
                        switch (imgType) {
                        // Only imgType 1 changes the right button, to the help icon; other values
                        // keep the current icon.
                        case 1:
                            HuodongActivity.this.setBtnRight(R.drawable.web_img_help, HuodongActivity.this);
                            break;

                        default:
                            break;
                        }

                        shareCustomized = json.optBoolean("customized", false);
                        shareCustomizedName = json.optString("customizedName", "");
                        if (StringUtils.isEmptyString(shareCustomizedName)) {
                            shareCustomized = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (methodName.equals("onback")) {
                    pendingJsAction = callback;

                    try {
                        JSONObject json = new JSONObject(param);
                        backCustomized = json.optBoolean("customized", false);
                        backCustomizedName = json.optString("customizedName", "");
                        if (StringUtils.isEmptyString(backCustomizedName)) {
                            backCustomized = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (methodName.equals("back")) {
                    HuodongActivity.this.finish();
                }
            }

            @Override
            public boolean onCallback(String key, String methodName) {
                if (methodName.equals("onymshare")) {
                    if (shareCustomized) {
                        // Calls the page's named function with no arguments by loading a
                        // javascript: URL.
                        String jsCall = "javascript:" + shareCustomizedName + "()";
                        webView.loadUrl(jsCall);
                    }

                    return shareCustomized;
                } else if (methodName.equals("onback")) {
                    if (backCustomized) {
                        String jsCall = "javascript:" + backCustomizedName + "()";
                        webView.loadUrl(jsCall);
                    }

                    return backCustomized;
                }

                return false;
            }
        });
        // Exposes the bridge to page scripts under the name YmJSBridge.
        webView.addJavascriptInterface(jsBridge, "YmJSBridge");

        webView.getSettings().setLoadWithOverviewMode(true);
        // 设置 缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // 支持缩放
        webView.getSettings().setSupportZoom(true);

        // 开启缩放按钮
        if (DeviceUtil.supportsDisplayZoomControls()) {
            // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Same User-Agent as the header built in buildAuthHeaders.
        webView.getSettings().setUserAgentString(DeviceInfo.getWebViewUserAgent(this));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebChromeClient(new WebChromeClient() {
            // alert对话框拦截
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // When the activity is finishing no dialog is shown. Otherwise the confirm button
                // confirms the JsResult and dismissing cancels it. Returning true tells the
                // WebView that the app handles the alert.
                if (!isFinishing()) {
                    DialogUtils.showPromptWithDismiss(HuodongActivity.this, 0, false, getString(R.string.prompt), message, getString(R.string.confirm), new View.OnClickListener() {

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
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // Answers a page's request for a new window with a fresh WebView that has
                // JavaScript and this chrome client. It is handed back through the transport in
                // resultMsg and is not added to this screen's views.
                LogUtils.e(tag, "setWebChromeClient onCreateWindow resultMsg:" + resultMsg.toString());
                WebView newWebView = new WebView(HuodongActivity.this);
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.setWebChromeClient(this);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageArray = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                HuodongActivity.this.startActivityForResult(Intent.createChooser(intent, "选择图片"), FILE_CHOOSER_REQUEST_CODE);
                return true;
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
                LogUtils.e(tag, "setWebChromeClient openFileChooser acceptType:" + AcceptType + " capture:" + capture);
                uploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                HuodongActivity.this.startActivityForResult(Intent.createChooser(intent, "选择图片"), FILE_CHOOSER_REQUEST_CODE);
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType) {
                LogUtils.e(tag, "setWebChromeClient openFileChooser acceptType:" + AcceptType);
                uploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                HuodongActivity.this.startActivityForResult(Intent.createChooser(intent, "选择图片"), FILE_CHOOSER_REQUEST_CODE);
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                LogUtils.e(tag, "setWebChromeClient openFileChooser");
                uploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                HuodongActivity.this.startActivityForResult(Intent.createChooser(intent, "选择图片"), FILE_CHOOSER_REQUEST_CODE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Kept for the share popup content.
                pageTitle = title;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @SuppressLint("NewApi")
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // With DownloadManager support, the file is queued for mobile or Wi-Fi, with a
                // title guessed from the URL, content disposition and MIME type. Otherwise the URL
                // is handed to another app with ACTION_VIEW.
                Uri uri = Uri.parse(url);
                if (DeviceUtil.supportsDownloadManager()) {
                    DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                    String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    request.setTitle(fileName);
                    dm.enqueue(request);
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
                LogUtils.e("HuodongActivity", "setWebViewClient shouldOverrideUrlLoading url:" + url);
                // tel: and yimi: links go to the system as ACTION_VIEW; returning true keeps the
                // WebView from loading them.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("yimi:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("http://openmap")) {
                    LogUtils.e(tag, "setWebViewClient shouldOverrideUrlLoading http://openmap");
                    MobclickAgent.onEvent(HuodongActivity.this, "work_notification_map");
                    TCAgent.onEvent(HuodongActivity.this, "work_notification_map");

                    double lon = 0.0f, lat = 0.0f;
                    String describle = "";
                    String params[] = url.split("&");
                    try {
                    for (int i = 0; i < params.length; i++) {
                        if (params[i].indexOf("lon=") != -1)
                            lon = Double.parseDouble(params[i].substring(params[i].indexOf("lon=") + "lon=".length()));
                        else if (params[i].indexOf("lat=") != -1)
                            lat = Double.parseDouble(params[i].substring(params[i].indexOf("lat=") + "lat=".length()));
                        else if (params[i].indexOf("describle=") != -1)
                            describle = URLDecoder.decode(params[i].substring(params[i].indexOf("describle=") + "describle=".length()));
                    }
                    } catch (NumberFormatException e) {
                        // A coordinate that does not parse as a number drops the link: no map is
                        // shown and the WebView does not load it.
                        return true;
                    }

                    MapNavigator.showMap(HuodongActivity.this, lon, lat, describle);
                    return true;
                }

                // Any other link is remembered for sharing and left to the default handling, so
                // the WebView loads it.
                pageUrl = url;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Special-scheme links are intercepted in shouldOverrideUrlLoading, so they are
                // excluded here too.
                if (!url.startsWith("tel:") && !url.startsWith("yimi:") && !url.startsWith("http://openmap")) {
                    super.onPageStarted(view, url, favicon);

                    LogUtils.e(tag, "setWebViewClient onPageStarted url:" + url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!url.startsWith("tel:") && !url.startsWith("yimi:") && !url.startsWith("http://openmap")) {
                    LogUtils.e(tag, "setWebViewClient onPageFinished url:" + url);

                    // Unblocks the images that initWebView blocked, now that the page is done.
                    webView.getSettings().setBlockNetworkImage(false);

                    super.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors for intercepted schemes are ignored. For other URLs the load is stopped
                // and the error description is shown as the page body, with exceptions swallowed.
                if (failingUrl.startsWith("tel:") || failingUrl.startsWith("yimi:") || failingUrl.startsWith("http://openmap")) {

                } else {
                    try {
                        LogUtils.e(tag, "setWebViewClient onReceivedError errorCode:" + errorCode + " description:" + description + " failingUrl:" + failingUrl);

                        view.stopLoading();
                        view.clearView();
                        view.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Hides, empties and destroys the WebView so its resources are released; it is null when
        // onCreate skipped setup.
        super.onDestroy();
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
        }

    }

    /**
     * At most one share popup is kept; any earlier one is dismissed before a new one is shown.
     */
    private SharePopup shareDialog;

    /**
     * Default share content: fixed title and text strings plus the activity URL from ApiUrls.
     */
    private void showShareDialog(View parent) {
        ShareItem shareItem = new ShareItem();
        shareItem.setShare_source("5");

        shareItem.setTitle(getString(R.string.mine_yimi_huodong_share));
        shareItem.setContent(getString(R.string.mine_yimi_huodong));

        shareItem.setId("-1");
        shareItem.setUrl(ApiUrls.getHuodongUrl());

        if (shareDialog != null) {
            shareDialog.dismiss();
        }

        shareDialog = new SharePopup(this);
        shareDialog.setShareItem(shareItem);
        shareDialog.show(parent);
    }

    /**
     * Shares the page title with the current link, where "activity_details" in the path is
     * replaced by "huodong", e.g. ".../activity_details?id=3" becomes ".../huodong?id=3".
     */
    private void showShareDialogWithContent(View parent, String content, String url) {
        ShareItem shareItem = new ShareItem();
        shareItem.setShare_source("5");

        shareItem.setTitle(getString(R.string.mine_yimi_huodong_share));
        shareItem.setContent(content);

        shareItem.setId("-1");
        // String.replace changes every occurrence, not just the first.
        shareItem.setUrl(url.replace("activity_details", "huodong"));

        if (shareDialog != null) {
            shareDialog.dismiss();
        }

        shareDialog = new SharePopup(this);
        shareDialog.setShareItem(shareItem);
        shareDialog.show(parent);
    }

    @Override
    public void handlerMessage(Message msg) {
        // Only REQUEST_SUBMIT is handled; a success shows a toast and a failure shows nothing
        // here.
        switch (msg.what) {
        case REQUEST_SUBMIT:
            ServiceCenterBaseLoader loader = (ServiceCenterBaseLoader) msg.obj;
            if (loader.isSuccess(getApplicationContext())) {
                DialogUtils.showToast(getApplicationContext(), getString(R.string.submit_success));
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.include_title_btn_left:
            // The page's registered back handler runs first; only when none is registered does the
            // WebView go back or the screen close.
            if (jsBridge == null || !jsBridge.getJsIndentBridge().onCallback(pendingJsAction, "onback")) {
                goBackOrFinish();
            }
            break;
        case R.id.include_title_btn_right:
            // The page's share handler runs first. Otherwise, with no loaded URL nothing happens,
            // and a URL containing the activity time parameter URL gets the default share. When
            // both the page title and pageUrl are known the page content is shared; any other case
            // falls back to the default.
            if (jsBridge == null || !jsBridge.getJsIndentBridge().onCallback(pendingJsAction, "onymshare")) {
                if (webView != null) {
                    if (webView.getUrl() == null) {
                    } else if (webView.getUrl().contains(ApiUrls.getActivityTimeParamUrl())) {
                        showShareDialog(v);
                    } else if (pageTitle != null && !pageTitle.equals("") && pageUrl != null && !pageUrl.equals("")) {
                        showShareDialogWithContent(v, pageTitle, pageUrl);
                    } else {
                        showShareDialog(v);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void finish() {
        ((ViewGroup) this.getWindow().getDecorView()).removeAllViews();
        // The decor view's children are removed before the activity finishes.
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // The hardware back key is always consumed and, unlike the left title button, never asks
        // the page's onback handler first.
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        } else {
            return super.onKeyDown(keyCoder, event);
        }
    }

    /**
     * Goes back one step in web history when possible, else closes; with no WebView it closes at
     * once.
     */
    public void goBackOrFinish() {
        if (webView == null) {
            finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result is passed to ShareManager first, whatever its request code, so share SDK
        // results are not lost.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, intent);

        // After a successful login or mobile binding, the page's stored callback is called with
        // the matching method name; a cancelled result leaves the page uncalled.
        if (requestCode == REQUEST_LOGIN || requestCode == REQUEST_BIND_MOBILE) {
            if (resultCode == Activity.RESULT_OK) {
                jsBridge.callback(pendingJsAction, requestCode == REQUEST_BIND_MOBILE ? "bindMobile" : "login");
            }
        } else if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // Chooses the callback the same way the chooser was opened. Without a picked file, the
            // new path receives an empty array and the old path receives null, so the page input
            // is not left waiting.
            if (DeviceUtil.supportsShowFileChooser()) {
                if (uploadMessageArray == null)
                    return;
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK)
                    result = intent.getData();
                if (result != null)
                    uploadMessageArray.onReceiveValue(new Uri[] { result });
                else
                    uploadMessageArray.onReceiveValue(new Uri[] {});
                // Cleared so that a later picker result is not delivered to an input that has
                // already been answered.
                uploadMessageArray = null;
            } else {
                if (uploadMessage == null)
                    return;
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }
}
