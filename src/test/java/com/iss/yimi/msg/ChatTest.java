package com.iss.yimi.msg;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.MainActivity;
import com.iss.yimi.activity.msg.ImChatActivity;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.db.model.SessionHistory;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.photoalbum.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.a.a.aj;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * one-to-one chat between the app (13800000001) and a second account over the chat server; a
 * received message as unread in the main screen's badge, the system notifications and the message list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private ChatPeer peer;

    @Before
    public void setUp() throws Exception {
        ChatPeer.requireServer();
        AppRunner.backend().state().reset();
        ChatPeer.loginApp("13800000001", "123456");
        peer = ChatPeer.login("13800000002", "654321");
    }

    @After
    public void tearDown() {
        if (peer != null) peer.close();
    }

    @Test
    public void textAndEmojiTravelBothWaysAndStayInTheHistory() throws Exception {
        Intent intent = new Intent().putExtra("jid", "13800000002").putExtra("chat_type", 1)
                .putExtra("nick_name", "小明");
        ImChatActivity chat = AppRunner.start(ImChatActivity.class, intent);
        ((EditText) chat.findViewById(R.id.im_send_txt_edt)).setText("你好[微笑]");
        chat.findViewById(R.id.im_send_txt_btn).performClick();
        Message got = peer.next(5000);
        assertNotNull("the other side got the message", got);
        assertEquals("你好[微笑]", got.getBody());

        peer.send("13800000001", "明天见");
        AppRunner.runFor(1500);
        assertTrue(AppRunner.screenText(chat), AppRunner.screenText(chat).contains("明天见"));

        List<SessionHistory> stored = DbManager.getInstance().getDatabase(chat)
                .findAllByWhere(SessionHistory.class, "user_name = '13800000001'");
        assertEquals(2, stored.size());
    }

    @Test
    public void aReceivedMessageShowsUnreadInTheBadgeTheNotificationsAndTheList() throws Exception {
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        peer.send("13800000001", "在吗");
        AppRunner.runFor(2000);
        TextView badge = (TextView) main.findViewById(R.id.tab_message_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        NotificationManager notices = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // the message itself stays off the notification while its detail is hidden (the default)
        assertEquals("您有一条新消息", shadowOf(notices).getAllNotifications().get(0).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString());

        main.findViewById(R.id.tab_message).performClick();
        AppRunner.runFor(500);
        String text = AppRunner.screenText(main);
        assertTrue(text, text.contains("在吗"));
        Fragment messages = ReflectionHelpers.getField(main, "messageFragment");
        ListView sessions = (ListView) messages.getView().findViewById(R.id.list);
        assertEquals("1", ((TextView) sessions.getChildAt(sessions.getHeaderViewsCount())
                .findViewById(R.id.message_num)).getText().toString());
    }

    /** Texts sent while the user was logged out show in its message list at its next login, each once. */
    @Test
    public void messagesSentWhileLoggedOutShowAtTheNextLogin() throws Exception {
        peer.close();
        peer = ChatPeer.login("13800000001", "123456");
        ChatPeer other = ChatPeer.login("13800000003", "abc123");
        peer.send("13800000002", "一");
        peer.send("13800000002", "二");
        PingManager.getInstanceFor(peer.connection).pingMyServer(); // each is stored before the next is sent
        other.send("13800000002", "三");
        PingManager.getInstanceFor(other.connection).pingMyServer();
        other.close();
        ChatPeer.loginApp("13800000002", "654321");
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_message).performClick();
        AppRunner.runFor(500);
        ListView sessions = (ListView) ((Fragment) ReflectionHelpers.getField(main, "messageFragment")).getView().findViewById(R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = sessions.getHeaderViewsCount(); i < sessions.getChildCount(); i++) {
            View row = sessions.getChildAt(i);
            TextView count = (TextView) row.findViewById(R.id.message_num);
            if (count != null && count.getVisibility() == View.VISIBLE) {
                rows.add(((TextView) row.findViewById(R.id.im_session_msg)).getText() + " " + count.getText());
            }
        }
        Collections.sort(rows);
        assertEquals(Arrays.asList("三 1", "二 2"), rows);

        ChatPeer.loginApp("13800000002", "654321");
        List<String> texts = new ArrayList<String>();
        for (SessionHistory message : DbManager.getInstance().getDatabase(main)
                .findAllByWhere(SessionHistory.class, "user_name = '13800000002'")) {
            texts.add(message.getMessage());
        }
        assertEquals(Arrays.asList("一", "二", "三"), texts);
    }

    @Test
    public void theFaceButtonShowsTheFacesAndATappedOneGoesIntoTheText() throws Exception {
        ImChatActivity chat = AppRunner.start(ImChatActivity.class,
                new Intent().putExtra("jid", "13800000002").putExtra("chat_type", 1));
        chat.findViewById(R.id.im_face_tools).performClick();
        AppRunner.runFor(300);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.im_face).getVisibility());
        GridView faces = (GridView) chat.findViewById(R.id.im_face_info).findViewById(R.id.grid);
        assertNotNull(((ImageView) faces.getChildAt(0).findViewById(R.id.image_expression)).getDrawable());
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        String text = ((EditText) chat.findViewById(R.id.im_send_txt_edt)).getText().toString();
        assertTrue(text, text.matches("\\[e\\]yimi\\d{3}\\[/e\\]"));
    }

    @Test
    public void aPictureFromTheAlbumReachesTheOtherSide() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ImChatActivity chat = AppRunner.start(ImChatActivity.class,
                new Intent().putExtra("jid", "13800000002").putExtra("chat_type", 1));
        chat.findViewById(R.id.im_operate_tools).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.im_popup_gallery).performClick();
        Intent album = shadowOf(chat).getNextStartedActivity();
        ArrayList<ImageItem> chosen = new ArrayList<ImageItem>();
        chosen.add(new ImageItem("1", picture.getPath(), picture.getPath()));
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("RESULT_DATA", chosen));

        Message got = peer.next(5000);
        assertNotNull("the other side got the picture", got);
        assertEquals("image/jpeg", JivePropertiesManager.getProperty(got, "type"));
        assertTrue(((String) JivePropertiesManager.getProperty(got, "value")).length() > 0);
    }

    @Test
    public void aVoiceClipReachesTheOtherSide() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the host has no microphone or player: the clip's length is what the player reports
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(2500, 0);
            }
        });
        ImChatActivity chat = AppRunner.start(ImChatActivity.class,
                new Intent().putExtra("jid", "13800000002").putExtra("chat_type", 1));
        chat.findViewById(R.id.im_popup_video_txt).performClick();
        AppRunner.runFor(200);
        View press = chat.findViewById(R.id.im_send_video);
        int[] at = new int[2];
        press.getLocationInWindow(at);
        float x = at[0] + press.getWidth() / 2f, y = at[1] + press.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        press.dispatchTouchEvent(down);
        chat.onTouchEvent(down);
        // what the microphone would have written where the recorder was told to
        Object recorder = ReflectionHelpers.getField(chat, "voiceRecorder");
        FileOutputStream clip = new FileOutputStream((String) ReflectionHelpers.getField(recorder, "outputPath"));
        clip.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        clip.close();
        AppRunner.runFor(1500);
        chat.onTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.runFor(500);
        assertEquals("按住 说话", ((TextView) press).getText().toString());

        Message got = peer.next(5000);
        assertNotNull("the other side got the clip", got);
        assertEquals("audio/arm", JivePropertiesManager.getProperty(got, "type"));
        assertEquals("IyFBTVIKAQID", JivePropertiesManager.getProperty(got, "value"));

        // the clip sent back is kept with the bytes recorded; a tap plays it with its bubble animating
        MessageBuilder back = peer.connection.getStanzaFactory().buildMessageStanza().ofType(Message.Type.chat)
                .to(JidCreate.entityBareFrom("13800000001@" + ChatPeer.DOMAIN)).setBody(got.getBody());
        for (Map.Entry<String, Object> property : JivePropertiesManager.getProperties(got).entrySet()) {
            JivePropertiesManager.addProperty(back, property.getKey(), property.getValue());
        }
        peer.connection.sendStanza(back.build());
        AppRunner.runFor(1500);
        ListView rows = (ListView) chat.findViewById(R.id.list);
        int last = rows.getCount() - 1 - rows.getFooterViewsCount();
        String path = ((SessionHistory) rows.getAdapter().getItem(last)).getPath();
        assertArrayEquals(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
        View play = rows.getChildAt(last - rows.getFirstVisiblePosition()).findViewById(R.id.im_chat_video_in);
        play.performClick();
        AppRunner.runFor(500);
        assertTrue(((AnimationDrawable) play.getBackground()).isRunning());
        AppRunner.runFor(3000);
        assertEquals(R.drawable.im_voice_paly_in_bg, shadowOf(play.getBackground()).getCreatedFromResId());
    }

    /** The network goes and comes back: the app closes the dropped connection and the new one stays alone. */
    @Test
    public void aDroppedConnectionIsClosedAndItsReplacementStays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XmppConnectionManager manager = XmppConnectionManager.getInstance();
        // a device's connection would come back a second after the drop
        ReconnectionManager.getInstanceFor(manager.getConnection(app).getSmackConnection()).setFixedDelay(1);
        aj dropped = ChatPeer.dropApp();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).clearAllNetworks();
        shadowOf(network).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.runFor(100);
        AppRunner.useWifi();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 100 && manager.isNeedReconnection(); i++) AppRunner.runFor(50);
        aj replacement = manager.getConnection(app);
        AppRunner.runFor(3000);
        assertNotSame(dropped, replacement);
        assertSame(replacement, manager.getConnection(app));
        assertTrue(replacement.f());
        assertFalse(dropped.g());
    }

    @Test
    public void anEmptyTextIsNotSent() throws Exception {
        ImChatActivity chat = AppRunner.start(ImChatActivity.class,
                new Intent().putExtra("jid", "13800000002").putExtra("chat_type", 1));
        ((EditText) chat.findViewById(R.id.im_send_txt_edt)).setText("   ");
        chat.findViewById(R.id.im_send_txt_btn).performClick();
        assertEquals(chat.getString(R.string.error_msg_not_null), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.message)).getText().toString());
        assertEquals(null, peer.next(500));
    }
}
