package com.iss.yimi.money;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.MainActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.WalletActivity;
import com.iss.yimi.activity.mine.WalletApplyActivity;
import com.iss.yimi.activity.mine.WalletApplySuccessActivity;
import com.iss.yimi.activity.mine.WalletDetailActivity;
import com.iss.yimi.activity.mine.WalletDetailItemProcessActivity;
import com.iss.yimi.util.UserManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** the wallet from the mine tab: balance, detail list and item, withdraw. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void logIn() {
        AppRunner.backend().state().reset();
        AppRunner.logIn("13800000001", "123456");
    }

    static JSONObject wallet(String account) {
        org.json.JSONArray wallets = AppRunner.backend().state().snapshot().optJSONArray("money_wallets");
        for (int i = 0; i < wallets.length(); i++) {
            if (account.equals(wallets.optJSONObject(i).optString("account"))) {
                return wallets.optJSONObject(i);
            }
        }
        return null;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void withdrawFromTheMineTabLowersTheBalanceAndShowsInTheDetails() {
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_mine).performClick();
        AppRunner.runFor(300);
        main.findViewById(R.id.mine_fanxian).performClick();
        Intent next = AppRunner.waitForStartedActivity(3000);
        assertEquals(WalletActivity.class.getName(), next.getComponent().getClassName());
        WalletActivity wallet = AppRunner.start(WalletActivity.class, next);
        AppRunner.runFor(1500);
        assertEquals("150.00", text(wallet, R.id.wallet_number));

        wallet.findViewById(R.id.wallet_apply).performClick();
        next = AppRunner.waitForStartedActivity(2000);
        assertEquals(WalletApplyActivity.class.getName(), next.getComponent().getClassName());
        WalletApplyActivity apply = AppRunner.start(WalletApplyActivity.class, next);
        AppRunner.runFor(1500);
        assertEquals("张伟", text(apply, R.id.card_name));
        ((EditText) apply.findViewById(R.id.card_money)).setText("50");
        assertEquals("48", text(apply, R.id.card_fact_money));
        apply.findViewById(R.id.wallet_submit).performClick();
        next = AppRunner.waitForStartedActivity(3000);
        assertEquals(WalletApplySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100.00", wallet(("13800000001")).optString("amount"));

        WalletDetailActivity details = AppRunner.start(WalletDetailActivity.class, new Intent());
        AppRunner.runFor(1500);
        String screen = AppRunner.screenText(details);
        assertTrue(screen, screen.contains("提现") && screen.contains("-50.00") && screen.contains("返现到账"));

        // Tapping the withdrawal's row opens its progress.
        ListView list = (ListView) details.findViewById(R.id.list);
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        Intent item = AppRunner.waitForStartedActivity(1000);
        assertEquals(WalletDetailItemProcessActivity.class.getName(), item.getComponent().getClassName());
        WalletDetailItemProcessActivity process = AppRunner.start(WalletDetailItemProcessActivity.class, item);
        AppRunner.runFor(1500);
        screen = AppRunner.screenText(process);
        assertTrue(screen, screen.contains("48.00元") && screen.contains("6222020000000001"));
    }

    @Test
    public void theWalletFillsAfterTheLoginItAskedFor() {
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        WalletActivity wallet = AppRunner.start(WalletActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), AppRunner.waitForStartedActivity(1000).getComponent().getClassName());
        AppRunner.runFor(1000);
        assertEquals("", text(wallet, R.id.wallet_number));
        AppRunner.logIn("13800000001", "123456");
        ReflectionHelpers.callInstanceMethod(wallet, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, ReflectionHelpers.getField(wallet, "requestLogin")),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()));
        AppRunner.runFor(1500);
        assertEquals("150.00", text(wallet, R.id.wallet_number));
    }

    @Test
    public void anAmountPastTheBalanceOrAnEmptyFieldIsNotSent() {
        WalletApplyActivity apply = AppRunner.start(WalletApplyActivity.class, new Intent());
        AppRunner.runFor(1500);
        EditText money = (EditText) apply.findViewById(R.id.card_money);
        money.setText("150.01");
        assertEquals(View.VISIBLE, apply.findViewById(R.id.card_money_tip).getVisibility());
        apply.findViewById(R.id.wallet_submit).performClick();
        money.setText("2");
        apply.findViewById(R.id.wallet_submit).performClick();
        money.setText("");
        apply.findViewById(R.id.wallet_submit).performClick();
        money.setText("150");
        ((EditText) apply.findViewById(R.id.card_name)).setText("");
        apply.findViewById(R.id.wallet_submit).performClick();
        AppRunner.runFor(500);
        assertEquals(null, AppRunner.waitForStartedActivity(300));
        for (String line : AppRunner.backend().state().requestLog()) {
            assertFalse(line, line.contains("wallet_cash_submit"));
        }
        assertEquals("150.00", wallet("13800000001").optString("amount"));
    }

    @Test
    public void theAmountIsCutToTwoDecimalsAndTheFeeTakenBelowAHundred() {
        WalletApplyActivity apply = AppRunner.start(WalletApplyActivity.class, new Intent());
        AppRunner.runFor(1500);
        EditText money = (EditText) apply.findViewById(R.id.card_money);
        String[][] cases = {{"12.345", "12.34", "10.34"}, {"100", "100", "100"}, {"1.5", "1.5", "0"}, {"", "", ""}};
        for (String[] c : cases) {
            money.setText(c[0]);
            assertEquals(c[1], money.getText().toString());
            assertEquals(c[0], c[2], text(apply, R.id.card_fact_money));
        }
    }

    @Test
    public void anEmptyWalletCannotBeWithdrawn() {
        AppRunner.logIn("13800000002", "654321");
        WalletActivity wallet = AppRunner.start(WalletActivity.class, new Intent());
        AppRunner.runFor(1500);
        assertEquals("0.00", text(wallet, R.id.wallet_number));
        wallet.findViewById(R.id.wallet_apply).performClick();
        assertEquals(null, AppRunner.waitForStartedActivity(300));
    }
}
