package com.iss.yimi.msg;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.msg.ImChatActivity;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.db.model.SessionHistory;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.service.XmppMessageService;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.UserManager;

import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M1: one-to-one chat between the app (13800000001) and a second account over the chat server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private ChatPeer peer;

    @Before
    public void setUp() throws Exception {
        ChatPeer.requireServer();
        AppRunner.backend().state().reset();
        AppRunner.useWifi();
        Application app = RuntimeEnvironment.getApplication();
        UserManager.getInstance().logout(app);
        AppRunner.runFor(200);
        XmppConnectionManager.getInstance().closeConnection();
        final boolean[] done = new boolean[2];
        UserManager.getInstance().login(app, "13800000001", "123456", new UserManager.LoginCallback() {
            @Override
            public void loginYimiCallback(BaseOperate operate) {
                done[0] = true;
            }
        });
        for (int i = 0; i < 100 && !done[0]; i++) AppRunner.runFor(50);
        // as LoginActivity does once the app's login is done
        XmppConnectionManager.getInstance().loginIm(app, "13800000001", "123456",
                new XmppConnectionManager.LoginCallback() {
                    @Override
                    public void callback(boolean isSuccess) {
                        done[1] = isSuccess;
                    }
                });
        for (int i = 0; i < 100 && !done[1]; i++) AppRunner.runFor(50);
        assertTrue("the app logged in to chat", done[1]);
        // the host runs the service the login started
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        Robolectric.buildService(XmppMessageService.class, service).create().startCommand(0, 0);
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
}
