package com.iss.yimi.msg;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.mine.AddFriendActivity;
import com.iss.yimi.activity.mine.AddFriendReasonActivity;
import com.iss.yimi.activity.mine.RemarkEditActivity;
import com.iss.yimi.activity.mine.VerifyFriendActivity;
import com.iss.yimi.activity.mine.adapter.ContactAdapter;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.model.ImContact;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the rules the friend screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FriendRulesTest {

    @Before
    public void setUp() {
        AppRunner.backend().state().reset();
        AppRunner.logIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        ContactManager.getInstance().clearContacts();
    }

    @Test
    public void contactsAreInPinyinOrderUnderTheirFirstLetter() {
        ContactManager.getInstance().clearContacts();
        for (String name : new String[] {"张三", "bob", "阿强"}) {
            ImContact contact = new ImContact();
            contact.setJID(name + "@" + ChatPeer.DOMAIN);
            contact.setName(name);
            ContactManager.getInstance().putContact(contact.getJID(), contact);
        }
        // as MineContactsActivity lists them
        List<ImContact> list = ContactManager.getInstance().getContactList();
        Collections.sort(list);
        ContactAdapter adapter = new ContactAdapter(RuntimeEnvironment.getApplication(), list);
        assertArrayEquals(new char[] {'A', 'B', 'Z'}, adapter.getSectionLetters());
        String[] names = {"阿强", "bob", "张三"};
        for (int i = 0; i < names.length; i++) {
            View row = adapter.getView(i, null, null);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
            assertEquals(names[i].equals("bob") ? "B" : i == 0 ? "A" : "Z",
                    ((TextView) row.findViewById(R.id.im_side)).getText().toString());
        }
    }

    @Test
    public void aBlankRemarkIsRefusedAndTheReasonKeepsOnlyTheCharactersAllowed() {
        RemarkEditActivity remark = AppRunner.start(RemarkEditActivity.class, new Intent()
                .putExtra(RemarkEditActivity.ACCOUNT_KEY, "13800000002@" + ChatPeer.DOMAIN));
        ((EditText) remark.findViewById(R.id.user_info_nicke_name)).setText("   ");
        remark.findViewById(R.id.include_title_txt_right).performClick();
        assertEquals("备注名不能为空", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.message)).getText().toString());
        assertFalse(remark.isFinishing());

        AddFriendReasonActivity reason = AppRunner.start(AddFriendReasonActivity.class,
                new Intent().putExtra(AddFriendReasonActivity.EXTRA_FRIEND_ACCOUNT, "13800000002"));
        EditText info = (EditText) reason.findViewById(R.id.info);
        info.setText("我是 小王\uD83D\uDE00");
        assertEquals("", info.getText().toString());
        info.setText("");
        for (String part : new String[] {"我是", " ", "小王", "\uD83D\uDE00", "!"}) {
            info.append(part);
        }
        assertEquals("我是小王!", info.getText().toString());
    }

    @Test
    public void withNoRequestsThePromptLeadsToAddingAFriend() {
        VerifyFriendActivity verify = AppRunner.start(VerifyFriendActivity.class, new Intent());
        AppRunner.runFor(300);
        assertEquals(View.VISIBLE, verify.findViewById(R.id.prompt_no_verify).getVisibility());
        assertEquals(View.GONE, verify.findViewById(R.id.listview_layout).getVisibility());
        verify.findViewById(R.id.confirm).performClick();
        assertEquals(AddFriendActivity.class.getName(),
                shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }
}
