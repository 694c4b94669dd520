package com.sollelia.activitys;

import static org.robolectric.Shadows.shadowOf;

import com.sollelia.R;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import app.db.SmokingDbHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The start for the tests of other packages: the splash screen, terms accepted, then MainActivity. */
public final class StartHelper {

    private StartHelper() {
    }

    /**
     * The local database helper is a process-wide singleton that outlives each test's app: drop it,
     * so the next use opens the database of the app now running.
     */
    public static void freshLocalStore() throws Exception {
        Field helper = SmokingDbHelper.class.getDeclaredField("m_dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    public static MainActivity acceptTermsAndOpenMain() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.popupWindow.getContentView().findViewById(R.id.btn_skip).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
    }
}
