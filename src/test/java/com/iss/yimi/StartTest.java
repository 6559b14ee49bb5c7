package com.iss.yimi;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.iss.mikejz.R;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.account.get_rich2334486692.MakeRichActivity;
import com.iss.yimi.fragment.MineFragmentV4;
import com.iss.yimi.fragment.MsgFragment;
import com.iss.yimi.fragment.PlazaFragmentV4;
import com.iss.yimi.fragment.WorkFragmentV4;

import java.lang.reflect.Field;
import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The fragment of the given type that the main screen shows now, or null. */
    private static Fragment shown(MainActivity main, Class<?> type) throws Exception {
        Object manager = main.getSupportFragmentManager();
        Field added = manager.getClass().getDeclaredField("mAdded");
        added.setAccessible(true);
        for (Object fragment : (List<?>) added.get(manager)) {
            if (type.isInstance(fragment) && ((Fragment) fragment).isVisible()) {
                return (Fragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void loggedInTheMessagesAndMineTabsShow() throws Exception {
        AppRunner.backend().state().reset();
        AppRunner.logIn("13800000001", "123456");
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_message).performClick();
        AppRunner.runFor(300);
        assertNotNull(shown(main, MsgFragment.class));
        main.findViewById(R.id.tab_mine).performClick();
        AppRunner.runFor(300);
        assertNotNull(shown(main, MineFragmentV4.class));
        assertNull(shown(main, MsgFragment.class));
    }

    @Test
    public void splashLeadsToMainScreenWhoseTabsSwitch() throws Exception {
        AppRunner.start(MakeRichActivity.class, null);
        Intent next = AppRunner.waitForStartedActivity(15000);
        assertNotNull("the splash starts the next screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = AppRunner.start(MainActivity.class, next);
        assertNotNull(shown(main, WorkFragmentV4.class));

        main.findViewById(R.id.tab_life).performClick();
        AppRunner.runFor(100);
        assertNotNull(shown(main, PlazaFragmentV4.class));
        assertNull(shown(main, WorkFragmentV4.class));

        // Logged out, the messages and mine tabs ask for a login and the plaza stays.
        main.findViewById(R.id.tab_message).performClick();
        Intent login = AppRunner.waitForStartedActivity(2000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        main.findViewById(R.id.tab_mine).performClick();
        login = AppRunner.waitForStartedActivity(2000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNotNull(shown(main, PlazaFragmentV4.class));
        main.findViewById(R.id.tab_work).performClick();
        AppRunner.runFor(100);
        assertNotNull(shown(main, WorkFragmentV4.class));
        assertTrue(AppRunner.screenText(main).contains("工作"));
    }
}
