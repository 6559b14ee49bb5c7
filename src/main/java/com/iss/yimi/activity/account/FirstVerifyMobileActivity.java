/*
 * Lets the signed-in user bind a mobile number in two steps: request an SMS verification code for
 * the typed number, then submit that number together with the received code. Clicks reach onClick,
 * which calls requestVerifyCode or submitVerify; these validate the input, show prompts on bad
 * input, and send requests whose results come back on the activity handler as messages tagged
 * verifCodeWhat or verifyWhat. handlerMessage reports failures with prompts. On a successful
 * verify it writes the number into the cached User, saves it, returns RESULT_OK and finishes. A
 * 60-second CountDownTimer kept in a field greys out the code button between requests and is
 * cancelled on destroy or after a failed send.
 */
package com.iss.yimi.activity.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.request.MessageRequest;
import com.iss.yimi.activity.account.request.VerifyCodeRequest;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.model.User;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.view.CircularButton;

import java.util.ArrayList;

import org.json.JSONObject;

public class FirstVerifyMobileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes that tell handlerMessage which request a message carries: verifCodeWhat for
     * the code send, verifyWhat for the verification submit.
     */
    private final int verifCodeWhat = 10000;
    private final int verifyWhat = 10001;

    private EditText mobileInput = null;
    private EditText verifyCodeInput = null;
    private CircularButton getVerifButton = null;
    /**
     * Loaded once in initViews and changed only after a successful verify, when it receives the
     * new mobile and is saved back.
     */
    private User user;
    /**
     * Set by startCountDown and null until the first code request, which is why every cancel path
     * checks it first.
     */
    private CountDownTimer countDownTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_verify_mobile_activity);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the timer does not keep updating the button of a destroyed
        // activity.
        if(countDownTimer!=null)
            countDownTimer.cancel();
    }

    private void initViews() {
        setTitle(getString(R.string.v4_bind_phone));
        setBtnLeft(R.drawable.btn_back, this);
        mobileInput = (EditText) this.findViewById(R.id.mobile);
        verifyCodeInput = (EditText) this.findViewById(R.id.verify_code);
        getVerifButton = (CircularButton) this.findViewById(R.id.get_verif);

        user = UserManager.getInstance().loadUser(this);

        // The submit button's controller watches both fields, while the code button's controller
        // watches only the mobile field, so a code can be requested before any code is typed. Each
        // controller is added as a text listener, takes the button's click listener slot, and is
        // given this activity as an argument.
        View verifyButton = this.findViewById(R.id.verify);

        //--set validate for submit button
        ButtonStateController submitController = new ButtonStateController(verifyButton, this,
                ValidateHelper.addTextItem(ValidateHelper.addTextItem(new ArrayList(), mobileInput), verifyCodeInput));
        mobileInput.addTextChangedListener(submitController);
        verifyCodeInput.addTextChangedListener(submitController);
        verifyButton.setOnClickListener(submitController);

        //--set validate for verifcode button
        ButtonStateController verifCodeController = new ButtonStateController(getVerifButton, this,
                ValidateHelper.addTextItem(new ArrayList(), mobileInput));
        mobileInput.addTextChangedListener(verifCodeController);
        getVerifButton.setOnClickListener(verifCodeController);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Title back button, registered with this activity through setBtnLeft in initViews; it
            // closes the screen without setting a result.
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.verify:
                submitVerify();
                break;
            case R.id.get_verif:
                requestVerifyCode();
                break;
        }
    }

    @Override
    public void handlerMessage(Message message) {
        switch (message.what) {
            case verifCodeWhat:
                VerifyCodeRequest codeRequest = (VerifyCodeRequest) message.obj;
                 JSONObject json =codeRequest.getJson();
                // Success requires a result field equal to "ok". A missing field reads as null
                // through optString and falls to the failure branch.
                if(json.has("result") && "ok".equals(json.optString("result",null))){
                        DialogUtils.showToast(getApplicationContext(), getString(R.string.success_get_verif));

                } else {
                    //验证码发送失败就关闭计时器
                    if (countDownTimer != null) {
                        // cancel alone stops the ticking without running onFinish, so onFinish is
                        // called directly to restore the button's label, colours and clickability
                        // at once and let the user ask again.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }

                    // Codes 3001, 2020, 2026 and every other code all show the server's error
                    // message in a prompt whose listener does nothing more.
                    switch (codeRequest.getErrorCode()) {
                        case 3001:
                            DialogUtils.showDefaultPrompt(FirstVerifyMobileActivity.this, codeRequest.getErrorMessage(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, null);
                            break;
                        case 2020:
                            DialogUtils.showDefaultPrompt(FirstVerifyMobileActivity.this, codeRequest.getErrorMessage(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, null);
                            break;
                        case 2026:
                            DialogUtils.showDefaultPrompt(FirstVerifyMobileActivity.this, codeRequest.getErrorMessage(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, null);
                            break;
                        default:
                            DialogUtils.showDefaultPrompt(FirstVerifyMobileActivity.this, codeRequest.getErrorMessage(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, null);
                            break;
                    }

                }
                break;
            case verifyWhat:
                MessageRequest verifyRequest = (MessageRequest) message.obj;
                if (verifyRequest.isSuccess()) {
                    // Uses the number stored in the tag by submitVerify rather than the current
                    // text, so edits made while the request was pending do not change what is
                    // saved.
                    user.setMobile((String) mobileInput.getTag());
                    UserManager.getInstance().saveUser(this, user);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    switch (verifyRequest.getErrorCode()) {
                        // For 2022 the prompt's listener focuses and clears the code field and
                        // toggles the soft keyboard so a new code can be typed. Other codes only
                        // show the message.
                        case 2022:
                            DialogUtils.showDefaultPrompt(FirstVerifyMobileActivity.this, verifyRequest.getErrorMessage(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    verifyCodeInput.requestFocus();
                                    verifyCodeInput.setText("");
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }, null);
                            break;
                        default:
                            DialogUtils.showDefaultPrompt(FirstVerifyMobileActivity.this, verifyRequest.getErrorMessage(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, null);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * 获取验证码按钮变灰并起计时器
     */
    private void startCountDown() {
        // Greys the button and disables clicks before the request is sent, so repeated taps cannot
        // start another request while a countdown runs.
        getVerifButton.setBackgroundResource(R.drawable.v3_btn_bg_with_gray_line);
        getVerifButton.setTextColor(getResources().getColor(R.color.v3_prompt));
        getVerifButton.setClickable(false);
        // Runs for 60000 ms with a tick every 1000 ms. The label shows whole seconds by integer
        // division: 45000 ms left reads (45秒), and 59500 ms reads (59秒).
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getVerifButton.setText(getResources().getString(R.string.v3_verifi_code_retry_msg) + "(" + millisUntilFinished / 1000 + "秒)");
            }

            @Override
            public void onFinish() {
                // Restores the plain retry label and the green enabled style. handlerMessage also
                // calls this directly after a failed send.
                getVerifButton.setText(getResources().getString(R.string.v3_verifi_code_retry_msg));
                getVerifButton.setClickable(true);
                getVerifButton.setBackgroundResource(R.drawable.btn_bg_no_line_green);
                getVerifButton.setTextColor(getResources().getColor(R.color.v3_white));
            }
        };
        countDownTimer.start();
    }

    private void requestVerifyCode() {
        final String mobile = mobileInput.getText().toString().trim();
        // The trimmed number must have exactly the length in R.integer.mobile_length. Otherwise
        // the prompt's listener clears and focuses the field and toggles the keyboard, and no
        // countdown starts.
        if (mobile == null
                || mobile.length() != getResources().getInteger(R.integer.mobile_length)) {
            DialogUtils.showDefaultPrompt(this, getString(R.string.error_input_right_phone_num), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mobileInput.requestFocus();
                    mobileInput.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, null);
        } else {
            // The countdown starts before the request goes out, so the button is disabled while
            // the send is in flight. A failed reply cancels it in handlerMessage.
            startCountDown();
            Bundle param = new Bundle();
            param.putString("mobile", mobile);
            param.putString("flag", "2");
             final VerifyCodeRequest  request=new VerifyCodeRequest();
             // The callback only posts the request object to the activity handler, so the reply is
             // read and the views are touched in handlerMessage, not in the callback.
             request.request(getApplicationContext(), param, new BaseOperate.OperateCallback() {
                @Override
                public void onFinished() {
                    if (request != null){
                        getHandler().sendMessage(getHandler().obtainMessage(verifCodeWhat,request));
                    }
                }
            });
        }
    }

    private void submitVerify() {
        String mobile = mobileInput.getText().toString().trim();
        String verif = verifyCodeInput.getText().toString().trim();

        // Checks run in this order: mobile length, then empty code, then code length. Each failure
        // returns after its prompt, so only the first problem is reported and nothing is sent.
        if (mobile == null || mobile.length() != getResources().getInteger(R.integer.mobile_length)) {
            DialogUtils.showDefaultPrompt(this, getString(R.string.error_input_right_phone_num), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mobileInput.requestFocus();
                    mobileInput.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, null);
            return;
        }

        //输入的验证码为空
        if (StringUtils.isEmptyString(verif)) {
            DialogUtils.showDefaultPrompt(this, getString(R.string.error_verif_null), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyCodeInput.requestFocus();
                    verifyCodeInput.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, null);
            return;
        }

        if (verif == null
                || verif.length() != getResources().getInteger(R.integer.verify_code_length)) {
            DialogUtils.showDefaultPrompt(this, getString(R.string.error_input_right_verif_code), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyCodeInput.requestFocus();
                    verifyCodeInput.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, null);
            return;
        }
        // The submitted number is kept in the field's tag so handlerMessage saves exactly this
        // value on success.
        mobileInput.setTag(mobile);
        Bundle param = new Bundle();
        param.putString("mobile", mobile);
        param.putString("identifying", verif);

        MessageRequest request = new MessageRequest();
        // The handler and verifyWhat are handed over here, and handlerMessage casts message.obj
        // for that code to MessageRequest to read the outcome.
        request.fetchAndNotify(this, param, this.getHandler(), verifyWhat);
    }
}
