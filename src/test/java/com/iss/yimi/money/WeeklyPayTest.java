package com.iss.yimi.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.MainActivity;
import com.iss.yimi.activity.mine.MoneyZhouxinActivity;
import com.iss.yimi.activity.mine.MoneySalaryListActivity;
import com.iss.yimi.activity.mine.MoneyZhouxinApplyActivity;
import com.iss.yimi.activity.mine.MoneyZhouxinApplyIIActivity;
import com.iss.yimi.activity.mine.MoneyZhouxinApplySuccessActivity;
import com.iss.yimi.activity.mine.MoneyZhouxinListActivity;
import com.iss.yimi.activity.mine.MoneyZhouxinProcessActivity;
import com.iss.yimi.activity.mine.MoneyZhouxinSalaryProcessActivity;
import com.iss.yimi.activity.mine.MoneyZhouxinToXstActivity;
import com.iss.yimi.activity.service.MoneyNoZhouxinPromptActivity;
import com.iss.yimi.activity.service.MoneyZhouxinPromptActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** weekly pay (zhouxin) from the mine tab: apply to draw it ahead. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyPayTest {

    @Before
    public void freshState() {
        AppRunner.backend().state().reset();
    }

    /** The weekly-pay screen, loaded, with the first-use prompt it opens over itself passed. */
    private static MoneyZhouxinActivity weeklyPay(Intent intent) {
        MoneyZhouxinActivity pay = AppRunner.start(MoneyZhouxinActivity.class, intent);
        AppRunner.runFor(1500);
        while (AppRunner.waitForStartedActivity(100) != null) {
            // the first-use prompt
        }
        return pay;
    }

    /** The first visible row of the list whose view has that id. */
    private static View row(android.app.Activity list, int id) {
        android.widget.ListView listView = (android.widget.ListView) list.findViewById(R.id.list);
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i).findViewById(id);
            if (row != null && row.getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        return null;
    }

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
        AppRunner.logIn("13800000001", "123456");
        Intent next = openWeeklyPay();
        assertEquals(MoneyZhouxinActivity.class.getName(), next.getComponent().getClassName());
        MoneyZhouxinActivity pay = weeklyPay(next);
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
        AppRunner.logIn("13800000002", "654321");
        Intent next = openWeeklyPay();
        assertEquals(MoneyNoZhouxinPromptActivity.class.getName(), next.getComponent().getClassName());
        // Its confirm button leaves it with OK, as its title's back does.
        MoneyNoZhouxinPromptActivity prompt = AppRunner.start(MoneyNoZhouxinPromptActivity.class, next);
        prompt.findViewById(R.id.confirm).performClick();
        assertTrue(prompt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
    }

    @Test
    public void applyingThroughTheStepsShowsInTheProgressAndTheList() {
        AppRunner.logIn("13800000001", "123456");
        MoneyZhouxinActivity pay = weeklyPay(new Intent());
        ((CheckBox) pay.findViewById(R.id.yimi_zhouxin_check)).setChecked(true);
        pay.findViewById(R.id.money_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_id_cancel).performClick();
        Intent next = AppRunner.waitForStartedActivity(3000);

        MoneyZhouxinApplyActivity person = AppRunner.start(MoneyZhouxinApplyActivity.class, next);
        AppRunner.runFor(2500);
        person.findViewById(R.id.zhouxin_apply).performClick();
        next = AppRunner.waitForStartedActivity(3000);
        assertEquals(MoneyZhouxinApplyIIActivity.class.getName(), next.getComponent().getClassName());
        MoneyZhouxinApplyIIActivity card = AppRunner.start(MoneyZhouxinApplyIIActivity.class, next);
        AppRunner.runFor(1500);
        card.findViewById(R.id.wallet_submit).performClick();
        next = AppRunner.waitForStartedActivity(3000);
        assertEquals(MoneyZhouxinApplySuccessActivity.class.getName(), next.getComponent().getClassName());

        weeklyPay(new Intent()).findViewById(R.id.money_oper_text).performClick();
        next = AppRunner.waitForStartedActivity(2000);
        assertEquals(MoneyZhouxinProcessActivity.class.getName(), next.getComponent().getClassName());
        MoneyZhouxinProcessActivity process = AppRunner.start(MoneyZhouxinProcessActivity.class, next);
        AppRunner.runFor(1500);
        String screen = AppRunner.screenText(process);
        assertTrue(screen, screen.contains("800.00") && screen.contains("6222020000000001"));

        process.findViewById(R.id.money_zhouxin_list).performClick();
        next = AppRunner.waitForStartedActivity(2000);
        assertEquals(MoneyZhouxinListActivity.class.getName(), next.getComponent().getClassName());
        MoneyZhouxinListActivity list = AppRunner.start(MoneyZhouxinListActivity.class, next);
        AppRunner.runFor(1500);
        screen = AppRunner.screenText(list);
        assertTrue(screen, screen.contains("苏州精密电子有限公司") && screen.contains("800.00") && screen.contains("审核中"));
    }

    @Test
    public void payslipsListOpenTheirDetailsAndTheHistoryPage() {
        AppRunner.logIn("13800000001", "123456");
        weeklyPay(new Intent()).findViewById(R.id.money_salary_con).performClick();
        Intent next = AppRunner.waitForStartedActivity(2000);
        assertEquals(MoneySalaryListActivity.class.getName(), next.getComponent().getClassName());
        MoneySalaryListActivity slips = AppRunner.start(MoneySalaryListActivity.class, next);
        AppRunner.runFor(1500);
        String screen = AppRunner.screenText(slips);
        assertTrue(screen, screen.contains("11月") && screen.contains("4200.00") && screen.contains("10月"));

        row(slips, R.id.item_group2).performClick();
        next = AppRunner.waitForStartedActivity(2000);
        assertEquals("s202611", next.getStringExtra("pid"));
        MoneyZhouxinSalaryProcessActivity slip = AppRunner.start(MoneyZhouxinSalaryProcessActivity.class, next);
        AppRunner.runFor(2500);
        screen = AppRunner.screenText(slip);
        assertTrue(screen, screen.contains("11月工资详情") && screen.contains("基本工资") && screen.contains("3800.00"));

        slip.findViewById(R.id.fanxian_item_time_history).performClick();
        next = AppRunner.waitForStartedActivity(2000);
        assertEquals(MoneyZhouxinToXstActivity.class.getName(), next.getComponent().getClassName());
        MoneyZhouxinToXstActivity history = AppRunner.start(MoneyZhouxinToXstActivity.class, next);
        assertTrue(AppRunner.screenText(history).contains("想查看历史工资单？"));
    }
}
