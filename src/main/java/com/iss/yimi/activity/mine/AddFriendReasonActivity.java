package com.iss.yimi.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.util.UserManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddFriendReasonActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_FRIEND_ACCOUNT = "friend_account";
    public String friendAccount;
    private final int REQUEST_LOGIN = 20000;
    private EditText infoEdit;
    private ImageView clearButton;
    private String pendingText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_mine_add_friend_reason_activity);
        initViews();
    }

    private void initViews() {
        setBtnLeft(R.drawable.btn_back, this);
        setTitle(getResources().getString(R.string.mine_add_friend_title));

        infoEdit = (EditText) findViewById(R.id.info);
        clearButton = (ImageView) findViewById(R.id.clear_info);
        clearButton.setOnClickListener(this);

        friendAccount = getIntent().getStringExtra(EXTRA_FRIEND_ACCOUNT);
        SharedPreferences sp = this.getSharedPreferences("add_friend_reason", Context.MODE_PRIVATE);
        String reason = sp.getString(friendAccount, "");
        if (reason != null && !reason.equals("")) {
            infoEdit.setText(reason);
        }

        InputFilter speciallFilter = new InputFilter() {
    		/* 
    		 * source:要输入的字符串 start:开始位置 end:结束位置 dest:当前显示的内容 dstart:当前开始位置
    		 * dend:当前结束位置
    		 */
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                if (" ".equals(source) || "　".equals(source)) {
                    return "";
                }
                if (!isValidInput(source)) {
                    return "";
                }
                return source;
            }
        };
        //设置文本框长度
        int max = getResources().getInteger(R.integer.add_friend_reason_max_length);
        InputFilter filterMaxLength = new InputFilter.LengthFilter(max);
        InputFilter[] notspaceFilter = {speciallFilter, filterMaxLength};
        infoEdit.setFilters(notspaceFilter);


        infoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                findViewById(R.id.include_title_txt_right).setEnabled(true);
            }
        });

        setOperateTxt(getString(R.string.send), this);
    }

    private void sendRequest() {

        ContactManager.getInstance().addFriendWithNote(this,
                friendAccount, null, infoEdit.getText().toString());
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;

            case R.id.include_title_txt_right:

                sendRequest();
                break;
            case R.id.clear_info:
                if (!TextUtils.isEmpty(infoEdit.getText().toString())) {
                    infoEdit.setText("");
                }
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(AddFriendReasonActivity.this)) {
            startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
            finish();
            return;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    sendRequest();
                    break;
            }

            return;
        } else if (REQUEST_LOGIN == requestCode) {
            infoEdit.setText(pendingText);
            finish();
        }
    }

    @Override
    public void finish() {
        SharedPreferences sp = this.getSharedPreferences("add_friend_reason", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(friendAccount, infoEdit.getText().toString());
        editor.commit();
        super.finish();
    }

    //英文、数字、常用字符、中文
    public boolean isValidInput(CharSequence sequence) {


        //字母:a-z
        //数字:0-9
        //汉字:\u4e00-\u9fa5

        String regEx = "[a-z0-9A-Z\u4e00-\u9fa5`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]*";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(sequence);

        return m.matches();
    }
}
