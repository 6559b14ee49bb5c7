package com.iss.yimi.background;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.MainActivity;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.activity.work.SelectLocationActivity;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.test.TestActivity;
import com.iss.yimi.util.CrashHandler;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.view.CategorySelectView;
import com.lorravik.push.AuthSmsCallBack;
import com.lorravik.push.common.d;
import com.lorravik.push.common.z;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The background jobs, each from where the app starts them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    static final String PUSH_HOST = "http://push.service.example";

    private Context app;

    @Before
    public void setUp() {
        AppRunner.backend().state().reset();
        AppRunner.useWifi();
        System.setProperty("mpush.host", PUSH_HOST);
        app = RuntimeEnvironment.getApplication();
    }

    /** the push library's entry points set alias and tags on its server, and query them back. */
    @Test
    public void pushLibrarySetsAliasAndTags() {
        d.a(app, "13800000001");
        d.a(app, true, "news", "jobs");
        d.a(app, new String[] {"news"});
        z got = null;
        for (int i = 0; i < 50; i++) {
            AppRunner.runFor(100);
            got = d.a(app);
            if (got.c.equals(Arrays.asList("jobs"))) {
                break;
            }
        }
        assertTrue(got.toString(), got.a);
        assertEquals("13800000001", got.b);
        assertEquals(Arrays.asList("jobs"), got.c);

        final String[] answer = new String[1];
        d.a(app, "13800000002", 60, new AuthSmsCallBack() {
            @Override
            public void callBack(Exception e, String result) {
                answer[0] = e == null ? result : "error " + e.getMessage();
            }
        });
        for (int i = 0; i < 50 && answer[0] == null; i++) {
            AppRunner.runFor(100);
        }
        assertTrue(answer[0], answer[0].contains("13800000002"));
    }

    /** a notification the push service reports opened reaches MyReceiver, which opens the job. */
    @Test
    public void openedPushNotificationOpensTheJob() throws Exception {
        AppRunner.backend();
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        push.putExtra(JPushInterface.EXTRA_EXTRA,
                new JSONObject().put("action", 0).put("job_id", "2004").put("qiye_id", "1004").put("qiye_nick", "速达物流").toString());
        app.sendBroadcast(push);
        Intent started = AppRunner.waitForStartedActivity(3000);
        assertNotNull(started);
        assertEquals(WorkDetailActivityV6.class.getName(), started.getComponent().getClassName());
        WorkDetailActivityV6 detail = AppRunner.start(WorkDetailActivityV6.class, started);
        AppRunner.runFor(2500);
        assertTrue(AppRunner.screenText(detail), AppRunner.screenText(detail).contains("仓库分拣员"));
    }

    /** a notification with no action opens the main screen on the mine tab, after a login when logged out. */
    @Test
    public void openedPushNotificationWithNoActionOpensTheMineTab() throws Exception {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{}");
        app.sendBroadcast(push);
        Intent started = AppRunner.waitForStartedActivity(3000);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity main = AppRunner.start(MainActivity.class, started);
        Intent login = AppRunner.waitForStartedActivity(1000);
        assertEquals(com.iss.yimi.activity.account.LoginActivity.class.getName(), login.getComponent().getClassName());
        AppRunner.logIn("13800000001", "123456");
        org.robolectric.Shadows.shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
        AppRunner.runFor(500);
        assertTrue(AppRunner.screenText(main), AppRunner.screenText(main).contains("13800000001"));
    }

    /** when the network comes back, NetWorkReceiver checks the login and logs in to chat again. */
    @Test
    public void networkReturnReconnectsChat() {
        AppRunner.logIn("13800000001", "123456");
        final Boolean[] attempt = new Boolean[1];
        XmppConnectionManager.getInstance().closeConnection();
        XmppConnectionManager.getInstance().setLoginImCallBack(new XmppConnectionManager.LoginCallback() {
            @Override
            public void callback(boolean isSuccess) {
                attempt[0] = isSuccess;
            }
        });
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 100 && attempt[0] == null; i++) {
            AppRunner.runFor(100);
        }
        assertNotNull("no chat login was attempted", attempt[0]);
        assertTrue(AppRunner.backend().state().requestLog().toString().contains("/4.2.1/user/status.json"));
    }

    /** the work tab and the city picker it opens show the city the location service reports. */
    @Test
    public void screensShowTheLocatedCity() {
        System.setProperty("location.city", "苏州市");
        System.setProperty("location.district", "吴中区");
        try {
            firstStart(app);
            MainActivity main = AppRunner.start(MainActivity.class, new Intent());
            assertEquals("苏州", cityShown(main, "苏州"));
            main.findViewById(R.id.include_title_location).performClick();
            Activity picker = AppRunner.start(SelectLocationActivity.class, AppRunner.waitForStartedActivity(1000));
            AppRunner.runFor(500);
            View located = picker.findViewById(R.id.txt);
            assertTrue(located instanceof CategorySelectView);
            assertEquals("苏州市", ((TextView) located.findViewById(R.id.category_txt)).getText().toString());
        } finally {
            System.clearProperty("location.city");
            System.clearProperty("location.district");
        }
    }

    /** a crash is written to the log folder on the external storage. */
    @Test
    public void crashIsLogged() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRunner.start(com.iss.yimi.activity.mine.AboutActivity.class, new Intent());
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));
        File[] logs = new File(Environment.getExternalStorageDirectory(), "YIMI/log").listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        assertTrue(read(logs[0]).contains("boom in test"));
    }

    /** ImageLoader fetches a picture from the server into a view. */
    @Test
    public void imageLoaderShowsAPicture() {
        Activity screen = AppRunner.start(TestActivity.class, new Intent());
        ImageView view = new ImageView(screen);
        ImageLoader.getInstance().displayImage(screen, view, "https://img.app.example/upload/a1.png");
        for (int i = 0; i < 50 && view.getDrawable() == null; i++) {
            AppRunner.runFor(100);
        }
        assertNotNull(view.getDrawable());
    }

    /** the debug screen's button sends its sample vote, which reaches the server. */
    @Test
    public void debugScreenSendsItsRequest() throws Exception {
        Activity screen = AppRunner.start(TestActivity.class, new Intent());
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) root.getChildAt(0)).performClick();
        for (int i = 0; i < 50 && AppRunner.backend().state().snapshot().optJSONArray("push_votes") == null; i++) {
            AppRunner.runFor(100);
        }
        assertTrue(AppRunner.backend().state().requestLog().toString(),
                AppRunner.backend().state().snapshot().has("push_votes"));
        JSONObject vote = AppRunner.backend().state().snapshot().getJSONArray("push_votes").getJSONObject(0);
        assertEquals("推荐单位", vote.getString("recommend_unit"));
        assertTrue(vote.getString("mobile").matches("18\\d{9}"));
    }

    /**
     * The program's first start: no city chosen, the region pages fetched whole into the region
     * table; returns once the located city is found there (the work tab looks it up on later starts).
     */
    static void firstStart(Context app) {
        AppRunner.start(MainActivity.class, new Intent());
        for (int i = 0; i < 80 && LocationHelper.getInstance().findCity(app) == null; i++) {
            AppRunner.runFor(100);
        }
    }

    /** The work tab's city once it reads the expected one, or after 6 s (the region pages load in turns). */
    static String cityShown(MainActivity main, String expected) {
        TextView city = (TextView) main.findViewById(R.id.include_title_location);
        for (int i = 0; i < 60 && !expected.equals(city.getText().toString()); i++) {
            AppRunner.runFor(100);
        }
        return city.getText().toString();
    }

    static String read(File f) {
        try {
            return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
