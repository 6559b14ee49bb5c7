/*
 * Hosts a lottery web page in a WebView that needs a logged-in user and sends a Basic
 * Authorization header built from the stored account and token. The page calls back into the app
 * through the "yimi_lottery" JavaScript bridge to start login, show share, prompt and lottery
 * dialogs, and check the network. The dialogs' "lottery again" buttons post MSG_CALL_LOTTERY, and
 * handlerMessage answers by running the page's lottery() function. When no login info exists,
 * onResume opens LoginActivity: a RESULT_OK result loads the page, and any other result closes
 * this screen. The title's right button opens ScoreExchangeActivity; when that returns RESULT_OK
 * the page is reloaded.
 */
package com.iss.yimi.activity.service;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.URLUtil;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.ScoreExchangeActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.ShareItem;
import com.iss.yimi.model.User;
import com.iss.yimi.social.ShareManager;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.DeviceUtil;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.SharePopup;

import java.util.HashMap;

public class LotteryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * When true in the starting extras, the exchange button in the title bar is not added. This
     * screen passes it as true when it opens ScoreExchangeActivity.
     */
    public static final String HIDDEN_RIGHT_BTN_KEY = "hidden_right_btn";
    private SharePopup shareDialog;
    /**
     * Handler message that runs the page's lottery() function. The two request codes below tell
     * login results apart from exchange results in onActivityResult.
     */
    public final int MSG_CALL_LOTTERY = 10000;
    public final int REQUEST_LOGIN = 20000;
    public final int REQUEST_EXCHANGE = 20001;
    private WebView webView = null;
    /**
     * Keeps a second network-error dialog from opening while one is showing; the dialog's button
     * clears it.
     */
    private boolean networkErrorShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_activity);
        initTitleBar();
        initWebView();
        // Without login info nothing is loaded here; onResume starts login, and the page loads
        // from onActivityResult after a successful login.
        if (UserManager.getInstance().hasLoginInfo(this)) {
            // 加载页面
            loadLotteryPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to this screen, so login is requested
        // whenever login info is missing.
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
        }

        // 0: no network connection
        if (DeviceInfo.getNetworkType(this) == 0) {
            showNetworkError();
        }
    }

    public void initTitleBar() {
        setBtnLeft(R.drawable.btn_back, this);
        setTitle(getString(R.string.lottery));
        // 没有这个参数，说明需要显示兑换按钮
        if (getIntent().getExtras() == null || !getIntent().getExtras().getBoolean(HIDDEN_RIGHT_BTN_KEY, false)) {
            setOperateTxt(getString(R.string.exchange_score), this);
        }
    }

    private void loadLotteryPage() {
        // When offline, the spinner is hidden and the error dialog shown instead of starting a
        // load that would fail.
        if (DeviceInfo.getNetworkType(this) == 0) {
            findViewById(R.id.progress).setVisibility(View.GONE);
            showNetworkError();
        } else {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            // The first load carries the auth headers. Later same-host navigations get them from
            // shouldOverrideUrlLoading.
            webView.loadUrl(ApiUrls.getInitRotateNewUrl(), buildAuthHeaders());
        }
    }

    /**
     * 初始化web容器
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    public void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置webview网络是否加载图片
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置 缓存模式
        //不支持缩放
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setUserAgentString(DeviceInfo.getAppUserAgent(this));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Exposes LotteryMethod to page scripts as the global object yimi_lottery. Only its
        // @JavascriptInterface methods can be called.
        webView.addJavascriptInterface(new LotteryMethod(), "yimi_lottery");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (!isFinishing()) {
                    DialogUtils.showPromptWithDismiss(LotteryActivity.this, 0, false, getString(R.string.prompt), message,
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
        });
        webView.setDownloadListener(new DownloadListener() {
            @SuppressLint("NewApi")
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                // Uses the system DownloadManager over Wi-Fi or mobile data, with a file name
                // guessed from the URL and headers. Otherwise the URL is handed to any app that
                // can view it.
                if (DeviceUtil.isDownloadManagerSupported()) {
                    DownloadManager manager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    manager.enqueue(request);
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
                // Every navigation is loaded by this WebView itself (hence true). The auth headers
                // go only to URLs whose host matches the lottery page's host, ignoring case; other
                // hosts are loaded without them.
                if (isLotteryHost(url)) {
                    view.loadUrl(url, buildAuthHeaders());
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Hiding the spinner is wrapped so a failure here cannot stop images from
                    // being re-enabled below.
                    findViewById(R.id.progress).setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                webView.getSettings().setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    // On a load error the partial page is stopped and cleared, then the network
                    // dialog is shown; exceptions in these steps are ignored.
                    view.stopLoading();
                    view.clearView();
                    showNetworkError();
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is hidden before being destroyed.
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }

    private boolean isLotteryHost(String url) {
        // getHost returns null for a URL without a host, such as a relative one, and that counts
        // as a different host.
        String host = Uri.parse(url).getHost();
        String lotteryHost = Uri.parse(ApiUrls.getInitRotateNewUrl()).getHost();
        return host != null && host.equalsIgnoreCase(lotteryHost);
    }

    /**
     * Builds "Basic " plus the Base64 of "account:token", using NO_WRAP so the value has no line
     * breaks. If the user, account or token is missing or empty, the map stays empty and the
     * request goes out without an Authorization header.
     */
    private HashMap<String, String> buildAuthHeaders() {
        HashMap<String, String> headMap = new HashMap<String, String>();
        User user = UserManager.getInstance().loadUser(this);
        if (user != null && !StringUtils.isEmptyString(user.getAccount())
                && !StringUtils.isEmptyString(user.getUser_token())) {
            String unEncode = user.getAccount() + ":" + user.getUser_token();
            headMap.put("Authorization", "Basic " + Base64.encodeToString(unEncode.getBytes(), Base64.NO_WRAP));
        }
        return headMap;
    }

    private void showNetworkError() {
        // Set before the dialog opens and cleared only by its button, so repeated errors produce a
        // single dialog.
        if (networkErrorShown == false) {
            networkErrorShown = true;
            DialogUtils.showIconPromptOneButton(LotteryActivity.this, 0, LotteryActivity.this.getString(R.string.prompt),
                    LotteryActivity.this.getString(R.string.error_lottery_network), LotteryActivity.this.getString(R.string.good),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            networkErrorShown = false;
                        }
                    });
        }
    }

    /**
     * Bridge methods called by page JavaScript. WebView calls them on a background thread, which
     * is why the dialog methods hand their UI work to runOnUiThread.
     */
    public class LotteryMethod {

        @JavascriptInterface
        public void login() {
            startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
        }

        @JavascriptInterface
        public void share_dialog(final String message, final String content) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
                    spannableBuilder.append(message);
                    if (content != null) {
                        int startIndex = message.indexOf(content);
                        if (startIndex >= 0) {
                            int endIndex = startIndex + content.length();
                            if (endIndex <= message.length()) {
                                spannableBuilder.setSpan(new ForegroundColorSpan(
                                        LotteryActivity.this.getResources().getColor(R.color.v3_green)),
                                        startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    DialogUtils.showSpannablePrompt(LotteryActivity.this, 0, false, LotteryActivity.this.getString(R.string.prompt),
                            spannableBuilder, LotteryActivity.this.getString(R.string.share), LotteryActivity.this.getString(R.string.lottery_again),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showShareDialog(content);
                                }
                            }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getHandler().sendEmptyMessage(MSG_CALL_LOTTERY);
                        }
                    }, null, null);
                }
            });
        }

        @JavascriptInterface
        public void prompt_dialog(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showPromptWithDismiss(LotteryActivity.this, 0, false, LotteryActivity.this.getString(R.string.prompt), message,
                            LotteryActivity.this.getString(R.string.good), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }, null);
                }
            });
        }

        @JavascriptInterface
        public void lottery_dialog(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showPromptWithDismiss(LotteryActivity.this, 0, false, LotteryActivity.this.getString(R.string.prompt), message,
                            LotteryActivity.this.getString(R.string.lottery_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getHandler().sendEmptyMessage(MSG_CALL_LOTTERY);
                                }
                            }, null);
                }
            });
        }

        @JavascriptInterface
        public boolean is_enable_network() {
            boolean enable = DeviceInfo.getNetworkType(LotteryActivity.this) != 0;
            if (!enable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetworkError();
                    }
                });
            }
            return enable;
        }
    }

    private void showShareDialog(String content) {
        ShareItem item = new ShareItem();
        item.setShare_source("2");
        item.setTitle(getString(R.string.share_title_zhongjiang));
        // The content string from the page is inserted into the formatted share text.
        item.setContent(getString(R.string.share_content_lottery_zqone, content));
        item.setUrl("http://www.app.example/download1/for_app.html");
        // Any earlier popup is dismissed before a new one is created, so shareDialog refers only
        // to the popup that is showing.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        shareDialog = new SharePopup(this);
        shareDialog.setShareItem(item);
        shareDialog.show(getWindow().getDecorView());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to ShareManager first, whatever its request code, before the
        // login and exchange handling below.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    loadLotteryPage();
                    break;
                case REQUEST_EXCHANGE:
                    if (webView != null) {
                        webView.reload();
                    }
                    // Sets RESULT_OK for this screen's caller after an exchange.
                    setResult(RESULT_OK);
                    break;
            }
        } else {
            // A cancelled or failed login closes the lottery screen, because the page needs a
            // logged-in user.
            if (requestCode == REQUEST_LOGIN) {
                finish();
            }
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_CALL_LOTTERY:
                // Loading a javascript: URL runs lottery() in the page that is currently loaded.
                webView.loadUrl("javascript:lottery()");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.include_title_txt_right:
                Bundle bundle = new Bundle();
                bundle.putBoolean(HIDDEN_RIGHT_BTN_KEY, true);
                // Passes the hidden flag so ScoreExchangeActivity can leave out its own exchange
                // button.
                startOtherActivity(ScoreExchangeActivity.class, bundle, REQUEST_EXCHANGE);
                break;
        }
    }

    @Override
    public void finish() {
        // RESULT_OK is set unless isShowSave() returns true, in which case the result set earlier
        // stays. The window's views are then removed from the decor view before the activity
        // finishes.
        if (!isShowSave()) {
            setResult(RESULT_OK);
        }
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }
}
