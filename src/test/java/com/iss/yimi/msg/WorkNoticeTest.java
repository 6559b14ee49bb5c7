package com.iss.yimi.msg;

import android.content.Intent;

import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.msg.WorkNotificationActivity;
import com.iss.yimi.backend.BackendState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** M2: the work notifications of my applications, from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkNoticeTest {

    private BackendState state;

    @Before
    public void setUp() {
        state = AppRunner.backend().state();
        state.reset();
        AppRunner.logIn("13800000001", "123456");
    }

    @Test
    public void myApplicationShowsAsAWorkNotification() throws Exception {
        JSONObject job = state.snapshot().getJSONArray("jobs").getJSONObject(0);
        JSONObject application = new JSONObject().put("apply_id", "9001").put("account", "13800000001")
                .put("job_id", job.getString("job_id")).put("place_id", "").put("aud_id", "")
                .put("create_time", "2026-12-01 10:00:00");
        state.add("work_applications", application);

        WorkNotificationActivity screen = AppRunner.start(WorkNotificationActivity.class,
                new Intent().putExtra("title", "工作通知"));
        AppRunner.runFor(1500);
        assertTrue(state.requestLog().toString(), state.requestLog().toString().contains("/work/work_notice.json"));
        String text = AppRunner.screenText(screen);
        assertTrue(text, text.contains(job.getString("job_name")));
    }
}
