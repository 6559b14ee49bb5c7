package com.iss.yimi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.activity.account.get_rich2334486692.MakeRichActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The program's start under Robolectric, its host here: runs the launcher activity, follows the
 * screens it opens and prints what each shows. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class StartProgram {

    private static void print(Activity activity) {
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        System.out.print(AppRunner.screenText(activity));
    }

    @Test
    public void run() {
        AppRunner.backend();
        Activity current = AppRunner.start(MakeRichActivity.class, null);
        print(current);
        Intent next = AppRunner.waitForStartedActivity(15000);
        while (next != null) {
            current = AppRunner.start(loadClass(next), next);
            AppRunner.runFor(1500);
            print(current);
            next = AppRunner.waitForStartedActivity(500);
        }
        if (current instanceof MainActivity) {
            int[] tabs = {R.id.tab_life, R.id.tab_message, R.id.tab_mine, R.id.tab_work};
            for (int tab : tabs) {
                View view = current.findViewById(tab);
                view.performClick();
                AppRunner.runFor(800);
                System.out.println("---- after tapping " + ((android.widget.TextView) view).getText() + " ----");
                Intent opened = AppRunner.waitForStartedActivity(200);
                if (opened != null) {
                    System.out.println("(opens " + opened.getComponent().getShortClassName() + ")");
                } else {
                    System.out.print(AppRunner.screenText(current));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
