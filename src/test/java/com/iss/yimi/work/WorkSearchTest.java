package com.iss.yimi.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.work.SearchActivity;
import com.iss.yimi.activity.work.WorkDetailActivityV6;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** W2: a keyword gives suggestions, a suggestion gives the matching jobs of the city. */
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
}
