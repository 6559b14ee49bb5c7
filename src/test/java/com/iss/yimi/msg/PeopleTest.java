package com.iss.yimi.msg;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.mine.AddFriendActivity;
import com.iss.yimi.activity.mine.NearbyActivity;
import com.iss.yimi.activity.mine.NearbyPromptActivity;
import com.iss.yimi.activity.mine.TownsmanActivity;
import com.iss.yimi.activity.mine.TownsmanPromptActivity;
import com.iss.yimi.activity.mine.WorkmateActivity;
import com.iss.yimi.activity.mine.WorkmatePromptActivity;
import com.iss.yimi.backend.BackendState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** people near me, townsmen and workmates, from the backend stand-in (13800000002 a woman about 1.2 km away, 13800000003 about 5 km). */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    private BackendState state;

    @Before
    public void setUp() {
        state = AppRunner.backend().state();
        state.reset();
        AppRunner.logIn("13800000001", "123456");
    }

    @Test
    public void peopleNearMeNearestFirst() throws Exception {
        AddFriendActivity add = AppRunner.start(AddFriendActivity.class, new Intent());
        Activity nearby = openThroughPrompt(add, R.id.nearby, NearbyPromptActivity.class, NearbyActivity.class);
        String text = AppRunner.screenText(nearby);
        assertTrue(state.requestLog().toString(), state.requestLog().toString().contains("/life/get_near.json"));
        // 打工小王 (about 1.2 km from the app's place) before 13800000003 (no nick name, about 5 km)
        int wang = text.indexOf("打工小王"), other = text.indexOf("13800000003");
        assertTrue(text, wang >= 0 && other > wang);
        assertTrue(text, text.contains("km"));
        ListView list = (ListView) nearby.findViewById(R.id.list);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals("13800000002", AppRunner.waitForStartedActivity(1000).getStringExtra("account"));
    }

    @Test
    public void townsmenShareMyHomeTownAndWorkmatesMyCompany() throws Exception {
        // 打工小王 (home town 440300, company 1001) gets a newcomer from her town at her company;
        // 小米粒 comes from 320100 and has no company, 13800000003 has neither
        state.add("accounts", new JSONObject().put("account", "13800000009").put("nick_name", "新来的")
                .put("home_province", "440000").put("home_city", "440300").put("qiye_id", "1001"));
        AppRunner.logIn("13800000002", "654321");
        AddFriendActivity add = AppRunner.start(AddFriendActivity.class, new Intent());

        String townsmen = AppRunner.screenText(openThroughPrompt(add, R.id.hometown, TownsmanPromptActivity.class, TownsmanActivity.class));
        assertTrue(townsmen, townsmen.contains("新来的") && !townsmen.contains("小米粒") && !townsmen.contains("13800000003"));
        String workmates = AppRunner.screenText(openThroughPrompt(add, R.id.workmate, WorkmatePromptActivity.class, WorkmateActivity.class));
        assertTrue(workmates, workmates.contains("新来的") && workmates.contains("苏州精密电子有限公司")
                && !workmates.contains("小米粒") && !workmates.contains("13800000003"));
        String log = state.requestLog().toString();
        assertTrue(log, log.contains("/life/find_home.json") && log.contains("/life/find_colleague.json"));
    }

    /** Taps an entry of the add-friend page, 立即体验 on the prompt it opens, and returns the list screen. */
    private static Activity openThroughPrompt(AddFriendActivity add, int entry,
            Class<? extends Activity> promptClass, Class<? extends Activity> listClass) {
        add.findViewById(entry).performClick();
        Intent prompt = AppRunner.waitForStartedActivity(1000);
        assertEquals(promptClass.getName(), prompt.getComponent().getClassName());
        AppRunner.start(promptClass, prompt).findViewById(R.id.confirm).performClick();
        Intent next = AppRunner.waitForStartedActivity(1000);
        assertEquals(listClass.getName(), next.getComponent().getClassName());
        Activity list = AppRunner.start(listClass, next);
        AppRunner.runFor(1500);
        return list;
    }

    @Test
    public void theSexFilterNarrowsTheListAndAnEmptyOneShowsThePrompt() {
        NearbyActivity nearby = AppRunner.start(NearbyActivity.class, new Intent());
        AppRunner.runFor(1500);
        chooseSex(nearby, 1); // 只看女生
        String text = AppRunner.screenText(nearby);
        assertTrue(text, text.contains("打工小王") && !text.contains("13800000003"));

        chooseSex(nearby, 0); // 只看男生: nobody near is a man
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.prompt).getVisibility());
        assertEquals(nearby.getString(R.string.nearby_prompt_no_item),
                ((TextView) nearby.findViewById(R.id.prompt_txt)).getText().toString());
    }

    /** Opens the filter from the title's right button and taps the row-th choice. */
    private static void chooseSex(NearbyActivity nearby, int row) {
        nearby.findViewById(R.id.include_title_btn_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView().findViewById(R.id.popup_menu_item);
        rows.getChildAt(row * 2).performClick(); // the rows are separated by lines
        AppRunner.runFor(1000);
    }
}
