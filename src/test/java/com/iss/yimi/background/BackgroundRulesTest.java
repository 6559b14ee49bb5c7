package com.iss.yimi.background;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.MainActivity;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.activity.service.MicunAssociateCompanyActivity;
import com.iss.yimi.activity.service.MicunTalkDetailActivity;
import com.iss.yimi.activity.work.SelectLocationActivity;
import com.iss.yimi.model.SelectCity;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.test.TestActivity;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.PhotoUtils;
import com.lorravik.push.AuthSmsCallBack;
import com.lorravik.push.common.d;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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

    /** A data-return notification opens its yimi:// code, given bare or whole, and is fed back; an unknown code opens 1000 with no feedback. */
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

        push.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("action", 99).put("d_data", "yimi://com.iss.yimi:4002").toString());
        app.sendBroadcast(push);
        assertEquals("yimi://com.iss.yimi:4002", AppRunner.waitForStartedActivity(3000).getDataString());
        AppRunner.runFor(1000);
        assertEquals(2, AppRunner.backend().state().snapshot().getJSONArray("push_feedback").length());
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

    /** A city picked in the picker is kept: the next start of the work tab shows it, not the located city. */
    @Test
    public void pickedCityOutlivesTheLocation() {
        BackgroundJobsTest.firstStart(app);
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        assertEquals("上海", BackgroundJobsTest.cityShown(main, "上海"));
        main.findViewById(R.id.include_title_location).performClick();
        Activity picker = AppRunner.start(SelectLocationActivity.class, AppRunner.waitForStartedActivity(1000));
        AppRunner.runFor(500);
        ListView list = (ListView) picker.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object city = list.getAdapter().getItem(i);
            if (city instanceof SelectCity && "深圳市".equals(((SelectCity) city).getCityName())) {
                list.performItemClick(null, i, 0);
            }
        }
        assertTrue(picker.isFinishing());
        MainActivity again = AppRunner.start(MainActivity.class, new Intent());
        assertEquals("深圳", BackgroundJobsTest.cityShown(again, "深圳"));
        AppRunner.runFor(1000);
        assertEquals("深圳", BackgroundJobsTest.cityShown(again, "深圳"));
    }

    /** A located district that the city list names becomes the city; the address is street and number; longitude comes first. */
    @Test
    public void locationNames() {
        System.setProperty("location.district", "浦东新区");
        try {
            LocationHelper.getInstance().init(app);
            AppRunner.runFor(300);
            LocationHelper.getInstance().stopLocation();
            assertEquals("上海市", LocationHelper.getInstance().getCity());
            SelectCity pudong = new SelectCity();
            pudong.setCityName("浦东");
            LocationHelper.getInstance().setSelectCityList(new ArrayList<SelectCity>(Arrays.asList(pudong)));
            assertEquals("浦东新区", LocationHelper.getInstance().getCity());
            assertEquals("上海市", LocationHelper.getInstance().getRealCity());
            assertEquals("人民大道200号", LocationHelper.getInstance().getAddress());
            assertEquals("121.4737,31.2304", LocationHelper.getInstance().getLatLngString());
        } finally {
            System.clearProperty("location.district");
        }
    }

    /** Offline, a request through HttpApi (the debug screen's vote) is not sent and the person is told. */
    @Test
    public void offlineRequestIsNotSent() {
        Activity screen = AppRunner.start(TestActivity.class, new Intent());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).clearAllNetworks();
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        AppRunner.runFor(500);
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
        assertFalse(AppRunner.backend().state().requestLog().toString().contains("function_resume"));
    }

    /** A tap on the company link in a plaza post opens the company and not the post; a tap beside the link opens the post. */
    @Test
    public void tapOnPostLinkOpensCompany() {
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        AppRunner.runFor(2000);
        main.findViewById(R.id.tab_life).performClick();
        AppRunner.runFor(2500);
        ListView list = (ListView) main.findViewById(R.id.refresh_view);
        TextView post = null;
        for (int i = 0; i < 30 && post == null; i++) {
            list.setSelection(i);
            AppRunner.runFor(50);
            post = linkedText(list);
        }
        assertNotNull(post);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Spanned text = (Spanned) post.getText();
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        // Beside the link the tap is a plain tap on the post, which opens the post.
        tap(post, text.getSpanEnd(link) + 1 < text.length() ? text.getSpanEnd(link) + 1 : text.getSpanStart(link) - 1);
        assertEquals(MicunTalkDetailActivity.class.getName(), AppRunner.waitForStartedActivity(1000).getComponent().getClassName());
        tap(post, text.getSpanStart(link));
        Intent open = AppRunner.waitForStartedActivity(1000);
        assertEquals(MicunAssociateCompanyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("id"));
        assertNull(AppRunner.waitForStartedActivity(300));
    }

    private static TextView linkedText(View root) {
        if (root instanceof TextView && ((TextView) root).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) root).getText();
            if (text.getSpans(0, text.length(), URLSpan.class).length > 0) {
                return (TextView) root;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = linkedText(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches the text view down and up over the character at the offset. */
    private static void tap(TextView view, int offset) {
        android.text.Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + 1 + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A photo tagged as turned 90 degrees is turned upright; big pictures are sampled down, and a sampled copy is saved only when sampling shrank it. */
    @Test
    public void photoRotationAndSampling() throws Exception {
        PhotoUtils photos = PhotoUtils.getInstance();
        File big = jpeg(4000, 3000, ExifInterface.ORIENTATION_ROTATE_90);
        File small = jpeg(640, 480, ExifInterface.ORIENTATION_NORMAL);
        assertEquals(90, photos.getExifRotation(big.getPath()));
        assertEquals(0, photos.getExifRotation(small.getPath()));
        // 4000x3000 against the 720x1280 screen halves while both sides exceed it: 1000x750.
        Bitmap screen = photos.loadBitmapForScreen(app, big.getPath());
        assertEquals(1000, screen.getWidth());
        Bitmap upright = photos.rotateBitmap(90, screen);
        assertEquals(750, upright.getWidth());
        assertEquals(1000, upright.getHeight());

        File copy = new File(small.getParent(), "copy.jpg");
        assertEquals(640, photos.decodeAndSaveSampled(small.getPath(), copy.getPath(), 800, 600).getWidth());
        assertFalse(copy.exists());
        assertTrue(photos.decodeAndSaveSampled(big.getPath(), copy.getPath(), 800, 600).getWidth() < 4000);
        assertTrue(copy.exists());
    }

    /** After an album pick only the tracked thumbnails are freed; a cached key is never replaced; clearAll empties the cache. */
    @Test
    public void bitmapCacheFreesTrackedPictures() {
        BitmapCache cache = BitmapCache.getInstance();
        cache.clearAll();
        Bitmap thumb = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Bitmap icon = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        cache.putBitmapTracked("album/a.jpg", thumb, true);
        cache.putBitmap("icon", icon);
        cache.putBitmap("icon", Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888));
        assertSame(icon, cache.getBitmap("icon"));
        cache.recycleTracked();
        assertNull(cache.getBitmap("album/a.jpg"));
        assertTrue(thumb.isRecycled());
        assertSame(icon, cache.getBitmap("icon"));
        cache.clearAll();
        assertNull(cache.getBitmap("icon"));
        assertFalse(icon.isRecycled());
    }

    private File jpeg(int width, int height, int orientation) throws Exception {
        File file = new File(app.getCacheDir(), "photo" + width + ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }
}
