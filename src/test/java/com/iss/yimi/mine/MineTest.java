package com.iss.yimi.mine;

import android.app.Activity;
import android.content.Intent;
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
import com.iss.yimi.util.UserManager;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's jobs (U1-U6) from the main screen, against the backend stand-in. */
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
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        UserManager.getInstance().login(RuntimeEnvironment.getApplication(), account, password, null);
        for (int i = 0; i < 100 && !account.equals(loggedInAccount()); i++) {
            AppRunner.runFor(50);
        }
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

    // ---- U1 ----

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

    // ---- U2 ----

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
    public void nicknameIsCutAtTenAndAnEmptyOneIsNotSent() {
        MineInfoActivityV4 info = open(mineTab(), R.id.mine_info, MineInfoActivityV4.class);
        NickEditActivity nick = AppRunner.start(NickEditActivity.class, request(info, R.id.user_info_nick_name));
        EditText edit = (EditText) nick.findViewById(R.id.user_info_nicke_name);
        edit.setText("");
        nick.findViewById(R.id.include_title_txt_right).performClick();
        AppRunner.runFor(800);
        assertFalse(state().requestLog().toString().contains("upd_base"));
        assertFalse(nick.isFinishing());
        edit.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", edit.getText().toString());
        nick.findViewById(R.id.include_title_txt_right).performClick();
        AppRunner.runFor(1500);
        assertEquals("一二三四五六七八九十", state().account(ME).optString("nick_name"));
    }

    // ---- U3 ----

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
        assertTrue(AppRunner.screenText(work), AppRunner.screenText(work).contains("Applied"));
    }

    // ---- U4 ----

    @Test
    public void companyCentreShowsTheServiceAccount() {
        // As the contacts screen's customer-service row opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyCenterActivity.class);
        intent.putExtra("title", "一米客服");
        intent.putExtra("account", "");
        CompanyCenterActivity centre = AppRunner.start(CompanyCenterActivity.class, intent);
        AppRunner.runFor(1500);
        String text = AppRunner.screenText(centre);
        assertTrue(text, text.contains("一米客服"));
        assertTrue(text, text.contains("工作日 9:00-18:00 在线"));
    }

    // ---- U5 ----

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

    // ---- U6 ----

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

    // ---- S5 ----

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
    }
}
