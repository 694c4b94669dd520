/*
 * Checks what the start shows for the records in the local store. The first test opens the main
 * screen on a fresh install, then stores three timeline records in turn and reopens the home tab
 * after each, matching the fragment class. The second makes an operator user through the API,
 * uploads a green picture as its head photo and seeds an ad whose image_url is the value that
 * user's info returns from getProxyHost. A first start syncs the ad, and a second splash shows it
 * and times its skip button and the hand-over. The third checks that backing out of the splash
 * starts nothing later.
 */
package com.sollelia.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.ServerTestBase;
import com.sollelia.model.TextStyle;
import com.sollelia.view.imageview.SKImageView;

import java.io.ByteArrayOutputStream;

import java.util.concurrent.TimeUnit;

import app.db.AdDao;
import app.db.TimelineDao;
import app.home.JieyanSummaryFragment;
import app.home.JieyanTrainingFragment;
import app.home.QuickActionFragment;
import app.home.SmokingHomeFragment;
import app.user.AddUser;
import app.user.GetUserInfo;
import app.user.HeadPhotoUpdateRequest;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/**
 * Job 1, beside AppStartTest: the home tab shows the fragment of the training state the newest
 * record gives (a cutting-down plan, quit training or the training summary, the quick actions
 * without one), and a later start shows the ad image the background sync brought.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends ServerTestBase {

    @Before
    @After
    public void freshLocalStore() throws Exception {
        StartHelper.freshLocalStore();
    }

    @Test
    public void theHomeTabFollowsTheTrainingState() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.popupWindow.getContentView().findViewById(R.id.btn_skip).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(first).getNextStartedActivity()).setup();
        // With no records stored, the home tab shows the quick actions.
        assertEquals(QuickActionFragment.class, home(main.get()).getClass());

        // The records lie three, two and one hours before now, so each one inserted is the newest
        // when the home tab is reopened.
        long now = System.currentTimeMillis();
        // The setter values follow what the plan screen stores; the test relies only on the
        // fragment that results.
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
        // This record and the next share offsetX 301 and the same text. They differ in type (10
        // against 12) and offsetY (2 against 5), which turns the home tab to the training or the
        // summary fragment.
        assertEquals(JieyanTrainingFragment.class, after(main, quit));
        TextStyle summary = record(now - 3600000L, 12);
        summary.setOffsetX(301);
        summary.setOffsetY(5);
        summary.setText("2026-12-14 08:00:00");
        assertEquals(JieyanSummaryFragment.class, after(main, summary));
    }

    @Test
    public void aLaterStartShowsTheAdImageTheSyncBrought() throws Exception {
        AddUser operator = new AddUser();
        assertEquals(0, operator.addUser("运营", "", 0));
        // Requests send the process-wide token, so the head-photo upload below runs as the
        // operator.
        Declare.accessToken = operator.getAccessToken();
        Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(0, new HeadPhotoUpdateRequest().updateHeadPhoto(Base64.encodeToString(png.toByteArray(),
                Base64.NO_WRAP), true));
        GetUserInfo info = new GetUserInfo();
        assertEquals(0, info.requestUserInfo(operator.getUserId()));
        // Cleared again so that the start below begins with no session, as on a fresh install.
        Declare.accessToken = "";
        // The dates span any current day. stop_msec 2000 is the display time that the last
        // assertions wait out.
        StubServer.insert("ad", new JSONObject().put("image_url", info.getUserInfo().getProxyHost())
                .put("begin_date", "2026-01-01").put("end_date", "2099-12-31").put("stop_msec", 2000)
                .put("interval_sec", 600));

        StartHelper.acceptTermsAndOpenMain();
        long end = System.currentTimeMillis() + 10000;
        // The ad arrives through the background sync on another thread, so the ad table is polled
        // for up to 10 s of real time.
        while (new AdDao(RuntimeEnvironment.getApplication()).loadAds().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        long now = System.currentTimeMillis();
        new TimelineDao(RuntimeEnvironment.getApplication()).insertTimeline(record(now - 7200000L, 21));
        new TimelineDao(RuntimeEnvironment.getApplication()).insertTimeline(record(now - 3600000L, 21));

        // A second splash after the terms were accepted; its ad view must be visible at once.
        FirstActivity second = Robolectric.buildActivity(FirstActivity.class).setup().get();
        SKImageView ad = second.findViewById(R.id.imageview_advertisement);
        assertEquals(View.VISIBLE, ad.getVisibility());
        end = System.currentTimeMillis() + 10000;
        // The image loads asynchronously, so the loop idles the looper and sleeps until a drawable
        // is set or 10 s pass.
        while (ad.getDrawable() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // the image loaded: the skip button comes after 1.5 s, MainActivity after the ad's 2 s
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, second.findViewById(R.id.button).getVisibility());
        // Together with the 1500 ms before it, this reaches the ad's stop_msec of 2000, by which
        // point MainActivity must have been started.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashWithBackOpensNothingLater() {
        StartHelper.acceptTermsAndOpenMain();
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        first.get().onBackPressed();
        // Back is pressed and the activity destroyed before the 4 s idle, so any delayed start the
        // splash queued would fire in that idle; the null shows that none did.
        first.pause().stop().destroy();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(first.get()).getNextStartedActivity());
    }

    /**
     * Every record gets the same label; only the start time and the width, which carries the type,
     * vary between calls.
     */
    private static TextStyle record(long time, int type) {
        TextStyle record = new TextStyle();
        record.setStartTime(time);
        record.setLabel("2026-12-15 08:00:00");
        record.setWidth(type);
        return record;
    }

    /** Stores the record as the plan and training screens do, and comes back to the home tab. */
    private static Class<?> after(ActivityController<MainActivity> main, TextStyle record) {
        // The refresh-pending flag plus a pause and resume is the return path the home tab
        // refreshes on, so the new record is read before the visible fragment is taken.
        new TimelineDao(RuntimeEnvironment.getApplication()).insertTimeline(record);
        ((Declare) RuntimeEnvironment.getApplication()).setStateRefreshPending(true);
        main.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return home(main.get()).getClass();
    }

    /**
     * The first visible fragment, or null when none is visible.
     */
    private static Fragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
