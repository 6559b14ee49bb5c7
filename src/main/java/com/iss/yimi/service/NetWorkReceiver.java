/*
 * Reacts to three broadcasts: connectivity changes, a notice that the account logged in elsewhere,
 * and a notice that login is disabled. A network type of 0 closes the XMPP connection; any other
 * type may reconnect, once the login check succeeds, by repeating the IM login with the stored
 * account. Both login notices show a dialog on the top activity whose button leads to
 * LoginActivity. setupPush re-initialises JPush with the device id as alias and, when the alias
 * result fails, stops push, clears the alias and retries once.
 */
package com.iss.yimi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.iss.mikejz.R;
import com.iss.yimi.BaseApplication;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.model.User;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.LoginChecker;
import com.iss.yimi.util.UserManager;

import java.util.Set;

public class NetWorkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (DeviceInfo.getNetworkType(context) == 0) {
                XmppConnectionManager.getInstance().closeConnection();
            } else {

                // Reconnection is attempted only when the connection manager reports it is needed,
                // so a network change alone does not log in again.
                if (XmppConnectionManager.getInstance().isNeedReconnection()) {
                    // The IM login runs only after checkLogin succeeds and a stored user with
                    // login info exists; a failed check does nothing.
                    LoginChecker.getInstance().checkLogin(context, new LoginChecker.LoginCallback() {

                        @Override
                        public void onSuccess() {
                            User user = UserManager.getInstance().loadUser(context.getApplicationContext());
                            if (null != user && UserManager.getInstance().hasLoginInfo(context)) {
                                XmppConnectionManager.getInstance().loginIm(context, user.getAccount(),
                                        user.getPassword());
                            }
                        }

                        @Override
                        public void onFailure() {
                        }
                    });

                }
            }
        } else if (action.equals("com.iss.yimi.BROADCAST.LOGIN_OTHER")) {

            // The dialog is attached to the top activity, because a dialog needs an activity
            // window and a receiver's context has none.
            BaseApplication baseAppLication = (BaseApplication) context.getApplicationContext();

            DialogUtils.showIconPromptTwoButtons(baseAppLication.getTopActivity(), 0, context.getString(R.string.prompt),
                    "您的账号在其他地方登录，如需继续操作，请重新登录。", context.getString(R.string.confirm), null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent1 = new Intent();
                            // Tab 0 is broadcast to MainActivity before LoginActivity is started.
                            intent1.setAction("com.iss.yimi.MainActivity.TabNotification");
                            intent1.putExtra("tab", 0);
                            ((BaseApplication) context.getApplicationContext()).getTopActivity().sendBroadcast(intent1);

                            Intent intent = new Intent();
                            intent.setClass(((BaseApplication) context.getApplicationContext()).getTopActivity(),
                                    LoginActivity.class);
                            intent.putExtra("flag_return", true);
                            // NEW_TASK is set because the intent may be started from outside an
                            // activity stack; CLEAR_TOP reuses an existing LoginActivity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ((BaseApplication) context.getApplicationContext()).getTopActivity().startActivity(intent);

                        }

                    }, null);

        } else if (action.equals("com.iss.yimi.BROADCAST.LOGIN_DISABLE")) {
            String error_msg = intent.getStringExtra("error_msg");

            DialogUtils.showDefaultPrompt(((BaseApplication) context.getApplicationContext()).getTopActivity(), error_msg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // LoginActivity is started first, and the local user is logged out after it.
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    UserManager.getInstance().logout(context);
                }
            }, null);
            // Push is set up again as soon as the broadcast arrives, not when the dialog is
            // dismissed; retry true allows one retry.
            setupPush(context, true);
        }
    }

    private void setupPush(final Context context, final boolean retry) {

        // The device id serves as the push alias, with no tags.
        final String alias = DeviceInfo.getDeviceId2(context);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(context);
        // JPush keeps at most the three latest notifications.
        JPushInterface.setLatestNotificationNumber(context, 3);

        JPushInterface.setAliasAndTags(context, alias, null, new TagAliasCallback() {

            @Override
            public void gotResult(int code, String result, Set<String> tags) {
                String logs;
                // Code 0 is logged as success; every other code is logged as a failure.
                switch (code) {
                case 0:
                    logs = "Set tag and alias success, alias = " + alias + "; tags = null";
                    break;

                default:
                    logs = "Failed with errorCode = " + code + " alias = " + alias + "; tags = null";
                    // The recursive call passes retry as false, so each broadcast causes at most
                    // one retry.
                    if (retry) {
                        JPushInterface.clearAllNotifications(context);
                        // The alias is cleared and push is stopped before the retry calls init and
                        // setAliasAndTags again.
                        JPushInterface.setAlias(context, "", null);
                        JPushInterface.stopPush(context);
                        setupPush(context, false);
                    }
                }
                LogUtils.error(NetWorkReceiver.class.getSimpleName(), logs);
            }
        });

        // Runs on every call, including the retry, so push is resumed again after a failed attempt
        // has stopped it.
        JPushInterface.resumePush(context);
    }

}
