package com.iss.yimi;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.account.get_rich2334486692.MakeRichActivity;
import com.iss.yimi.activity.account.get_rich2334486692.WebActivity;
import com.iss.yimi.backend.BackendState;
import com.iss.yimi.util.RegionLookup;
import com.pelvano.android.core.b.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start's calls to the backend stand-in: the splash's config, the area pages, the version check. */
@RunWith(RobolectricTestRunner.class)
public class BackendStartTest {

    private BackendState state;

    @Before
    public void resetBackend() {
        state = AppRunner.backend().state();
        state.reset();
    }

    private Intent splashLeadsTo() {
        AppRunner.start(MakeRichActivity.class, null);
        Intent next = AppRunner.waitForStartedActivity(15000);
        assertNotNull(next);
        return next;
    }

    @Test
    public void splashOpensTheMainScreenUnlessTheConfigNamesAPage() {
        assertEquals(MainActivity.class.getName(), splashLeadsTo().getComponent().getClassName());

        state.setSplash("1", "http://m.app.example/wap/event.html");
        Intent next = splashLeadsTo();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        WebActivity web = AppRunner.start(WebActivity.class, next);
        WebView view = findWebView(web.getWindow().getDecorView());
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://m.app.example/wap/event.html"));
    }

    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void mainScreenLoadsAreaPagesUntilTheEndFlag() {
        // New areas since whatever mark the app holds: more than a page of them.
        state.putArea("650000", "新疆维吾尔自治区", "", "1");
        for (int i = 1; i <= 12; i++) {
            state.putArea(String.valueOf(650100 + i * 100), "新疆第" + i + "市", "650000", "2");
        }
        MainActivity main = AppRunner.start(MainActivity.class, new Intent());
        AppRunner.runFor(3000);
        List<String> areaPages = new ArrayList<String>();
        for (String line : state.requestLog()) {
            if (line.endsWith("/area/area_info.json")) {
                areaPages.add(line);
            }
        }
        assertTrue("the areas come in several pages", areaPages.size() > 1);
        assertEquals("新疆维吾尔自治区", RegionLookup.getInstance().getProvinceName("650000"));
        assertEquals("新疆第12市", RegionLookup.getInstance().getCityName("651300"));
        String mark = PrefsStore.getInstance(main).getString("area_info_mark", "");
        assertFalse(mark.isEmpty());

        // A second start with the stored mark asks for the changes alone: one page.
        int before = state.requestLog().size();
        AppRunner.start(MainActivity.class, new Intent());
        AppRunner.runFor(2000);
        int pages = 0;
        for (String line : state.requestLog().subList(before, state.requestLog().size())) {
            pages += line.endsWith("/area/area_info.json") ? 1 : 0;
        }
        assertEquals(1, pages);
    }

    @Test
    public void anUpdateIsOfferedOnlyWhenTheServedVersionIsNewer() {
        state.setVersion("6.2.4", "5.0.0", "v6.2.4\n\nthe same");
        AppRunner.start(MainActivity.class, new Intent());
        AppRunner.runFor(1500);
        assertNull(ShadowDialog.getLatestDialog());

        state.setVersion("6.3.0", "5.0.0", "v6.3.0\n\nfaster lists");
        AppRunner.start(MainActivity.class, new Intent());
        AppRunner.runFor(1500);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertEquals("faster lists", ((android.widget.TextView) prompt.findViewById(R.id.dialog_content))
                .getText().toString());

        state.setVersion("6.3.0", "5.0.0", "v6.3.0\nfaster lists");
        AppRunner.start(MainActivity.class, new Intent());
        AppRunner.runFor(1500);
        assertEquals("faster lists", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_content)).getText().toString());

        state.setVersion("6.3.0", "5.0.0", "faster lists");
        AppRunner.start(MainActivity.class, new Intent());
        AppRunner.runFor(1500);
        assertEquals("faster lists", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_content)).getText().toString());
    }
}
