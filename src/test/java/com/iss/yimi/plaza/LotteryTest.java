package com.iss.yimi.plaza;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.service.LotteryActivity;
import com.iss.yimi.activity.service.LotteryGetActivity;
import com.iss.yimi.activity.service.LotteryHistoryActivity;
import com.iss.yimi.activity.service.LotteryThirdActivity;
import com.iss.yimi.util.UserManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

    @Before
    public void freshState() {
        AppRunner.backend().state().reset();
        AppRunner.useWifi();
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    /** A draw as the lottery page makes it, with the authorization the app gave the page. */
    static JSONObject draw(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        OutputStream out = c.getOutputStream();
        out.close();
        return new JSONObject(new String(PlazaJobsTest.readAll(c.getInputStream()), "UTF-8"));
    }

    // the lottery page opens with the account's authorization; its draws are computed from the
    // stored prizes and score; the history lists the wins, and a win is got with the picture's code.
    @Test
    public void drawThenHistoryThenGetThePrize() throws Exception {
        AppRunner.logIn("13800000001", "123456");
        JSONObject sure = new JSONObject("{\"trophy_name\":\"纪念水杯\",\"prize_type\":\"1\",\"flag\":\"1\",\"chance\":100,\"stock\":100}");
        AppRunner.backend().state().add("plaza_prizes", sure);

        LotteryActivity lottery = AppRunner.start(LotteryActivity.class, new Intent());
        WebView page = (WebView) lottery.findViewById(R.id.webview);
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl.endsWith("/prize/init_rotate_new.json"));
        Map<String, String> auth = shadowOf(page).getLastAdditionalHttpHeaders();
        String drawUrl = pageUrl.replace("init_rotate_new", "rotate_lottery");
        // the draws spend the points of 我的积分, 10 a draw
        JSONObject points = AppRunner.backend().state().snapshot().getJSONObject("mine_scores").getJSONObject("13800000001");
        int draws = (points.getInt("total_scope") - points.getInt("total_consume")) / 10;
        int wins = 0;
        for (int i = 1; i <= draws; i++) {
            JSONObject result = draw(drawUrl, auth);
            assertEquals(String.valueOf(10 * (draws - i)), result.getString("score"));
            wins += result.getString("prize_type").equals("0") ? 0 : 1;
        }
        assertEquals(draws, wins);
        assertEquals("积分不足", draw(drawUrl, auth).getString("error"));
        JSONArray prizes = AppRunner.backend().state().snapshot().getJSONArray("plaza_prizes");
        int stock = 0;
        for (int i = 0; i < prizes.length(); i++) {
            stock += prizes.getJSONObject(i).getInt("stock");
        }
        assertEquals(5 + 10 + 100 + 100 - draws, stock);

        com.iss.yimi.activity.service.LotteryDetailActivity period = AppRunner.start(
                com.iss.yimi.activity.service.LotteryDetailActivity.class, new Intent());
        AppRunner.runFor(1500);
        assertEquals("第12期幸运大转盘", ((TextView) period.findViewById(R.id.include_title_txt)).getText().toString());
        android.widget.ListAdapter winners = ((ListView) period.findViewById(R.id.list)).getAdapter();
        JSONObject latest = (JSONObject) winners.getItem(0);
        assertEquals("小米粒", latest.getString("nick_name"));
        assertEquals(AppRunner.backend().state().snapshot().getJSONArray("plaza_wins").getJSONObject(draws)
                .getString("trophy_name"), latest.getString("trophy_name"));

        LotteryHistoryActivity history = AppRunner.start(LotteryHistoryActivity.class, new Intent());
        AppRunner.runFor(1500);
        ListView rows = (ListView) history.findViewById(R.id.list);
        assertEquals(draws, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        rows.getChildAt(rows.getHeaderViewsCount()).performClick();
        Intent get = PlazaJobsTest.next(LotteryGetActivity.class);
        LotteryGetActivity getScreen = AppRunner.start(LotteryGetActivity.class, get);
        AppRunner.runFor(1500);
        String code = AppRunner.backend().state().snapshot().getJSONObject("plaza_cert_codes").getString("13800000001");

        ((TextView) getScreen.findViewById(R.id.verify_code_edt)).setText("0000");
        getScreen.findViewById(R.id.submit).performClick();
        AppRunner.runFor(1000);
        assertTrue(PlazaJobsTest.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("验证码错误"));

        ((TextView) getScreen.findViewById(R.id.verify_code_edt)).setText(code);
        getScreen.findViewById(R.id.submit).performClick();
        AppRunner.runFor(1000);
        JSONArray kept = AppRunner.backend().state().snapshot().getJSONArray("plaza_wins");
        for (int i = 0; i < kept.length(); i++) {
            if (get.getStringExtra("lottery_id").equals(kept.getJSONObject(i).getString("pid"))) {
                assertEquals(2, kept.getJSONObject(i).getInt("prize_status"));
            }
        }
    }

    // after a draw, 再抽一次 in the thanks dialog and in the prize dialog draws again through the page's script.
    @Test
    public void drawAgainFromEitherDialog() throws Exception {
        AppRunner.logIn("13800000001", "123456");
        LotteryActivity lottery = AppRunner.start(LotteryActivity.class, new Intent());
        WebView page = (WebView) lottery.findViewById(R.id.webview);
        LotteryActivity.LotteryMethod bridge =
                (LotteryActivity.LotteryMethod) shadowOf(page).getJavascriptInterface("yimi_lottery");
        bridge.lottery_dialog("谢谢参与");
        assertTrue(PlazaJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "再抽一次"));
        AppRunner.runFor(300);
        assertEquals("javascript:lottery()", shadowOf(page).getLastLoadedUrl());
        page.loadUrl("about:blank");
        bridge.share_dialog("恭喜您抽中纪念水杯", "纪念水杯");
        assertTrue(PlazaJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "再抽一次"));
        AppRunner.runFor(300);
        assertEquals("javascript:lottery()", shadowOf(page).getLastLoadedUrl());
    }

    // the page's script calls the bridge off the main thread: its prompt shows, and its login opens the login screen.
    @Test
    public void thePageScriptPromptsAndAsksForTheLogin() throws Exception {
        AppRunner.logIn("13800000001", "123456");
        LotteryActivity lottery = AppRunner.start(LotteryActivity.class, new Intent());
        WebView page = (WebView) lottery.findViewById(R.id.webview);
        final LotteryActivity.LotteryMethod bridge =
                (LotteryActivity.LotteryMethod) shadowOf(page).getJavascriptInterface("yimi_lottery");
        final Throwable[] failed = new Throwable[1];
        Thread script = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    bridge.prompt_dialog("今日抽奖次数已用完");
                } catch (Throwable e) {
                    failed[0] = e;
                }
            }
        });
        script.start();
        script.join();
        assertNull(failed[0]);
        AppRunner.runFor(300);
        assertTrue(PlazaJobsTest.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("今日抽奖次数已用完"));

        bridge.login();
        assertNotNull(PlazaJobsTest.next(com.iss.yimi.activity.account.LoginActivity.class));
    }

    // recommending a friend for a job prize is kept once; the same mobile again gets the stand-in's refusal.
    @Test
    public void recommendFriendOnce() throws Exception {
        AppRunner.logIn("13800000001", "123456");
        Intent intent = new Intent();
        intent.putExtra("recommend_explain", "推荐好友入职可得奖金");
        intent.putExtra("hot_id", "12");
        intent.putExtra("hotName", "推荐有奖");
        com.iss.yimi.activity.service.TuijianUserActivity screen = AppRunner.start(
                com.iss.yimi.activity.service.TuijianUserActivity.class, intent);
        for (int round = 0; round < 2; round++) {
            ((TextView) screen.findViewById(R.id.login_username)).setText("李雷");
            ((TextView) screen.findViewById(R.id.login_password)).setText("13900001111");
            screen.findViewById(R.id.tuijian).performClick();
            AppRunner.runFor(1500);
            String prompt = PlazaJobsTest.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(prompt, prompt.contains(round == 0 ? "推荐成功" : "该好友已被推荐过"));
        }
        JSONArray kept = AppRunner.backend().state().snapshot().getJSONArray("plaza_recommends");
        assertEquals(1, kept.length());
        assertEquals("13800000001", kept.getJSONObject(0).getString("account"));
    }

    // a partner's prize: the history opens the partner's page with the prize's id and the
    // account's authorization; the page's claim through the app's bridge gets it and closes the page.
    @Test
    public void partnerPrizeIsGotOnItsPage() throws Exception {
        AppRunner.logIn("13800000001", "123456");
        String partnerUrl = "http://m.app.example/prize/partner_prize.html";
        AppRunner.backend().state().add("plaza_wins", new JSONObject("{\"pid\":\"8100\",\"account\":\"13800000001\","
                + "\"trophy_name\":\"加油卡\",\"prize_type\":\"4\",\"flag\":\"1\",\"prize_status\":1,"
                + "\"l_date\":\"2024-05-21\",\"prize_url\":\"" + partnerUrl + "\"}"));
        LotteryHistoryActivity history = AppRunner.start(LotteryHistoryActivity.class, new Intent());
        AppRunner.runFor(1500);
        ListView rows = (ListView) history.findViewById(R.id.list);
        rows.getChildAt(rows.getHeaderViewsCount()).performClick();
        Intent open = PlazaJobsTest.next(LotteryThirdActivity.class);
        assertEquals(partnerUrl + "?lotteryId=8100", open.getStringExtra("url"));

        LotteryThirdActivity third = AppRunner.start(LotteryThirdActivity.class, open);
        WebView page = (WebView) third.findViewById(R.id.webview);
        assertEquals(partnerUrl + "?lotteryId=8100", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().containsKey("Authorization"));
        String html = new String(PlazaJobsTest.readAll(new URL(partnerUrl + "?lotteryId=8100").openStream()), "UTF-8");
        assertTrue(html, html.contains("getPrize','1',JSON.stringify({lotteryId:'8100',flag:'1'})"));
        LotteryThirdActivity.JsInteration bridge =
                (LotteryThirdActivity.JsInteration) shadowOf(page).getJavascriptInterface("YmJSBridge");
        // A page of another site, reached by a link, gets nothing from the bridge.
        page.loadUrl("http://www.share.example/other.html");
        bridge.invoke("getUserInfo", "2", "{}");
        AppRunner.runFor(300);
        assertEquals("http://www.share.example/other.html", shadowOf(page).getLastLoadedUrl());
        page.loadUrl(partnerUrl + "?lotteryId=8100");
        bridge.invoke("getPrize", "1", "{\"lotteryId\":\"8100\",\"flag\":\"1\"}");
        AppRunner.runFor(1500);
        assertTrue(third.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(third).getResultCode());
        JSONArray wins = AppRunner.backend().state().snapshot().getJSONArray("plaza_wins");
        assertEquals(2, wins.getJSONObject(wins.length() - 1).getInt("prize_status"));
    }
}
