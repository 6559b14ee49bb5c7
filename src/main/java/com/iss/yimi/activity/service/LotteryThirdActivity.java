/*
 * Shows a web page in a WebView and links the page's scripts to native sharing, user data, login
 * and a lottery request. onCreate loads either a URL or raw HTML from the intent. For a URL it
 * sends Basic credentials from the stored user, both as a header and as a cookie. Page scripts
 * reach two JavaScript objects whose methods move to the UI thread, check that the current page is
 * on pageHost, and only then act. Results come back through handlerMessage and onActivityResult.
 * Back navigation walks the web history before it closes the screen.
 */
package com.iss.yimi.activity.service;

import android.annotation.SuppressLint;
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
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.service.request.LotteryRequest;
import com.iss.yimi.activity.work.request.ServiceCenterBaseLoader;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.social.ShareManager;
import com.iss.yimi.model.ShareItem;
import com.iss.yimi.model.User;
import com.iss.yimi.util.CustomizationJs;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.DeviceUtil;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.SharePopup;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class LotteryThirdActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Intent extra holding the page URL. A relative value gets the service base URL as a prefix in
     * onCreate. If both extras are present, this one is used instead of EXTRA_HTML.
     */
    public static final String EXTRA_URL = "url";

    /**
     * Fallback title, used when the loaded page reports a null or empty title.
     */
    public static final String EXTRA_TITLE = "title";

    /**
     * Raw HTML, loaded only when no URL extra is given. In that case pageHost stays null.
     */
    public static final String EXTRA_HTML = "html";

    private final String tag = LotteryThirdActivity.class.getSimpleName();

    private final int msgInit = 10000;

    /**
     * 提交成功
     */
    private final int msgSubmitSuccess = 10001;

    /**
     * Request code for LoginActivity. onActivityResult hands every other request code to
     * ShareManager.
     */
    private final int requestLogin = 10002;

    /**
     * Posted when the prize request finishes. handlerMessage then sets RESULT_OK and closes the
     * screen.
     */
    private final int msgFinish = 10003;

    private WebView webView = null;

    private SharePopup shareDialog;

    // 页面标题，用作分享内容
    private String pageTitle = null;

    /**
     * Set only in shouldOverrideUrlLoading, so it stays null until the page navigates through a
     * link. Until then the title-bar share uses the generic item.
     */
    private String currentUrl = null;

    // 打开的页面所在的主机，只有它的页面能用本页的js接口
    private String pageHost = null;

    // 是否需要刷新页面
    private boolean needReload = false;

    private UserManager accountManager = null;

    /**
     * Snapshot of the stored user, taken once in onCreate and read by getUserInfo. buildHeaders
     * loads its own copy each time it runs.
     */
    private User user = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        // When there are no extras, nothing else is set up: a toast is shown and the activity
        // closes, leaving webView null.
        if (getIntent().getExtras() == null)
        {
            DialogUtils.showToast(getApplicationContext(), "没有传入必须参数，请重试！");
            finish();
        }
        else
        {
            initTitleBar();
            initWebView();
            accountManager = UserManager.getInstance();
            user = accountManager.loadUser(getApplicationContext());
            if (getIntent().getExtras().containsKey(EXTRA_URL))
            {
                String url = getIntent().getExtras().getString(EXTRA_URL);
                // For example, "lottery/index" gets the base URL prefix. Any value starting with
                // "http", including https, is kept unchanged.
                if (!url.startsWith("http"))
                {
                    url = "https://api.service.example:443/" + url;
                }
                // The host is recorded before loading. Bridge methods act only while the WebView's
                // current page is on this host.
                pageHost = Uri.parse(url).getHost();
                // buildHeaders also resets the cookie store, so it has to run before loadUrl for
                // the cookie to be in place for the first request.
                webView.loadUrl(url, buildHeaders(url));
            }
            else if (getIntent().getExtras().containsKey(EXTRA_HTML))
            {
                // Base URL and history URL are both empty here, and pageHost is never set on this
                // path.
                webView.loadDataWithBaseURL("",
                        getIntent().getExtras().getString(EXTRA_HTML),
                        "text/html", "UTF-8", "");
            }
        }
    }

    /**
     * Clears every cookie in the WebView store. It then sets bodyCookie for url only when both are
     * non-empty, and flushes with the legacy sync manager. Passing nulls therefore just leaves the
     * store empty.
     */
    @SuppressWarnings("deprecation")
    private void syncCookies(Context context, String url, String bodyCookie)
    {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        if (!StringUtils.isEmptyString(url)
                && !StringUtils.isEmptyString(bodyCookie))
        {
            cookieManager.setCookie(url, bodyCookie);
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Builds the header map for loadUrl. With a stored account and token, it Base64-encodes
     * "account:token" without line breaks; for example, account "a" and token "t" give "Basic
     * YTp0". The same value is set as a cookie named Authorization on url. Without credentials,
     * the cookie store is emptied instead.
     */
    private HashMap<String, String> buildHeaders(String url)
    {
        HashMap<String, String> headers = new HashMap<String, String>();
        User user = UserManager.getInstance().loadUser(this);
        if (user != null && !StringUtils.isEmptyString(user.getAccount())
                && !StringUtils.isEmptyString(user.getUser_token()))
        {
            String value = user.getAccount() + ":" + user.getUser_token();
            headers.put("Authorization", "Basic "
                    + Base64.encodeToString(value.getBytes(), Base64.NO_WRAP));
            syncCookies(
                    this,
                    url,
                    "Authorization=Basic "
                            + Base64.encodeToString(value.getBytes(),
                                    Base64.NO_WRAP));
        }
        else
        {
            syncCookies(this, null, null);
        }
        // Same user agent that initWebView sets on the WebView settings.
        headers.put("User-Agent", DeviceInfo.getWebViewUserAgent(this));
        return headers;
    }

    public void initTitleBar()
    {
        setBtnLeft(R.drawable.btn_back, this);
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView()
    {
        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Images are blocked until onPageFinished so the text renders first. The block is lifted
        // once and stays off for later pages.
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Two objects are visible to scripts: YmJSBridge, which dispatches by name, and
        // yimi_activity_share, which has the share overloads. Their methods are called off the UI
        // thread, so each one posts its work to the WebView.
        webView.addJavascriptInterface(new JsInteration(), "YmJSBridge");
        webView.addJavascriptInterface(new ShareMethod(),
                "yimi_activity_share");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setUserAgentString(
                DeviceInfo.getWebViewUserAgent(this));
        // WebViewClient用来处理各种通知&请求事件
        // WebChromeClient WebChromeClient用来处理JavaScript的对话框、网站图标、网站标题以及网页加载进度等
        // 关闭滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient() {
            // Always returns true, so the WebView shows no default dialog. The custom prompt
            // confirms the alert from its button and cancels it on dismiss, which lets the waiting
            // page script continue. No dialog is shown once the activity is finishing.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final JsResult result)
            {
                if (!isFinishing())
                {
                    DialogUtils.showPromptWithDismiss(LotteryThirdActivity.this,
                            0, false, getString(R.string.prompt), message,
                            getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0)
                                {
                                    result.confirm();
                                }
                            }, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    result.cancel();
                                }
                            });
                }
                return true;
            }

            // Falls back to EXTRA_TITLE when the title is null or empty. The extras are non-null
            // here because the WebView is only set up when onCreate found extras. pageTitle also
            // becomes the share content in onClick.
            @Override
            // 通过该回调获取页面title
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                pageTitle = title;
                if (pageTitle == null || pageTitle.equals(""))
                {
                    setTitle(getIntent().getExtras().getString(EXTRA_TITLE));
                }
                else
                {
                    setTitle(pageTitle);
                }
            }
        });
        // Downloads go to the system DownloadManager over Wi-Fi or mobile when DeviceUtil reports
        // support. Otherwise the URL is passed to an ACTION_VIEW intent.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            @SuppressLint("NewApi")
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength)
            {
                Uri uri = Uri.parse(url);
                if (DeviceUtil.supportsDownloadManager())
                {
                    DownloadManager downloadManager;
                    DownloadManager.Request request;
                    downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    request = new DownloadManager.Request(uri);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE);
                    // 仅当Content-Disposition带有文件名时用其作为下载标题
                    int nameIndex = contentDisposition == null ? -1
                            : contentDisposition.indexOf("filename=");
                    // For example, "attachment; filename=prize.apk" gives the title "prize.apk".
                    // Everything after the first "filename=" is taken as it is. When there is no
                    // filename, no title is set.
                    if (nameIndex >= 0)
                    {
                        request.setTitle(contentDisposition
                                .substring(nameIndex + "filename=".length()));
                    }
                    downloadManager.enqueue(request);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                LogUtils.e("HuodongActivity",
                        "setWebViewClient shouldOverrideUrlLoading url:" + url);
                // Records each link-driven navigation for sharing. The base implementation returns
                // false, so the WebView loads the URL itself.
                currentUrl = url;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Lifts the image block that initWebView set.
                webView.getSettings().setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }

            // Replaces the failed page with the error description, loaded as HTML. Any exception
            // is swallowed so the callback never throws.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl)
            {
                try
                {
                    view.stopLoading();
                    view.clearView();
                    view.loadDataWithBaseURL(null, description, "text/html",
                            "UTF-8", null);
                }
                catch (Exception e)
                {
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // webView is null when onCreate closed early for lack of extras.
        if (webView != null)
        {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
        }

    }

    /**
     * Generic share with fixed strings and ApiUrls.getHuodongUrl(). Any open popup is dismissed
     * first, so only one SharePopup is shown at a time.
     */
    private void showShareDialog(View view)
    {
        ShareItem shareItem = new ShareItem();
        shareItem.setShare_source("5");
        shareItem.setTitle(getString(R.string.mine_yimi_huodong_share));
        shareItem.setContent(getString(R.string.mine_yimi_huodong));
        shareItem.setId("-1");
        shareItem.setUrl(ApiUrls.getHuodongUrl());
        if (shareDialog != null)
        {
            shareDialog.dismiss();
        }
        shareDialog = new SharePopup(this);
        shareDialog.setShareItem(shareItem);
        shareDialog.show(view);
    }

    /**
     * Shares the page title as content, together with the last link-navigated URL with
     * "activity_details" replaced by "huodong". For example, ".../activity_details?id=3" becomes
     * ".../huodong?id=3". The title and source match showShareDialog.
     */
    private void showShareWithContent(View view, String content, String url)
    {
        ShareItem shareItem = new ShareItem();
        shareItem.setShare_source("5");
        shareItem.setTitle(getString(R.string.mine_yimi_huodong_share));
        shareItem.setContent(content);
        shareItem.setId("-1");
        shareItem.setUrl(url.replace("activity_details", "huodong"));
        if (shareDialog != null)
        {
            shareDialog.dismiss();
        }
        shareDialog = new SharePopup(this);
        shareDialog.setShareItem(shareItem);
        shareDialog.show(view);
    }

    /**
     * msgSubmitSuccess casts obj to ServiceCenterBaseLoader and only toasts on success. msgFinish
     * ignores obj, so the screen closes with RESULT_OK whatever the prize request returned.
     */
    @Override
    public void handlerMessage(Message msg)
    {
        switch (msg.what)
        {
        case msgSubmitSuccess:
            if (((ServiceCenterBaseLoader) msg.obj)
                    .isSuccess(getApplicationContext()))
            {
                DialogUtils.showToast(getApplicationContext(),
                        getString(R.string.submit_success));
            }
            break;
        case msgFinish:
            setResult(RESULT_OK);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.include_title_btn_left:
            goBackOrFinish();
            break;
        case R.id.include_title_btn_right:
            // Does nothing until the WebView has a URL. Pages whose URL contains
            // ApiUrls.getActivityTimeParamUrl() always get the generic share. Other pages share
            // pageTitle and currentUrl when both are non-empty, and otherwise fall back to the
            // generic share.
            if (webView != null && webView.getUrl() != null)
            {
                if (webView.getUrl().contains(
                        ApiUrls.getActivityTimeParamUrl()))
                {
                    showShareDialog(view);
                }
                else
                {
                    if (pageTitle == null || pageTitle.equals("")
                            || currentUrl == null || currentUrl.equals(""))
                    {
                        showShareDialog(view);
                    }
                    else
                    {
                        showShareWithContent(view, pageTitle, currentUrl);
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Removes every view from the window decor before finishing, which also detaches the WebView.
     * Reached from back navigation, msgFinish and onCreate's missing-extras path.
     */
    @Override
    public void finish()
    {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed: it steps back through the web history and closes the screen
        // only from the first page.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            goBackOrFinish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 执行返回操作，如果网页可以回退，则返回上一页，否则关闭界面
     * 
     */
    public void goBackOrFinish()
    {
        // Shared by the title-bar back button and the hardware back key.
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // After a successful login, the page is reloaded only if the last "login" bridge call
        // asked for a refresh. A cancelled login changes nothing.
        if (requestCode == requestLogin)
        {
            // 如果登录成功返回，且需要刷新
            if (resultCode == RESULT_OK)
            {
                if (needReload)
                {
                    LogUtils.e(tag, "onActivityResult mWebView.reload");
                    webView.reload();
                }
            }
        }
        else
        {
            // Every other request code is forwarded to ShareManager unchanged.
            ShareManager.getInstance().onActivityResult(requestCode,
                    resultCode, data);
        }
    }

    /**
     * 与js交互的类
     */
    public class JsInteration
    {
        /**
         * Single entry point for page scripts. name picks the action, sign is echoed back to
         * YmClient.call by getUserInfo, and json carries the arguments. The work is posted to the
         * UI thread, and the host check runs there against whatever page is loaded at that moment.
         * Unknown names do nothing, and JSON errors are printed and dropped.
         */
        @JavascriptInterface
        public void invoke(final String name, final String sign, final String json)
        {
            LogUtils.e(tag, "invoke name:" + name + "  sign:" + sign
                    + "  json:" + json);
            webView.post(new Runnable() {
                @Override
                public void run()
                {
                    if (!CustomizationJs.isOnHost(webView, pageHost))
                    {
                        return;
                    }
                    try
                    {
                        // title and content arrive URL-encoded and are decoded here, while address
                        // and type are used raw. Type "11" shares directly with target 4, "12"
                        // shares directly with target 1, and any other type opens the share popup.
                        if (name.equals("ymshare"))
                        {
                            ShareItem item = new ShareItem();
                            JSONObject jsonObject = new JSONObject(json);
                            String title =
                                    URLDecoder.decode(jsonObject.optString(
                                            "title", ""));
                            String content =
                                    URLDecoder.decode(jsonObject.optString(
                                            "content", ""));
                            String address = jsonObject.optString("address", "");
                            String type = jsonObject.optString("type", "");
                            item.setType(type);
                            item.setTitle(title);
                            item.setContent(content);
                            item.setUrl(address);
                            item.setShare_source("6");
                            if ("11".equals(type))
                            {
                                item.setShare_target(4);
                                ShareManager.getInstance().share(
                                        LotteryThirdActivity.this, item,
                                        (SocializeListeners.SnsPostListener) null);

                            }
                            else if ("12".equals(type))
                            {
                                item.setShare_target(1);
                                ShareManager.getInstance().share(
                                        LotteryThirdActivity.this, item,
                                        (SocializeListeners.SnsPostListener) null);
                            } else {
                                if (shareDialog != null)
                                {
                                    shareDialog.dismiss();
                                }
                                shareDialog = new SharePopup(
                                        LotteryThirdActivity.this);
                                shareDialog.setShareItem(item);
                                shareDialog
                                        .setSnsPostListener(new SocializeListeners.SnsPostListener() {

                                            @Override
                                            public void onStart()
                                            {

                                            }

                                            @Override
                                            public void onComplete(
                                                    SHARE_MEDIA arg0, int arg1,
                                                    SocializeEntity arg2)
                                            {

                                            }
                                        });
                                shareDialog.show(LotteryThirdActivity.this
                                        .getWindow().getDecorView());
                            }
                        }
                        else if (name.equals("getUserInfo"))
                        {
                            // No reply is sent when no user was stored at onCreate. Sex 1 maps to
                            // "男", 2 maps to "女", and any other value maps to an empty string.
                            if (user != null)
                            {
                                String mobile = user.getMobile();
                                String userName = user.getUser_name();
                                String sex =
                                        user.getSex() == 1 ? "男" : (user
                                                .getSex() == 2 ? "女" : "");
                                String nickName = user.getNick_name();
                                String birthday = user.getBirthday();
                                String account = user.getAccount();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("mobile", mobile);
                                jsonObject.put("userName", userName);
                                jsonObject.put("sex", sex);
                                jsonObject.put("nickName", nickName);
                                jsonObject.put("birthday", birthday);
                                jsonObject.put("account", account);
                                jsonObject.put("avatar", user.getAvatar());

                                LogUtils.e(tag, "invoke getUserInfo json:"
                                        + jsonObject.toString());
                                // Escapes the JSON so it fits inside a double-quoted JavaScript
                                // string. Backslashes are escaped before quotes; otherwise the
                                // backslashes added for quotes would be doubled. For example,
                                // {"sex":"男"} becomes {\"sex\":\"男\"}.
                                String json =
                                        jsonObject.toString().replace("\\", "\\\\")
                                                .replace("\"", "\\\"");
                                // Produces, for example,
                                // javascript:YmClient.call("s1","{\"mobile\":...}"), so the page
                                // can match the reply to its call by sign.
                                String call =
                                        "javascript:YmClient.call(\"" + sign
                                                + "\",\"" + json + "\")";
                                LogUtils.e(tag, "invoke getUserInfo call:"
                                        + call);
                                webView.loadUrl(call);
                            }
                        }
                        else if (name.equals("getPrize"))
                        {
                            // lotteryId is required and flag defaults to "1". Both are sent to
                            // LotteryRequest as lottery_id and flag. When it finishes, msgFinish
                            // is posted with the request.
                            JSONObject jsonObject = new JSONObject(json);
                            String lotteryId = jsonObject.optString("lotteryId", "");
                            String flag = jsonObject.optString("flag","1");
                            if (lotteryId != null && !lotteryId.equals(""))
                            {
                                Bundle bundle = new Bundle();
                                bundle.putString("lottery_id", lotteryId);
                                bundle.putString("flag", flag);
                                final LotteryRequest srequest = new LotteryRequest();
                                srequest.load(LotteryThirdActivity.this,
                                        bundle, new BaseOperate.OperateCallback() {
                                            @Override
                                            public void onFinished()
                                            {
                                                getHandler().sendMessage(
                                                        getHandler()
                                                                .obtainMessage(
                                                                        msgFinish,
                                                                        srequest));
                                            }
                                        });
                            }
                        }
                        else if (name.equals("login"))
                        {
                            // refresh defaults to false. It decides whether a successful login
                            // reloads the page in onActivityResult.
                            JSONObject jsonObject = new JSONObject(json);
                            needReload =
                                    jsonObject.optBoolean("refresh", false);
                            startOtherActivity(LoginActivity.class, null,
                                    requestLogin);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Second script object that takes plain arguments instead of JSON. It uses the same UI-thread
     * post and host check as invoke, but always opens the share popup and never shares directly.
     */
    private class ShareMethod
    {
        @JavascriptInterface
        public void share(String title, String content, String url)
        {
            // The three-argument form passes type "0".
            share(title, content, url, "0");
        }

        @JavascriptInterface
        public void share(final String title, final String content,
                final String url, final String type)
        {
            webView.post(new Runnable() {
                @Override
                public void run()
                {
                    if (!CustomizationJs.isOnHost(webView, pageHost))
                    {
                        return;
                    }
                    ShareItem item = new ShareItem();
                    item.setType(type);
                    item.setTitle(title);
                    item.setContent(content);
                    item.setUrl(url);
                    item.setShare_source("6");
                    // Dismisses any open popup first, so a new share replaces the old one.
                    if (shareDialog != null)
                    {
                        shareDialog.dismiss();
                    }
                    shareDialog = new SharePopup(
                            LotteryThirdActivity.this);
                    shareDialog.setShareItem(item);
                    shareDialog
                            .setSnsPostListener(new SocializeListeners.SnsPostListener() {

                                @Override
                                public void onStart()
                                {

                                }

                                @Override
                                public void onComplete(
                                        SHARE_MEDIA arg0, int arg1,
                                        SocializeEntity arg2)
                                {

                                }
                            });
                    shareDialog.show(LotteryThirdActivity.this
                            .getWindow().getDecorView());
                }
            });
        }
    }
}
