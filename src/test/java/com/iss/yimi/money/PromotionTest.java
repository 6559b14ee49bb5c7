package com.iss.yimi.money;

import android.content.Intent;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.mine.AddFriendActivity;
import com.iss.yimi.activity.mine.PrizeCheckActivity;
import com.iss.yimi.activity.mine.PrizeDetailListActivity;
import com.iss.yimi.activity.mine.RecommendListActivity;
import com.iss.yimi.activity.mine.PromotionActivity;
import com.iss.yimi.activity.mine.WalletActivity;
import com.iss.yimi.activity.work.HotWordsPrizeActivity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** the wallet's promotion (red packets) and the prize list of the people recommended. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    @Before
    public void logIn() {
        AppRunner.backend().state().reset();
        AppRunner.logIn("13800000001", "123456");
    }

    @Test
    public void promotionAndPrizeListsShowTheAccountsEntries() {
        WalletActivity wallet = AppRunner.start(WalletActivity.class, new Intent());
        AppRunner.runFor(500);
        wallet.findViewById(R.id.mine_promotion).performClick();
        Intent next = AppRunner.waitForStartedActivity(2000);
        assertEquals(PromotionActivity.class.getName(), next.getComponent().getClassName());
        PromotionActivity promotion = AppRunner.start(PromotionActivity.class, next);
        AppRunner.runFor(1500);
        String screen = AppRunner.screenText(promotion);
        assertTrue(screen, screen.contains("推广红包") && screen.contains("新人红包"));

        PrizeDetailListActivity prizes = AppRunner.start(PrizeDetailListActivity.class, new Intent());
        AppRunner.runFor(1500);
        screen = AppRunner.screenText(prizes);
        assertTrue(screen, screen.contains("李强") && screen.contains("100.00"));
    }

    @Test
    public void aPrizesDetailButtonOpensItsReviewProgress() {
        PrizeDetailListActivity prizes = AppRunner.start(PrizeDetailListActivity.class, new Intent());
        AppRunner.runFor(1500);
        ListView list = (ListView) prizes.findViewById(R.id.list);
        View detail = null;
        for (int i = 0; i < list.getChildCount() && detail == null; i++) {
            detail = list.getChildAt(i).findViewById(R.id.item_button_normal_view);
        }
        detail.performClick();
        Intent next = AppRunner.waitForStartedActivity(2000);
        assertEquals(PrizeCheckActivity.class.getName(), next.getComponent().getClassName());
        PrizeCheckActivity check = AppRunner.start(PrizeCheckActivity.class, next);
        String screen = AppRunner.screenText(check);
        // The seconds of the time are dropped.
        assertTrue(screen, screen.contains("李强") && screen.contains("推荐入职")
                && screen.contains("2026-11-12 10:00") && !screen.contains("10:00:30"));
    }

    @Test
    public void theRecommendedContactsOpenFromAddFriend() {
        MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
        contacts.addRow(new Object[] {"+86 138-0000-0002", "王同事"});
        final MatrixCursor deviceContacts = contacts;
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return deviceContacts; }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        AddFriendActivity add = AppRunner.start(AddFriendActivity.class, new Intent());
        AppRunner.runFor(1500);
        add.findViewById(R.id.recommend).performClick();
        Intent next = AppRunner.waitForStartedActivity(2000);
        assertEquals(RecommendListActivity.class.getName(), next.getComponent().getClassName());
        RecommendListActivity recommend = AppRunner.start(RecommendListActivity.class, next);
        AppRunner.runFor(500);
        String screen = AppRunner.screenText(recommend);
        assertTrue(screen, screen.contains("王同事") && screen.contains("13800000002"));
    }

    /** A slow pull that starts on a row refreshes the list and opens nothing; a tap still opens the row. */
    @Test
    public void aSlowPullOverARowRefreshesAndOpensNothing() {
        Intent intent = new Intent().putExtra("title", "有奖推荐");
        HotWordsPrizeActivity prize = AppRunner.start(HotWordsPrizeActivity.class, intent);
        AppRunner.runFor(1500);
        ListView list = (ListView) prize.findViewById(R.id.list);
        View row = list.getChildAt(list.getHeaderViewsCount());
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        int before = recommendRequests();
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 270; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + i * 1.5f);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + 405);
        assertNull(AppRunner.waitForStartedActivity(1500));
        assertEquals(before + 1, recommendRequests());

        row = list.getChildAt(list.getHeaderViewsCount());
        y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        Intent next = AppRunner.waitForStartedActivity(2000);
        assertEquals(PrizeCheckActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int recommendRequests() {
        int count = 0;
        for (String line : AppRunner.backend().state().requestLog()) {
            count += line.endsWith("/work/user_recommend.json") ? 1 : 0;
        }
        return count;
    }
}
