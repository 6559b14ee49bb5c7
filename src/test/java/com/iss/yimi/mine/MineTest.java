package com.iss.yimi.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.MainActivity;
import com.iss.yimi.DataActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.mine.AboutActivity;
import com.iss.yimi.activity.mine.CompanyCenterActivity;
import com.iss.yimi.activity.mine.FeedbackActivity;
import com.iss.yimi.activity.mine.HuodongActivity;
import com.iss.yimi.activity.mine.MineSingEditActivity;
import com.iss.yimi.activity.mine.NickEditActivity;
import com.iss.yimi.activity.mine.QiyeEditActivity;
import com.iss.yimi.activity.mine.ScoreExchangeActivity;
import com.iss.yimi.activity.mine.fragment.MineDynamicFragment;
import com.iss.yimi.util.photoalbum.ImageItem;
import com.iss.yimi.activity.mine.MineContactsActivity;
import com.iss.yimi.activity.mine.MineDynamicActivityV4;
import com.iss.yimi.activity.mine.MineInfoActivityV4;
import com.iss.yimi.activity.mine.MineWorkActivityV4;
import com.iss.yimi.activity.mine.ScoreActivity;
import com.iss.yimi.activity.mine.UserCenterActivity;
import com.iss.yimi.activity.mine.WalletActivity;
import com.iss.yimi.backend.BackendState;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.UserManager;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's jobs from the main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    static final String ME = "13800000001";

    @Before
    public void logIn() {
        AppRunner.backend().state().reset();
        AppRunner.useWifi();
        logInAs(ME, "123456");
    }

    /** Logs in through the app's own UserManager.login, as LoginActivity does. */
    static void logInAs(String account, String password) {
        AppRunner.logIn(account, password);
        assertEquals(account, loggedInAccount());
    }

    private static String loggedInAccount() {
        return UserManager.getInstance().hasLoginInfo(RuntimeEnvironment.getApplication())
                ? UserManager.getInstance().loadUser(RuntimeEnvironment.getApplication()).getAccount() : null;
    }

    static BackendState state() {
        return AppRunner.backend().state();
    }

    static MainActivity mineTab() {
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_mine).performClick();
        AppRunner.runFor(300);
        AppRunner.waitForStartedActivity(100);
        return main;
    }

    /** Taps the view, then starts the screen the app asked for, with the app's intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        return follow(expected);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Class<T> expected) {
        Intent next = AppRunner.waitForStartedActivity(3000);
        assertNotNull("a screen is started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T screen = AppRunner.start(expected, next);
        AppRunner.runFor(1500);
        return screen;
    }


    @Test
    public void mineTabShowsTheUserAndEachEntryOpensItsScreen() {
        MainActivity main = mineTab();
        String text = AppRunner.screenText(main);
        assertTrue(text, text.contains("小米粒"));
        assertTrue(text, text.contains(ME));
        Object[][] entries = {{R.id.mine_info, MineInfoActivityV4.class}, {R.id.mine_score_lottery, ScoreActivity.class},
                {R.id.mine_work, MineWorkActivityV4.class}, {R.id.mine_dynamic, MineDynamicActivityV4.class},
                {R.id.mine_friend, MineContactsActivity.class}, {R.id.mine_fanxian, WalletActivity.class},
                {R.id.include_title_txt_setting2, AboutActivity.class}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            Intent next = AppRunner.waitForStartedActivity(2000);
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void userCentreShowsTheProfileTheStandInGives() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class);
        intent.putExtra("account", ME);
        UserCenterActivity centre = AppRunner.start(UserCenterActivity.class, intent);
        AppRunner.runFor(2000);
        String text = AppRunner.screenText(centre);
        assertTrue(text, text.contains("想找一份包吃住的工作"));
        assertTrue(state().requestLog().toString(), state().requestLog().toString().contains("/user/info.json"));
    }


    /** Starts the screen that the view asked for with a request code, the way the app does. */
    static Intent request(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        Intent next = AppRunner.waitForStartedActivity(2000);
        assertNotNull(next);
        return next;
    }

    static void answer(Activity caller, Intent request, Activity answered) {
        shadowOf(caller).receiveResult(request, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
        AppRunner.runFor(1500);
    }

    @Test
    public void nicknameIsCutAtTenAndAnEmptyOneIsRefused() {
        MineInfoActivityV4 info = open(mineTab(), R.id.mine_info, MineInfoActivityV4.class);
        NickEditActivity nick = AppRunner.start(NickEditActivity.class, request(info, R.id.user_info_nick_name));
        EditText edit = (EditText) nick.findViewById(R.id.user_info_nicke_name);
        edit.setText("");
        assertFalse(nick.findViewById(R.id.include_title_txt_right).isEnabled());
        nick.finish(); // back: the app asks to save or give up; saving an empty nickname is refused
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_id_ok).performClick();
        AppRunner.runFor(300);
        assertEquals(nick.getString(R.string.error_nick_not_null),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        assertFalse(state().requestLog().toString().contains("upd_base"));
        assertFalse(nick.isFinishing());
        edit.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", edit.getText().toString());
        nick.findViewById(R.id.include_title_txt_right).performClick();
        AppRunner.runFor(1500);
        assertEquals("一二三四五六七八九十", state().account(ME).optString("nick_name"));
    }

    @Test
    public void signatureIsSavedAndShownBack() {
        MineInfoActivityV4 info = open(mineTab(), R.id.mine_info, MineInfoActivityV4.class);
        Intent toSign = request(info, R.id.user_info_sign);
        MineSingEditActivity sign = AppRunner.start(MineSingEditActivity.class, toSign);
        ((EditText) sign.findViewById(R.id.mine_sign)).setText("踏实肯干，能上夜班&周末");
        sign.findViewById(R.id.include_title_txt_right).performClick();
        AppRunner.runFor(1500);
        assertTrue(sign.isFinishing());
        answer(info, toSign, sign);
        assertEquals("踏实肯干，能上夜班&周末", ((TextView) info.findViewById(R.id.user_info_sing_txt)).getText().toString());
        assertEquals("踏实肯干，能上夜班&周末", state().account(ME).optString("signature"));
        UserCenterActivity centre = AppRunner.start(UserCenterActivity.class, new Intent().putExtra("account", ME));
        AppRunner.runFor(1500);
        assertTrue(AppRunner.screenText(centre), AppRunner.screenText(centre).contains("踏实肯干，能上夜班&周末"));
    }

    @Test
    public void givingUpAFullLengthSignatureClosesItsScreen() {
        MineInfoActivityV4 info = open(mineTab(), R.id.mine_info, MineInfoActivityV4.class);
        MineSingEditActivity sign = AppRunner.start(MineSingEditActivity.class, request(info, R.id.user_info_sign));
        ((EditText) sign.findViewById(R.id.mine_sign)).setText("踏实肯干能上夜班吃苦耐劳服从安排三年工厂经验会开叉车也会电焊");
        sign.finish();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_id_cancel).performClick();
        assertTrue(sign.isFinishing());
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndServedBack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = mineTab();
        MineInfoActivityV4 info = open(main, R.id.mine_info, MineInfoActivityV4.class);
        info.findViewById(R.id.user_info_photo).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.popup_menu_item)).getChildAt(0).performClick();
        Intent album = AppRunner.waitForStartedActivity(2000);
        File picked = picture(new File(info.getFilesDir(), "picked.png"));
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        items.add(new ImageItem("1", picked.getPath(), picked.getPath()));
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("RESULT_DATA", items));
        Intent crop = AppRunner.waitForStartedActivity(2000);
        File cropped = picture(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        AppRunner.runFor(1100); // the crop screen takes a moment: its result comes in a later second
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        AppRunner.runFor(2000);
        String url = state().account(ME).optString("avatar");
        assertTrue(url, url.endsWith("/avatar/" + ME + "-1"));
        main.findViewById(R.id.tab_work).performClick();
        main.findViewById(R.id.tab_mine).performClick();
        assertEquals(url, main.findViewById(R.id.v3_mine_avatar).getTag());
        InputStream served = new URL(url).openStream();
        byte[] bytes = new byte[(int) cropped.length() + 16];
        int n = 0;
        for (int r; (r = served.read(bytes, n, bytes.length - n)) > 0; ) {
            n += r;
        }
        served.close();
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), java.util.Arrays.copyOf(bytes, n));
    }

    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffaa3355);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The texts of the latest dialog's views. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), text);
        }
    }


    @Test
    public void myPostsAndThePostsITookPartInShow() {
        MineDynamicActivityV4 posts = open(mineTab(), R.id.mine_dynamic, MineDynamicActivityV4.class);
        String text = AppRunner.screenText(posts);
        assertTrue(text, text.contains("夜班补贴"));
        assertFalse(text, text.contains("第一天班"));
        ((android.support.v4.view.ViewPager) posts.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppRunner.runFor(1500);
        assertTrue(state().requestLog().toString().contains("/talk/participated_talk.json"));
    }

    @Test
    public void myWorkListsAppliedAndFavouriteJobs() {
        MineWorkActivityV4 work = open(mineTab(), R.id.mine_work, MineWorkActivityV4.class);
        String log = state().requestLog().toString();
        assertTrue(log, log.contains("/4.1/work/list_apply.json"));
        assertTrue(AppRunner.screenText(work), AppRunner.screenText(work).contains("已报名"));
    }


    @Test
    public void companyCentreShowsTheServiceAccount() {
        // As the contacts screen's customer-service row opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyCenterActivity.class);
        intent.putExtra("title", "易米客服");
        intent.putExtra("account", "");
        CompanyCenterActivity centre = AppRunner.start(CompanyCenterActivity.class, intent);
        AppRunner.runFor(1500);
        String text = AppRunner.screenText(centre);
        assertTrue(text, text.contains("易米客服"));
        assertTrue(text, text.contains("工作日 9:00-18:00 在线"));
    }

    @Test
    public void companyEditIsSavedAndComesBackWithTheProfile() {
        MineInfoActivityV4 info = open(mineTab(), R.id.mine_info, MineInfoActivityV4.class);
        Intent toQiye = request(info, R.id.user_info_qiye);
        QiyeEditActivity edit = AppRunner.start(QiyeEditActivity.class, toQiye);
        ((EditText) edit.findViewById(R.id.user_info_qiye_name)).setText("昆山电子厂");
        edit.findViewById(R.id.include_title_txt_right).performClick();
        AppRunner.runFor(1500);
        answer(info, toQiye, edit);
        assertEquals("昆山电子厂", ((TextView) info.findViewById(R.id.user_info_qiye_txt)).getText().toString());
        assertEquals("昆山电子厂", state().account(ME).optString("qiye"));
        logInAs(ME, "123456");
        assertEquals("昆山电子厂", UserManager.getInstance().getUser(RuntimeEnvironment.getApplication()).getQiye());
    }


    @Test
    public void scoreExchangeSpendsTheBaseForOneLottery() {
        ScoreActivity score = open(mineTab(), R.id.mine_score_lottery, ScoreActivity.class);
        assertEquals("220", ((TextView) score.findViewById(R.id.mine_score_all)).getText().toString());
        assertTrue(AppRunner.screenText(score).contains("每日签到"));
        ScoreExchangeActivity exchange = open(score, R.id.mine_score_exchange, ScoreExchangeActivity.class);
        assertEquals("220", ((TextView) exchange.findViewById(R.id.score_exchange_current)).getText().toString());
        exchange.findViewById(R.id.exchange).performClick();
        AppRunner.runFor(3500);
        assertEquals("120", ((TextView) exchange.findViewById(R.id.score_exchange_current)).getText().toString());
        assertEquals("2", ((TextView) exchange.findViewById(R.id.score_exchange_lottery)).getText().toString());
        assertEquals(140, state().snapshot().optJSONObject("mine_scores").optJSONObject(ME).optInt("total_consume"));
    }

    @Test
    public void anExchangePastTheBalanceIsRefusedWithTheShortfall() {
        logInAs("13800000002", "654321");
        ScoreExchangeActivity exchange = AppRunner.start(ScoreExchangeActivity.class, new Intent());
        AppRunner.runFor(1500);
        assertEquals("80", ((TextView) exchange.findViewById(R.id.score_exchange_current)).getText().toString());
        exchange.findViewById(R.id.exchange).performClick();
        AppRunner.runFor(500);
        assertTrue(dialogText(), dialogText().contains(exchange.getString(R.string.error_go_to_get_score_int, 20)));
        assertFalse(state().requestLog().toString().contains("exchange_lottery"));
    }


    @Test
    public void aboutChecksAgainOnlyOnceTheStartFoundANewVersion() {
        state().setVersion("6.2.4", "5.0.0", "v6.2.4\n\n同一版本");
        AboutActivity about = open(mineTab(), R.id.include_title_txt_setting1, AboutActivity.class);
        assertEquals("V" + DeviceInfo.getAppVersionName(about), ((TextView) about.findViewById(R.id.mine_about_current_version)).getText().toString());
        String newest = about.getString(R.string.mine_about_version_alder_new);
        assertEquals(newest, ((TextView) about.findViewById(R.id.mine_about_has_new_version)).getText().toString());
        int checks = count("force_update.json");
        about.findViewById(R.id.mine_about_version).performClick();
        AppRunner.runFor(300);
        assertEquals(newest, ShadowToast.getTextOfLatestToast());
        assertEquals(checks, count("force_update.json"));
        // A start that is offered a newer version: about says so, and its check offers the download.
        state().setVersion("99.0.0", "1.0.0", "v99.0.0\n\n更快的列表");
        MainActivity main = mineTab();
        for (int i = 0; i < 30 && ShadowDialog.getLatestDialog() == null; i++) {
            AppRunner.runFor(100); // until the start's own update prompt shows
        }
        about = open(main, R.id.include_title_txt_setting1, AboutActivity.class);
        assertEquals(about.getString(R.string.mine_about_version_has_new), ((TextView) about.findViewById(R.id.mine_about_has_new_version)).getText().toString());
        checks = count("force_update.json");
        about.findViewById(R.id.mine_about_version).performClick();
        AppRunner.runFor(1500);
        assertEquals(checks + 1, count("force_update.json"));
        assertTrue(dialogText(), dialogText().contains("更快的列表") && dialogText().contains(about.getString(R.string.update)));
    }

    @Test
    public void scoreInstructionAboutAndAgreementPagesShowTheirTexts() throws Exception {
        ScoreActivity score = open(mineTab(), R.id.mine_score_lottery, ScoreActivity.class);
        String page = AppRunner.loadedPage(open(score, R.id.include_title_txt_right, WebViewActivity.class));
        assertTrue(page, page.contains("积分可兑换抽奖机会"));
        AboutActivity about = open(mineTab(), R.id.include_title_txt_setting1, AboutActivity.class);
        page = AppRunner.loadedPage(open(about, R.id.mine_about_yimi, WebViewActivity.class));
        assertTrue(page, page.contains("客服热线"));
        page = AppRunner.loadedPage(open(about, R.id.mine_about_agreement, WebViewActivity.class));
        assertTrue(page, page.contains("注册信息须真实有效"));
    }

    private static int count(String path) {
        int n = 0;
        for (String line : state().requestLog()) {
            n += line.contains(path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void feedbackFromSettingsReachesTheStandIn() {
        AboutActivity about = open(mineTab(), R.id.include_title_txt_setting1, AboutActivity.class);
        FeedbackActivity feedback = open(about, R.id.mine_feed_back, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("  希望多一些上海的岗位  ");
        feedback.findViewById(R.id.include_title_txt_right).performClick();
        AppRunner.runFor(1500);
        JSONArray kept = state().snapshot().optJSONArray("mine_feedback");
        assertEquals(1, kept.length());
        assertEquals("希望多一些上海的岗位", kept.optJSONObject(0).optString("content"));
        assertEquals(ME, kept.optJSONObject(0).optString("account"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void blankFeedbackIsNotSent() {
        FeedbackActivity feedback = AppRunner.start(FeedbackActivity.class, new Intent());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("   ");
        feedback.findViewById(R.id.include_title_txt_right).performClick();
        AppRunner.runFor(500);
        assertFalse(state().requestLog().toString().contains("feedback.json"));
    }


    @Test
    public void webPageFromTheMineTabCarriesTheLoginAndAnswersTheJsBridge() {
        WebViewActivity web = open(mineTab(), R.id.mine_money_youxindai, WebViewActivity.class);
        WebView view = (WebView) web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(view);
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith("http://m.lender.example/pages/ymFinance/checkLoan.html?t="));
        assertTrue(shadow.getLastAdditionalHttpHeaders().get("Authorization").startsWith("Basic "));
        Object bridge = shadow.getJavascriptInterface("YmJSBridge");
        ((com.iss.yimi.util.CustomizationJs) bridge).invoke("getUserInfo", "cb1", "{}");
        AppRunner.runFor(300);
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith("javascript:YmClient.call(\"cb1\""));
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().contains(ME));
        // A page of another site, reached by a link, gets nothing from the bridge.
        view.loadUrl("http://www.share.example/other.html");
        ((com.iss.yimi.util.CustomizationJs) bridge).invoke("getUserInfo", "cb3", "{}");
        AppRunner.runFor(300);
        assertEquals("http://www.share.example/other.html", shadow.getLastLoadedUrl());
        // A download that comes without a Content-Disposition header still goes to the downloads.
        shadow.getDownloadListener().onDownloadStart("http://download.example/app.apk", "", null,
                "application/vnd.android.package-archive", 1024);
        assertEquals(1, shadowOf((android.app.DownloadManager) web.getSystemService(android.content.Context.DOWNLOAD_SERVICE))
                .getRequestCount());
    }

    @Test
    public void activityPageHearsOfTheLoginItAskedFor() {
        MineContactsActivity contacts = open(mineTab(), R.id.mine_friend, MineContactsActivity.class);
        HuodongActivity page = open(contacts, R.id.im_contacts_yimi_huodong, HuodongActivity.class);
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        ((com.iss.yimi.util.CustomizationJs) web.getJavascriptInterface("YmJSBridge")).invoke("login", "cb2", "{}");
        Intent login = AppRunner.waitForStartedActivity(1000);
        assertEquals(com.iss.yimi.activity.account.LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:YmClient.call(\"cb2\"")
                && web.getLastLoadedUrl().contains(ME));
    }
}
