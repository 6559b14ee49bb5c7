/*
 * Lets JavaScript in a WebView page ask the app to share content or read the saved user or
 * contacts, or pass events on to a JsBridge. Replies go back by loading
 * javascript:YmClient.call(callback, text) URLs into the same WebView. invoke is the entry point:
 * it moves to the UI thread, drops the request unless the page's current host equals the host
 * saved by setOpenedUrl, then dispatches on the action name. So setOpenedUrl must run before any
 * request can get through. callback sends the later reply for login and bindMobile, and quoteJs
 * escapes every value placed in those URLs.
 */
package com.iss.yimi.util;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.iss.yimi.BaseActivity;
import com.iss.yimi.model.ShareItem;
import com.iss.yimi.model.User;
import com.iss.yimi.social.ShareManager;
import com.iss.yimi.view.SharePopup;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizationJs {

	String TAG = CustomizationJs.class.getName();
	private BaseActivity context;
	private WebView mWebView;
    private SharePopup mPopupShare;
    public static int REQUEST_WEB_TO_LOGIN = 20000;
    /**
     * Set one above the login code, to 20001, so the two request codes never collide.
     */
    public static int REQUEST_WEB_TO_BINDMOBILE = REQUEST_WEB_TO_LOGIN + 1;
    /**
     * Gets the onymshare, onback, login, bindMobile and back actions; while it is null those
     * actions are dropped.
     */
    private CustomizationJs.JsBridge jsIndentBridge;
    // 打开的页面所在的主机，只有它的页面能用js接口
    private String openedHost;
    
    public CustomizationJs(BaseActivity context, WebView webView) {
        this.context = context;
        this.mWebView = webView;
    }

    /**
     * Only the host is kept, so later pages on the same host pass isOnHost whatever their path or
     * query.
     */
    public void setOpenedUrl(String url) {
        openedHost = Uri.parse(url).getHost();
    }

    /**
     * 网页当前的页面是否在给定的主机上（页面里的链接可能去往别的网站）
     */
    public static boolean isOnHost(WebView webView, String host) {
        // False when no host was recorded or the WebView has no URL yet. The comparison is an
        // exact, case-sensitive string match, so a subdomain counts as a different host.
        return host != null && webView.getUrl() != null
                && host.equals(Uri.parse(webView.getUrl()).getHost());
    }
    
    public CustomizationJs.JsBridge getJsIndentBridge() {
		return jsIndentBridge;
	}

	public void setJsIndentBridge(CustomizationJs.JsBridge jsIndentBridge) {
		this.jsIndentBridge = jsIndentBridge;
	}

	/**
	 * Missing fields fall back to empty strings, or to a default icon for imgPath. title and
	 * content are URL-decoded, so "a%20b" or "a+b" both become "a b". Type "11" shares straight to
	 * target 4 and "12" to target 1. Any other type opens the share popup. Bad JSON is printed and
	 * nothing is shared.
	 */
	void ymshare(String name, String callbackName, String json) {
    	try {
    		ShareItem shareItem = new ShareItem();
	    	JSONObject jsonObject = new JSONObject(json);
	        String title = jsonObject.optString("title", "");
	        title = URLDecoder.decode(title);
	        
	        String content = jsonObject.optString("content", "");
	        content = URLDecoder.decode(content);
	        
	        String imgPath = jsonObject.optString("imgPath", "https://img.app.example/Blog/Icon-Small-50@2x.png");
	        String address = jsonObject.optString("address", "");
	        String type = jsonObject.optString("type", "");
	        shareItem.setType(type);
	        shareItem.setTitle(title);
	        shareItem.setContent(content);
	        shareItem.setUrl(address);
	        shareItem.setImgPath(imgPath);
	        shareItem.setShare_source("6");
	        if("11".equals(type)){
	        	shareItem.setShare_target(4);
	        	ShareManager.getInstance().share(context, shareItem, (SocializeListeners.SnsPostListener) null);
	        } else if("12".equals(type)){
	        	shareItem.setShare_target(1);
	        	ShareManager.getInstance().share(context, shareItem, (SocializeListeners.SnsPostListener) null);
	        }else{
	        	// Dismisses the earlier popup before the field is replaced, so this object never
	        	// holds more than one open share popup.
	        	if(mPopupShare != null){
	        		mPopupShare.dismiss();
	        	}
		        
		        mPopupShare = new SharePopup(context);
		    	mPopupShare.setShareItem(shareItem);
		    	mPopupShare.setSnsPostListener(new SocializeListeners.SnsPostListener() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

					}
				});
		    	// The popup is anchored to the activity's decor view.
		    	mPopupShare.show(context.getWindow().getDecorView());
	        }

		} catch (Exception e) {
			e.printStackTrace();
		}

    }
    
    /**
     * When no user is saved, the reply is the empty object "{}", and the page still gets its
     * callback. Sex 1 maps to "男", 2 to "女" and any other value to "". org.json's put drops a key
     * whose value is null, so missing user fields are left out rather than sent as null.
     */
    void getUserInfo(String name, String callbackName, String json) {
    	try {
    		User user = UserManager.getInstance().loadUser(context.getApplicationContext());
    		JSONObject result = new JSONObject();
    		if(user != null){
    			String mobile = user.getMobile();
    			String userName = user.getUser_name();
    			
    			int sex = user.getSex();
    			String sexvalue = "";
    			if(sex == 1){
    				sexvalue = "男";
    			}else if(sex == 2){
    				sexvalue = "女";
    			}
    			String nickName = user.getNick_name();
    			String birthday = user.getBirthday();
    			String account = user.getAccount();
    			result.put("mobile", mobile);
    			result.put("userName", userName);
    			result.put("sex", sexvalue);
    			result.put("nickName", nickName);
    			result.put("birthday", birthday);
    			result.put("account", account);
    			result.put("avatar", user.getAvatar());
    			LogUtils.error(TAG, "invoke getUserInfo json:" + result.toString());
    		} 
    		
    		// Both arguments end up inside double-quoted JS strings. With callback cb and result
    		// {"a":"x"}, this loads javascript:YmClient.call("cb","{\"a\":\"x\"}"), so the page
    		// gets the JSON as text.
    		String url = "javascript:YmClient.call(\""+ quoteJs(callbackName) +"\",\""+ quoteJs(result.toString()) +"\")";
    		LogUtils.error(TAG, "invoke getUserInfo call:" + url);
    		mWebView.loadUrl(url);
    	} catch (Exception e) {
    		e.printStackTrace();
		}

    }

    private void getUserMailList(String name, String callbackName, String json){
		try {
			// When isEmptyString treats the contacts JSON as empty, "{}" is sent instead, so the
			// page always gets a callback.
			String jsonString = UserManager.getInstance().buildContactsJson(context);
			if(StringUtils.isEmptyString(jsonString)){
				jsonString = "{}";
			}
			
			String url = "javascript:YmClient.call(\""+ quoteJs(callbackName) +"\",\""+ quoteJs(jsonString) +"\")";
			LogUtils.error(TAG, "invoke getUserInfo call:" + url);
			mWebView.loadUrl(url);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * The WebView calls JavascriptInterface methods on a background thread. WebView methods such
	 * as getUrl and loadUrl must run on the UI thread, so the work is posted there. The host check
	 * runs in that posted task and applies to the page showing at that moment. Names that match no
	 * branch are ignored.
	 */
	@JavascriptInterface
	public void invoke(final String name, final String sign, final String json) {
		LogUtils.error(TAG, "invoke name:" + name + "  sign:" + sign + "  json:" + json);
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// 页面里的链接可能去往别的网站，那里的页面得不到回答
				if (!isOnHost(mWebView, openedHost)) {
					return;
				}
				if (name.equals("ymshare")) {
					ymshare(name, sign, json);
				} else if(name.equals("getUserInfo")){
					getUserInfo(name, sign, json);
				} else if(name.equals("getUserMailList")){
					getUserMailList(name, sign, json);
				} else if(name.equals("onymshare")){
					//分享后
					if(jsIndentBridge != null)
					jsIndentBridge.onInvoke(name, sign, json);
				} else if(name.equals("onback")){
					if(jsIndentBridge != null)
					jsIndentBridge.onInvoke(name, sign, json);
				} else if(name.equals("login") || name.equals("bindMobile")){
					if(jsIndentBridge != null)
					jsIndentBridge.onInvoke(name, sign, json);
				} else if( name.equals("back")){
					if(jsIndentBridge != null)
					jsIndentBridge.onInvoke(name, sign, json);
				}
			}
		});
	}

	/**
	 * Only login and bindMobile send a reply; other names do nothing. A saved user gives the user
	 * fields plus isLogin true, and no user gives {"isLogin":false}. A JSONException is swallowed
	 * and whatever was built so far is still sent. The method returns false in every case.
	 */
	public boolean callback(final String callbackName, String name) {
		if(name.equals("login") || name.equals("bindMobile")){
    		User user = UserManager.getInstance().loadUser(context.getApplicationContext());
    		
    		JSONObject result = new JSONObject();
    		
    		try {
	    		if(user != null){
	    			String mobile = user.getMobile();
	    			String userName = user.getUser_name();
	    			
	    			int sex = user.getSex();
	    			String sexvalue = "";
	    			if(sex == 1){
	    				sexvalue = "男";
	    			}else if(sex == 2){
	    				sexvalue = "女";
	    			}
	    			String nickName = user.getNick_name();
	    			String birthday = user.getBirthday();
	    			String account = user.getAccount();
	    			result.put("mobile", mobile);
	    			result.put("isLogin", true);
	    			result.put("userName", userName);
	    			result.put("sex", sexvalue);
	    			result.put("nickName", nickName);
	    			result.put("birthday", birthday);
	    			result.put("account", account);
	    			result.put("avatar", user.getAvatar());
	    			LogUtils.error(TAG, "invoke getUserInfo json:" + result.toString());
	    		} else {
	    			result.put("isLogin", false);
	    		}
    		} catch(JSONException e){
    			
    		}
    		
    		String url = "javascript:YmClient.call(\""+ quoteJs(callbackName) +"\",\""+ quoteJs(result.toString()) +"\")";
    		LogUtils.error(TAG, "invoke login call:" + url);
    		mWebView.loadUrl(url);
		}
		return false;
	}

	private static String quoteJs(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '%': sb.append("\\x25"); break;
				case '<': sb.append("\\x3c"); break;
				default:
					if (c < 0x20 || c == 0x2028 || c == 0x2029) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * 类描述：h5页面回调原生页面的js桥梁
	 */
	public interface JsBridge {
		
		public boolean onCallback(String name, final String json);

		/**
		 * Called on the UI thread from invoke with the action name, the page's callback name
		 * (sign) and the raw JSON text.
		 */
		public void onInvoke(String name, String sign, String json);
	}
}
