package com.sollelia.activitys.survivor;

import static com.sollelia.activitys.tribe.TribeJobsTest.account;
import static com.sollelia.activitys.tribe.TribeJobsTest.next;
import static com.sollelia.activitys.tribe.TribeJobsTest.signIn;
import static com.sollelia.activitys.tribe.TribeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.main.training.view.JieyanSurvivorView;
import com.sollelia.activitys.makeplan.LastSmokingTimeActivity;
import com.sollelia.activitys.member.MemberActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs 30-31: survivor groups, from the home tab's survivor card once quitting has started.
 */
@RunWith(RobolectricTestRunner.class)
public class SurvivorJobsTest extends ServerTestBase {

    /** Signs in, starts quitting from the home tab and joins today's survivor group from its card. */
    static ActivityController<SurvivorMessageActivity> joinSurvivors(String phone, String name) throws Exception {
        account(phone, "pw-" + phone, name);
        ActivityController<MainActivity> home = signIn(phone, "pw-" + phone);
        MainActivity main = home.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.linearlayout_button_makeplan).performClick();
        home.pause();
        LastSmokingTimeActivity last = next(main, LastSmokingTimeActivity.class);
        last.findViewById(R.id.actionButton).performClick();
        assertTrue(last.isFinishing());
        home.resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JieyanSurvivorView card = main.findViewById(R.id.jieyan_survivor_view);
        waitFor("survivor card", () -> card.findViewById(R.id.addLayout).isEnabled());
        card.findViewById(R.id.addLayout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.confirm_btn).performClick();
        waitFor("joined", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<SurvivorMessageActivity> chat = Robolectric.buildActivity(SurvivorMessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        waitFor("group loaded", () -> chat.get().survivorInfo != null);
        return chat;
    }

    @Test
    public void job30_joinSurvivorGroupAndItsScreens() throws Exception {
        joinSurvivors("13800000021", "幸存者甲").pause();
        ActivityController<SurvivorMessageActivity> chat = joinSurvivors("13800000022", "幸存者乙");
        assertEquals(2, chat.get().survivorInfo.getQuantity());
        ((Toolbar) chat.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.survivorinfo, 0);
        SurvivorSettingActivity setting = next(chat.get(), SurvivorSettingActivity.class);

        setting.findViewById(R.id.survivor_setting_user).performClick();
        SurvivorUserActivity users = next(setting, SurvivorUserActivity.class);
        waitFor("members", () -> users.items.size() == 2);

        setting.findViewById(R.id.survivor_setting_vip).performClick();
        next(setting, MemberActivity.class);
        chat.pause();
    }
}
