/*
 * Reports the login state to the server. sendLoginState fills the caller's bundle with "type"
 * android, "state" login or no_login, and, when a user is loaded, account, token and source, then
 * posts it through fetchData; handleMessage ignores the reply.
 */
package com.iss.yimi.activity.msg.notice;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.UserManager;

import org.json.JSONObject;

/**上报用户登录状态
 */
public class LoginStateOperate extends BaseOperate {

	public void sendLoginState(Context context, Bundle paramBundle, OperateCallback operateCallback) {
		paramBundle.putString("type", "android");
		try {

			if (UserManager.getInstance().hasLoginInfo(context)) {
				paramBundle.putString("state", "login");
			} else {
				paramBundle.putString("state", "no_login");
			}
			User user = UserManager.getInstance().loadUser(context);
			if (null != user) {
				paramBundle.putString("account", user.getAccount());
				paramBundle.putString("token", user.getUser_token());
				paramBundle.putInt("source", user.getSource());
			}
		} catch (Exception e) {
			// A failure while reading the user is sent along under the "Exception" key instead of
			// stopping the request.
			e.printStackTrace();
			paramBundle.putString("Exception", e.toString());
		}

		super.fetchData(context, ApiUrls.getQuestionUrl(), paramBundle, operateCallback);
	}

	@Override
	public void handleMessage(JSONObject jsonObject) {

	}
}
