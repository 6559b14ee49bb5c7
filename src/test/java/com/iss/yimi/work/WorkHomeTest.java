package com.iss.yimi.work;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.MainActivity;
import com.iss.yimi.activity.work.SelectLocationActivity;
import com.iss.yimi.model.WorkItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** after choosing a city, the work home's job list of the city loads a full page, pages on, stops at the end, and filters by sex. */
@RunWith(RobolectricTestRunner.class)
public class WorkHomeTest {

    @Before
    public void resetBackend() throws Exception {
        AppRunner.backend().state().reset();
        // Shanghai gets 4 + 3 = 7 jobs: a full page of 5, then a short page of 2.
        for (int i = 1; i <= 3; i++) {
            AppRunner.backend().state().add("jobs", new JSONObject()
                    .put("job_id", "21" + i).put("qiye_id", "1002").put("job_name", "包装工" + i)
                    .put("salary", "4000-5000").put("city_id", "310100").put("district_id", "310112")
                    .put("req_sex", "1").put("tag_ids", new JSONArray().put("1"))
                    .put("update_time", "2024-05-0" + i + " 08:00"));
        }
    }

    private static int items(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Picks "最新更新", the first entry of the sort tab (the fourth of the list's category bar). */
    static void sortNewestFirst(View screen) {
        screen.findViewById(R.id.category).findViewById(3).performClick();
        View newest = ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.work_home_attention)).getChildAt(0)).getChildAt(0);
        assertEquals("最新更新", ((TextView) newest.findViewById(R.id.text)).getText().toString());
        newest.performClick();
    }

    private static void pickCity(MainActivity main, String code, String name) {
        main.findViewById(R.id.include_title_location).performClick();
        Intent pick = AppRunner.waitForStartedActivity(1000);
        assertEquals(SelectLocationActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("select_code", code).putExtra("select_name", name));
    }

    @Test
    public void homeListPagesToTheEnd() {
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        AppRunner.runFor(3000);
        ListView list = (ListView) main.findViewById(R.id.list);
        for (int i = 0; i < 12 && items(list) == 0; i++) {
            AppRunner.runFor(250);
        }
        // Started with no city, then located: only the latest first page shows, not both.
        assertEquals(5, items(list));
        // The city is chosen through the title's location picker: Suzhou, then Shanghai while
        // Suzhou's answer is still on its way (the stand-in holds it back until both are chosen).
        synchronized (AppRunner.backend().state()) {
            pickCity(main, "320500", "苏州市");
            AppRunner.runFor(300);
            pickCity(main, "310100", "上海市");
        }
        AppRunner.runFor(2000);
        assertEquals("上海", ((TextView) main.findViewById(R.id.include_title_location)).getText().toString());
        WorkItem first = (WorkItem) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0);
        assertEquals("仓库分拣员", first.getJob().getJob_name());
        assertEquals(5, items(list));
        TextView footer = ReflectionHelpers.getField(list, "footerText");
        assertEquals(View.VISIBLE, footer.getVisibility());

        footer.performClick();
        AppRunner.runFor(2000);
        assertEquals(7, items(list));
        assertEquals(View.GONE, footer.getVisibility());

        // The filter bar's 性别 offers 全部, 招男, 招女; 招女 lists the city's first page again
        // without the men-only 货车司机.
        View sexTab = main.findViewById(R.id.category).findViewById(2);
        sexTab.performClick();
        ViewGroup options = (ViewGroup) main.findViewById(R.id.work_home_attention);
        View women = null;
        for (int i = 0; i < options.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) options.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                TextView text = (TextView) line.getChildAt(j).findViewById(R.id.category_txt);
                if (text != null && "招女".equals(text.getText().toString())) {
                    women = line.getChildAt(j);
                }
            }
        }
        women.performClick();
        AppRunner.runFor(2000);
        assertEquals("招女", ((TextView) sexTab.findViewById(R.id.category_txt)).getText().toString());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < items(list); i++) {
            names.append(((WorkItem) list.getItemAtPosition(list.getHeaderViewsCount() + i)).getJob().getJob_name()).append(' ');
        }
        assertEquals("仓库分拣员 食品包装工 后厨帮工 包装工3 包装工2 ", names.toString());

        // Sorted by the update time the stand-in sends, newest first.
        sortNewestFirst(main.getWindow().getDecorView());
        for (int i = 1; i < items(list); i++) {
            String newer = ((WorkItem) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i - 1)).getUpdate_time();
            String older = ((WorkItem) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i)).getUpdate_time();
            assertTrue(newer + " before " + older, newer.compareTo(older) >= 0);
        }
        // An update time that can't be read sorts last.
        WorkItem unread = (WorkItem) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0);
        unread.setUpdate_time("");
        main.findViewById(R.id.category).findViewById(3).performClick(); // the tab still counts as open
        sortNewestFirst(main.getWindow().getDecorView());
        assertEquals(unread, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(items(list) - 1));
    }
}
