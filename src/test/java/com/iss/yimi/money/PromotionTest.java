package com.iss.yimi.money;

import android.content.Intent;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.mine.PrizeDetailListActivity;
import com.iss.yimi.activity.mine.PromotionActivity;
import com.iss.yimi.activity.mine.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** $4: the wallet's promotion (red packets) and the prize list of the people recommended. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    @Test
    public void promotionAndPrizeListsShowTheAccountsEntries() {
        MoneyLogin.logIn("13800000001", "123456");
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
}
