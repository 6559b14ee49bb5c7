package com.iss.yimi.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.DataActivity;
import com.iss.yimi.MainActivity;
import com.iss.yimi.activity.account.FindPwActivity1;
import com.iss.yimi.activity.account.FindPwActivity2;
import com.iss.yimi.activity.account.FirstUpdateBaseInfoActivity;
import com.iss.yimi.activity.account.FirstUpdateInfoActivity;
import com.iss.yimi.activity.account.FirstVerifyMobileActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.account.RegisterActivity1;
import com.iss.yimi.activity.account.VerifiCodeActivity;
import com.iss.yimi.activity.mine.AboutActivity;
import com.iss.yimi.activity.mine.EditLoginPwActivity;
import com.iss.yimi.activity.service.AlbumActivity;
import com.iss.yimi.backend.BackendState;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.test.TestLoginActvity;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.photoalbum.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from the screen a person reaches, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private BackendState state;

    @Before
    public void setUp() {
        state = AppRunner.backend().state();
        state.reset();
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }


    @Test
    public void registerWithSmsCodeThenLogsInWithTheNewAccount() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.login_to_register).performClick();
        Intent toRegister = next(RegisterActivity1.class);
        assertFalse(toRegister.getStringExtra("key").isEmpty());
        RegisterActivity1 register = AppRunner.start(RegisterActivity1.class, toRegister);

        type(register, R.id.register_mobile, "13900000009");
        register.findViewById(R.id.register_get_verif).performClick();
        AppRunner.runFor(1500);
        type(register, R.id.register_verify_code, smsCode("13900000009", "0"));
        type(register, R.id.register_password, "abc123");
        register.findViewById(R.id.yimi_terms_check).performClick();
        register.findViewById(R.id.register_submit).performClick();
        waitFinished(register);

        assertEquals("abc123", state.account("13900000009").optString("password"));
        Intent result = shadowOf(register).getResultIntent();
        assertEquals("13900000009", result.getStringExtra("result_mobile"));
        // The login screen logs in with what registration handed back; a new account then goes on
        // to the first-time profile.
        ChatServer.ensureAccount("13900000009", "abc123");
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, result);
        Intent updateInfo = next(FirstUpdateInfoActivity.class);
        assertEquals(0, updateInfo.getIntExtra("type", -1));
        assertEquals(state.tokenOf("13900000009"), user().getUser_token());
    }


    @Test
    public void loginStaysAfterRestartAndLogoutEndsIt() throws Exception {
        ChatServer.ensureAccount("13800000001", "123456");
        LoginActivity login = loginScreen();
        type(login, R.id.login_username, "13800000001");
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login).performClick();
        waitFinished(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(state.tokenOf("13800000001"), user().getUser_token());

        // A restart: a new main screen opens the mine tab without asking for a login.
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_mine).performClick();
        assertNull(AppRunner.waitForStartedActivity(1000));

        AboutActivity about = AppRunner.start(AboutActivity.class, new Intent());
        about.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_id_ok).performClick();
        LoginActivity again = AppRunner.start(LoginActivity.class, next(LoginActivity.class));
        assertNull(UserManager.getInstance().loadUser(about));
        assertTrue(state.requestLog().toString().contains("/user/logout.json"));
        // The login screen offers the account last typed (AccountCipherStore).
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.login_username)).getText().toString());
    }

    @Test
    public void debugAccountPickerFillsTheLoginWithASeedPair() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.login_test_accounts).performClick();
        TestLoginActvity picker = AppRunner.start(TestLoginActvity.class, next(TestLoginActvity.class));
        AppRunner.runFor(500);
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent pair = shadowOf(picker).getResultIntent();
        String mobile = pair.getStringExtra("result_mobile");
        assertEquals(state.account(mobile).optString("password"), pair.getStringExtra("result_password"));
    }

    @Test
    public void qqWeixinAndSinaLoginsEndAsTheSignInStandInAnswers() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.qq_login_button).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.logining).getVisibility());
        AppRunner.runFor(300);
        assertEquals(View.GONE, login.findViewById(R.id.logining).getVisibility());
        login.findViewById(R.id.sina_login_button).performClick();
        AppRunner.runFor(300);
        assertEquals(View.GONE, login.findViewById(R.id.logining).getVisibility());
        login.findViewById(R.id.weixin_login_button).performClick();
        assertEquals("您没有安装微信，无法授权登录，试试其他合作账号吧！",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.getInstance().loadUser(login));
    }


    @Test
    public void findPasswordWithSmsCodeSetsANewPassword() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.login_forget_password).performClick();
        FindPwActivity1 find1 = AppRunner.start(FindPwActivity1.class, next(FindPwActivity1.class));
        type(find1, R.id.find_pw_phone, "13800000002");
        find1.findViewById(R.id.find_get_verif).performClick();
        Intent toCode = next(VerifiCodeActivity.class);
        VerifiCodeActivity code = AppRunner.start(VerifiCodeActivity.class, toCode);
        type(code, R.id.verifi_code, smsCode("13800000002", "3"));
        code.findViewById(R.id.submit).performClick();
        FindPwActivity2 find2 = AppRunner.start(FindPwActivity2.class, next(FindPwActivity2.class));
        type(find2, R.id.new_pwd, "222333");
        type(find2, R.id.sure_new_pwd, "222333");
        find2.findViewById(R.id.submit).performClick();
        waitFinished(find2);
        assertEquals(Activity.RESULT_OK, shadowOf(find2).getResultCode());
        assertEquals("222333", state.account("13800000002").optString("password"));
    }


    @Test
    public void firstTimeProfileBindsMobileUploadsAvatarAndSavesNick() throws Exception {
        ChatServer.ensureAccount("13800000003", "abc123");
        LoginActivity login = loginScreen();
        type(login, R.id.login_username, "13800000003");
        type(login, R.id.login_password, "abc123");
        login.findViewById(R.id.login).performClick();
        FirstUpdateInfoActivity info = AppRunner.start(FirstUpdateInfoActivity.class, next(FirstUpdateInfoActivity.class));

        info.findViewById(R.id.user_info_phone).performClick();
        Intent toVerify = next(FirstVerifyMobileActivity.class);
        FirstVerifyMobileActivity verify = AppRunner.start(FirstVerifyMobileActivity.class, toVerify);
        type(verify, R.id.mobile, "13700000003");
        verify.findViewById(R.id.get_verif).performClick();
        AppRunner.runFor(1500);
        type(verify, R.id.verify_code, smsCode("13700000003", "2"));
        verify.findViewById(R.id.verify).performClick();
        waitFinished(verify);
        shadowOf(info).receiveResult(toVerify, Activity.RESULT_OK, null);
        assertEquals("13700000003", ((TextView) info.findViewById(R.id.user_info_phone_txt)).getText().toString());

        // The avatar: album, then the crop app writes the picture where the app asked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.findViewById(R.id.user_info_photo).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.popup_menu_item)).getChildAt(0).performClick();
        Intent album = next(AlbumActivity.class);
        File picked = picture(new File(info.getFilesDir(), "picked.png"));
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        items.add(new ImageItem("1", picked.getPath(), picked.getPath()));
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("RESULT_DATA", items));
        Intent crop = AppRunner.waitForStartedActivity(1000);
        picture(new File(((android.net.Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(new Check() {
            public boolean done() {
                return !state.account("13800000003").optString("avatar").isEmpty();
            }
        });

        type(info, R.id.user_info_nick_name_txt, "新米粒");
        info.findViewById(R.id.save).performClick();
        waitFinished(info);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        JSONObject account = state.account("13800000003");
        assertEquals("新米粒", account.optString("nick_name"));
        assertEquals("13700000003", account.optString("mobile"));
        assertEquals(account.optString("avatar"), user().getAvatar());
        JSONArray avatars = state.snapshot().getJSONArray("account_avatars");
        assertEquals(picked.length(), avatars.getJSONObject(0).getLong("size"));
    }

    @Test
    public void baseInfoTakesChoicesFromTheListScreenAndSaves() throws Exception {
        loginDirect("13800000001", "123456");
        FirstUpdateBaseInfoActivity base = AppRunner.start(FirstUpdateBaseInfoActivity.class, new Intent());
        base.findViewById(R.id.user_info_sex).performClick();
        Intent toSex = next(DataActivity.class);
        assertEquals(6, toSex.getIntExtra("type", 0));
        DataActivity data = AppRunner.start(DataActivity.class, toSex);
        ListView list = (ListView) data.findViewById(R.id.list);
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        shadowOf(base).receiveResult(toSex, Activity.RESULT_OK, shadowOf(data).getResultIntent());
        type(base, R.id.user_info_name_txt, "张伟伟");
        base.findViewById(R.id.save).performClick();
        waitFinished(base);
        JSONObject account = state.account("13800000001");
        assertEquals("张伟伟", account.optString("user_name"));
        assertEquals(String.valueOf(user().getSex()), account.optString("sex"));
        assertEquals(account.optString("sex"), java.util.HashMap.class.cast(shadowOf(data).getResultIntent()
                .getSerializableExtra("data")).get("id").toString());
    }


    @Test
    public void changePasswordRetiresTheOldOne() {
        loginDirect("13800000001", "123456");
        EditLoginPwActivity edit = AppRunner.start(EditLoginPwActivity.class, new Intent());
        type(edit, R.id.myinfo_current_text, "123456");
        type(edit, R.id.myinfo_new_text, "777888");
        type(edit, R.id.myinfo_new_text_sure, "777888");
        edit.findViewById(R.id.include_title_txt_right).performClick();
        waitFinished(edit);
        // The screen logs in again by itself; a login sent while that one is on its way is dropped.
        waitFor(new Check() {
            public boolean done() {
                return UserManager.getInstance().isLoginSucceeded(RuntimeEnvironment.getApplication());
            }
        });
        AppRunner.runFor(200);
        assertEquals("777888", state.account("13800000001").optString("password"));
        assertEquals(2053, loginDirect("13800000001", "123456").getErrorCode());
        assertTrue(loginDirect("13800000001", "777888").isSuccess());
    }

    // ---- helpers ----

    /** The login screen as the mine tab opens it for a logged-out person. */
    static LoginActivity loginScreen() {
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_mine).performClick();
        return AppRunner.start(LoginActivity.class, next(LoginActivity.class));
    }

    static Intent next(Class<?> screen) {
        Intent intent;
        long end = System.currentTimeMillis() + 30000;
        do {
            intent = AppRunner.waitForStartedActivity(end - System.currentTimeMillis());
        } while (intent != null && (intent.getComponent() == null
                || !screen.getName().equals(intent.getComponent().getClassName())));
        assertNotNull(screen.getSimpleName() + " is started", intent);
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The code the stand-in "sent" by SMS to the mobile for that purpose. */
    String smsCode(String mobile, String flag) {
        JSONArray codes = state.snapshot().optJSONArray("account_sms_codes");
        for (int i = 0; codes != null && i < codes.length(); i++) {
            JSONObject sent = codes.optJSONObject(i);
            if (mobile.equals(sent.optString("mobile")) && flag.equals(sent.optString("flag"))) {
                return sent.optString("code");
            }
        }
        throw new AssertionError("no code sent to " + mobile);
    }

    static User user() {
        return UserManager.getInstance().loadUser(RuntimeEnvironment.getApplication());
    }

    /** Logs in the way LoginActivity does (UserManager.login), without the IM step. */
    static BaseOperate loginDirect(String mobile, String password) {
        AppRunner.useWifi();
        final BaseOperate[] done = new BaseOperate[1];
        UserManager.getInstance().login(RuntimeEnvironment.getApplication(), mobile, password,
                new UserManager.LoginCallback() {
                    @Override
                    public void loginYimiCallback(BaseOperate operate) {
                        done[0] = operate;
                    }
                });
        waitFor(new Check() {
            public boolean done() {
                return done[0] != null;
            }
        });
        return done[0];
    }

    interface Check {
        boolean done();
    }

    static void waitFor(Check check) {
        long end = System.currentTimeMillis() + 30000;
        while (!check.done()) {
            assertTrue("in time", System.currentTimeMillis() < end);
            AppRunner.runFor(100);
        }
    }

    static void waitFinished(final Activity activity) {
        waitFor(new Check() {
            public boolean done() {
                return activity.isFinishing();
            }
        });
    }

    /** The text of the dialog shown last. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", dialog);
        return ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
    }

    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff33aa55);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
