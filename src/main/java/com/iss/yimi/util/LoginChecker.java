/*
 * Asks the server whether the stored login is still valid and acts on the answer. checkLogin sends
 * a NoticeSendOperate request only when a user is stored and UserManager reports a successful
 * login. The reply then leads to a failure callback, to audoLogin, to a forced logout with a
 * broadcast, or to a success callback. The callback runs only when the request fails or the reply
 * is accepted.
 */
package com.iss.yimi.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iss.yimi.activity.msg.notice.LoginStateOperate;
import com.iss.yimi.activity.msg.notice.NoticeSendOperate;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate.OperateCallback;

import org.json.JSONObject;

public class LoginChecker {
	private static LoginChecker instance = null;

	private LoginChecker() {
	}

	public static synchronized LoginChecker getInstance() {
		if (instance == null) {
			instance = new LoginChecker();
		}
		return instance;
	}

	public void checkLogin(final Context context, final LoginCallback callback) {
		// With no stored user the session is logged out and the callback is never called. A stored
		// user whose login has not succeeded gets no request and no callback either.
		if (UserManager.getInstance().loadUser(context) == null) {
			UserManager.getInstance().logout(context);
		} else {
			if (UserManager.getInstance().isLoginSucceeded(context)) {
				final NoticeSendOperate operate = new NoticeSendOperate();
				Bundle p = new Bundle();
				operate.sendRequest(context, p, new OperateCallback() {
					@Override
					public void onFinished() {
						if (operate != null) {
							if (!operate.isSuccess()) {
								if (callback != null) {
									callback.onFailure();
								}
							} else {
								JSONObject result = operate.getJson();
								// A missing result field defaults to ok, so it falls through to
								// onSuccess.
								if ("ng1".equals(result.optString("result", "ok"))) { // 需要登录
									UserManager.getInstance().audoLogin(context);
								} else if ("ng2".equals(result.optString("result", "ok"))) { // 其他用户登录相同用户
									// After logout and the broadcast, the status URL and the raw
									// reply are sent through LoginStateOperate with no callback,
									// and the caller's callback is not invoked.
									UserManager.getInstance().logout(context);
									Intent intent = new Intent();
									intent.setAction("com.iss.yimi.BROADCAST.LOGIN_OTHER");
									context.sendBroadcast(intent);

									LoginStateOperate lso = new LoginStateOperate();
									Bundle pp = new Bundle();
									pp.putString("file", getClass().getName() + ".java line:83");
									pp.putString("error", "url:" + ApiUrls.getUserStatusUrl() + "  result:" + result);
									lso.sendLoginState(context, pp, null);
								} else {
									if (callback != null) {
										callback.onSuccess();
									}
								}
							}
						}
					}
				});
			}
		}
	}

	public interface LoginCallback {
		public void onSuccess();

		public void onFailure();
	}
}
