package com.iss.yimi.work;

import android.content.Intent;
import android.os.Bundle;

import com.iss.yimi.AppRunner;
import com.iss.yimi.activity.work.FactoryCarLinesActivity;
import com.iss.yimi.activity.work.OfflineActivity;
import com.iss.yimi.activity.work.StoreDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** the offline stores of a city and a store's detail; a company's shuttle lines. */
@RunWith(RobolectricTestRunner.class)
public class WorkPlacesTest {

    @Before
    public void resetBackend() {
        AppRunner.backend().state().reset();
    }

    @Test
    public void storesOfTheCityOpenTheirDetail() {
        // As the work home's hot word of type 7 opens it.
        Bundle b = new Bundle();
        b.putString("title", "线下门店");
        b.putString("city_id", "310100");
        b.putString("hot_id", "15");
        b.putString("type", "7");
        b.putString("page", "1");
        OfflineActivity stores = AppRunner.start(OfflineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OfflineActivity.class).putExtras(b));
        AppRunner.runFor(2000);
        String screen = AppRunner.screenText(stores);
        assertTrue(screen.contains("上海市黄浦区"));
        assertTrue(screen.contains("易米黄浦门店"));
        assertFalse(screen.contains("易米苏州门店"));

        stores.getWindow().getDecorView().findViewWithTag("601").performClick();
        Intent next = AppRunner.waitForStartedActivity(1000);
        assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
        StoreDetailActivity detail = AppRunner.start(StoreDetailActivity.class, next);
        AppRunner.runFor(1500);
        String detailText = AppRunner.screenText(detail);
        assertTrue(detailText.contains("黄浦区西藏中路268号"));
        assertTrue(detailText.contains("地铁1号线人民广场站"));
    }

    @Test
    public void shuttleLinesOfTheCompany() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FactoryCarLinesActivity.class)
                .putExtra("company_id", "1001");
        FactoryCarLinesActivity lines = AppRunner.start(FactoryCarLinesActivity.class, intent);
        AppRunner.runFor(1500);
        String screen = AppRunner.screenText(lines);
        assertTrue(screen.contains("1号线 木渎—工厂"));
        assertTrue(screen.contains("2号线 园区—工厂"));
    }
}
