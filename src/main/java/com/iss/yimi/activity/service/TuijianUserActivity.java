/*
 * Lets a signed-in user recommend someone by entering a name and mobile number, or picking them
 * from contacts, and posts them to the recommend endpoint. onCreate reads optional extras, builds
 * the form and checks login. A missing login or mobile opens the login or verify screen for a
 * result. onActivityResult closes this screen if that flow is cancelled or still leaves no mobile.
 * The submit button is driven by a ButtonStateController fed by two field validators. A submit
 * posts both fields, classifies the reply in handleRecommendResult and reports the outcome through
 * commit.
 */
package com.iss.yimi.activity.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.FirstVerifyMobileActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.ShareItem;
import com.iss.yimi.social.ShareManager;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.PhoneValidator;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.TextValidateItem;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.validate.ValidateItem;
import com.iss.yimi.view.SharePopup;
import com.pelvano.android.core.AppContext;
import com.pelvano.android.core.AppLogger;
import com.pelvano.android.core.ToastUtil;
import com.pelvano.android.core.a.ApiCallback;
import com.pelvano.android.core.a.HttpApi;
import net.tsz.afinal.http.AjaxParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐用户
 */
public class TuijianUserActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameInput = null;
    private EditText mobileInput = null;

    private SharePopup shareDialog;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        setContentView(R.layout.service_tuijian_user_activity);
        // Extras are optional. When present, each getString replaces the empty-string default of a
        // field declared further down, and it yields null for a missing key.
        if (getIntent().getExtras() != null) {
            recommendExplain = getIntent().getExtras().getString("recommend_explain");
            hotId = getIntent().getExtras().getString("hot_id");
            hotName = getIntent().getExtras().getString("hotName");
        }
        // initView must run before the login check, since it reads recommendExplain and binds the
        // input fields that the later callbacks use.
        this.initView();
        ensureLoggedIn();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 初始化控件
    private void initView() {
        setBtnLeft(R.drawable.btn_back, this);

        findViewById(R.id.select_username).setOnClickListener(this);
        // The tip view is made visible only for a non-blank explanation, while its text is set
        // either way.
        if (!StringUtils.isBlank(recommendExplain)) {
            findViewById(R.id.tuijian_tip).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tuijian_tip)).setText(recommendExplain);
        nameInput = (EditText) findViewById(R.id.login_username);
        mobileInput = (EditText) findViewById(R.id.login_password);
        View submitBtn = findViewById(R.id.tuijian);

        List<ValidateItem> items = new ArrayList<ValidateItem>();
        // Accepts the mobile field only when its text is non-blank and passes
        // PhoneValidator.isMobile. A null view counts as valid.
        final TextValidateItem.TextValidator mobileValidator = new TextValidateItem.TextValidator() {

            @Override
            public boolean validateText(TextView textView) {
                if (textView == null)
                    return true;
                CharSequence s = textView.getText();
                if (StringUtils.isBlankSequence(s))
                    return false;
                return PhoneValidator.isMobile(s.toString());
            }

            @Override
            public boolean validate(View view) {
                return validateText((TextView) view);
            }
        };

        // Accepts a non-blank name of at most 10 characters, so a 5-character name passes and an
        // 11-character one fails. A null view counts as valid.
        final TextValidateItem.TextValidator nameValidator = new TextValidateItem.TextValidator() {
            @Override
            public boolean validateText(TextView textView) {
                if (textView == null)
                    return true;
                CharSequence s = textView.getText();
                if (StringUtils.isBlankSequence(s))
                    return false;
                if (s.length() > 10)
                    return false;
                return true;
            }

            @Override
            public boolean validate(View view) {
                return validateText((TextView) view);
            }
        };

        // Each call returns the list that the next call builds on, so the name item is registered
        // before the mobile item.
        items = ValidateHelper.addTextItemWithValidator(items, nameInput, nameValidator);
        items = ValidateHelper.addTextItemWithValidator(items, mobileInput, mobileValidator);

        // The controller takes the button, this activity and both validated fields. It is attached
        // as each field's text watcher and as the button's click listener, so every edit and each
        // submit tap passes through it.
        ButtonStateController buttonStateController = new ButtonStateController(submitBtn, this, items);
        nameInput.addTextChangedListener(buttonStateController);
        mobileInput.addTextChangedListener(buttonStateController);
        submitBtn.setOnClickListener(buttonStateController);

        setTitle("有奖推荐");
    }

    /**
     * Three distinct request codes let onActivityResult tell the contact picker, login and mobile
     * verification results apart.
     */
    private final int REQUEST_PICK_CONTACT = 10000;
    private final int REQUEST_LOGIN = 10001;
    private final int REQUEST_VERIFY_MOBILE = 10002;

    /**
     * Login is checked before the mobile number, and each check returns right after launching its
     * screen, so at most one screen opens per call. When both hold, nothing happens.
     */
    private void checkLoginAndVerify() {
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
            return;
        }
        if (StringUtils.isEmptyString(UserManager.getInstance().loadUser(this).getMobile())) {
            startOtherActivity(FirstVerifyMobileActivity.class, null, REQUEST_VERIFY_MOBILE);
            return;
        }
    }

    private void ensureLoggedIn() {
        checkLoginAndVerify();
    }

    /**
     * Empty-string defaults; onCreate may overwrite them from the intent extras, possibly with
     * null.
     */
    String recommendExplain = "";
    String hotId = "";
    String hotName = "";


    /**
     * Builds a share item whose link carries hotId and hotName. Any popup still held is dismissed
     * so only one is shown, and the new popup is anchored to the given view.
     */
    private void showShareDialog(View view) {
        ShareItem shareItem = new ShareItem();
        shareItem.setShare_source("7");
        shareItem.setTitle(getString(R.string.share_title_tuijian));
        shareItem.setContent("这里推荐工作，居然有推荐费可以领取哇！");
        shareItem.setId("1");
        shareItem.setUrl("http://m.app.example/wap/work/hot_search_all.json?hot_id=" + hotId + "&type=6&hotName=" + hotName);

        if (shareDialog != null)
            shareDialog.dismiss();

        shareDialog = new SharePopup(this);
        shareDialog.setShareItem(shareItem);
        shareDialog.show(view);
    }

    @Override
    public void onClick(View v) {
        // Handles the back button, the contact picker button and the submit button. The picked
        // contact comes back in onActivityResult under REQUEST_PICK_CONTACT.
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                // RESULT_CANCELED tells the caller that this screen returns no recommendation
                // result.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.select_username:
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                startActivityForResult(intent, REQUEST_PICK_CONTACT);
                break;
            case R.id.tuijian:
                submitRecommend();
                break;
            default:
                break;

        }

    }

    /**
     * Sends the current mobile and name text as form parameters; the + "" turns each Editable into
     * a String. onSuccess chooses between the error prompt and commit(1), while network errors and
     * failures show commit(0) after the base handling.
     */
    private void submitRecommend() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobileInput.getText() + "");
        params.put("name", nameInput.getText() + "");

        AjaxParams aParams = new AjaxParams(params);

        HttpApi.post(ApiUrls.getRecommendSubmitUrl(), aParams, new ApiCallback() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCustomerSuccess(Object customerResult) {
                commit(1);
            }

            // Every reply is logged first. Then handleRecommendResult decides the path: true goes
            // to onCustomerError, false to onCustomerSuccess.
            @Override
            public void onSuccess(Object result) {
                if (result instanceof String) {
                    AppLogger.error("result==" + result.toString());
                } else {
                    AppLogger.error("获取数据成功");
                }

                boolean errored = handleRecommendResult(result);

                if (errored) {
                    onCustomerError(result);
                } else {
                    onCustomerSuccess(result);
                }
            }

            // The raw response is expected as a JSON string, and its "error" field is shown in a
            // prompt. If the string does not parse, the exception is only printed. The prompt's
            // button hides the soft keyboard.
            @Override
            public void onCustomerError(Object errorResult) {
                try {
                    JSONObject jobj = new JSONObject((String) errorResult);
                    DialogUtils.showUntitledPrompt(TuijianUserActivity.this, jobj.optString("error"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(TuijianUserActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void showNetworkError() {
                super.showNetworkError();
                // A network error shows the same failure toast as an HTTP failure.
                commit(0);
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String errorMsg) {
                super.onFailure(e, errorNo, errorMsg);
                commit(0);
            }

        });
    }

    /**
     * Parses a String reply as JSON and looks at error_code. A reply that is not a String, is not
     * valid JSON or has no error_code returns false. Every error_code returns true: 2001 toasts
     * the error text and calls AppContext.handleSessionError, 7001 to 7005 add nothing visible
     * here, and any other code except "0" toasts the error text. The toast shows in addition to
     * the prompt from onCustomerError.
     */
    private boolean handleRecommendResult(Object result) {
        boolean errored = false;
        if (result instanceof String) {
            try {
                JSONObject obj = new JSONObject((String) result);
                if (obj.has("error_code")) {
                    String errorCode = obj.optString("error_code");
                    if ("0".equals(errorCode)) {
                        return true;
                    } else if ("2001".equals(errorCode)) {
                        errored = true;
                        DialogUtils.showToast(AppContext.appContext, obj.optString("error"));
                        AppContext.handleSessionError();

                    } else if (("7001".equals(errorCode)) || ("7002".equals(errorCode)) || ("7003".equals(errorCode)) || ("7004".equals(errorCode))
                            || ("7005".equals(errorCode))) {
                        errored = true;

                    } else {
                        errored = true;
                        DialogUtils.showToast(AppContext.appContext, obj.optString("error"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return errored;
    }

    /**
     * 推荐申请结果提示
     *
     * @param commitState 结果标记
     */
    public void commit(int commitState) {
        // commitState 1 shows the success prompt, whose button empties both fields for another
        // recommendation. 0 shows a failure toast, and any other value shows nothing.
        if (1 == commitState) {
            DialogUtils.showUntitledPrompt(TuijianUserActivity.this, " 恭喜，推荐成功！\r\n推荐奖金可在我-我的钱包-推荐奖金中查看，请持续关注！", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameInput.setText("");
                    mobileInput.setText("");
                }
            }, null);
        } else if (commitState == 0) {
            ToastUtil.toastMsg("申请失败!");
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to ShareManager first, whatever its request code, before this
        // screen handles its own codes.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_CONTACT: {
                    if (data != null) {
                        Uri contactUri = data.getData();
                        String[] contact = readContact(contactUri);
                        // readContact returns null when the contact row cannot be read, which
                        // leads to the toast below.
                        if (contact != null && contact.length == 2) {
                            String name = contact[0];
                            if (name != null) {
                                // Spaces are stripped from the name, and a null name becomes empty
                                // so the checks below can run.
                                name = name.replaceAll(" ", "");
                            } else {
                                name = "";
                            }
                            // The name field is filled only with a non-empty name that is not
                            // itself a valid mobile number; otherwise the field keeps its current
                            // text.
                            if (!StringUtils.isEmptyString(name) && !PhoneValidator.isMobile(name))
                                nameInput.setText(name);
                            String phone = contact[1];
                            // A contact with no phone row leaves contact[1] null, and the mobile
                            // field is left untouched. Spaced input such as "123 4567 8901"
                            // becomes "12345678901" before it is checked.
                            if (!StringUtils.isEmptyString(phone)) {
                                phone = phone.replaceAll(" ", "");
                                if (PhoneValidator.isMobile(phone))
                                    mobileInput.setText(phone);
                                else
                                    ToastUtil.toastMsg("手机号只能为11位数字，可手动输入。");
                            }
                        } else {
                            ToastUtil.toastMsg("无法获取联系人信息，请手动输入！");
                        }
                    }
                }
                break;
                case REQUEST_VERIFY_MOBILE: {
                    // After verification returns OK, the stored user is reloaded, and the screen
                    // closes if the user still has no mobile.
                    if (StringUtils.isEmptyString(UserManager.getInstance().loadUser(this).getMobile()))
                        finish();
                }
                break;
                default:
                    break;

            }
        } else if (requestCode == REQUEST_VERIFY_MOBILE || requestCode == REQUEST_LOGIN) {
            // Any non-OK result from login or verification closes this screen, while a cancelled
            // contact pick is ignored.
            finish();
        }
    }

    /**
     * Reads the picked contact's display name and _ID, then queries the phone table by that
     * contact id and takes the first number. Returns {name, number}, with the number left null
     * when there is no phone row. Returns null when the contact cursor is null or empty.
     */
    private String[] readContact(Uri contactData) {
        String[] contact = new String[2];
        ContentResolver resolver = this.getContentResolver();
        Cursor cursor = resolver.query(contactData, null, null, null,
                null);
        if (cursor != null && cursor.moveToFirst()) {

            String name = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            contact[0] = name;

            cursor.getInt(cursor
                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            String id = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{id}, null);
            if (phone != null && phone.moveToFirst()) {
                String phoneNumber = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                contact[1] = phoneNumber;
            }

            phone.close();
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            return null;
        }
        return contact;
    }
}
