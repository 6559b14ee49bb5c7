/*
 * Base for screens that need the XMPP connection held by XmppConnectionManager. Each resume
 * reloads the logged-in user and finishes the activity when there is none. checkConn shows a
 * progress dialog, starts a 30-second CountDownTimer, then runs LoginChecker; after a successful
 * check it logs into IM. The IM callback and a login failure both cancel the timer and call its
 * onFinish directly, so every path ends by posting MSG_CONN_TIMEOUT with the mode in arg1.
 * handlerMessage then closes the dialog and, if reconnection is still needed, offers reconnect or
 * back.
 */
package com.iss.yimi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.iss.mikejz.R;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.model.User;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.LoginChecker;
import com.iss.yimi.util.UserManager;

public class BaseImActivity extends BaseActivity {
    public static final int MSG_CONN_TIMEOUT = 11000;

    public static final int MODE_FINISH_ON_FAIL = 0;
    public static final int MODE_RETRY = 1;

    public XmppConnectionManager imManager = null;
    public User currentUser = null;

    /**
     * Becomes false on each onTick while counting and true in onFinish; the dismiss listener uses
     * it to tell a timeout-path dismissal from any other.
     */
    private boolean timedOut = true;

    private CountDownTimer connTimer = null;

    /**
     * Seconds; startConnTimer turns it into 30 * 1000 = 30000 ms with one tick per 1000 ms.
     */
    private final int connTimeout = 30; // 连接im超时时间(秒)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.imManager = XmppConnectionManager.getInstance();
        // Reloaded on every resume, so a user who is gone by the time this screen returns makes it
        // finish.
        this.currentUser = UserManager.getInstance().loadUser(getApplicationContext());

        if (currentUser == null) {
            finish();
        } 
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog and cancelling the timer before destruction stops the timer from
        // posting MSG_CONN_TIMEOUT to a destroyed activity.
        dismissConnectingDialog();
        if (connTimer != null) {
            connTimer.cancel();
            connTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 开始检测Xmpp连接,主Activity自己决定是否需要连接
     */
    public void checkConnection() {
        // MODE_RETRY keeps the activity open when the user backs out of the reconnect prompt.
        checkConn(MODE_RETRY);
    }

    /**
     * @param mode
     *        mode为1时:连接失败,则弹窗询问是否重联;mode为0时:连接失败,则终止Activity
     */
    public void checkConn(final int mode) {
        if (this.currentUser == null) {
            finish();
        } else {
            // When no reconnection is needed nothing happens: no dialog, no timer.
            if (imManager.isNeedReconnection()) {
                showConnectingDialog(mode);
                // The timer starts before the login check, so a check that never answers still
                // reaches the timeout message after 30 s.
                startConnTimer(mode);
                LogUtils.e("CheckStatus", "checkStatus > "
                		+ BaseImActivity.class.getName());
                LoginChecker.getInstance().checkLogin(this, new LoginChecker.LoginCallback() {
                    
                    @Override
                    public void onSuccess() {
                        imManager.setLoginImCallBack(new XmppConnectionManager.LoginCallback() {
                            
                            @Override
                            public void callback(boolean isSuccess) {
                                // Cancel and then onFinish run the timeout path immediately,
                                // whatever isSuccess is; handlerMessage's isNeedReconnection check
                                // then decides whether a prompt appears.
                                if (connTimer != null) {
                                    connTimer.cancel();
                                    connTimer.onFinish();
                                }
                            }
                        });
                        // currentUser is non-null here because the outer branch handled null.
                        imManager.loginIm(getApplicationContext(), currentUser.getAccount(), currentUser.getPassword());
                    }
                    
                    @Override
                    public void onFailure() {
                        if (connTimer != null) {
                            connTimer.cancel();
                            connTimer.onFinish();
                        }
                    }
                });               
            }
        }
    }

    public void showConnectingMessage() {
        showLoadingMore(true, "正在连接，请稍等...");
    }

    public void showLoading() {
        showLoadingMore(true);
    }

    /**
     * xmpp连接超时时,是否进行重连
     */
    @Override
    protected void handlerMessage(final Message msg) {
        // arg1 carries the mode passed to startConnTimer.
        switch (msg.what) {
            case MSG_CONN_TIMEOUT:
                dismissConnectingDialog();

                if (imManager.isNeedReconnection()) {
                    DialogUtils.showPromptWithTwoButtonsDismiss(
                            BaseImActivity.this,
                            0,
                            false,
                            getString(R.string.prompt),
                            getString(R.string.error_connection),
                            getString(R.string.reconnection),
                            getString(R.string.back),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkConnection();
                                }
                            },
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With MODE_RETRY the activity stays open.
                                    if (msg.arg1 == MODE_FINISH_ON_FAIL) {
                                        finish();
                                    }
                                }
                            }, null
                    );
                }
                break;
        }
    }

    private void startConnTimer(final int mode) {
        // A 30000 ms countdown whose onFinish posts the timeout message with the mode as arg1.
        connTimer = new CountDownTimer(connTimeout * 1000L, 1000) {
            @Override
            public void onTick(long arg0) {
                timedOut = false;
            }

            @Override
            public void onFinish() {
                timedOut = true;
                getHandler().sendMessage(
                       getHandler().obtainMessage(
                        MSG_CONN_TIMEOUT, mode, 0)
                );
            }
        };
        connTimer.start();
    }

    private ProgressDialog progressDialog = null;

    private void showConnectingDialog(final int mode) {
        // Closes any earlier dialog first, so repeated checks do not stack dialogs.
        dismissConnectingDialog();

        progressDialog = DialogUtils.showProgressDialog(
                this, 
                false, 
                null, 
                "正在连接服务器...", 
                new OnDismissListener() {
                    
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Only a dismissal while counting in finish-on-fail mode closes the
                        // activity; onFinish sets timedOut to true before posting, so the
                        // dismissal that handlerMessage performs does not.
                        if (!timedOut && mode == MODE_FINISH_ON_FAIL) {
                            finish();
                        }
                    }
                });
    }

    private void dismissConnectingDialog() {
        // The guard lets this be called when no dialog was shown or it is already gone, as from
        // onDestroy.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
