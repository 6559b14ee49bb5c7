/*
 * Edits one text field of the user's profile (nickname, real name, QQ or Sina account) picked by
 * the TYPE_KEY extra, with title and starting text also passed in. initViews sets the prompt,
 * input filters and button listeners; submitEdit validates and sends the value through
 * AccountInfoOperate, whose result handlerMessage turns into RESULT_OK with the trimmed text under
 * REQUEST_CONTENT_KEY. originalText is the saved baseline: submitEdit, finish and the login result
 * all compare against it, and finish is overridden to ask before discarding unsaved changes. A
 * signed-out user is sent to login on resume.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.operate.AccountInfoOperate;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.validate.style.ButtonStyles;

import java.util.ArrayList;

/**
 * 修改昵称Activity
 *
 */
public class NickEditActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Type codes for TYPE_KEY; each selects prompt text, length limit, request field and whether
     * empty input is rejected.
     */
    public static final int TYPE_NICK = 1;

    public static final int TYPE_NAME = 2;

    public static final int TYPE_QQ = 3;

    public static final int TYPE_SINA = 4;

    public static final String TITLE_KEY = "title";

    public static final String TYPE_KEY = "type";

    public static final String CONTENT_KEY = "content";

    /**
     * Result extra key carrying the saved value back to the caller.
     */
    public static final String REQUEST_CONTENT_KEY = "request_content";

    private EditText nickEdit;

    private ImageView clearButton;

    private final int SAVE_WHAT = 10000;

    private final int LOGIN_REQUEST = 20000;

    /**
     * Baseline text; equal to the field when nothing is unsaved, and null if the activity started
     * without extras.
     */
    private String originalText = null;

    /**
     * Defaults to nickname when the extra is absent.
     */
    private int editType = TYPE_NICK;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_nick_edit_activity);
        initViews();

    }

    private void setInitialText(String text)
    {
        if (!TextUtils.isEmpty(text))
        {
            nickEdit.setText(text);
            // The cursor goes to the end of the text but never past the nickname maximum; the
            // length filter is not installed yet, so longer text is kept as given. E.g. length 30
            // with a max of 20 puts the cursor at 20.
            nickEdit.setSelection(Math.min(text.length(),
                    getResources().getInteger(R.integer.nick_name_max_length)));

        }
        else
        {
            nickEdit.setText("");
        }
        // Read back from the field so the baseline matches exactly what is shown.
        originalText = nickEdit.getText().toString();
    }

    private void initViews()
    {

        setBtnLeft(R.drawable.btn_back, this);

        nickEdit = (EditText) findViewById(R.id.user_info_nicke_name);
        clearButton = (ImageView) findViewById(R.id.user_info_clear_nick_name);
        clearButton.setOnClickListener(this);

        if (getIntent().getExtras() != null)
        {
            setTitle(getIntent().getExtras().getString(TITLE_KEY));
            // Initial text is set before editType is read, so the cursor clamp above uses the
            // nickname limit whatever the type.
            setInitialText(getIntent().getExtras().getString(CONTENT_KEY));
            editType = getIntent().getExtras().getInt(TYPE_KEY, TYPE_NICK);
        }

        // Fallback limit used when editType matches no case.
        int limitNum = getResources().getInteger(R.integer.nick_name_max_length);

        switch (editType)
        {
            case TYPE_NICK:
                ((TextView) findViewById(R.id.edit_prompt))
                        .setText(getString(R.string.mine_nick_prompt));
                limitNum = getResources().getInteger(R.integer.nick_name_max_length);
                break;
            case TYPE_NAME:
                ((TextView) findViewById(R.id.edit_prompt))
                        .setText(getString(R.string.mine_name_prompt));
                limitNum = getResources().getInteger(R.integer.nick_name_max_length);
                break;
            case TYPE_QQ:
                ((TextView) findViewById(R.id.edit_prompt))
                        .setText(getString(R.string.mine_qq_prompt));
                limitNum = getResources().getInteger(R.integer.qq_max_length);
                break;
            case TYPE_SINA:
                ((TextView) findViewById(R.id.edit_prompt))
                        .setText(getString(R.string.mine_sina_prompt));
                limitNum = getResources().getInteger(R.integer.sina_max_length);
                break;
        }
        nickEdit.setFilters(new InputFilter[]{new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                // Only an insertion equal to a lone half-width or full-width space is replaced
                // with nothing; any other source text passes through unchanged, then the length
                // filter caps it at limitNum.
                if (" ".equals(source) || "　".equals(source))// 禁止空格、空白
                {
                    return "";
                }
                return source;
            }
        }, new InputFilter.LengthFilter(limitNum)});

        nickEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The clear icon uses INVISIBLE, not GONE, so it keeps its space in the layout.
                if (nickEdit.getText().toString().length() == 0)
                    clearButton.setVisibility(View.INVISIBLE);
                else
                    clearButton.setVisibility(View.VISIBLE);

                // Empty input disables the save action only for nickname and real name; QQ and
                // Sina may be cleared and saved empty.
                if (StringUtils.isEmptyString(s.toString()) && (editType == TYPE_NICK || editType == TYPE_NAME))
                {
                    ((TextView) findViewById(R.id.include_title_operate_txt)).setTextColor(getResources().getColor(R.color.v3_prompt));
                    findViewById(R.id.include_title_txt_right).setEnabled(false);
                }
                else
                {
                    ((TextView) findViewById(R.id.include_title_operate_txt)).setTextColor(getResources().getColor(R.color.v3_green));
                    findViewById(R.id.include_title_txt_right).setEnabled(true);
                }
            }
        });
        TextView confirmTxt = (TextView) findViewById(R.id.include_title_operate_txt);
        ButtonStateController buttonController = new ButtonStateController(confirmTxt,
                this, ValidateHelper.addTextItem(new ArrayList(), nickEdit));
        buttonController.setHandlerViewListener(ButtonStyles.listener);
        nickEdit.addTextChangedListener(buttonController);

        setOperateTxt(getString(R.string.save), buttonController);
        // Sets the clear icon for the initial text, since it was set before the watcher existed
        // and afterTextChanged only runs on later edits.
        if (nickEdit.getText().toString().length() == 0)
            clearButton.setVisibility(View.INVISIBLE);
        else
            clearButton.setVisibility(View.VISIBLE);
    }

    private void submitEdit()
    {
        final String text = nickEdit.getText().toString();
        // An unchanged value needs no request, so the screen just closes.
        if (null != originalText && originalText.equals(text))
        {
            finish();
            return;
        }
        if (StringUtils.isEmptyString(text))
        {
            String errorMessage = null;
            // Only nickname and real name have an empty-value error; for QQ and Sina errorMessage
            // stays null and the empty value is sent.
            switch (editType)
            {
                case TYPE_NICK:
                    errorMessage = getString(R.string.error_nick_not_null);
                    break;
                case TYPE_NAME:
                    errorMessage = getString(R.string.error_name_not_null);
                    break;
            }
            if (errorMessage != null)
            {
                DialogUtils.showDefaultPrompt(this, errorMessage, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                    }
                }, null);
                return;
            }
        }


        final AccountInfoOperate operate = new AccountInfoOperate();
        Bundle bundle = new Bundle();
        switch (editType)
        {
            case TYPE_NICK:
                bundle.putString("nick_name", text);
                // The nickname request also carries operation_type "1"; the other types send only
                // their own field.
                bundle.putString("operation_type", "1");
                break;
            case TYPE_NAME:
                bundle.putString("user_name", text);
                break;
            case TYPE_QQ:
                bundle.putString("qq", text);
                break;
            case TYPE_SINA:
                bundle.putString("weibo", text);
                break;
        }

        // The callback forwards the operate object to the handler so the result is read in
        // handlerMessage.
        operate.request(getApplicationContext(), bundle, new BaseOperate.OperateCallback()
        {
            @Override
            public void onFinished()
            {
                if (operate != null)
                {
                    getHandler().sendMessage(
                            getHandler().obtainMessage(SAVE_WHAT, operate));
                }
            }
        });
    }

    @Override
    protected void handlerMessage(Message msg)
    {
        switch (msg.what)
        {

            case SAVE_WHAT:
                AccountInfoOperate result = (AccountInfoOperate) msg.obj;

                // On failure the field keeps the edited text, so the user can retry or leave
                // through the discard prompt.
                if (!result.isSuccess())
                {
                    DialogUtils.showDefaultPrompt(this, result.getErrorMessage(), new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View arg0)
                        {
                        }
                    }, null);
                }
                else
                {
                    // Updates the baseline first so the overridden finish sees no unsaved change
                    // and closes without prompting.
                    originalText = nickEdit.getText().toString();
                    Intent intent = new Intent();
                    // The caller gets the trimmed value, while the untrimmed text was what got
                    // sent.
                    intent.putExtra(REQUEST_CONTENT_KEY, nickEdit.getText().toString().trim());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.include_title_txt_right:
                submitEdit();
                break;
            case R.id.user_info_clear_nick_name:
                // Emptying the field fires afterTextChanged, which hides the clear icon and
                // updates the save action.
                if (!TextUtils.isEmpty(nickEdit.getText().toString()))
                    nickEdit.setText("");
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(NickEditActivity.this))
        {
            startOtherActivity(LoginActivity.class, null, LOGIN_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (Activity.RESULT_OK == resultCode)
        {
            switch (requestCode)
            {
                case LOGIN_REQUEST:
                    // Login was opened from onResume, so after success submitEdit runs; with
                    // unchanged text that simply closes the screen.
                    submitEdit();
                    break;
            }
        }
        else
        {
            if (requestCode == LOGIN_REQUEST)
            {
                // Restoring the baseline makes the following finish pass straight to super.finish
                // without the discard prompt.
                nickEdit.setText(originalText);
                finish();
            }
        }
    }

    @Override
    public void finish()
    {
        final String text = nickEdit.getText().toString();
        // Equal text closes at once; a null baseline never matches, so the prompt is shown.
        if (null != originalText && originalText.equals(text))
        {
            super.finish();
            return;
        }

        DialogUtils.showIconPromptTwoButtons(this, 0,
                getString(R.string.prompt),
                getString(R.string.prompt_give_up_edit),
                getString(R.string.save), getString(R.string.give_up), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Save takes the submit path; on success handlerMessage updates the
                        // baseline, so the next finish closes directly.
                        submitEdit();
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // A null baseline becomes "" so the field and baseline match; then finish
                        // runs again and closes. E.g. baseline "Tom", field "Tim": prompt shows,
                        // give up sets "Tom", and the second finish closes.
                        if (originalText == null)
                            originalText = "";
                        nickEdit.setText(originalText);
                        finish();
                    }
                });
    }
}
