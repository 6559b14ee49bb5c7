package com.iss.yimi.background;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.jpush.android.api.JPushInterface;

import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.lorravik.push.AuthSmsCallBack;
import com.lorravik.push.common.d;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the background jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRulesTest {

    private Context app;

    @Before
    public void setUp() {
        AppRunner.backend().state().reset();
        AppRunner.useWifi();
        System.setProperty("mpush.host", BackgroundJobsTest.PUSH_HOST);
        app = RuntimeEnvironment.getApplication();
    }

    private static int count(List<String> log, String part) {
        int n = 0;
        for (String line : log) {
            if (line.contains(part)) {
                n++;
            }
        }
        return n;
    }

    /** The same alias within the hour is not sent again; bad SMS input goes to the callback, a bad mobile to the server's error. */
    @Test
    public void pushLibraryRules() {
        d.a(app, "a1");
        AppRunner.runFor(1500);
        d.a(app, "a1");
        AppRunner.runFor(1000);
        assertEquals(1, count(AppRunner.backend().state().requestLog(), "/alias/"));

        final String[] answers = new String[2];
        d.a(app, "", 60, new AuthSmsCallBack() {
            @Override
            public void callBack(Exception e, String result) {
                answers[0] = e.getMessage();
            }
        });
        d.a(app, "12345", 60, new AuthSmsCallBack() {
            @Override
            public void callBack(Exception e, String result) {
                answers[1] = e == null ? "ok " + result : e.getMessage();
            }
        });
        for (int i = 0; i < 50 && answers[1] == null; i++) {
            AppRunner.runFor(100);
        }
        assertEquals("参数不合法", answers[0]);
        assertEquals("手机号码格式不正确", answers[1]);
    }

    /** A data-return notification opens its yimi:// code and is fed back; an unknown code opens 1000 with no feedback. */
    @Test
    public void openedNotificationCodes() throws Exception {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        push.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("action", 99).put("d_data", "4001").put("k_v_job_id", "12").toString());
        app.sendBroadcast(push);
        Intent started = AppRunner.waitForStartedActivity(3000);
        assertEquals("yimi://com.iss.yimi:4001", started.getDataString());
        assertEquals("12", started.getStringExtra("job_id"));
        AppRunner.runFor(1500);
        JSONArray feedback = AppRunner.backend().state().snapshot().getJSONArray("push_feedback");
        assertEquals("4001", feedback.getJSONObject(0).getString("d_data"));

        push.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("action", 99).put("d_data", "7777").toString());
        app.sendBroadcast(push);
        assertEquals("yimi://com.iss.yimi:1000", AppRunner.waitForStartedActivity(3000).getDataString());
        AppRunner.runFor(1000);
        assertEquals(1, AppRunner.backend().state().snapshot().getJSONArray("push_feedback").length());
    }

    /** With no network the chat connection is closed and no login is tried. */
    @Test
    public void lostNetworkClosesChat() {
        final Boolean[] attempt = new Boolean[1];
        XmppConnectionManager.getInstance().setLoginImCallBack(new XmppConnectionManager.LoginCallback() {
            @Override
            public void callback(boolean isSuccess) {
                attempt[0] = isSuccess;
            }
        });
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).clearAllNetworks();
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.runFor(1000);
        assertNull(attempt[0]);
        assertTrue(XmppConnectionManager.getInstance().isNeedReconnection());
        XmppConnectionManager.getInstance().setLoginImCallBack(null);
    }
}
