package com.iss.yimi.msg;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.MainActivity;
import com.iss.yimi.activity.mine.AddFriendActivity;
import com.iss.yimi.activity.mine.AddFriendReasonActivity;
import com.iss.yimi.activity.mine.MineContactsActivity;
import com.iss.yimi.activity.mine.RemarkEditActivity;
import com.iss.yimi.activity.mine.UserCenterActivity;
import com.iss.yimi.activity.mine.VerifyFriendActivity;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** friends between the app (13800000001) and a second account (13800000002) over the chat server. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    private ChatPeer peer;

    @Before
    public void setUp() throws Exception {
        ChatPeer.requireServer();
        AppRunner.backend().state().reset();
        AppRunner.logIn("13800000001", "123456"); // the stand-in makes the chat accounts as a login passes it
        peer = ChatPeer.login("13800000002", "654321");
        removeFriend(peer, "13800000001");
        ChatPeer.loginApp("13800000001", "123456");
    }

    @After
    public void tearDown() {
        if (peer != null) peer.close();
    }

    @Test
    public void findByMobileAndAddWithAReason() throws Exception {
        // The Messages tab's title button drops down 添加好友, which opens the add-friend screen.
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_message).performClick();
        AppRunner.runFor(500);
        Fragment messages = ReflectionHelpers.getField(main, "messageFragment");
        messages.getView().findViewById(R.id.include_title_btn_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.find_friend_add).performClick();
        Intent open = AppRunner.waitForStartedActivity(1000);
        assertEquals(AddFriendActivity.class.getName(), open.getComponent().getClassName());

        AddFriendActivity add = AppRunner.start(AddFriendActivity.class, open);
        ((EditText) add.findViewById(R.id.mine_add_friend_edt)).setText("13800000002");
        add.findViewById(R.id.mine_add_friend_search).performClick();
        Intent found = AppRunner.waitForStartedActivity(3000);
        assertEquals(UserCenterActivity.class.getName(), found.getComponent().getClassName());

        UserCenterActivity user = AppRunner.start(UserCenterActivity.class, found);
        AppRunner.runFor(1000);
        user.findViewById(R.id.mine_user_center_submit).performClick();
        Intent reason = AppRunner.waitForStartedActivity(2000);
        assertEquals("13800000002", reason.getStringExtra(AddFriendReasonActivity.EXTRA_FRIEND_ACCOUNT));

        AddFriendReasonActivity screen = AppRunner.start(AddFriendReasonActivity.class, reason);
        ((EditText) screen.findViewById(R.id.info)).setText("我是小王");
        screen.findViewById(R.id.include_title_txt_right).performClick();
        Presence request = peer.nextPresence(Presence.Type.subscribe, "13800000001", 5000);
        assertNotNull("the other side got the request", request);
        assertEquals("我是小王", request.getStatus());
    }

    @Test
    public void acceptARequestThenListAndRemarkTheFriend() throws Exception {
        peer.sendPresence(Presence.Type.subscribe, "13800000001", "一起找工作吧");
        AppRunner.runFor(1500);
        VerifyFriendActivity verify = AppRunner.start(VerifyFriendActivity.class, new Intent());
        AppRunner.runFor(1000);
        String text = AppRunner.screenText(verify);
        assertTrue(text, text.contains("一起找工作吧"));
        ListView requests = (ListView) verify.findViewById(R.id.list);
        requests.getChildAt(0).findViewById(R.id.verify_friend_agree).performClick();
        assertNotNull("the other side was accepted",
                peer.nextPresence(Presence.Type.subscribed, "13800000001", 5000));
        // the app asks back; the other side accepts too, so both are friends
        assertNotNull(peer.nextPresence(Presence.Type.subscribe, "13800000001", 5000));
        peer.sendPresence(Presence.Type.subscribed, "13800000001", null);
        AppRunner.runFor(2000);

        MineContactsActivity contacts = AppRunner.start(MineContactsActivity.class, new Intent());
        AppRunner.runFor(1500);
        text = AppRunner.screenText(contacts);
        assertTrue(text, text.contains("打工小王"));

        // The friend's page offers sending a message and, in its more menu, the remark.
        ListView list = (ListView) contacts.findViewById(R.id.list);
        list.performItemClick(null, 1, 0);
        UserCenterActivity friend = AppRunner.start(UserCenterActivity.class, AppRunner.waitForStartedActivity(2000));
        AppRunner.runFor(1500);
        assertEquals(friend.getString(R.string.mine_user_send),
                ((TextView) friend.findViewById(R.id.mine_user_center_submit)).getText().toString());
        friend.findViewById(R.id.include_title_btn_right).performClick();
        PopupWindow more = ReflectionHelpers.getField(ReflectionHelpers.getField(friend, "morePopup"), "popupWindow");
        ViewGroup items = (ViewGroup) more.getContentView().findViewById(R.id.popup_menu_item);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i).findViewById(R.id.txt);
            if (item != null && "修改备注".equals(item.getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }
        RemarkEditActivity remark = AppRunner.start(RemarkEditActivity.class, AppRunner.waitForStartedActivity(2000));
        ((EditText) remark.findViewById(R.id.user_info_nicke_name)).setText("老同学");
        remark.findViewById(R.id.include_title_txt_right).performClick();
        AppRunner.runFor(1500);
        assertEquals("老同学", XmppConnectionManager.getInstance()
                .getConnection(RuntimeEnvironment.getApplication()).c().b("13800000002@" + ChatPeer.DOMAIN).b());

        // saved while the connection is down: the failure is only logged and the remark stays
        ChatPeer.dropApp();
        remark = AppRunner.start(RemarkEditActivity.class, new Intent()
                .putExtra(RemarkEditActivity.ACCOUNT_KEY, "13800000002@" + ChatPeer.DOMAIN));
        ((EditText) remark.findViewById(R.id.user_info_nicke_name)).setText("同事");
        remark.findViewById(R.id.include_title_txt_right).performClick();
        assertTrue(remark.isFinishing());
        assertEquals("老同学", ContactManager.getInstance().getLocalDisplayName("13800000002"));
    }

    /** Ends any friendship or request left from an earlier test, on the server. */
    private static void removeFriend(ChatPeer peer, String account) throws Exception {
        peer.sendPresence(Presence.Type.unsubscribed, account, null);
        peer.sendPresence(Presence.Type.unsubscribe, account, null);
        Roster roster = Roster.getInstanceFor(peer.connection);
        roster.reloadAndWait();
        RosterEntry entry = roster.getEntry(JidCreate.bareFrom(account + "@" + ChatPeer.DOMAIN));
        if (entry != null) {
            roster.removeEntry(entry);
        }
    }
}
