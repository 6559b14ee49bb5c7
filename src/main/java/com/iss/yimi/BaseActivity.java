/*
 * Base activity that ties each subclass into shared app plumbing. On creation it registers itself
 * on the BaseApplication activity stack, and on destruction it removes itself. Creation and resume
 * both publish it as AppContext.currentActivity, and the MobclickAgent and TCAgent analytics are
 * resumed and paused with the lifecycle. Helpers drive a title bar and a loading footer found by
 * fixed view ids, and they catch the NullPointerException raised when the current layout lacks
 * those views. Messages sent to the shared Handler are relayed to handlerMessage, which a subclass
 * must override before it sends any.
 */
package com.iss.yimi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.util.StringUtils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.android.core.AppContext;

@SuppressLint("HandlerLeak")
public class BaseActivity extends Activity {
    /**
     * Created on the thread that builds the activity, normally the main thread, so handlerMessage
     * runs there; the Handler only relays and leaves the work to subclasses.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handlerMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the window background removes a layer that would otherwise be drawn behind the
        // content view.
        getWindow().setBackgroundDrawable(null);
        // This runs right after super.onCreate, so the rest of a subclass's onCreate, which runs
        // after its own super call, already sees this activity as current.
        AppContext.currentActivity = this;
        ((BaseApplication) getApplication()).pushActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume because starting another activity points the field at that one;
        // coming back must point it here again.
        AppContext.currentActivity = this;
        // 友盟统计
        MobclickAgent.onResume(this);
        // TD统计
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
        // TD统计
        TCAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with pushActivity in onCreate, so the application stack holds only activities that
        // are not yet destroyed.
        super.onDestroy();
        ((BaseApplication) getApplication()).popActivity(this);
    }

    /**
     * 设定当前页面的Title
     */
    public void setTitle(String title) {
        // findViewById returns null when the layout has no title bar; the dereference then throws
        // a NullPointerException, which is caught and logged so screens without a title bar don't
        // crash.
        try {
            ((TextView) findViewById(R.id.include_title_txt)).setText(title);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public String getTitleStr() {
        // Stays empty when the title view is missing.
        String sTitle = "";
        try {
            sTitle = ((TextView) findViewById(R.id.include_title_txt)).getText().toString().trim();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return sTitle;
    }

    /**
     * 设置标题栏左边的按钮(图片及点击事件)
     */
    public void setBtnLeft(int resid, OnClickListener onClickListener) {
        try {
            // The left button is always made visible; a null listener still shows it, with no
            // click handling.
            LinearLayout layout = (LinearLayout) findViewById(R.id.include_title_btn_left);
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(onClickListener);
            ((ImageView) findViewById(R.id.include_title_img_left)).setImageResource(resid);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置标题栏右边的按钮(图片及点击事件); null的情况下不显示.
     */
    public void setBtnRight(int resid, OnClickListener onClickListener) {
        try {
            LinearLayout layout = (LinearLayout) findViewById(R.id.include_title_btn_right);
            // A null listener means hide: the button is set GONE and resid is ignored.
            if (onClickListener == null) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
                layout.setOnClickListener(onClickListener);
                ((ImageView) findViewById(R.id.include_title_img_right)).setImageResource(resid);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setOperateTxt(String operate, OnClickListener onClickListener) {
        try {
            LinearLayout layout = (LinearLayout) findViewById(R.id.include_title_txt_right);
            // Same rule as the right button: a null listener hides the text action and operate is
            // not applied.
            if (onClickListener == null) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
                layout.setOnClickListener(onClickListener);
                ((TextView) findViewById(R.id.include_title_operate_txt)).setText(operate);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setOperateTxtEnable(boolean enable) {
        // Only the container's enabled state changes; setEnabled on a ViewGroup does not pass down
        // to its child text view.
        try {
            ((LinearLayout) findViewById(R.id.include_title_txt_right)).setEnabled(enable);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否显示标题右侧的按钮
     * 
     * @return
     */
    public boolean isShowSave() {
        boolean isShow = false;
        // Unlike the other helpers, this catches any exception and reports false, so a layout
        // without the right-side action reads as hidden.
        try {
            isShow = findViewById(R.id.include_title_txt_right).getVisibility() == View.VISIBLE;
        } catch (Exception e) {

        }
        return isShow;
    }

    /**
     * 打开另外的Activity
     */
    public void startOtherActivity(Class<?> otherActivityClass) {
        // Chains to the three-argument overload with no extras and isFinish false.
        startOtherActivity(otherActivityClass, null);
    }

    public void startOtherActivity(Class<?> otherActivityClass, Bundle bundle) {
        startOtherActivity(otherActivityClass, bundle, false);
    }

    public void startOtherActivity(Class<?> otherActivityClass, Bundle bundle, boolean isFinish) {
        Intent i = new Intent();
        i.setClass(this, otherActivityClass);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        // startActivity comes before finish, so the new screen is already requested when this one
        // closes.
        startActivity(i);
        if (isFinish) {
            finish();
        }
    }

    /**
     * 打开另外的Activity
     * 
     * @param isFinish
     *        打开后是否关闭当前Activity
     */
    public void startOtherActivity(Class<?> otherActivityClass, Bundle bundle, boolean isFinish, int flag) {
        Intent i = new Intent();
        i.setClass(this, otherActivityClass);
        // setFlags replaces the intent's flags instead of adding to them, so a caller wanting
        // several must pass them OR-ed together, e.g. FLAG_ACTIVITY_NEW_TASK |
        // FLAG_ACTIVITY_CLEAR_TOP.
        i.setFlags(flag);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        startActivity(i);
        if (isFinish) {
            finish();
        }
    }

    /**
     * 打开另外的Activity,并带着需要的结果
     */
    public void startOtherActivity(Class<?> otherActivityClass, Bundle bundle, int requestCode) {
        Intent i = new Intent();
        i.setClass(this, otherActivityClass);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        // The result comes back through onActivityResult with the same requestCode; this overload
        // never finishes the current activity.
        startActivityForResult(i, requestCode);
    }

    public void showLoadingMore(boolean isShow) {
        showLoadingMore(isShow, null);
    }

    public void showLoadingMore(boolean isShow, String message) {
        try {
            View viewLoading = findViewById(R.id.loading_more);
            if (isShow) {
                viewLoading.setVisibility(View.VISIBLE);
                // A null or empty message keeps the footer's previous text: after
                // showLoadingMore(true, "x"), a call to showLoadingMore(true) still shows "x".
                if (!StringUtils.isEmptyString(message)) {
                    ((TextView) findViewById(R.id.include_loading_more_txt)).setText(message);
                }
            } else {
                viewLoading.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    protected void handlerMessage(Message msg) {
        // The default throws, so a message sent through getHandler to a subclass that did not
        // override this fails when it is dispatched.
        throw new RuntimeException("You need overwrite handlerMessage method!");
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void finish() {
        // 关闭键盘
        try {
            // Hides the soft keyboard before closing; the focused view's window token tells the
            // input manager which window's keyboard to dismiss.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (NullPointerException e) {

        }
        // Runs whether or not hiding the keyboard succeeded.
        super.finish();
    }

    public void ExitApp() {
        // The positive button ends the process with System.exit(0) without finishing activities or
        // touching the application stack; the negative button only lets the dialog close.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.prompt))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getString(R.string.confirm_exit))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        System.exit(0);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }
}
