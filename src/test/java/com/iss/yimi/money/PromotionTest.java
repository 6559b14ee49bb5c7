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

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** $4: the wallet's promotion (red packets) and the prize list of the people recommended. */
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
}
