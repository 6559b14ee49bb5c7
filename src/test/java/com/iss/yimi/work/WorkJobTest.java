package com.iss.yimi.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.mine.MineWorkActivityV4;
import com.iss.yimi.activity.msg.notice.WorknotificationCancelOperate;
import com.iss.yimi.activity.work.SelectServiceCenterActivity;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.SelectButton;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** a job's detail, favouriting it (seen in mine's favourites), applying at a service centre, and the application in mine. */
@RunWith(RobolectricTestRunner.class)
public class WorkJobTest {

    @Before
    public void logIn() {
        AppRunner.backend().state().reset();
        AppRunner.useWifi();
        UserManager.getInstance().login(RuntimeEnvironment.getApplication(), "13800000001", "123456", null);
        AppRunner.runFor(1500);
    }

    private static Intent detailIntent(String jobId, String companyId, String companyName) {
        Bundle b = new Bundle();
        b.putString("job_id", jobId);
        b.putString("company_id", companyId);
        b.putString("company_name", companyName);
        return new Intent(RuntimeEnvironment.getApplication(), WorkDetailActivityV6.class).putExtras(b);
    }

    /** The text of the latest toast (the app's toasts carry their own view with R.id.message). */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void detailShowsAndFavouriteToggles() {
        WorkDetailActivityV6 detail = AppRunner.start(WorkDetailActivityV6.class, detailIntent("2004", "1004", "速达物流"));
        AppRunner.runFor(2500);
        String screen = AppRunner.screenText(detail);
        assertTrue(screen.contains("仓库分拣员"));

        detail.findViewById(R.id.include_title_btn_favorite).performClick();
        AppRunner.runFor(1500);
        assertEquals(detail.getString(R.string.prompt_work_fav_success), toast());
        assertEquals(1, AppRunner.backend().state().snapshot().optJSONArray("work_favorites").length());
        MineWorkActivityV4 mine = AppRunner.start(MineWorkActivityV4.class, new Intent());
        ((SelectButton) mine.findViewById(R.id.select_button)).changeItem(1);
        AppRunner.runFor(1500);
        assertTrue(AppRunner.screenText(mine).contains("仓库分拣员"));

        detail.findViewById(R.id.include_title_btn_favorite).performClick();
        AppRunner.runFor(1500);
        assertEquals(detail.getString(R.string.prompt_work_del_fav_success), toast());
        assertEquals(0, AppRunner.backend().state().snapshot().optJSONArray("work_favorites").length());
    }

    /** A link to a job without a Type parameter opens its detail. */
    @Test
    public void aLinkWithoutATypeOpensTheDetail() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), WorkDetailActivityV6.class)
                .setData(android.net.Uri.parse("yimi://job?JobId=2004&CompanyId=1004&CompanyName=速达物流"));
        WorkDetailActivityV6 detail = AppRunner.start(WorkDetailActivityV6.class, link);
        AppRunner.runFor(2500);
        assertTrue(AppRunner.screenText(detail).contains("仓库分拣员"));
    }

    @Test
    public void applyAtAServiceCentreShowsInMine() {
        WorkDetailActivityV6 detail = AppRunner.start(WorkDetailActivityV6.class, detailIntent("2004", "1004", "速达物流"));
        AppRunner.runFor(2500);
        detail.findViewById(R.id.submit).performClick();
        Intent pick = AppRunner.waitForStartedActivity(4000);
        assertNotNull(pick);
        assertEquals(SelectServiceCenterActivity.class.getName(), pick.getComponent().getClassName());

        SelectServiceCenterActivity centres = AppRunner.start(SelectServiceCenterActivity.class, pick);
        ListView list = (ListView) centres.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        centres.findViewById(R.id.cb_submit).performClick();
        AppRunner.runFor(1500);
        assertEquals(1, AppRunner.backend().state().snapshot().optJSONArray("work_applications").length());

        MineWorkActivityV4 mine = AppRunner.start(MineWorkActivityV4.class, new Intent());
        AppRunner.runFor(2000);
        String screen = AppRunner.screenText(mine);
        assertTrue(screen.contains("仓库分拣员"));

        // Cancelling the application (as the work notifications do) takes it out of mine.
        Bundle cancel = new Bundle();
        cancel.putString("apply_id", AppRunner.backend().state().snapshot()
                .optJSONArray("work_applications").optJSONObject(0).optString("apply_id"));
        final WorknotificationCancelOperate operate = new WorknotificationCancelOperate();
        operate.sendCancel(RuntimeEnvironment.getApplication(), cancel, new Handler(Looper.getMainLooper()), 1);
        AppRunner.runFor(1500);
        assertEquals("已取消面试", operate.getTxtMsg());
        mine = AppRunner.start(MineWorkActivityV4.class, new Intent());
        AppRunner.runFor(2000);
        assertFalse(AppRunner.screenText(mine).contains("仓库分拣员"));
    }

    /** The chosen recruitment's details show on the detail and in the picker popup, and follow another pick. */
    @Test
    public void recruitmentDetailsFollowTheChosenRecruitment() {
        WorkDetailActivityV6 detail = AppRunner.start(WorkDetailActivityV6.class, detailIntent("2001", "1001", "精密电子"));
        AppRunner.runFor(2500);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager);
        assertEquals("每周一 9:00", shownTime(pager));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        AppRunner.runFor(500);
        assertEquals("每周三 14:00", shownTime(pager));

        // applying with several recruitments opens the picker on the chosen one; another label shows its own
        detail.findViewById(R.id.submit).performClick();
        AppRunner.runFor(500);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pager = (ViewPager) popup.findViewById(R.id.pop_view_pager);
        assertEquals("每周三 14:00", shownTime(pager));
        ArrayList<View> label = new ArrayList<View>();
        popup.findViewsWithText(label, "昆山人力", View.FIND_VIEWS_WITH_TEXT);
        label.get(0).performClick();
        AppRunner.runFor(500);
        assertEquals("每周一 9:00", shownTime(pager));
    }

    /** The detail made again by the system (a turn of the screen) shows the recruitment it showed. */
    @Test
    public void aRecreatedDetailKeepsItsRecruitment() {
        ActivityController<WorkDetailActivityV6> controller =
                Robolectric.buildActivity(WorkDetailActivityV6.class, detailIntent("2001", "1001", "精密电子")).setup();
        AppRunner.runFor(2500);
        controller.recreate();
        AppRunner.runFor(2500);
        assertEquals("每周一 9:00", shownTime((ViewPager) controller.get().findViewById(R.id.view_pager)));
    }

    /** The interview time on the pager's current page, which the pager shows at the page's own height. */
    private static String shownTime(ViewPager pager) {
        Object item = ((WorkDetailActivityV6.PrimaryItemHolder) pager.getAdapter()).getPrimaryItem();
        ViewGroup page = (ViewGroup) (item instanceof Fragment ? ((Fragment) item).getView() : item);
        page.measure(View.MeasureSpec.makeMeasureSpec(page.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(page.getMeasuredHeight(), pager.getHeight());
        return ((TextView) page.findViewById(R.id.works_info_time)).getText().toString();
    }
}
