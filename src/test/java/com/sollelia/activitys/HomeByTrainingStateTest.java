package com.sollelia.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.ServerTestBase;
import com.sollelia.model.TextStyle;

import java.util.concurrent.TimeUnit;

import app.db.TimelineDao;
import app.home.JieyanSummaryFragment;
import app.home.JieyanTrainingFragment;
import app.home.QuickActionFragment;
import app.home.SmokingHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 1, the home tab: it shows the fragment of the training state the newest record gives, a
 * cutting-down plan, quit training or the training summary, and the quick actions without one.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeByTrainingStateTest extends ServerTestBase {

    @Test
    public void theHomeTabFollowsTheTrainingState() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.popupWindow.getContentView().findViewById(R.id.btn_skip).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(first).getNextStartedActivity()).setup();
        assertEquals(QuickActionFragment.class, home(main.get()).getClass());

        long now = System.currentTimeMillis();
        TextStyle plan = record(now - 3 * 3600000L, 20);
        plan.setFontSize(1);
        plan.setLineCount(20);
        plan.setHeight(30);
        plan.setPadding(1);
        assertEquals(SmokingHomeFragment.class, after(main, plan));
        TextStyle quit = record(now - 2 * 3600000L, 10);
        quit.setOffsetX(301);
        quit.setOffsetY(2);
        quit.setText("2026-12-14 08:00:00");
        assertEquals(JieyanTrainingFragment.class, after(main, quit));
        TextStyle summary = record(now - 3600000L, 12);
        summary.setOffsetX(301);
        summary.setOffsetY(5);
        summary.setText("2026-12-14 08:00:00");
        assertEquals(JieyanSummaryFragment.class, after(main, summary));
    }

    private static TextStyle record(long time, int type) {
        TextStyle record = new TextStyle();
        record.setStartTime(time);
        record.setLabel("2026-12-15 08:00:00");
        record.setWidth(type);
        return record;
    }

    /** Stores the record as the plan and training screens do, and comes back to the home tab. */
    private static Class<?> after(ActivityController<MainActivity> main, TextStyle record) {
        new TimelineDao(RuntimeEnvironment.getApplication()).insertTimeline(record);
        ((Declare) RuntimeEnvironment.getApplication()).setStateRefreshPending(true);
        main.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return home(main.get()).getClass();
    }

    private static Fragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
