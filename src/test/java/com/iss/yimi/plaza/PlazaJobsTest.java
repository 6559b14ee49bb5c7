package com.iss.yimi.plaza;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.MainActivity;
import com.iss.yimi.activity.service.MicunTalkDetailActivity;
import com.iss.yimi.activity.service.PlazaActivityV6;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.CommentSend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlazaJobsTest {

    @Before
    public void freshState() {
        AppRunner.backend().state().reset();
        AppRunner.useWifi();
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    /** The next started activity of that class, skipping others (such as the first-use prompt). */
    static Intent next(Class<?> cls) {
        for (int i = 0; i < 10; i++) {
            Intent intent = AppRunner.waitForStartedActivity(3000);
            if (intent == null || cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    static MainActivity plazaTab() {
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        // The work tab's loads end first, so hiding it stops its banner (which flings on a timer).
        AppRunner.runFor(2000);
        main.findViewById(R.id.tab_life).performClick();
        AppRunner.runFor(2500);
        return main;
    }

    /** Clicks the first view under root whose text is the given one. */
    static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick() || ((View) root.getParent()).performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static JSONObject post(String talkId) throws Exception {
        JSONObject snapshot = AppRunner.backend().state().snapshot();
        for (int i = 0; i < snapshot.getJSONArray("posts").length(); i++) {
            JSONObject post = snapshot.getJSONArray("posts").getJSONObject(i);
            if (talkId.equals(post.optString("talk_id"))) {
                return post;
            }
        }
        return null;
    }

    // the plaza tab's feed with its header; a tag picture and the broadcast open their lists.
    @Test
    public void plazaFeedAndItsTagAndBroadcastLists() {
        MainActivity main = plazaTab();
        ListView feed = (ListView) main.findViewById(R.id.refresh_view);
        feed.setSelection(feed.getHeaderViewsCount());
        AppRunner.runFor(200);
        String screen = AppRunner.screenText(main);
        assertTrue(screen, screen.contains("今天在电子厂上了第一天班"));
        TextView broadcast = (TextView) main.findViewById(R.id.micun_broadcast);
        assertEquals("欢迎来到米村广场，友善发言，谨防求职诈骗", broadcast.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.v6_micun_ads_con).getVisibility());

        main.findViewById(R.id.micun_label_pic_con_1).performClick();
        Intent tag = next(PlazaActivityV6.class);
        assertEquals("1", tag.getStringExtra("tag_id"));
        PlazaActivityV6 tagList = AppRunner.start(PlazaActivityV6.class, tag);
        AppRunner.runFor(2000);
        String tagScreen = AppRunner.screenText(tagList);
        assertTrue(tagScreen, tagScreen.contains("夜班补贴"));
        assertFalse(tagScreen, tagScreen.contains("第一天班"));

        broadcast.performClick();
        PlazaActivityV6 broadcastList = AppRunner.start(PlazaActivityV6.class, next(PlazaActivityV6.class));
        AppRunner.runFor(2000);
        String broadcastScreen = AppRunner.screenText(broadcastList);
        assertTrue(broadcastScreen, broadcastScreen.contains("苏州园区"));
        assertFalse(broadcastScreen, broadcastScreen.contains("夜班补贴"));
    }

    // from the feed to a post's detail: comment, praise, delete one's own comment; counts follow.
    @Test
    public void detailCommentPraiseAndDeleteOwnComment() throws Exception {
        AppRunner.logIn("13800000002", "654321");
        MainActivity main = plazaTab();
        ListView list = (ListView) main.findViewById(R.id.refresh_view);
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first), first, 0);
        MicunTalkDetailActivity detail = AppRunner.start(MicunTalkDetailActivity.class,
                next(MicunTalkDetailActivity.class));
        AppRunner.runFor(1500);
        TextView commentCount = (TextView) detail.findViewById(R.id.micun_item_comment);
        assertEquals("2", commentCount.getText().toString());

        detail.findViewById(R.id.foot_comment_edt).performClick();
        CommentSend sender = ReflectionHelpers.getField(detail, "commentSend");
        ViewGroup box = (ViewGroup) sender.getContentView();
        ((TextView) box.getChildAt(0)).setText("宿舍离厂远吗？");
        box.getChildAt(1).performClick();
        AppRunner.runFor(1500);
        assertEquals(detail.getString(R.string.v4_micun_comment_success), ShadowToast.getTextOfLatestToast());
        assertEquals("3", commentCount.getText().toString());
        assertEquals(3, post("3001").getJSONArray("comments").length());

        TextView praiseCount = (TextView) detail.findViewById(R.id.micun_item_good);
        assertEquals("1", praiseCount.getText().toString());
        detail.findViewById(R.id.foot_good).performClick();
        AppRunner.runFor(1500);
        assertEquals("2", praiseCount.getText().toString());
        assertEquals(2, post("3001").getJSONArray("praises").length());

        // Tapping one's own comment offers to delete it.
        java.util.List<?> shown = ReflectionHelpers.getField(detail, "comments");
        Object mine = shown.get(shown.size() - 1);
        Object adapter = ReflectionHelpers.getField(detail, "commentAdapter");
        com.iss.yimi.activity.service.view.MicunCommentView.ItemClickListener tap =
                ReflectionHelpers.getField(adapter, "itemClickListener");
        tap.onClick((com.iss.yimi.activity.service.model.Comment) mine);
        Object menu = ReflectionHelpers.getField(detail, "actionMenu");
        android.widget.PopupWindow window = ReflectionHelpers.getField(menu, "popupWindow");
        assertTrue(clickText(window.getContentView(), detail.getString(R.string.delete)));
        AppRunner.runFor(1500);
        assertEquals("2", commentCount.getText().toString());
        assertEquals(2, post("3001").getJSONArray("comments").length());
    }

    // a post with text, a photo picked from the album and one from the camera; the photos reach the stand-in, which serves them back.
    @Test
    public void publishPostWithAlbumPhoto() throws Exception {
        AppRunner.logIn("13800000002", "654321");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/p1.png");
        picture.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        DeviceAlbum.install("1", "Camera", picture.getAbsolutePath());

        MainActivity main = plazaTab();
        main.findViewById(R.id.include_title_btn_right).performClick();
        com.iss.yimi.activity.service.MicunPubActivity pub = AppRunner.start(
                com.iss.yimi.activity.service.MicunPubActivity.class, next(com.iss.yimi.activity.service.MicunPubActivity.class));
        ((TextView) pub.findViewById(R.id.service_micun_content)).setText("宿舍新装了空调");
        android.widget.GridView grid = (android.widget.GridView) pub.findViewById(R.id.service_micun_photos);
        AppRunner.runFor(200);
        grid.performItemClick(grid.getChildAt(grid.getChildCount() - 1), grid.getAdapter().getCount() - 1, 0);
        Object menu = ReflectionHelpers.getField(pub, "patchMenu");
        android.widget.PopupWindow window = ReflectionHelpers.getField(menu, "popupWindow");
        assertTrue(clickText(window.getContentView(), pub.getString(R.string.myinfo_erweima_card_from_album)));
        Intent albumIntent = next(com.iss.yimi.activity.service.AlbumActivity.class);
        com.iss.yimi.activity.service.AlbumActivity album = AppRunner.start(com.iss.yimi.activity.service.AlbumActivity.class, albumIntent);
        android.widget.GridView albums = (android.widget.GridView) album.findViewById(R.id.grid);
        albums.performItemClick(null, 0, 0);
        com.iss.yimi.activity.service.AlbumImageActivity imagesScreen = AppRunner.start(
                com.iss.yimi.activity.service.AlbumImageActivity.class, next(com.iss.yimi.activity.service.AlbumImageActivity.class));
        android.widget.GridView imageGrid = (android.widget.GridView) imagesScreen.findViewById(R.id.grid);
        imageGrid.performItemClick(null, 0, 0);
        imagesScreen.findViewById(R.id.submit).performClick();
        org.robolectric.shadows.ShadowActivity picked = org.robolectric.Shadows.shadowOf(imagesScreen);
        org.robolectric.Shadows.shadowOf(pub).receiveResult(albumIntent, picked.getResultCode(), picked.getResultIntent());
        assertEquals(2, grid.getAdapter().getCount());

        // A second photo from the camera: the picture is written where the app asked for it.
        AppRunner.runFor(200);
        grid.performItemClick(grid.getChildAt(grid.getChildCount() - 1), grid.getAdapter().getCount() - 1, 0);
        menu = ReflectionHelpers.getField(pub, "patchMenu");
        window = ReflectionHelpers.getField(menu, "popupWindow");
        assertTrue(clickText(window.getContentView(), pub.getString(R.string.myinfo_erweima_card_from_camera)));
        Intent camera = AppRunner.waitForStartedActivity(2000);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri output = camera.getParcelableExtra("output");
        out = new java.io.FileOutputStream(output.getPath());
        bitmap.eraseColor(android.graphics.Color.BLUE);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        org.robolectric.Shadows.shadowOf(pub).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(3, grid.getAdapter().getCount());

        pub.findViewById(R.id.include_title_txt_right).performClick();
        AppRunner.runFor(2500);
        assertEquals("发表成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(pub.isFinishing());
        JSONObject post = null;
        org.json.JSONArray posts = AppRunner.backend().state().snapshot().getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            if ("宿舍新装了空调".equals(posts.getJSONObject(i).optString("content"))) {
                post = posts.getJSONObject(i);
            }
        }
        assertNotNull(post);
        assertEquals(2, post.getJSONArray("photos").length());
        String url = post.getJSONArray("photos").getJSONObject(0).getString("img");
        java.net.HttpURLConnection photo = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        byte[] served = readAll(photo.getInputStream());
        java.io.File uploaded = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "YIMI/photo/thumb_p1.png");
        assertTrue(served.length > 0);
        assertTrue(java.util.Arrays.equals(readAll(new java.io.FileInputStream(uploaded)), served));
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static MicunTalkDetailActivity openFirstPost() {
        MainActivity main = plazaTab();
        ListView list = (ListView) main.findViewById(R.id.refresh_view);
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first), first, 0);
        MicunTalkDetailActivity detail = AppRunner.start(MicunTalkDetailActivity.class,
                next(MicunTalkDetailActivity.class));
        AppRunner.runFor(1000);
        return detail;
    }

    // report a post from its detail: a reason must be chosen, then the report is kept.
    @Test
    public void reportPostWithReason() throws Exception {
        AppRunner.logIn("13800000001", "123456");
        MicunTalkDetailActivity detail = openFirstPost();
        detail.findViewById(R.id.include_title_txt_right).performClick();
        Intent open = next(com.iss.yimi.activity.service.MicunJubaoActivity.class);
        assertEquals("3001", open.getStringExtra("talk_id"));
        com.iss.yimi.activity.service.MicunJubaoActivity report = AppRunner.start(
                com.iss.yimi.activity.service.MicunJubaoActivity.class, open);
        AppRunner.runFor(1500);
        String screen = AppRunner.screenText(report);
        assertTrue(screen, screen.contains("诈骗信息"));

        report.findViewById(R.id.include_title_txt_right).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(textOf(prompt.getWindow().getDecorView()).contains("请选择举报原因"));
        prompt.dismiss();

        ListView reasons = (ListView) report.findViewById(R.id.list);
        int row = reasons.getHeaderViewsCount() + 2;
        reasons.performItemClick(null, row, 0);
        report.findViewById(R.id.include_title_txt_right).performClick();
        AppRunner.runFor(1500);
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("举报成功"));
        JSONObject kept = AppRunner.backend().state().snapshot().getJSONArray("plaza_reports").getJSONObject(0);
        assertEquals("3001", kept.getString("talk_id"));
        assertEquals("3", kept.getString("type"));
        assertEquals("13800000001", kept.getString("account"));

        // A user is reported from a chat, which opens the report with the user's account.
        report = AppRunner.start(com.iss.yimi.activity.service.MicunJubaoActivity.class,
                new Intent().putExtra("reported_id", "13800000002"));
        AppRunner.runFor(1500);
        reasons = (ListView) report.findViewById(R.id.list);
        reasons.performItemClick(null, reasons.getHeaderViewsCount() + 1, 0);
        report.findViewById(R.id.include_title_txt_right).performClick();
        AppRunner.runFor(1500);
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("举报成功"));
        kept = AppRunner.backend().state().snapshot().getJSONArray("plaza_reports").getJSONObject(1);
        assertEquals("13800000002", kept.getString("reported_id"));
        assertEquals("2", kept.getString("type"));
    }

    // sharing a post through the share popup counts when the share service reports it done, not when cancelled,
    // and a done share is reported, so the count stays when the plaza is loaded again.
    @Test
    public void shareCountsOnlyWhenDone() throws Exception {
        AppRunner.logIn("13800000001", "123456");
        MicunTalkDetailActivity detail = openFirstPost();
        TextView shares = (TextView) detail.findViewById(R.id.micun_item_transpond);
        assertEquals("1", shares.getText().toString());
        try {
            System.setProperty("share.result", "cancel");
            shareToWeixin(detail);
            assertEquals("1", shares.getText().toString());
            System.setProperty("share.result", "done");
            shareToWeixin(detail);
            assertEquals("2", shares.getText().toString());
            // The shared link is the post's page.
            com.iss.yimi.model.ShareItem shared = ReflectionHelpers.getField(ReflectionHelpers.getField(detail, "shareDialog"), "shareItem");
            String page = new String(readAll(new java.net.URL(shared.getUrl()).openStream()), "UTF-8");
            assertTrue(page, page.contains("打工小王的说说") && page.contains("今天在电子厂上了第一天班"));
            // The done share was reported: the plaza loaded again shows the raised count.
            shares = (TextView) openFirstPost().findViewById(R.id.micun_item_transpond);
            assertEquals("2", shares.getText().toString());
        } finally {
            System.clearProperty("share.result");
        }
    }

    static void shareToWeixin(MicunTalkDetailActivity detail) {
        detail.findViewById(R.id.foot_share).performClick();
        Object popup = ReflectionHelpers.getField(detail, "shareDialog");
        android.widget.PopupWindow window = null;
        for (java.lang.reflect.Field f : popup.getClass().getDeclaredFields()) {
            if (android.widget.PopupWindow.class.isAssignableFrom(f.getType())) {
                window = ReflectionHelpers.getField(popup, f.getName());
            }
        }
        window.getContentView().findViewById(R.id.share_weixin).performClick();
        AppRunner.runFor(500);
    }

    static String textOf(View root) {
        StringBuilder out = new StringBuilder();
        if (root instanceof TextView) {
            out.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(textOf(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }

    // a post's company link opens the company's related posts and jobs, three of each, and
    // their "more" rows open all of them.
    @Test
    public void companyLinkInPostOpensRelatedPostsAndJobs() throws Exception {
        for (int i = 0; i < 3; i++) {
            AppRunner.backend().state().add("posts", new JSONObject().put("talk_id", "310" + i).put("account", "13800000002")
                    .put("content", "<a href='{\"type\":\"1\",\"id\":\"1001\",\"nick_name\":\"精密电子\"}'>精密电子</a>的宿舍" + i + "号楼").put("show_date", "2024-05-16 10:00")
                    .put("readtime", String.valueOf(1715800000000L - i)));
        }
        String[] names = {"物料员", "夜班操作工"};
        for (int i = 0; i < names.length; i++) {
            JSONObject job = AppRunner.backend().state().snapshot().getJSONArray("jobs").getJSONObject(0);
            AppRunner.backend().state().add("jobs", job.put("job_id", "210" + i).put("job_name", names[i]));
        }
        MainActivity main = plazaTab();
        com.iss.yimi.fragment.PlazaFragmentV4 plaza = ReflectionHelpers.getField(main, "plazaFragment");
        android.text.style.URLSpan link = null;
        ListView list = (ListView) main.findViewById(R.id.refresh_view);
        for (int i = 0; i < 30 && link == null; i++) {
            list.setSelection(i);
            AppRunner.runFor(50);
            for (TextView t : textViews(list)) {
                if (t.getText() instanceof android.text.Spanned && t.getText().toString().contains("食堂不错")) {
                    android.text.Spanned text = (android.text.Spanned) t.getText();
                    android.text.style.URLSpan[] spans = text.getSpans(0, text.length(), android.text.style.URLSpan.class);
                    link = spans.length > 0 ? spans[0] : null;
                }
            }
        }
        assertNotNull(link);
        plaza.goInfoFromPatch(link.getURL());
        Intent open = next(com.iss.yimi.activity.service.MicunAssociateCompanyActivity.class);
        assertEquals("1001", open.getStringExtra("id"));
        com.iss.yimi.activity.service.MicunAssociateCompanyActivity company = AppRunner.start(
                com.iss.yimi.activity.service.MicunAssociateCompanyActivity.class, open);
        AppRunner.runFor(1500);
        String screen = AppRunner.screenText(company);
        assertEquals(View.VISIBLE, company.findViewById(R.id.related_topics_layout).getVisibility());
        assertEquals(3, ((ViewGroup) company.findViewById(R.id.related_topics_items_linear)).getChildCount());
        assertTrue(screen, screen.contains("小米粒"));
        assertTrue(screen, screen.contains("电子厂普工"));
        assertFalse(screen, screen.contains("夜班补贴"));
        assertEquals(View.VISIBLE, company.findViewById(R.id.more_topics).getVisibility());
        assertEquals(View.VISIBLE, company.findViewById(R.id.more_posts).getVisibility());

        company.findViewById(R.id.more_topics).performClick();
        com.iss.yimi.activity.service.MicunMoreTopicsActivity topics = AppRunner.start(
                com.iss.yimi.activity.service.MicunMoreTopicsActivity.class,
                next(com.iss.yimi.activity.service.MicunMoreTopicsActivity.class));
        AppRunner.runFor(1500);
        assertEquals(4, topics.adapter.getCount());
        String topicScreen = AppRunner.screenText(topics);
        assertTrue(topicScreen, topicScreen.contains("食堂不错") && topicScreen.contains("宿舍0号楼"));

        company.findViewById(R.id.more_posts).performClick();
        com.iss.yimi.activity.service.MicunMorePostsActivity posts = AppRunner.start(
                com.iss.yimi.activity.service.MicunMorePostsActivity.class,
                next(com.iss.yimi.activity.service.MicunMorePostsActivity.class));
        AppRunner.runFor(1500);
        assertEquals(4, posts.adapter.getCount());
        String postScreen = AppRunner.screenText(posts);
        assertTrue(postScreen, postScreen.contains("电子厂普工") && postScreen.contains("质检员"));
    }

    // a post praised by more than the detail previews opens the list of all its praises.
    @Test
    public void allPraisesOfAPost() throws Exception {
        JSONObject post = new JSONObject().put("talk_id", "3100").put("account", "13800000001")
                .put("content", "新厂开工啦").put("show_date", "2024-05-21 08:00").put("readtime", "1716249600000");
        for (int i = 0; i < 17; i++) {
            post.append("praises", new JSONObject().put("praise_id", String.valueOf(4100 + i))
                    .put("account", i < 16 ? "13800000001" : "13800000002"));
        }
        AppRunner.backend().state().add("posts", post);
        MicunTalkDetailActivity detail = openFirstPost();
        TextView all = (TextView) detail.findViewById(R.id.micun_item_all_good_count);
        assertEquals(detail.getString(R.string.v4_micun_good_look_all, 17), all.getText().toString());
        all.performClick();
        com.iss.yimi.activity.service.MicunAllGoodListActivity praises = AppRunner.start(
                com.iss.yimi.activity.service.MicunAllGoodListActivity.class,
                next(com.iss.yimi.activity.service.MicunAllGoodListActivity.class));
        AppRunner.runFor(1500);
        assertEquals(17, ((ListView) praises.findViewById(R.id.list)).getAdapter().getCount());
        String screen = AppRunner.screenText(praises);
        assertTrue(screen, screen.contains("小米粒"));
    }

    // the plaza's first-use prompt shows the agreement line; confirming needs the tick.
    @Test
    public void firstUsePromptNeedsTheTick() {
        plazaTab();
        com.iss.yimi.activity.service.MicunPromptActivity prompt = AppRunner.start(
                com.iss.yimi.activity.service.MicunPromptActivity.class,
                next(com.iss.yimi.activity.service.MicunPromptActivity.class));
        TextView terms = (TextView) prompt.findViewById(R.id.yimi_terms_msg);
        assertEquals(prompt.getString(R.string.v3_register_read_agreement), terms.getText().toString());
        prompt.findViewById(R.id.confirm).performClick();
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(prompt.getString(R.string.error_check_null)));
        assertFalse(prompt.isFinishing());
        ((android.widget.CheckBox) prompt.findViewById(R.id.yimi_terms_check)).setChecked(true);
        prompt.findViewById(R.id.confirm).performClick();
        assertTrue(prompt.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(prompt).getResultCode());
    }

    // a post left unsent is kept as a draft and is back in the box when the publish screen opens again.
    @Test
    public void unsentPostComesBackAsDraft() {
        AppRunner.logIn("13800000002", "654321");
        MainActivity main = plazaTab();
        main.findViewById(R.id.include_title_btn_right).performClick();
        com.iss.yimi.activity.service.MicunPubActivity pub = AppRunner.start(
                com.iss.yimi.activity.service.MicunPubActivity.class, next(com.iss.yimi.activity.service.MicunPubActivity.class));
        ((TextView) pub.findViewById(R.id.service_micun_content)).setText("明天去面试");
        pub.findViewById(R.id.include_title_btn_left).performClick();
        assertTrue(pub.isFinishing());

        main.findViewById(R.id.include_title_btn_right).performClick();
        com.iss.yimi.activity.service.MicunPubActivity again = AppRunner.start(
                com.iss.yimi.activity.service.MicunPubActivity.class, next(com.iss.yimi.activity.service.MicunPubActivity.class));
        assertEquals("明天去面试", ((TextView) again.findViewById(R.id.service_micun_content)).getText().toString());
    }

    // the editor suggests companies from the whole company index, also once it is built again (settings' cache clearing).
    @Test
    public void companySuggestionsAfterTheIndexIsBuiltAgain() {
        AppRunner.logIn("13800000002", "654321");
        MainActivity main = plazaTab();
        com.iss.yimi.activity.mine.AboutActivity about = AppRunner.start(com.iss.yimi.activity.mine.AboutActivity.class, new Intent());
        about.findViewById(R.id.mine_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_id_ok).performClick();
        AppRunner.runFor(2500);
        main.findViewById(R.id.include_title_btn_right).performClick();
        com.iss.yimi.activity.service.MicunPubActivity pub = AppRunner.start(
                com.iss.yimi.activity.service.MicunPubActivity.class, next(com.iss.yimi.activity.service.MicunPubActivity.class));
        ((TextView) pub.findViewById(R.id.service_micun_content)).setText("精密");
        AppRunner.runFor(300);
        assertTrue(AppRunner.screenText(pub), AppRunner.screenText(pub).contains("精密电子"));
    }

    static java.util.List<TextView> textViews(View root) {
        java.util.List<TextView> out = new java.util.ArrayList<TextView>();
        if (root instanceof TextView) {
            out.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(textViews(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    // a post update pushed to the user lists in the updates screen and opens its post by id.
    @Test
    public void pushedPostUpdateOpensThePost() {
        AppRunner.logIn("13800000002", "654321");
        Intent push = new Intent(cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_MESSAGE, "{\"action\":100,\"content\":"
                + "{\"talk_id\":\"3002\",\"nick_name\":\"小米粒\",\"comment\":\"夜班补贴每晚30\",\"content\":\"有没有在浦东做仓库的朋友\"}}");
        new com.iss.yimi.service.MyReceiver().onReceive(RuntimeEnvironment.getApplication(), push);

        com.iss.yimi.activity.service.MicunTalkUpdataActivity updates = AppRunner.start(
                com.iss.yimi.activity.service.MicunTalkUpdataActivity.class, new Intent());
        ListView list = (ListView) updates.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        String screen = AppRunner.screenText(updates);
        assertTrue(screen, screen.contains("夜班补贴每晚30"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = next(MicunTalkDetailActivity.class);
        assertEquals("3002", open.getStringExtra("micun_item_id"));
        MicunTalkDetailActivity detail = AppRunner.start(MicunTalkDetailActivity.class, open);
        AppRunner.runFor(1500);
        String detailScreen = AppRunner.screenText(detail);
        assertTrue(detailScreen, detailScreen.contains("想打听一下夜班补贴"));
    }

    // a user's posts, opened from their centre page the way UserManager.openMicunTalk does.
    @Test
    public void aUsersOwnPosts() {
        AppRunner.logIn("13800000001", "123456");
        Intent intent = new Intent();
        intent.putExtra(com.iss.yimi.activity.service.MicunTalkActivity.EXTRA_ACCOUNT, "13800000002");
        com.iss.yimi.activity.service.MicunTalkActivity talks = AppRunner.start(
                com.iss.yimi.activity.service.MicunTalkActivity.class, intent);
        AppRunner.runFor(1500);
        ListView list = (ListView) talks.findViewById(R.id.refresh_view);
        java.util.List<String> contents = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.iss.yimi.activity.service.model.MiCunItemModel) {
                contents.add(((com.iss.yimi.activity.service.model.MiCunItemModel) item).getTalk_id());
            }
        }
        assertEquals(java.util.Arrays.asList("3001", "3003"), contents);
    }
}
