package com.sollelia.activitys;

import static org.robolectric.Shadows.shadowOf;

import com.sollelia.R;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The start for the tests of other packages: the splash screen, terms accepted, then MainActivity. */
public final class StartHelper {

    private StartHelper() {
    }

    public static MainActivity acceptTermsAndOpenMain() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.popupWindow.getContentView().findViewById(R.id.btn_skip).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
    }
}
