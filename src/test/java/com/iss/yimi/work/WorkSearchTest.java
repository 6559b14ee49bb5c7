package com.iss.yimi.work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.MainActivity;
import com.iss.yimi.activity.mine.WalletActivity;
import com.iss.yimi.activity.work.HotWordsActivity;
import com.iss.yimi.activity.work.HotWordsChargeActivity;
import com.iss.yimi.activity.work.HotWordsEntryCashbackActivity;
import com.iss.yimi.activity.work.HotWordsKuaiActivity;
import com.iss.yimi.activity.work.HotWordsPrizeActivity;
import com.iss.yimi.activity.work.SearchActivity;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.model.WorkItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * a keyword gives suggestions, a suggestion gives the matching jobs of the city; the home's hot
 * words open their jobs; a charge word lists its jobs with their cashback, the prize screen the
 * people recommended.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSearchTest {

    @Before
    public void resetBackend() {
        AppRunner.backend().state().reset();
    }

    private static SearchActivity startSearch() {
        Bundle b = new Bundle();
        b.putString("city", "310100");
        b.putString("page", "1");
        return AppRunner.start(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtras(b));
    }

    @Test
    public void keywordSuggestionGivesTheMatchingJobs() {
        SearchActivity search = startSearch();
        ((EditText) search.findViewById(R.id.search_key)).setText("分拣");
        AppRunner.runFor(1500);
        ListView keys = (ListView) search.findViewById(R.id.key_list);
        assertEquals(View.VISIBLE, keys.getVisibility());
        keys.performItemClick(null, keys.getHeaderViewsCount(), 0);
        AppRunner.runFor(1500);
        String screen = AppRunner.screenText(search);
        assertTrue(screen.contains("仓库分拣员"));
        assertFalse(screen.contains("货车司机"));

        ListView jobs = (ListView) search.findViewById(R.id.list);
        jobs.performItemClick(null, jobs.getHeaderViewsCount(), 0);
        Intent detail = AppRunner.waitForStartedActivity(1000);
        assertEquals(WorkDetailActivityV6.class.getName(), detail.getComponent().getClassName());
        assertEquals("2004", detail.getStringExtra("job_id"));
    }

    @Test
    public void anEmptyKeywordFindsNothingAndSaysSo() {
        SearchActivity search = startSearch();
        EditText key = (EditText) search.findViewById(R.id.search_key);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.runFor(1500);
        TextView prompt = (TextView) search.findViewById(R.id.search_job_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(search.getString(R.string.v4_work_search_key_prompt), prompt.getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void hotWordsOpenTheirJobsOfTheCity() {
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        AppRunner.runFor(3000);
        main.findViewById(R.id.include_title_location).performClick();
        shadowOf(main).receiveResult(AppRunner.waitForStartedActivity(1000), Activity.RESULT_OK,
                new Intent().putExtra("select_code", "310100").putExtra("select_name", "上海市"));
        AppRunner.runFor(2000);
        // Each hot word of the home (by its type) opens its screen, which lists the hot word's
        // jobs, newest first, and no others.
        int[] words = {R.id.hot_words_0, R.id.hot_words_1, R.id.hot_words_2, R.id.hot_words_3};
        Class<?>[] screens = {HotWordsKuaiActivity.class, HotWordsActivity.class,
                HotWordsEntryCashbackActivity.class, HotWordsActivity.class};
        String[][] shownAndNot = {{"仓库分拣员", "后厨帮工"}, {"食品包装工", "仓库分拣员"},
                {"仓库分拣员", "货车司机"}, {"货车司机", "仓库分拣员"}};
        for (int i = 0; i < words.length; i++) {
            main.findViewById(words[i]).performClick();
            Intent open = AppRunner.waitForStartedActivity(1000);
            assertEquals(screens[i].getName(), open.getComponent().getClassName());
            Activity screen = AppRunner.start((Class<Activity>) screens[i], open);
            AppRunner.runFor(1500);
            String text = AppRunner.screenText(screen);
            assertTrue(text, text.contains(shownAndNot[i][0]));
            assertFalse(text, text.contains(shownAndNot[i][1]));
            if (i == 0) {
                // The quick-entry word's day tabs are named by the server.
                assertTrue(text, text.contains("今天 ") && text.contains("明天 "));
            } else if (i == 2) {
                // The cashback word's list sorts by the update time the stand-in sends.
                WorkHomeTest.sortNewestFirst(screen.getWindow().getDecorView());
                assertTrue(AppRunner.screenText(screen).contains(shownAndNot[i][0]));
                // An update time that can't be read sorts last.
                ListView list = (ListView) screen.findViewById(R.id.list);
                int last = list.getCount() - list.getFooterViewsCount() - 1;
                WorkItem unread = (WorkItem) list.getItemAtPosition(list.getHeaderViewsCount());
                unread.setUpdate_time("");
                screen.findViewById(R.id.category).findViewById(3).performClick(); // the tab still counts as open
                WorkHomeTest.sortNewestFirst(screen.getWindow().getDecorView());
                assertTrue(last > list.getHeaderViewsCount());
                assertEquals(unread, list.getItemAtPosition(last));
            }
        }
    }

    @Test
    public void chargeAndPrizeScreensShowTheirLists() {
        // A charge word (type 5) is opened by the home with these extras.
        Bundle b = new Bundle();
        b.putString("title", "返费岗位");
        b.putString("city_id", "310100");
        b.putString("hot_id", "15");
        b.putString("type", "5");
        b.putString("page", "1");
        HotWordsChargeActivity charge = AppRunner.start(HotWordsChargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotWordsChargeActivity.class).putExtras(b));
        AppRunner.runFor(1500);
        // The word's jobs of the city, newest first; a charged one shows its cashback for men and women.
        ListView list = (ListView) charge.findViewById(R.id.list);
        StringBuilder names = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            names.append(((WorkItem) list.getItemAtPosition(i)).getJob().getJob_name()).append(' ');
        }
        assertEquals("仓库分拣员 后厨帮工 ", names.toString());
        String text = AppRunner.screenText(charge);
        assertTrue(text, text.contains("男返500元") && text.contains("女返300元"));

        // The wallet's prize entry: the reward for a friend and the people the user recommended.
        AppRunner.logIn("13800000001", "123456");
        WalletActivity wallet = AppRunner.start(WalletActivity.class, new Intent());
        AppRunner.runFor(500);
        wallet.findViewById(R.id.mine_prize).performClick();
        Intent open = AppRunner.waitForStartedActivity(2000);
        assertEquals(HotWordsPrizeActivity.class.getName(), open.getComponent().getClassName());
        HotWordsPrizeActivity prize = AppRunner.start(HotWordsPrizeActivity.class, open);
        AppRunner.runFor(1500);
        text = AppRunner.screenText(prize);
        assertTrue(text, text.contains("推荐好友拿200元") && text.contains("李强") && text.contains("已发放"));
    }
}
