package com.iss.yimi.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.MainActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.mine.FanxianActivity;
import com.iss.yimi.activity.mine.FanxianApplyActivity;
import com.iss.yimi.activity.mine.FanxianApplySuccessActivity;
import com.iss.yimi.activity.mine.FanxianCheckActivity;
import com.iss.yimi.activity.mine.MoneyFanxianActivity;
import com.iss.yimi.activity.mine.MoneyFanxianApplyActivity;
import com.iss.yimi.activity.mine.MoneyFanxianApplyIIActivity;
import com.iss.yimi.activity.mine.MoneyFanxianApplyIIIActivity;
import com.iss.yimi.activity.mine.MoneyFanxianApplySuccessActivity;
import com.iss.yimi.activity.mine.MoneyFanxianListActivity;
import com.iss.yimi.activity.mine.MoneyFanxianProcessActivity;
import com.iss.yimi.activity.mine.MoneyFanxianPunchActivity;
import com.iss.yimi.activity.mine.MoneyFanxianPunchListActivity;
import com.iss.yimi.activity.mine.MoneyZhouxinApplySuccessActivity;
import com.iss.yimi.activity.mine.WalletActivity;
import com.iss.yimi.activity.mine.adapter.FanxianAdapter;
import com.iss.yimi.activity.mine.adapter.FanxianSimpleAdapter;
import com.iss.yimi.activity.mine.adapter.MoneyFanxianAdapter;
import com.iss.yimi.activity.mine.adapter.PrizeDetailAdapter;
import com.iss.yimi.activity.service.MoneyFanxianPromptActivity;
import com.iss.yimi.activity.service.MoneyNoFanxianPromptActivity;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.photoalbum.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** cashback (fanxian) from the mine tab: list, apply for a reward ahead of time. */
@RunWith(RobolectricTestRunner.class)
public class CashbackTest {

    @Before
    public void freshState() {
        AppRunner.backend().state().reset();
    }

    /** A recycled row shows only its own record's sub-rows: none for a record without them. */
    @Test
    public void aRecycledRowDropsTheSubRowsOfItsLastRecord() throws Exception {
        FanxianActivity fanxian = Robolectric.buildActivity(FanxianActivity.class).get();
        MoneyFanxianListActivity moneyFanxian = Robolectric.buildActivity(MoneyFanxianListActivity.class).get();
        String flow = "[{\"amount\":\"100\",\"type\":\"入职返现\",\"status\":1}]";
        List<JSONObject> records = Arrays.asList(
                new JSONObject("{\"flow_list\":" + flow + ",\"amount_list\":" + flow + "}"),
                new JSONObject("{\"company_name\":\"精密电子\"}"));
        ArrayAdapter<?>[] adapters = {new FanxianAdapter(fanxian, records), new FanxianSimpleAdapter(fanxian, records),
                new MoneyFanxianAdapter(moneyFanxian, records), new PrizeDetailAdapter(fanxian, records)};
        ListView parent = new ListView(fanxian);
        for (ArrayAdapter<?> adapter : adapters) {
            View row = adapter.getView(0, null, parent);
            assertEquals(1, ((ViewGroup) row.findViewById(R.id.item_container)).getChildCount());
            adapter.getView(1, row, parent);
            assertEquals(adapter.getClass().getSimpleName(), 0,
                    ((ViewGroup) row.findViewById(R.id.item_container)).getChildCount());
        }
    }

    /** The clickable row of the cashback list whose flow has that advance_status. */
    static View flowRow(Activity list, int advanceStatus) throws Exception {
        ListView listView = (ListView) list.findViewById(R.id.list);
        for (int i = 0; i < listView.getChildCount(); i++) {
            ViewGroup flows = (ViewGroup) listView.getChildAt(i).findViewById(R.id.item_container);
            for (int j = 0; flows != null && j < flows.getChildCount(); j++) {
                View row = flows.getChildAt(j).findViewById(R.id.item_column);
                if (new JSONObject((String) row.getTag()).optInt("advance_status") == advanceStatus) {
                    return row;
                }
            }
        }
        return null;
    }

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
        AppRunner.logIn("13800000001", "123456");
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
        AppRunner.logIn("13800000002", "654321");
        Intent next = openCashback();
        assertEquals(MoneyNoFanxianPromptActivity.class.getName(), next.getComponent().getClassName());
        // Its confirm button leaves it with OK, as its title's back does.
        MoneyNoFanxianPromptActivity prompt = AppRunner.start(MoneyNoFanxianPromptActivity.class, next);
        prompt.findViewById(R.id.confirm).performClick();
        assertTrue(prompt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
    }

    @Test
    public void applyingThroughEveryStepPutsTheAdvanceInReview() throws Exception {
        AppRunner.logIn("13800000001", "123456");
        Intent start = new Intent();
        start.putExtra("pid", "fx1001");
        start.putExtra("loan_id", "");
        MoneyFanxianActivity reward = AppRunner.start(MoneyFanxianActivity.class, start);
        AppRunner.runFor(1500);
        ((CheckBox) reward.findViewById(R.id.yimi_zhouxin_check)).setChecked(true);
        reward.findViewById(R.id.money_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_id_cancel).performClick();
        Intent next = AppRunner.waitForStartedActivity(3000);

        // Step one: the ID photos on file come down and are sent again.
        MoneyFanxianApplyActivity person = AppRunner.start(MoneyFanxianApplyActivity.class, next);
        AppRunner.runFor(2500);
        person.findViewById(R.id.zhouxin_apply).performClick();
        next = AppRunner.waitForStartedActivity(3000);
        assertEquals(MoneyFanxianApplyIIActivity.class.getName(), next.getComponent().getClassName());

        // Step two: a work photo picked from the album.
        MoneyFanxianApplyIIActivity work = AppRunner.start(MoneyFanxianApplyIIActivity.class, next);
        AppRunner.runFor(1000);
        PhotoUtils.getInstance().startAlbumPick(work, 4);
        Intent album = AppRunner.waitForStartedActivity(500);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "work.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<ImageItem> picked = new ArrayList<ImageItem>();
        picked.add(new ImageItem("1", picture.getPath(), picture.getPath()));
        shadowOf(work).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("RESULT_DATA", picked));
        work.findViewById(R.id.zhouxin_apply).performClick();
        next = AppRunner.waitForStartedActivity(3000);
        assertEquals(MoneyFanxianApplyIIIActivity.class.getName(), next.getComponent().getClassName());

        // Step three: the bank card last used, sent as shown.
        MoneyFanxianApplyIIIActivity card = AppRunner.start(MoneyFanxianApplyIIIActivity.class, next);
        AppRunner.runFor(1500);
        assertEquals("6222020000000001", ((android.widget.TextView) card.findViewById(R.id.card_number)).getText().toString());
        card.findViewById(R.id.wallet_submit).performClick();
        next = AppRunner.waitForStartedActivity(3000);
        assertEquals(MoneyZhouxinApplySuccessActivity.class.getName(), next.getComponent().getClassName());

        // The list shows the flow in review; its row opens the progress of the advance.
        MoneyFanxianListActivity list = AppRunner.start(MoneyFanxianListActivity.class, new Intent());
        AppRunner.runFor(1500);
        flowRow(list, 2).performClick();
        next = AppRunner.waitForStartedActivity(2000);
        assertEquals(MoneyFanxianProcessActivity.class.getName(), next.getComponent().getClassName());
        MoneyFanxianProcessActivity process = AppRunner.start(MoneyFanxianProcessActivity.class, next);
        AppRunner.runFor(1500);
        String screen = AppRunner.screenText(process);
        assertTrue(screen, screen.contains("500.00") && screen.contains("资料已提交") && screen.contains("张伟"));
        assertEquals(View.GONE, process.findViewById(R.id.money_zhouxin_reapply_con).getVisibility());
    }

    @Test
    public void punchingFromTheListIsKeptAndListed() throws Exception {
        AppRunner.logIn("13800000001", "123456");
        MoneyFanxianListActivity list = AppRunner.start(MoneyFanxianListActivity.class, new Intent());
        AppRunner.runFor(1500);
        flowRow(list, 4).performClick();
        Intent next = AppRunner.waitForStartedActivity(2000);
        assertEquals(MoneyFanxianPunchActivity.class.getName(), next.getComponent().getClassName());
        MoneyFanxianPunchActivity punch = AppRunner.start(MoneyFanxianPunchActivity.class, next);
        punch.findViewById(R.id.money_morning).performClick();
        AppRunner.runFor(1500);
        assertTrue(AppRunner.screenText(punch).contains("苏州精密电子有限公司"));
        punch.findViewById(R.id.money_morning).performClick();
        AppRunner.runFor(1500);
        assertEquals(1, AppRunner.backend().state().snapshot().optJSONArray("money_checks").length());

        // A second punch of the same kind today asks before it replaces the first.
        punch.findViewById(R.id.money_morning).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());

        punch.findViewById(R.id.include_title_txt_right).performClick();
        next = AppRunner.waitForStartedActivity(2000);
        assertEquals(MoneyFanxianPunchListActivity.class.getName(), next.getComponent().getClassName());
        MoneyFanxianPunchListActivity punches = AppRunner.start(MoneyFanxianPunchListActivity.class, next);
        AppRunner.runFor(1500);
        String screen = AppRunner.screenText(punches);
        assertTrue(screen, screen.contains("苏州精密电子有限公司") && screen.contains("上班 "));
    }

    @Test
    public void aCashbackRecordFromTheWalletShowsItsCheck() {
        AppRunner.logIn("13800000001", "123456");
        WalletActivity wallet = AppRunner.start(WalletActivity.class, new Intent());
        AppRunner.runFor(500);
        wallet.findViewById(R.id.mine_fanxian).performClick();
        Intent next = AppRunner.waitForStartedActivity(2000);
        assertEquals(FanxianActivity.class.getName(), next.getComponent().getClassName());
        FanxianActivity records = AppRunner.start(FanxianActivity.class, next);
        AppRunner.runFor(2000);
        ListView list = (ListView) records.findViewById(R.id.list);
        View check = null;
        for (int i = 0; i < list.getChildCount() && check == null; i++) {
            check = list.getChildAt(i).findViewById(R.id.item_button_normal_view);
        }
        check.performClick();
        next = AppRunner.waitForStartedActivity(2000);
        assertEquals(FanxianCheckActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cf1", next.getStringExtra("flow_id"));
        FanxianCheckActivity flow = AppRunner.start(FanxianCheckActivity.class, next);
        AppRunner.runFor(2000);
        String screen = AppRunner.screenText(flow);
        assertTrue(screen, screen.contains("操作工") && screen.contains("昆山光电有限公司")
                && screen.contains("入职满30天") && screen.contains("2026-11-02 10:00"));
    }

    @Test
    public void aReturnedAdvanceRedoneAtOneStepEndsAfterIt() throws Exception {
        AppRunner.logIn("13800000001", "123456");
        // Sent back for its ID photos (step one), then one for its work photos (step two); the
        // steps after them are on the loan already.
        Class<?>[] steps = {MoneyFanxianApplyActivity.class, MoneyFanxianApplyIIActivity.class};
        for (int i = 0; i < steps.length; i++) {
            AppRunner.backend().state().add("money_loans", new JSONObject("{loan_id: 'R" + i + "', account: '13800000001',"
                    + " kind: 'cashback', pid: 'fx1001', amount: '500.00', status: 3, next_page: " + (i + 1) + ","
                    + " person_done: 1, work_done: 1, bankcard_done: 1, back_reason: '照片不清楚',"
                    + " work_pic: [{url: 'https://img.app.example/finance/R" + i + "/work1.jpg'}]}"));
            MoneyFanxianProcessActivity process = AppRunner.start(MoneyFanxianProcessActivity.class,
                    new Intent().putExtra("loan_id", "R" + i).putExtra("pid", "fx1001"));
            AppRunner.runFor(1500);
            process.findViewById(R.id.money_zhouxin_reapply).performClick();
            Intent next = AppRunner.waitForStartedActivity(2000);
            assertEquals(steps[i].getName(), next.getComponent().getClassName());
            Activity step = AppRunner.start((Class<Activity>) steps[i], next);
            AppRunner.runFor(2500);
            step.findViewById(R.id.zhouxin_apply).performClick();
            next = AppRunner.waitForStartedActivity(3000);
            assertEquals(MoneyFanxianApplySuccessActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(2, AppRunner.backend().state().snapshot().optJSONArray("money_loans").optJSONObject(i).optInt("status"));
        }
    }

    @Test
    public void anOldStyleCashbackIsAppliedForAndReappliedFor() throws Exception {
        AppRunner.logIn("13800000001", "123456");
        FanxianActivity records = AppRunner.start(FanxianActivity.class, new Intent());
        AppRunner.runFor(2000);
        records.findViewById(R.id.include_title_txt_right).performClick();
        String page = AppRunner.loadedPage(AppRunner.start(WebViewActivity.class, AppRunner.waitForStartedActivity(2000)));
        assertTrue(page, page.contains("在职满约定天数后发放入职奖励"));

        // The flow that may be applied for; its form shows the job and the bank card last used.
        ListView list = (ListView) records.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup flows = (ViewGroup) list.getChildAt(i).findViewById(R.id.item_container);
            for (int j = 0; flows != null && j < flows.getChildCount(); j++) {
                View button = flows.getChildAt(j).findViewById(R.id.item_button_apply);
                if (button.getVisibility() == View.VISIBLE) button.performClick();
            }
        }
        FanxianApplyActivity apply = AppRunner.start(FanxianApplyActivity.class, AppRunner.waitForStartedActivity(2000));
        AppRunner.runFor(2500);
        assertEquals("昆山光电有限公司", ((android.widget.TextView) apply.findViewById(R.id.qiye_name)).getText().toString());
        assertEquals("500.00", ((android.widget.TextView) apply.findViewById(R.id.fanxian_number)).getText().toString());
        apply.findViewById(R.id.fanxian_apply).performClick();
        Intent next = AppRunner.waitForStartedActivity(3000);
        assertEquals(FanxianApplySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("审核中", AppRunner.backend().state().snapshot().optJSONArray("money_cashback_records")
                .optJSONObject(0).optJSONArray("flow_list").optJSONObject(1).optString("status_content"));

        // A flow sent back is applied for again from its check, after the user confirms the reason.
        AppRunner.backend().state().add("money_cashback_records", new JSONObject("{account: '13800000001',"
                + " company_name: '苏州精密电子有限公司', job_name: '普工', flow_list: [{flow_id: 'cf9', amount: '200.00',"
                + " status: 3, reason: '身份证照片不清楚', cashback_reason: '入职满7天', badge_required: 0, pay_bill_required: 0}]}"));
        FanxianCheckActivity check = AppRunner.start(FanxianCheckActivity.class, new Intent().putExtra("flow_id", "cf9"));
        AppRunner.runFor(1500);
        check.findViewById(R.id.fanxian_reapply).performClick();
        apply = AppRunner.start(FanxianApplyActivity.class, AppRunner.waitForStartedActivity(2000));
        AppRunner.runFor(2500);
        apply.findViewById(R.id.fanxian_apply).performClick();
        assertTrue(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content))
                .getText().toString().contains("身份证照片不清楚"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_id_cancel).performClick();
        next = AppRunner.waitForStartedActivity(3000);
        assertEquals(FanxianApplySuccessActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aReturnedAdvanceIsResubmittedAfterTheUserConfirms() throws Exception {
        AppRunner.logIn("13800000001", "123456");
        AppRunner.backend().state().add("money_loans", new JSONObject("{loan_id: 'R1', account: '13800000001',"
                + " kind: 'cashback', pid: 'fx1001', amount: '500.00', fee: '12.50', status: 3, next_page: 0,"
                + " to_check: 1, back_reason: '打卡天数不足'}"));
        Intent start = new Intent();
        start.putExtra("loan_id", "R1");
        start.putExtra("pid", "fx1001");
        MoneyFanxianProcessActivity process = AppRunner.start(MoneyFanxianProcessActivity.class, start);
        AppRunner.runFor(2500);
        assertEquals(View.VISIBLE, process.findViewById(R.id.money_zhouxin_reapply_con).getVisibility());
        assertEquals(View.VISIBLE, process.findViewById(R.id.money_zhouxin_punch).getVisibility());
        String screen = AppRunner.screenText(process);
        assertTrue(screen, screen.contains("退回原由") && screen.contains("打卡天数不足") && screen.contains("重新提交"));

        process.findViewById(R.id.money_zhouxin_reapply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_id_cancel).performClick();
        Intent next = AppRunner.waitForStartedActivity(3000);
        assertEquals(MoneyZhouxinApplySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, AppRunner.backend().state().snapshot().optJSONArray("money_loans").optJSONObject(0).optInt("status"));
    }
}
