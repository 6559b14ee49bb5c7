/*
 * Runs the sign-in screen: a username and password form plus QQ, WeChat and Sina buttons. Every
 * asynchronous result is posted to the base class handler and processed in handlerMessage. A
 * password login goes doLogin, then UserManager.login, then WHAT_LOGIN_YIMI. A third-party login
 * goes through SsoLoginManager callbacks, where onSuccess posts WHAT_LOGIN_THIRD_YIMI and
 * handleLoginFailure posts WHAT_LOGIN_FAILURE. Both successful paths then call loginStoredAccount
 * for the IM login, which posts WHAT_LOGIN_SUCCESS_CHECK. That step either opens profile
 * completion or returns RESULT_OK with the prompt text. setLoginInProgress shows the spinner and
 * disables the form from the start of a login until a result or onPause.
 */
package com.iss.yimi.activity.account;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.MainActivity;
import com.iss.yimi.activity.account.request.AccountBindRequest;
import com.iss.yimi.activity.account.storage.AccountCipherStore;
import com.iss.yimi.activity.mine.operate.NoticeListOperate;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.sso.SsoLoginManager;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.validate.ValidateItem;
import com.iss.yimi.model.User;
import com.iss.yimi.test.TestLoginActvity;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.CircularButton;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.pelvano.android.core.b.PrefsStore;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements OnClickListener, SsoLoginManager.LoginCallback {
    //打开登录页面,根据是否有prompt提示语,有提示语会加红显示
    public static final String FLAG_RETURN_KEY = "flag_return";
    /**
     * Extra that prefills the username field; when non-empty it takes priority over the account
     * saved by AccountCipherStore.
     */
    public static final String MOBILE_KEY = "mobile";
    /**
     * When true, onCreate finishes before reading the other extras, so returnFlag is still false
     * and finish() does not open MainActivity.
     */
    public static final String IS_CLOSE_KEY = "is_close";
    /**
     * Used both as an incoming extra, the text highlighted in the prompt line, and as the extra in
     * the result intent returned on success.
     */
    public static final String PROMPT_KEY = "prompt";
    /**
     * Chooses which format string wraps the prompt text; missing means -1, which yields an empty
     * prompt line.
     */
    public static final String TYPE_KEY = "type";

    private final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Message codes that the asynchronous callbacks post to getHandler(), so that all results are
     * handled in handlerMessage.
     */
    private final int WHAT_LOGIN_YIMI = 10000;
    private final int WHAT_LOGIN_THIRD_YIMI = 10001;
    private final int WHAT_LOGIN_FAILURE  = 10002;
    private final int WHAT_LOGIN_SUCCESS_CHECK  = 10003;
    private final int WHAT_REGISTER = 10004;
    private final int WHAT_FIND_PASSWORD = 10005;
    /**
     * Request codes for startOtherActivity whose results arrive in onActivityResult; the test
     * login uses its own literal code.
     */
    private final int REQUEST_REGISTER = 20000;
    private final int REQUEST_UPDATE_INFO = 20001;
    /**
     * Carried in arg1 of WHAT_LOGIN_SUCCESS_CHECK to report the IM login outcome; these are not
     * Activity result codes.
     */
    private final int RESULT_SUCCESS = 30000;
    private final int RESULT_FAILURE = 30001;

    private TextView promptTxt;
    private TextView usernameTxt;
    private TextView passwordTxt;
    private EditText usernameEdit;
    private EditText passwordEdit;
    public ImageView clearUsernameButton;
    public ImageView showPasswordButton;
    /**
     * False means the password is masked; the show_password button flips it and swaps the input
     * type and icon.
     */
    public boolean passwordVisible = false;
    public ImageView clearPasswordButton;
    /**
     * When true, finish() launches MainActivity before closing this page.
     */
    private boolean returnFlag = false;
    private String mobile="";
    /** 登录提示语*/
    private String promptText;
    private int loginType = -1;//参与类型 0:领奖 1：抽奖

    /** 第三方登录 */
    private SsoLoginManager ssoHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Without extras every field keeps its default: mobile "", promptText null, loginType -1.
        if(this.getIntent().getExtras() != null){
            if(this.getIntent().getExtras().getBoolean(IS_CLOSE_KEY,false)){
                finish();
                return;
            }
            // Read only after the close check, so a close request never sets this flag.
            returnFlag = this.getIntent().getExtras().getBoolean(FLAG_RETURN_KEY,false);
            mobile = this.getIntent().getExtras().getString(MOBILE_KEY);
            promptText = this.getIntent().getExtras().getString(PROMPT_KEY);
            loginType = this.getIntent().getExtras().getInt(TYPE_KEY,-1);
        }
        initThirdPartyButtons();//初始化三方图标
        initViews();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the progress state whenever the page leaves the foreground, for example while an
        // SSO app is open. The third-party paths set it again through onThirdLogin and
        // WHAT_LOGIN_THIRD_YIMI.
        setLoginInProgress(false);
    }

    private void initThirdPartyButtons(){
        // 第三方 QQ 微信 新浪微博登录
        findViewById(R.id.qq_login_button).setOnClickListener(this);
        findViewById(R.id.weixin_login_button).setOnClickListener(this);
        findViewById(R.id.sina_login_button).setOnClickListener(this);
    }

    private void initViews(){
        setTitle(getString(R.string.login));
        setBtnLeft(R.drawable.btn_back, this);

        // The prompt line is shown only for a non-empty promptText; otherwise its view keeps the
        // layout's visibility.
        if(!StringUtils.isEmptyString(promptText)){
            promptTxt = (TextView)findViewById(R.id.login_prompt_txt);
            promptTxt.setVisibility(View.VISIBLE);
            // Only loginType 0 or 1 replaces this; any other value leaves text empty, so indexOf
            // finds nothing and no span is added.
            String text = "";
            if(loginType == 0)//领奖
                 text = getString(R.string.v4_login_lingjiang_prompt,promptText);
            else if(loginType == 1)//抽奖
                 text= getString(R.string.v4_login_choujiang_prompt,promptText);
            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append(text);
            // Example: if the formatted text is "Win 50 coins" and promptText is "50 coins",
            // startIndex is 4 and the red span covers indices 4 to 12. The bounds check skips the
            // span when the prompt is not found.
            int startIndex = text.indexOf(promptText);
            if(startIndex >= 0  &&  (startIndex + promptText.length()) <= text.length()){
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_red)),startIndex,startIndex + promptText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            promptTxt.setText(style);
        }

        usernameTxt = (TextView)findViewById(R.id.login_username_txt);
        passwordTxt =(TextView)findViewById(R.id.login_password_txt);

        usernameEdit = (EditText) findViewById(R.id.login_username);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        clearUsernameButton = (ImageView)findViewById(R.id.clear_username);
        showPasswordButton = (ImageView)findViewById(R.id.show_password);
        clearPasswordButton = (ImageView)findViewById(R.id.clear_password);
        // Each clear button is shown only while its field has focus and holds text, as managed by
        // the listeners below.
        clearUsernameButton.setVisibility(View.INVISIBLE);
        clearPasswordButton.setVisibility(View.INVISIBLE);

        showPasswordButton.setOnClickListener(this);
        clearUsernameButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);

        // Starts masked, using the same type pair that the toggle in onClick restores.
        passwordVisible = false;
        if (!passwordVisible) {
            // 非明文
            showPasswordButton.setImageResource(R.drawable.v4_password_gone);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        findViewById(R.id.login_forget_password).setOnClickListener(this);
        findViewById(R.id.login_to_register).setOnClickListener(this);

        View loginView = findViewById(R.id.login);

        ArrayList<ValidateItem> items = new ArrayList<ValidateItem>();
        // The controller receives text changes from both fields and is the login view's direct
        // click listener. The R.id.login case in onClick runs only if the controller forwards to
        // the listener passed here.
        ButtonStateController btnController = new ButtonStateController(loginView, this, ValidateHelper.addTextItem(ValidateHelper.addTextItem(items, usernameEdit), passwordEdit));
        usernameEdit.addTextChangedListener(btnController);
        passwordEdit.addTextChangedListener(btnController);
        loginView.setOnClickListener(btnController);
        // An explicit mobile extra wins over the stored account. Focus is cleared so that neither
        // field's clear button appears at start.
        if(!StringUtils.isEmptyString(mobile)){
            usernameEdit.setText(mobile);

            usernameEdit.clearFocus();
            passwordEdit.clearFocus();
        }else{
            // Loads the saved content twice, once to test it and once to fill the field.
            if(!StringUtils.isEmptyString(AccountCipherStore.loadContent(this))){
                usernameEdit.setText(AccountCipherStore.loadContent(this));
                usernameEdit.clearFocus();
                passwordEdit.clearFocus();
            }
        }

        // 弹出键盘清除按钮显示状态
        usernameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focus listener covers moving into and out of the field, and the text watcher
                // covers typing. Together they keep the button visible only when the field is
                // focused and non-empty.
                if(hasFocus && usernameEdit.getText().toString().length()>0) {
                    clearUsernameButton.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && passwordEdit.getText().toString().length()>0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Added after the ButtonStateController watcher, so both watchers run on each change.
        usernameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text still counts as non-empty here, although doLogin trims
                // before it validates.
                if(!StringUtils.isEmptyString(s.toString()) && usernameEdit.hasFocus() ) {
                    clearUsernameButton.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameButton.setVisibility(View.INVISIBLE);
                }
            }

        });

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!StringUtils.isEmptyString(s.toString()) && passwordEdit.hasFocus() ) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                }
            }

        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured sizes are valid only after layout, so this waits for window focus. It gives the
        // password label the username label's width and height so both inputs start at the same
        // column, and it repeats on every focus gain.
        if(hasFocus) {
            // 给右侧占位，对齐
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(usernameTxt.getMeasuredWidth(), usernameTxt.getMeasuredHeight());
            passwordTxt.setLayoutParams(params);
        }
    }

    private void doLogin(final boolean isRegister){
        // Validates the username first, then the password, both trimmed. A whitespace-only value
        // is treated as empty, and the dialog's button clears the field, focuses it and toggles
        // the keyboard.
        if(StringUtils.isEmptyString(usernameEdit.getText().toString().trim())) {
            DialogUtils.showDefaultPrompt(this, getString(R.string.error_username_null),
                    new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            usernameEdit.setText("");
                            usernameEdit.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }, null);
        }else if(StringUtils.isEmptyString(passwordEdit.getText().toString().trim())) {
            DialogUtils.showDefaultPrompt(this, getString(R.string.error_pw_null),
                    new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            passwordEdit.setText("");
                            passwordEdit.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }, null);
        }else{
            // 显示登录中
            setLoginInProgress(true);
            // A plain login drops promptText, so the success result carries null. Auto-login after
            // registration (isRegister true) keeps it.
            if(!isRegister)
                promptText = null;
            // Sends the trimmed credentials. The callback posts to the handler only for a non-null
            // operate; a null operate posts nothing.
            UserManager.getInstance().login(this.getApplicationContext(), usernameEdit.getText().toString().trim(), passwordEdit.getText().toString().trim(),
                    new UserManager.LoginCallback() {
                        @Override
                        public void loginYimiCallback(BaseOperate operate) {
                            if(operate != null){
                                // 处理数据
                                getHandler().sendMessage(getHandler().obtainMessage(WHAT_LOGIN_YIMI, operate));
                            }
                        }
                    });
        }
    }

    /**
     * Shows or hides the spinner and disables or enables all inputs and buttons, so no second
     * login can start while one is pending.
     */
    private void setLoginInProgress(boolean logining){
        if(logining){
            findViewById(R.id.logining).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.logining).setVisibility(View.GONE);
        }

        findViewById(R.id.login_username).setEnabled(!logining);
        findViewById(R.id.login_password).setEnabled(!logining);
        findViewById(R.id.qq_login_button).setEnabled(!logining);
        findViewById(R.id.sina_login_button).setEnabled(!logining);
        findViewById(R.id.weixin_login_button).setEnabled(!logining);
        findViewById(R.id.login_forget_password).setEnabled(!logining);
        findViewById(R.id.login_to_register).setEnabled(!logining);
        findViewById(R.id.login).setEnabled(!logining);

    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case WHAT_LOGIN_YIMI:
            {
                // Expects the operate posted by doLogin's callback to be an AccountBindRequest,
                // because the cast has no check.
                AccountBindRequest result = (AccountBindRequest) msg.obj;
                if (!result.isSuccess()) {
                    switch (result.getErrorCode()) {
                        // Error 2052 clears both username and password when dismissed. Every other
                        // error clears only the password.
                        case 2052:
                            DialogUtils.showDefaultPrompt(LoginActivity.this, result.getErrorMessage(),
                                    new OnClickListener(){

                                        @Override
                                        public void onClick(View v) {
                                            passwordEdit.setText("");
                                            usernameEdit.setText("");
                                            usernameEdit.clearFocus();
                                            passwordEdit.clearFocus();
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        }

                                    }, null);
                            setLoginInProgress(false);
                            break;
                        default:
                            DialogUtils.showDefaultPrompt(LoginActivity.this, result.getErrorMessage(),
                                    new OnClickListener(){

                                        @Override
                                        public void onClick(View v) {
                                            passwordEdit.setText("");
                                            usernameEdit.clearFocus();
                                            passwordEdit.clearFocus();
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        }

                                    }, null);
                            setLoginInProgress(false);
                            break;
                    }
                }else {
                    // 易米登录后登录IM
                    loginStoredAccount();
                }
            }
            break;

            case WHAT_LOGIN_THIRD_YIMI:
            {
                LogUtils.debug(TAG, "WHAT_LOGIN_THIRD_YIMI");
                // Shows progress again because onPause may have cleared it while the third-party
                // app was in front.
                setLoginInProgress(true);
                // 第三方登录全部成功后登录IM
                loginStoredAccount();
            }
            break;

            case WHAT_LOGIN_FAILURE:
            {
                // 隐藏登录中
                setLoginInProgress(false);
                // A null obj only hides the spinner. A failed operate shows its error message, and
                // both error branches use a no-op dismiss listener.
                if(msg.obj != null){
                    BaseOperate baseOperate = (BaseOperate) msg.obj;
                    if(!baseOperate.isSuccess()){
                        switch(baseOperate.getErrorCode()){
                            case 2052:
                                DialogUtils.showDefaultPrompt(LoginActivity.this, baseOperate.getErrorMessage(),
                                        new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                            }

                                        }, null);
                                break;
                            default:
                                DialogUtils.showDefaultPrompt(LoginActivity.this, baseOperate.getErrorMessage(),
                                        new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                            }

                                        }, null);
                                break;
                        }
                    }
                }
            }
            break;

            // 异步登录易米和IM已处理完
            case WHAT_LOGIN_SUCCESS_CHECK:
            {
                // 隐藏登录中
                setLoginInProgress(false);
                // Spinner is already hidden; arg1 tells whether the IM login succeeded.
                if (msg.arg1 == RESULT_SUCCESS) {
                    User user = UserManager.getInstance().loadUser(this.getApplicationContext());
                    // With no stored user, the page stays open and nothing is returned.
                    if(user == null)
                        return;
                    //是否首次登录且信息不完善
                    if(PrefsStore.getInstance(this).getLong("v4_update_info_"+user.getAccount(),0) == 0  &&
                            UserManager.getInstance().isProfileIncomplete(this,true)){
                        toUpdateInfo(user);
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra(PROMPT_KEY, promptText);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } else {
                    // IM failure shows a generic error and removes the stored user, so a partly
                    // completed login leaves no saved session.
                    DialogUtils.showDefaultPrompt(LoginActivity.this, getString(R.string.error_login),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    passwordEdit.setText("");
                                    usernameEdit.clearFocus();
                                    passwordEdit.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }, null);
                    LogUtils.error("removeUser", "LoginActivity 301");
                    UserManager.getInstance().removeUser(getApplicationContext());
                }
            }
            break;

            case WHAT_REGISTER: {
                // optString returns "" for a missing field, so RegisterActivity1 always receives
                // both keys.
                JSONObject resultJson = ((BaseOperate)msg.obj).getJson();
                String key = resultJson.optString("key");
                String time = resultJson.optString("time");
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((TextView) findViewById(R.id.login_to_register)).getWindowToken(), 0);
                Bundle bundle = new Bundle();
                bundle.putString("key", key);
                bundle.putString("time", time);
                // Started with REQUEST_REGISTER so the new credentials come back to
                // onActivityResult for auto-login.
                startOtherActivity(RegisterActivity1.class, bundle,REQUEST_REGISTER);
            }
            break;

            case WHAT_FIND_PASSWORD: {
                JSONObject resultJson = ((BaseOperate)msg.obj).getJson();
                String key = resultJson.optString("key");
                String time = resultJson.optString("time");
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((TextView) findViewById(R.id.login_forget_password)).getWindowToken(), 0);
                Bundle bundle = new Bundle();
                bundle.putString("key", key);
                bundle.putString("time", time);
                // Started without a request code, so this page receives no result from it.
                startOtherActivity(FindPwActivity1.class, bundle);
                break;
            }
        }
    }

    private void loginStoredAccount() {
        // Depends on a user already stored by the account or SSO login; the returned user is
        // dereferenced without a null check.
        final User user = UserManager.getInstance().loadUser(this.getApplicationContext());

        XmppConnectionManager.getInstance().loginIm(this.getApplicationContext(),
                user.getAccount(),
                user.getPassword(),
                new XmppConnectionManager.LoginCallback() {
                    @Override
                    public void callback(boolean success) {

                        // On success the notice list request is started without waiting for it,
                        // and then the success check is posted.
                        if (success) {
                            //登录成功  登录消息中心。。
                            loginMessageCenter(LoginActivity.this);
                            getHandler().sendMessage(
                                    getHandler().obtainMessage(WHAT_LOGIN_SUCCESS_CHECK,
                                            RESULT_SUCCESS, 0));
                        } else {
                            getHandler().sendMessage(
                                    getHandler().obtainMessage(WHAT_LOGIN_SUCCESS_CHECK,
                                            RESULT_FAILURE, 0));
                        }                    }
                });
    }

    private void loginMessageCenter(Context context){

        // Fire-and-forget request; its completion callback does nothing.
        NoticeListOperate operate=new NoticeListOperate();
        operate.request(context, new Bundle(), new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
            }});
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_btn_left:
                // Hides the keyboard before closing so it does not stay on screen over the
                // previous page.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
                finish();
                break;

            case R.id.clear_username:
                usernameEdit.setText("");
                usernameEdit.requestFocus();
                break;
            // 显示密码
            case R.id.show_password:
                // 反向 显示或者隐藏
                // 使用明文显示
                passwordVisible = !passwordVisible;
                if (!passwordVisible) {
                    // 非明文
                    showPasswordButton.setImageResource(R.drawable.v4_password_gone);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                } else {
                    // 明文
                    showPasswordButton.setImageResource(R.drawable.v4_password_visiable);
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
                break;

            case R.id.clear_password:
                passwordEdit.setText("");
                passwordEdit.requestFocus();
                break;

            case R.id.login:
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((CircularButton) findViewById(R.id.login)).getWindowToken(), 0);
                // Saves the username as typed, untrimmed, before validation, so it is prefilled
                // next time even if this login fails.
                AccountCipherStore.saveContent(LoginActivity.this, usernameEdit.getText().toString());
                doLogin(false);
                break;

            case R.id.login_to_register: {
                final Bundle bundle = new Bundle();
                String url = ApiUrls.getToRegisterUrl();
                final BaseOperate operate = new BaseOperate();
                // Fetches a key and time from the server; the completion posts WHAT_REGISTER,
                // which opens registration with those values.
                operate.fetchData(LoginActivity.this, url, bundle, new BaseOperate.OperateCallback() {
                    @Override
                    public void onFinished() {
                        getHandler().sendMessage(
                                getHandler().obtainMessage(WHAT_REGISTER, operate));
                    }
                });
                break;
            }

            case R.id.login_forget_password: {
                final Bundle bundle = new Bundle();
                final BaseOperate operate = new BaseOperate();
                // Same fetch pattern, but the completion posts WHAT_FIND_PASSWORD, which opens
                // FindPwActivity1 with the key and time.
                operate.fetchData(this, ApiUrls.getToRegisterUrl(), bundle, new BaseOperate.OperateCallback() {
                    @Override
                    public void onFinished() {
                        getHandler().sendMessage(
                                getHandler().obtainMessage(WHAT_FIND_PASSWORD, operate));
                    }
                });
                break;
            }


            case R.id.qq_login_button:
                InputMethodManager im = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(((TextView) findViewById(R.id.qq_login_button)).getWindowToken(), 0);
                // A third-party login removes the saved username so the next visit is not
                // prefilled from an earlier password login.
                AccountCipherStore.clear(LoginActivity.this);
                loginQq();
                break;

            case R.id.sina_login_button:
                im = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(((TextView) findViewById(R.id.sina_login_button)).getWindowToken(), 0);
                AccountCipherStore.clear(LoginActivity.this);
                loginSina();
                break;

            case R.id.weixin_login_button:
                im = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(((TextView) findViewById(R.id.weixin_login_button)).getWindowToken(), 0);
                AccountCipherStore.clear(LoginActivity.this);
                loginWeixin();
                break;
        }
    }

    private void loginQq(){
        // The callback and progress state are set only when startLogin2 returns true; otherwise
        // the form stays enabled. loginWeixin and loginSina follow the same pattern.
        ssoHelper = new SsoLoginManager(this, SHARE_MEDIA.QQ,"0");
        if (ssoHelper.startLogin2()){
            ssoHelper.setSsoCallBack(this);
            setLoginInProgress(true);
        }

    }

    private void loginWeixin(){
        ssoHelper = new SsoLoginManager(this, SHARE_MEDIA.WEIXIN,"1");
        if (ssoHelper.startLogin2()){
            ssoHelper.setSsoCallBack(this);
            setLoginInProgress(true);
        }

    }

    private void loginSina(){
        ssoHelper = new SsoLoginManager(this, SHARE_MEDIA.SINA,"2");
        if (ssoHelper.startLogin2()){
            ssoHelper.setSsoCallBack(this);
            setLoginInProgress(true);
        }

    }

    /**
     * 返回退出处理
     */
    @Override
    public void finish() {
        // 需要时返回跳入首页
        if (returnFlag) {
            // When returnFlag is set, every way of closing the page, including a successful login,
            // also opens MainActivity.
            startOtherActivity(MainActivity.class,null,false);

        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the SSO helper first so the third-party SDK can finish its
        // flow, then handles this page's own request codes.
        if (ssoHelper != null) {
            ssoHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_UPDATE_INFO://完善信息
                // The page closes whatever the completion page returns; only RESULT_OK sets a
                // result carrying promptText.
                if(resultCode == Activity.RESULT_OK){
                    Intent intent = new Intent();
                    intent.putExtra(PROMPT_KEY, promptText);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
                break;
            case REQUEST_REGISTER:
                // Registration returns the new mobile and password, which are filled in and logged
                // in automatically with isRegister true so promptText survives.
                if(data != null){
                    String mobile = data.getStringExtra("result_mobile");
                    String password = data.getStringExtra("result_password");
                    usernameEdit.setText(mobile);
                    passwordEdit.setText(password);
                    //自动登录
                    doLogin(true);
                }
                break;
            // Matches the request code used by sjLogin; the returned credentials are logged in as
            // a plain login.
            case 12312:
                if(data != null){
                    String name = data.getStringExtra("result_mobile");
                    String pw = data.getStringExtra("result_password");
                    usernameEdit.setText(name);
                    passwordEdit.setText(pw);
                    doLogin(false);
                }
                break;
        }

    }

    /**
     * 跳转完善信息
     */
    public void toUpdateInfo(User user){
        // Passes the user's nickname, mobile and avatar to the completion page with type 0.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putString("nick",user.getNick_name());
        bundle.putString("phone",user.getMobile());
        bundle.putString("avatar",user.getAvatar());
        startOtherActivity(FirstUpdateInfoActivity.class, bundle,REQUEST_UPDATE_INFO);
        // The timestamp is written when the page opens, not when it completes, so backing out
        // still prevents a second prompt for this account.
        PrefsStore.getInstance(LoginActivity.this)
                .putLong("v4_update_info_" + user.getAccount(),System.currentTimeMillis());//记录已登录
    }

    @Override
    public void handleLoginFailure(BaseOperate operate){
        // Posts the failed operate for display, then removes any stored user left by the partial
        // third-party login.
        getHandler().sendMessage(getHandler().obtainMessage(WHAT_LOGIN_FAILURE,
                0, 0, operate));
        LogUtils.error("removeUser", "LoginActivity 477");
        UserManager.getInstance().removeUser(this.getApplicationContext());
    }

    @Override
    public void onSuccess() {
        // Third-party account login succeeded; the handler continues with the IM login.
        getHandler().sendEmptyMessage(WHAT_LOGIN_THIRD_YIMI);
    }

    @Override
    public void onThirdLogin() {
        // Called when the SSO flow reaches the account step; it shows progress again after onPause
        // may have cleared it.
        setLoginInProgress(true);
    }

    @Override
    public void handleNotFirstLogin(boolean isFirst) {
        // For a returning user the prompt is dropped, so the success result carries null.
        if(!isFirst){
            promptText = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Returns true only for a non-null EditText when the event lies outside its window bounds.
     * Example: with location (0,100) and size 300x50, only 0<x<300 and 100<y<150 count as inside,
     * and points on the edges count as outside.
     */
    private boolean isOutsideEditText(View curView, MotionEvent event) {
        boolean isOutside = false;
        if (curView!=null&&curView instanceof EditText) {
            int[] location = { 0, 0 };
            curView.getLocationInWindow(location);
            // View的左右上下边
            int left = location[0], top = location[1];
            int bottom = top + curView.getHeight();
            int right = left + curView.getWidth();
            if (!(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)) {
                // 点击事件不在EditText上 需隐藏软键盘
                isOutside = true;
            }
        }
        return isOutside;
    }

    private void hideKeyboard(IBinder token) {
        // A null token is ignored; otherwise the keyboard is hidden with HIDE_NOT_ALWAYS.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Public with a View parameter, a signature suited to a layout onClick attribute. It opens
     * TestLoginActvity, whose credentials come back through the 12312 case in onActivityResult.
     */
    public void sjLogin(View view) {
        startOtherActivity(TestLoginActvity.class, null, 12312);
    }

}
