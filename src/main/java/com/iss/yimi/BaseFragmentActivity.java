/*
 * FragmentActivity counterpart of BaseActivity with the same behaviour. Creation pushes it onto
 * the BaseApplication activity stack and destruction pops it; creation and resume publish it as
 * AppContext.currentActivity, and the analytics agents follow resume and pause. Title bar and
 * loading footer helpers find fixed view ids and catch the NullPointerException a missing view
 * causes. There are three differences: isShowSave has no guard, the for-result launcher is named
 * startOtherActivityForResult, and there is no exit dialog. Handler messages go to handlerMessage,
 * which subclasses must override.
 */
package com.iss.yimi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Relays every message to handlerMessage on the thread that created the activity, normally the
     * main thread.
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
        // Dropping the window background saves drawing a layer hidden behind the content.
        getWindow().setBackgroundDrawable(null);
        // Set before a subclass's own onCreate body continues, so code there sees this activity as
        // current.
        AppContext.currentActivity = this;
        ((BaseApplication) getApplication()).pushActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restored on resume because another activity may have taken the field in the meantime.
        AppContext.currentActivity = this;
        MobclickAgent.onResume(this);
        // TD统计
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // TD统计
        TCAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Matches the push in onCreate, so the stack never keeps a destroyed activity.
        super.onDestroy();
        ((BaseApplication) getApplication()).popActivity(this);
    }

    /**
     * 设定当前页面的Title
     */
    public void setTitle(String title) {
        // A layout without the title view makes findViewById return null; the resulting
        // NullPointerException is logged and ignored.
        try {
            ((TextView) findViewById(R.id.include_title_txt)).setText(title);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public String getTitleStr() {
        // Returned unchanged, as an empty string, when the title view is missing.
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
            LinearLayout layout = (LinearLayout) findViewById(R.id.include_title_btn_left);
            // Always shown, even when the listener is null.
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
            // A null listener hides the right button and ignores resid.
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
            // A null listener hides the text action and leaves its text untouched.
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
        // Affects only the container's clicks; child views keep their own enabled state.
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
        // No try/catch here: a layout without this view throws NullPointerException instead of
        // returning false.
        return findViewById(R.id.include_title_txt_right).getVisibility() == View.VISIBLE;
    }

    /**
     * 打开另外的Activity
     */
    public void startOtherActivity(Class<?> otherActivityClass) {
        startOtherActivity(otherActivityClass, null);
    }

    public void startOtherActivity(Class<?> otherActivityClass, Bundle bundle) {
        // Defaults to no extras and keeping this activity open.
        startOtherActivity(otherActivityClass, bundle, false);
    }

    public void startOtherActivity(Class<?> otherActivityClass, Bundle bundle, boolean isFinish) {
        Intent i = new Intent();
        i.setClass(this, otherActivityClass);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        // Started before finish, so closing this screen happens after the next one is requested.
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
        // Replaces all flags on the intent, so combined flags must be OR-ed by the caller.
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
    public void startOtherActivityForResult(Class<?> otherActivityClass, Bundle bundle, int requestCode) {
        Intent i = new Intent();
        i.setClass(this, otherActivityClass);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        // The result arrives in onActivityResult with this requestCode; the current activity stays
        // open.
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
                // A null or empty message leaves the footer's earlier text in place.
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
        // Fails at dispatch time if a subclass sends messages without overriding this.
        throw new RuntimeException("You need overwrite handlerMessage method!");
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void finish() {
        // 关闭键盘
        try {
            // Hides the soft keyboard of the focused view before closing; without focus there is
            // nothing to hide.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (NullPointerException e) {

        }
        // Always reached, even if hiding the keyboard threw.
        super.finish();
    }
}
