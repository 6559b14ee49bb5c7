package com.iss.yimi.money;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.MainActivity;
import com.iss.yimi.activity.mine.MoneyFanxianActivity;
import com.iss.yimi.activity.mine.MoneyFanxianApplyActivity;
import com.iss.yimi.activity.mine.MoneyFanxianListActivity;
import com.iss.yimi.activity.service.MoneyFanxianPromptActivity;
import com.iss.yimi.activity.service.MoneyNoFanxianPromptActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** $2: cashback (fanxian) from the mine tab: list, apply for a reward ahead of time. */
@RunWith(RobolectricTestRunner.class)
public class CashbackTest {

    /** Taps the mine tab's cashback entry and follows the prompt, if shown, to the next screen. */
    private static Intent openCashback() {
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_mine).performClick();
        AppRunner.runFor(300);
        main.findViewById(R.id.mine_money_fanxian).performClick();
        Intent next = AppRunner.waitForStartedActivity(3000);
        if (next != null && MoneyFanxianPromptActivity.class.getName().equals(next.getComponent().getClassName())) {
            MoneyFanxianPromptActivity prompt = AppRunner.start(MoneyFanxianPromptActivity.class, next);
            prompt.findViewById(R.id.confirm).performClick();
            next = AppRunner.waitForStartedActivity(3000);
        }
        return next;
    }

    @Test
    public void applyForACashbackAheadFromTheList() {
        MoneyLogin.logIn("13800000001", "123456");
        Intent next = openCashback();
        assertEquals(MoneyFanxianListActivity.class.getName(), next.getComponent().getClassName());
        MoneyFanxianListActivity list = AppRunner.start(MoneyFanxianListActivity.class, next);
        AppRunner.runFor(1500);
        String screen = AppRunner.screenText(list);
        assertTrue(screen, screen.contains("苏州精密电子有限公司") && screen.contains("申请提前奖励"));

        android.widget.ListView listView = (android.widget.ListView) list.findViewById(R.id.list);
        View row = null;
        for (int i = 0; i < listView.getChildCount() && row == null; i++) {
            row = listView.getChildAt(i).findViewById(R.id.item_column);
        }
        row.performClick();
        next = AppRunner.waitForStartedActivity(2000);
        assertEquals(MoneyFanxianActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fx1001", next.getStringExtra("pid"));

        MoneyFanxianActivity reward = AppRunner.start(MoneyFanxianActivity.class, next);
        AppRunner.runFor(1500);
        assertTrue(AppRunner.screenText(reward).contains("500.00"));
        ((CheckBox) reward.findViewById(R.id.yimi_zhouxin_check)).setChecked(true);
        reward.findViewById(R.id.money_apply).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.dialog_id_cancel).performClick();
        next = AppRunner.waitForStartedActivity(3000);
        assertEquals(MoneyFanxianApplyActivity.class.getName(), next.getComponent().getClassName());
        JSONObject loan = AppRunner.backend().state().snapshot().optJSONArray("money_loans").optJSONObject(0);
        assertEquals(loan.optString("loan_id"), next.getStringExtra("loan_id"));
        assertEquals("500.00", loan.optString("amount"));
    }

    @Test
    public void withoutCashbackJobsTheMineTabOpensTheNoCashbackPrompt() {
        MoneyLogin.logIn("13800000002", "654321");
        Intent next = openCashback();
        assertEquals(MoneyNoFanxianPromptActivity.class.getName(), next.getComponent().getClassName());
    }
}
