package com.iss.yimi.account;

import android.content.Intent;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.account.FindPwActivity2;
import com.iss.yimi.activity.account.FirstUpdateInfoActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.account.RegisterActivity1;
import com.iss.yimi.backend.BackendState;
import com.iss.yimi.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.iss.yimi.account.AccountJobsTest.dialogText;
import static com.iss.yimi.account.AccountJobsTest.loginDirect;
import static com.iss.yimi.account.AccountJobsTest.loginScreen;
import static com.iss.yimi.account.AccountJobsTest.next;
import static com.iss.yimi.account.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the account jobs rest on: input checks, refusals, and the not-logged-in answer. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private BackendState state;

    @Before
    public void setUp() {
        state = AppRunner.backend().state();
        state.reset();
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() {
        LoginActivity login = loginScreen();
        final android.app.Dialog before = ShadowDialog.getLatestDialog();
        type(login, R.id.login_username, "13800000001");
        login.findViewById(R.id.login).performClick();
        AppRunner.runFor(300);
        assertEquals("an empty password sends nothing", before, ShadowDialog.getLatestDialog());
        assertFalse(loggedLogin());

        type(login, R.id.login_password, "000000");
        login.findViewById(R.id.login).performClick();
        AccountJobsTest.waitFor(new AccountJobsTest.Check() {
            public boolean done() {
                return ShadowDialog.getLatestDialog() != before;
            }
        });
        assertEquals("密码错误，请重新输入", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_id_ok).performClick();
        assertEquals("", ((android.widget.EditText) login.findViewById(R.id.login_password)).getText().toString());
        assertNull(UserManager.getInstance().loadUser(login));
    }

    @Test
    public void registerChecksMobileLengthPasswordLengthAndTerms() {
        RegisterActivity1 register = AppRunner.start(RegisterActivity1.class, new Intent());
        type(register, R.id.register_mobile, "1380000000");
        type(register, R.id.register_verify_code, "123456");
        type(register, R.id.register_password, "abc123");
        register.findViewById(R.id.register_submit).performClick();
        assertEquals(register.getString(R.string.error_input_right_phone_num), dialogText());

        type(register, R.id.register_mobile, "13900000009");
        type(register, R.id.register_password, "abc");
        register.findViewById(R.id.register_submit).performClick();
        assertEquals(register.getString(R.string.error_pw_length_error), dialogText());

        type(register, R.id.register_password, "abc123");
        register.findViewById(R.id.register_submit).performClick();
        assertEquals(register.getString(R.string.error_check_null), dialogText());
        assertFalse(loggedPath("/user/register.json"));
    }

    @Test
    public void wrongSmsCodeIsRefusedByTheStandIn() {
        Intent bundle = new Intent().putExtra("mobile", "13800000002").putExtra("identifying", "000000");
        FindPwActivity2 find2 = AppRunner.start(FindPwActivity2.class, bundle);
        type(find2, R.id.new_pwd, "222333");
        type(find2, R.id.sure_new_pwd, "222334");
        find2.findViewById(R.id.submit).performClick();
        assertEquals(find2.getString(R.string.error_pw_different), dialogText());

        type(find2, R.id.sure_new_pwd, "222333");
        find2.findViewById(R.id.submit).performClick();
        AccountJobsTest.waitFor(new AccountJobsTest.Check() {
            public boolean done() {
                return "验证码错误".equals(dialogText());
            }
        });
        assertEquals("654321", state.account("13800000002").optString("password"));
    }

    @Test
    public void notLoggedInAnswerOpensLoginAndLogsOut() {
        loginDirect("13800000001", "123456");
        state.kickOut("13800000001");
        Intent intent = new Intent().putExtra("type", 0).putExtra("nick", "小米粒")
                .putExtra("phone", "13800000001").putExtra("avatar", "https://img.app.example/avatar/13800000001.png");
        FirstUpdateInfoActivity info = AppRunner.start(FirstUpdateInfoActivity.class, intent);
        info.findViewById(R.id.save).performClick();
        Intent login = next(LoginActivity.class);
        assertTrue(login.getBooleanExtra("is_close", false));
        assertEquals("请先登录", ((android.widget.TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.message)).getText().toString());
        assertNull(UserManager.getInstance().loadUser(info));
        assertFalse(info.isFinishing());
    }

    private boolean loggedLogin() {
        return loggedPath("/user/login.json");
    }

    private boolean loggedPath(String path) {
        for (String line : state.requestLog()) {
            if (line.endsWith(path)) {
                return true;
            }
        }
        return false;
    }
}
