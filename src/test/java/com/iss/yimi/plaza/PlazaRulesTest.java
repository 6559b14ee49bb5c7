package com.iss.yimi.plaza;

import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.activity.service.utils.ContactFilter;
import com.iss.yimi.activity.service.utils.HtmlTextUtil;
import com.iss.yimi.activity.service.utils.TalkJsonParser;
import com.iss.yimi.emoji.EmojiParser;
import com.iss.yimi.emoji.EmojiParser2;

import java.util.ArrayList;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.service.MicunPubActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlazaRulesTest {

    private static final String TALK = "{\"talk_id\":\"1\",\"account\":\"a\",\"content\":\"call 13812345678\","
            + "\"praise_list\":[{\"praise_id\":\"p1\",\"account\":\"me\",\"user_name\":\"Me\"},{\"praise_id\":\"p2\",\"account\":\"b\"}],"
            + "\"comment_list\":[{\"comment_id\":\"c1\",\"account\":\"b\",\"content\":\"qq 12345678\"},"
            + "{\"comment_id\":\"c2\",\"account\":\"me\",\"content\":\"ok\",\"reply_account\":\"b\",\"reply_user\":\"B\",\"reply_commentid\":\"c1\"}]}";

    // TalkJsonParser: the viewer's praise is marked, contacts masked, a missing reply reads null.
    @Test
    public void talkParsingMarksTheViewerAndMasksContacts() throws Exception {
        MiCunItemModel mine = TalkJsonParser.parseTalk(new JSONObject(TALK), "me");
        assertEquals("p1", mine.getPraise().getPraise_id());
        assertEquals("call 1381234****", mine.getContent());
        assertEquals("qq 1234****", mine.getComment_list().get(0).getContent());
        assertNull(mine.getComment_list().get(0).getReply_commentid());
        assertEquals("c1", mine.getComment_list().get(1).getReply_commentid());

        MiCunItemModel other = TalkJsonParser.parseTalk(new JSONObject(TALK), "x");
        assertNull(other.getPraise());
        ArrayList<MiCunItemModel> list = new ArrayList<MiCunItemModel>();
        list.add(other);
        TalkJsonParser.markUserPraise(list, "b");
        assertEquals("p2", other.getPraise().getPraise_id());
    }

    // ContactFilter: phone, WeChat and QQ ids lose their last four characters; prices and short numbers stay.
    @Test
    public void contactDetailsAreMasked() {
        assertEquals("加微信abc1****", ContactFilter.filter("加微信abc12345"));
        assertEquals("电话 138-1234-****", ContactFilter.filter("电话 138-1234-5678"));
        assertEquals("售价1380元", ContactFilter.filter("售价1380元"));
        assertEquals("我QQ是12345", ContactFilter.filter("我QQ是12345"));
        assertEquals("加我18v abc1****", ContactFilter.filter("加我18v abc12345"));
    }

    // HtmlTextUtil: links count by their text and a clip never cuts a tag apart.
    @Test
    public void htmlClipKeepsTagsWhole() {
        String html = "hi <a href='x'>Tom</a> and more text here";
        assertEquals(25, HtmlTextUtil.visibleLength(html));
        assertEquals("i <a href='x'>Tom</a>", HtmlTextUtil.clipHtmlText(html, 3, 2, 5));
        assertEquals("defg", HtmlTextUtil.clipHtmlText("abcdefghij", 5, 2, 4));
    }

    // Emoji: a [e]..[/e] marker of a known picture is drawn as an image; text shown back from a
    // post or draft gets its brackets and tags back (spaces as no-break spaces), links as their text.
    @Test
    public void emojiMarkersAndPostText() {
        SpannableStringBuilder text = EmojiParser2.formatTalkContent(RuntimeEnvironment.getApplication(),
                "好[e]yimi000[/e][e]nope[/e]");
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(1, text.getSpanStart(images[0]));
        assertEquals("&lt;b&gt; [e]yimi000[/e]", EmojiParser.getInstance(RuntimeEnvironment.getApplication())
                .parse("&lt;b&gt; [e]yimi000[/e]"));
        assertEquals("<b>\u00a0[x]\u00a0Tom", EmojiParser.toDisplayText(RuntimeEnvironment.getApplication(),
                "&lt;b&gt; &lsb;x&gsb; <a href='u'>Tom</a>"));
    }

    // a post of blanks only is refused with the app's own message before anything is sent.
    @Test
    public void emptyPostIsRefused() {
        AppRunner.backend().state().reset();
        AppRunner.logIn("13800000002", "654321");
        MicunPubActivity pub = AppRunner.start(MicunPubActivity.class, new Intent());
        ((TextView) pub.findViewById(R.id.service_micun_content)).setText("   ");
        pub.findViewById(R.id.include_title_txt_right).performClick();
        AppRunner.runFor(500);
        assertEquals(pub.getString(R.string.commit_msg_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(pub.isFinishing());
        assertTrue(pub.findViewById(R.id.include_title_txt_right).isEnabled());
        assertFalse(AppRunner.backend().state().requestLog().toString().contains("/micun/publish.json"));
    }

    // the faces panel's delete key removes the face before the cursor whole, then one character, then nothing.
    @Test
    public void faceDeleteKeyErasesBackwards() {
        AppRunner.logIn("13800000002", "654321");
        MicunPubActivity pub = AppRunner.start(MicunPubActivity.class, new Intent());
        TextView content = (TextView) pub.findViewById(R.id.service_micun_content);
        content.setText("好");
        ((android.widget.EditText) content).setSelection(1);
        pub.findViewById(R.id.service_micun_face_input).performClick();
        AppRunner.runFor(200);
        View faces = pub.findViewById(R.id.service_micun_face_info);
        android.widget.GridView grid = (android.widget.GridView) faces.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(content.getText().toString().matches("好\\[e\\]emote_\\d{3}\\[/e\\]"));
        faces.findViewById(R.id.del).performClick();
        assertEquals("好", content.getText().toString());
        faces.findViewById(R.id.del).performClick();
        faces.findViewById(R.id.del).performClick();
        assertEquals("", content.getText().toString());
    }
}
