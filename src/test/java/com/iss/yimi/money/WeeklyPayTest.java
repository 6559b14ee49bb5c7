package com.iss.yimi.money;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.MainActivity;
import com.iss.yimi.activity.mine.MoneyZhouxinActivity;
import com.iss.yimi.activity.mine.MoneyZhouxinApplyActivity;
import com.iss.yimi.activity.service.MoneyNoZhouxinPromptActivity;
import com.iss.yimi.activity.service.MoneyZhouxinPromptActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** $3: weekly pay (zhouxin) from the mine tab: apply to draw it ahead. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyPayTest {

    /** Taps the mine tab's weekly-pay entry and follows the prompt, if shown, to the next screen. */
    private static Intent openWeeklyPay() {
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_mine).performClick();
        AppRunner.runFor(300);
        main.findViewById(R.id.mine_weekmoney).performClick();
        Intent next = AppRunner.waitForStartedActivity(3000);
        if (next != null && MoneyZhouxinPromptActivity.class.getName().equals(next.getComponent().getClassName())) {
            MoneyZhouxinPromptActivity prompt = AppRunner.start(MoneyZhouxinPromptActivity.class, next);
            prompt.findViewById(R.id.confirm).performClick();
            next = AppRunner.waitForStartedActivity(3000);
        }
        return next;
    }

    @Test
    public void applyForWeeklyPayFromTheMineTab() {
        MoneyLogin.logIn("13800000001", "123456");
        Intent next = openWeeklyPay();
        assertEquals(MoneyZhouxinActivity.class.getName(), next.getComponent().getClassName());
        MoneyZhouxinActivity pay = AppRunner.start(MoneyZhouxinActivity.class, next);
        AppRunner.runFor(1500);
        while (AppRunner.waitForStartedActivity(100) != null) {
            // the first-use prompt the screen opens over itself
        }
        assertTrue(AppRunner.screenText(pay).contains("800.00"));
        ((CheckBox) pay.findViewById(R.id.yimi_zhouxin_check)).setChecked(true);
        pay.findViewById(R.id.money_apply).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_id_cancel).performClick();
        next = AppRunner.waitForStartedActivity(3000);
        assertEquals(MoneyZhouxinApplyActivity.class.getName(), next.getComponent().getClassName());
        JSONObject loan = AppRunner.backend().state().snapshot().optJSONArray("money_loans").optJSONObject(0);
        assertEquals(loan.optString("loan_id"), next.getStringExtra("loan_id"));

        // Loaded again, the weekly pay shows as applied, with its progress link.
        MoneyZhouxinActivity again = AppRunner.start(MoneyZhouxinActivity.class, new Intent());
        AppRunner.runFor(1500);
        assertEquals(View.VISIBLE, again.findViewById(R.id.money_oper_status2).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.money_oper_status1).getVisibility());
    }

    @Test
    public void withoutWeeklyPayTheMineTabOpensTheNoWeeklyPayPrompt() {
        MoneyLogin.logIn("13800000002", "654321");
        Intent next = openWeeklyPay();
        assertEquals(MoneyNoZhouxinPromptActivity.class.getName(), next.getComponent().getClassName());
    }
}
