/*
 * Runs a third-party sign-in through the Umeng social SDK, then registers the result with the
 * app's own server. startLogin2 configures the SSO handler for the chosen platform and starts
 * OAuth. The inner Listener receives the uid (and the unionid for WEIXIN), requests profile data
 * to fill nickName and avatarUrl, then calls loginToServer. That method posts a signed Base64 code
 * with nick and avatar, saves the returned User, and reports through the LoginCallback set by
 * setSsoCallBack. The host activity must forward onActivityResult so the SDK handler can finish
 * authorization.
 */
package com.iss.yimi.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.config.AppConstants;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.pelvano.android.core.b.PrefsStore;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoLoginManager {

    public static final String TYPE_SSO_0 = "0";
    public static final String TYPE_SSO_1 = "1";
    public static final String TYPE_SSO_2 = "2";

    /**
     * Joins the prefix, the id and the signature inside the code sent to the server.
     */
    public static final String FIELD_SEPARATOR = ":";
    /**
     * Appended to the id before hashing to form the signature in loginToServer.
     */
    protected static final String SIGN_SALT = "YOUR_SIGN_SALT";
    public static final String UMENG_SERVICE_NAME = "com.umeng.login";

    private static final String LOG_TAG = SsoLoginManager.class
            .getSimpleName();

    protected Activity activity;
    protected Context appContext;
    /**
     * These fields are filled by the Listener during the flow and read by loginToServer; a blank
     * uid there aborts the server call.
     */
    protected String uid;
    protected String unionId;
    protected String nickName;
    protected String avatarUrl;
    private LoginCallback callback;
    /**
     * Set by configureWeixin when no WEIXIN client is installed, and checked by login to refuse
     * the attempt. It is never reset to false, so once set it stays set for this instance.
     */
    private boolean wxNotInstalled;

    private final UMSocialService socialService;
    private final SHARE_MEDIA platform;
    /**
     * First field of the code string; for example, prefix p and uid 123 give p:123:<md5 hex>
     * before Base64.
     */
    private final String clientPrefix;

    /**
     * On a successful run the events arrive in this order: onThirdLogin once OAuth yields a uid,
     * then handleNotFirstLogin with the server's userNew flag, then onSuccess.
     */
    public interface LoginCallback {

        void onSuccess();

        void onThirdLogin();

        void handleLoginFailure(BaseOperate baseOperate);

        void handleNotFirstLogin(boolean flag);

    }

    /**
     * The network request and stores get the application context, while the activity itself is
     * kept for SDK calls and toasts.
     */
    public SsoLoginManager(Activity activity, SHARE_MEDIA platform,
            String clientPrefix) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.socialService = UMServiceFactory
                .getUMSocialService(UMENG_SERVICE_NAME);
        this.platform = platform;
        this.clientPrefix = clientPrefix;
    }

    /**
     * Returns false only when WEIXIN is chosen and its client is missing. True means OAuth was
     * started, not that it succeeded; results arrive later through Listener.
     */
    public boolean startLogin2() {
        LogUtils.b(LOG_TAG, "startLogin()");
        configurePlatform();
        return login();
    }

	/**
	 * configurePlatform runs first, as in startLogin2, so the platform's handler is registered
	 * before deleteOauth.
	 */
	public void startLogout() {
		LogUtils.b(LOG_TAG, "startLogout()");
		configurePlatform();
		logout();
	}

	/**
	 * Normally reached from the profile callback once nickName and avatarUrl are filled; both may
	 * still be null if the platform returned none of the expected keys.
	 */
	public void loginToServer() {
		if (StringUtils.isBlank(this.uid)) {
			handleLoginFailure(null);
			return;
		}
		Bundle bundle = new Bundle();
		// For WEIXIN with a non-empty unionId, the signed id is unionId and uid is sent separately
		// as openId. Otherwise uid itself is signed and no openId is sent.
		if (platform == SHARE_MEDIA.WEIXIN && unionId != null
				&& unionId.length() > 0) {
			// The signature is the md5Hex of the id followed by SIGN_SALT. The code becomes
			// clientPrefix:id:sign, Base64-encoded with NO_WRAP so no line breaks enter the value.
			String sign = FileUtils.getInstance().md5Hex(unionId + SIGN_SALT);

			StringBuilder sb = new StringBuilder();
			sb.append(clientPrefix).append(FIELD_SEPARATOR).append(unionId)
					.append(FIELD_SEPARATOR).append(sign);

			bundle.putString("code",
					Base64.encodeToString(sb.toString().getBytes(),
							Base64.NO_WRAP));
			bundle.putString("openId", uid);
		} else {
			String sign = FileUtils.getInstance().md5Hex(uid + SIGN_SALT);

			StringBuilder sb = new StringBuilder();
			sb.append(clientPrefix).append(FIELD_SEPARATOR).append(uid)
					.append(FIELD_SEPARATOR).append(sign);

			bundle.putString("code",
					Base64.encodeToString(sb.toString().getBytes(),
							Base64.NO_WRAP));
		}
		bundle.putString("nick", nickName);
		bundle.putString("avatar", avatarUrl);
		
		String url = ApiUrls.getSaveThirdUrl();
		final BaseOperate operate = new BaseOperate();
		LogUtils.e("SsoManager", "request  url:"+url);
		operate.fetchData(appContext, url, bundle, new BaseOperate.OperateCallback() {

			@Override
			public void onFinished() {
				// The User is saved only when the response has a JSON body. onLoginSuccess still
				// runs when getJson is null or parsing throws, with an empty token and account.
				if (operate.isSuccess()) {
					String userToken = "", account = "";

					try {
						JSONObject jSONObject = operate.getJson();
						if (jSONObject != null) {
							if (jSONObject.has("user_token")) {
								userToken = jSONObject
										.getString("user_token");
							}
							if (jSONObject.has("account")) {
								account = jSONObject
										.getString("account");
							}
							// 确认是否是第一次登录
							notifyNotFirstLogin(jSONObject.optBoolean(
									"userNew", false));
							// The User is built from the same JSON. The password is set separately
							// from the password field, which optString turns into an empty string
							// if absent.
							User user = new User();
							user.JsonToObject(operate.getJson());
							user.setPassword(jSONObject
									.optString("password"));

							// The user is saved, default sessions are created and the type is set
							// before onLoginSuccess fires, so the callback sees the stored user.
							UserManager.getInstance().saveUser(appContext,
									user);
							UserManager.getInstance().createDefaultSessions(appContext,
									user);

							UserManager.getInstance().setCurrentType(
									"success");
						}
					} catch (JSONException e) {
						LogUtils.printStackTrace(e);
					}
					onLoginSuccess(userToken, account);
				} else {
					handleLoginFailure(operate);
				}
			}
		});
	}

    public void setSsoCallBack(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Call this from the host activity's onActivityResult. It hands the result to the SDK handler
     * registered for that requestCode; a code with no handler is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (socialService != null) {
            UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(
                    requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Only SINA, QQ and WEIXIN get a handler here; any other platform goes to OAuth with nothing
     * configured.
     */
    private void configurePlatform() {
        if (platform == SHARE_MEDIA.SINA) {
            SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
            socialService.getConfig().setSsoHandler(sinaSsoHandler);
        } else if (platform == SHARE_MEDIA.QQ) {
            configureQq();
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            configureWeixin();
        }
    }

    private void configureWeixin() {
        UMWXHandler wxHandler = new UMWXHandler(activity,
                "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.setRefreshTokenAvailable(false);
        wxHandler.addToSocialSDK();
        // The check runs after the handler is registered, so the handler stays added; the flag
        // only affects login.
        if (!wxHandler.isClientInstalled()) {
            wxNotInstalled = true;
            LogUtils.b(LOG_TAG, "wxHandler.isClientNotInstalled()");
        }
    }

    private void configureQq() {
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY" );
        qqSsoHandler.addToSocialSDK();
    }

    private boolean login() {
        boolean canLogin = true;
        LogUtils.b(LOG_TAG, "login()");
        // A missing WEIXIN client shows a toast and returns false without calling
        // handleLoginFailure, so the callback is not notified.
        if (platform == SHARE_MEDIA.WEIXIN && wxNotInstalled) {
            canLogin = false;
            Toast.makeText(activity,
					"您没有安装微信，无法授权登录，试试其他合作账号吧！",
                    Toast.LENGTH_SHORT).show();
        } else {
            // This Listener handles the auth callbacks, while fetchUserInfo creates a fresh one
            // for the profile data.
            Listener listener = new Listener();
            socialService.doOauthVerify(activity, platform, listener);
        }
        return canLogin;
    }

	private void logout() {
		LogUtils.b(LOG_TAG, "logout()");
		socialService.deleteOauth(activity, platform,
				new SocializeListeners.SocializeClientListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status,
										   com.umeng.socialize.bean.SocializeEntity entity) {

						// The stored last-login platform is removed only when deleteOauth reports
						// status 200; any other status leaves it in place.
						if (status == 200) {
							PrefsStore.getInstance(appContext).remove(
									AppConstants.KEY_LAST_LOGIN_THIRD);
						}
					}
				});
	}

    /**
     * baseOperate is null for failures on the SDK side and is the server operate for a failed
     * server request, which lets the callback tell them apart.
     */
    public void handleLoginFailure(BaseOperate baseOperate) {
        LogUtils.b(LOG_TAG, "handleLoginFailure()");
        if (callback != null)
            callback.handleLoginFailure(baseOperate);
    }

    private void fetchUserInfo(SHARE_MEDIA platform) {
        LogUtils.b(LOG_TAG, "getUserInfo()");
        Listener listener = new Listener();
        socialService.getPlatformInfo(activity, platform, listener);
    }

	/**
	 * Serves both SDK listener types: the auth methods take a platform argument, and the
	 * profile-data methods do not.
	 */
	private class Listener implements
			SocializeListeners.UMAuthListener,
			SocializeListeners.UMDataListener{

		// 授权
		@Override
		public void onStart(SHARE_MEDIA platform) {
			LogUtils.b(LOG_TAG, "login() onStart");
		}

		@Override
		public void onError(SocializeException e, SHARE_MEDIA platform) {
			handleLoginFailure(null);
		}

		@Override
		public void onComplete(Bundle value, SHARE_MEDIA platform) {
			// The platform is recorded before the uid is checked, so a completion with an empty
			// uid still leaves KEY_LAST_LOGIN_THIRD set.
			PrefsStore.getInstance(appContext).putString(
					AppConstants.KEY_LAST_LOGIN_THIRD, SsoLoginManager.this.platform.toString());
			String uid = value.getString("uid");
			// unionId is refreshed only for WEIXIN; for other platforms it keeps any earlier
			// value, which loginToServer reads only for WEIXIN.
			if (SsoLoginManager.this.platform == SHARE_MEDIA.WEIXIN) {
				unionId = value.getString("unionid");
			}
			SsoLoginManager.this.uid = uid;
			if (!TextUtils.isEmpty(uid)) {
				// 登陆第三方成功，做些事情
				onThirdLoginResult();
				// platform here is the callback parameter, which shadows the field of the same
				// name.
				fetchUserInfo(platform);
			} else {
				handleLoginFailure(null);
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			handleLoginFailure(null);
		}

		// 获取用户信息
		@Override
		public void onStart() {
			LogUtils.b(LOG_TAG, "getUserInfo() onStart");
		}

		@Override
		public void onComplete(int status, Map<String, Object> data) {
			if (status == 200) {
				// Keys are read in order, so later ones win. With screen_name "A" and nickname "B"
				// the result is "B", and headimgurl likewise overrides profile_image_url.
				if (data.get("screen_name") != null) {
					nickName = data.get("screen_name").toString();
				}
				if (data.get("nickname") != null) {
					nickName = data.get("nickname").toString();
				}
				if (data.get("profile_image_url") != null) {
					avatarUrl = data.get("profile_image_url").toString();
				}
				if (data.get("headimgurl") != null) {
					avatarUrl = data.get("headimgurl").toString();
				}
				loginToServer();
			} else {
				handleLoginFailure(null);
			}
		}
	}

    private void onLoginSuccess(String userToken, String account) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    protected void onThirdLoginResult() {
        LogUtils.b(LOG_TAG, "handleLoginThirdResult()");
        if (callback != null) {
            callback.onThirdLogin();
        }
    }

    /**
     * isNew carries the server's userNew value (false when missing) and is passed on unchanged.
     */
    protected void notifyNotFirstLogin(boolean isNew) {
        LogUtils.b(LOG_TAG, "handleNotFirstLogin()");
        if (callback != null) {
            callback.handleNotFirstLogin(isNew);
        }
    }
}
