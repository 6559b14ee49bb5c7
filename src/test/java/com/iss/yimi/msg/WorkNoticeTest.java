package com.iss.yimi.msg;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.msg.WorkNotificationActivity;
import com.iss.yimi.backend.BackendState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** the work notifications of my applications, from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkNoticeTest {

    private BackendState state;

    @Before
    public void setUp() {
        state = AppRunner.backend().state();
        state.reset();
        AppRunner.logIn("13800000001", "123456");
    }

    private static WorkNotificationActivity open() {
        WorkNotificationActivity screen = AppRunner.start(WorkNotificationActivity.class,
                new Intent().putExtra("title", "工作通知"));
        AppRunner.runFor(1500);
        return screen;
    }

    /** The view of the notice row (newest first, each a screen high), by its id. */
    private static View row(WorkNotificationActivity screen, int index, int id) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list).findViewById(id);
    }

    @Test
    public void anApplicationWithItsInterviewArrangedCanBeCancelled() throws Exception {
        JSONArray jobs = state.snapshot().getJSONArray("jobs");
        // The older application has no place yet; the newer one has its service centre chosen.
        String[][] applications = {{"9001", "", "2026-12-01 10:00:00"}, {"9002", "501", "2026-12-02 10:00:00"}};
        for (int i = 0; i < applications.length; i++) {
            state.add("work_applications", new JSONObject().put("apply_id", applications[i][0])
                    .put("account", "13800000001").put("job_id", jobs.getJSONObject(i).getString("job_id"))
                    .put("place_id", applications[i][1]).put("aud_id", "").put("create_time", applications[i][2]));
        }

        WorkNotificationActivity screen = open();
        String text = AppRunner.screenText(screen);
        assertTrue(text, text.contains(jobs.getJSONObject(1).getString("job_name")));
        assertEquals(View.VISIBLE, row(screen, 0, R.id.cancel_button).getVisibility());
        assertEquals(View.GONE, row(screen, 1, R.id.cancel_button).getVisibility());

        row(screen, 0, R.id.cancel_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_id_cancel).performClick();
        AppRunner.runFor(1500);
        assertEquals("2", state.snapshot().getJSONArray("work_applications").getJSONObject(1).getString("cancel"));
        // Opened again, the notice says it was cancelled and offers no cancel.
        screen = open();
        assertEquals(View.GONE, row(screen, 0, R.id.cancel_button).getVisibility());
        assertEquals(View.VISIBLE, row(screen, 0, R.id.cancel_tip).getVisibility());
    }
}
