/*
 * Hosts the four bottom-navigation tabs and keeps the shared app state behind them current.
 * refreshAppState turns the current record into a schema version that decides which fragment fills
 * the home tab, so it runs before the first onTabSelected and again from onResume when a refresh
 * is due. A background thread polls flags on the app object once per second and posts messages to
 * messageHandler. handleMessage then runs on the main thread to tick countdowns, refresh tab
 * icons, start sync threads or open the login page. The polling loop and the screen receiver start
 * in onCreate and stop on a double-back exit or in onDestroy.
 */
package com.sollelia.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.home.JieyanSummaryFragment;
import app.home.JieyanTrainingFragment;
import app.home.QuickActionFragment;
import app.home.SmokingHomeFragment;
import app.mine.MineFragment;
import app.shop.ShopFragment;
import app.ui.community.CommunityFragment;

import util.AppUtils;
import util.FileUtils;
import util.PreferenceStore;
import util.RecordHelper;
import util.ReminderScheduler;
import util.TierUtils;

import app.sync.SyncManager;

import app.db.SmokePlanTimeDao;
import app.db.SmokingDbHelper;

import app.user.CloseUserNotify;
import app.user.NotifySettingsRequest;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.sollelia.R;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.base.baseActivity;
import com.sollelia.model.Size;
import com.sollelia.model.TextStyle;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.List;

public class MainActivity extends baseActivity implements BottomNavigationBar.OnTabSelectedListener, Handler.Callback {
    /**
     * Tab fragments are cached after first use; each is also looked up by its class-name tag so
     * that instances restored by the FragmentManager are reused instead of duplicated.
     */
    private QuickActionFragment firstTabFragment;
    private SmokingHomeFragment secondTabFragment;
    private JieyanTrainingFragment fourthTabFragment;
    private JieyanSummaryFragment fifthTabFragment;
    private CommunityFragment secondaryTabFragment;
    private MineFragment thirdTabFragment;
    private ShopFragment fourthTabAltFragment;
    /**
     * The fragment currently shown; switchFragment hides it before showing another.
     */
    private Fragment currentFragment;
    BroadcastReceiver screenReceiver;
    Handler messageHandler;
    BottomNavigationBar bottomNavigationBar;
    /**
     * needsRefresh is set when the record's start time changes and tells onTabSelected to refresh
     * an already created home fragment; pollingRunning keeps the polling loop alive.
     */
    boolean needsRefresh, pollingRunning;
    /**
     * Step count at the last record sync; refreshIfNeeded starts a new sync when the state's step
     * count differs from it.
     */
    int lastSyncValue;
    /**
     * Time of the last back press that only showed the exit hint.
     */
    long lastBackPressTime;

    /**
     * Message codes for messageHandler; each of 10 to 14 pairs with one pending-sync flag of the
     * app object and is handled by resetStatus.
     */
    final int MSG_REFRESH = 1;
    final int MSG_UPDATE_TAB = 2;
    final int MSG_RESET_10 = 10;
    final int MSG_RESET_11 = 11;
    final int MSG_RESET_12 = 12;
    final int MSG_RESET_13 = 13;
    final int MSG_RESET_14 = 14;
    final int MSG_FORCE_LOGIN = 15;

    private void unregisterScreenReceiver() {
        // The null check and reset let both the exit path and onDestroy call this without
        // unregistering twice.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    private void updatePushAlias(final int newUid, final int oldUid) {
        // The new id is stored up front and the callback below restores oldUid on any failure;
        // onResume compares this value with the measurement sequence, so a restored value makes
        // the next onResume try again.
        app.getSettings().setDepth(newUid);
        PushAgent pushAgent = PushAgent.getInstance(context);
        // An id of zero or less means there is no previous alias to remove.
        if (oldUid > 0) {
            pushAgent.deleteAlias(String.valueOf(oldUid), "juntuan", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                }
            });
            new CloseUserNotify().closeUserNotify(oldUid);
        }
        if (newUid > 0) {
            pushAgent.setAlias(String.valueOf(newUid), "juntuan", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    // Roll back the stored alias when the alias or the notify settings could not be updated
                    if (b) {
                        // A non-zero result from the notify settings update counts as failure, the
                        // same as a failed alias call.
                        if (new NotifySettingsRequest().updateNotify(app.getSettings().getCompress(),
                                app.getSettings().getFollowLinks(),
                                app.getSettings().getRecursive(),
                                app.getSettings().getVerifyChecksum(),
                                app.getSettings().getOverwrite(),
                                app.getDeviceToken(),
                                "juntuan") != 0)
                            app.getSettings().setDepth(oldUid);
                    } else
                        app.getSettings().setDepth(oldUid);
                }
            });
        }
    }

    private void resetStatus(final int what) {
        // The polling thread posts these messages every second while a flag stays set, so several
        // copies can queue up; a message whose flag is already cleared is dropped here.
        if ((what == MSG_RESET_10 && !app.isFullSyncPending()) ||
                (what == MSG_RESET_11 && !app.isNotificationSyncPending()) ||
                (what == MSG_RESET_12 && !app.isScheduleRefreshPending()) ||
                (what == MSG_RESET_13 && !app.isReminderSyncPending()) ||
                (what == MSG_RESET_14 && !app.isPlanSyncPending())) {
            return;
        }
        // Syncs run off the main thread, and each flag is cleared before its sync so the polling
        // thread stops posting the same message.
        new Thread() {
            @Override
            public void run() {
                switch (what) {
                    case MSG_RESET_10:
                        // A full sync also clears the notification, schedule and reminder flags,
                        // so those pending requests are not run separately afterward; the plan
                        // flag stays set.
                        app.setFullSyncPending(false);
                        app.setNotificationSyncPending(false);
                        app.setScheduleRefreshPending(false);
                        app.setReminderSyncPending(false);
                        SyncManager.syncUpdates(context, app);
                        break;
                    case MSG_RESET_11:
                        app.setNotificationSyncPending(false);
                        SyncManager.syncNotifications(context, app);
                        break;
                    case MSG_RESET_12:
                        app.setScheduleRefreshPending(false);
                        SyncManager.refreshSchedule(context, app);
                        break;
                    case MSG_RESET_13:
                        app.setReminderSyncPending(false);
                        SyncManager.syncNotifications(context, app);
                        break;
                    case MSG_RESET_14:
                        app.setPlanSyncPending(false);
                        SyncManager.syncNotifications(context, app);
                        break;
                }
            }
        }.start();
    }

    /**
     * Synchronized on the activity, the same lock the polling thread takes while advancing the end
     * time, so the two never interleave their writes to the state.
     */
    private synchronized void refreshAppState() {
        // Cleared first, so a request made while this refresh runs leaves the flag set for the
        // next refreshIfNeeded.
        app.setStateRefreshPending(false);
        TextStyle record = RecordHelper.getCurrentRecord(context);
        // With no record the state falls back to schema 1, which onTabSelected shows as
        // QuickActionFragment.
        if (record == null) {
            app.getState().setSchemaVersion(1);
            app.getState().setStepCount(0);
        } else {
            // A changed start time marks the home fragment for a refresh the next time the home
            // tab is selected.
            if (app.getState().getStartTime() != record.getStartTime())
                needsRefresh = true;
            app.getState().setStartTime(record.getStartTime());
            app.getState().setEndTime(record.getEndTime());
            // Width 20 selects schema 2, shown by SmokingHomeFragment; the formatted date kept in
            // note lets refreshIfNeeded refresh again once daysSinceString of it is no longer 0.
            if (record.getWidth() == 20) {
                String dateStr = AppUtils.formatDateTime(false, null);
                app.getState().setSchemaVersion(2);
                app.getState().setStepCount(100);
                app.getState().setDistance(record.getFontSize());
                app.getState().setHeartRate(record.getLineCount());
                app.getState().setMinHeartRate(record.getHeight());
                app.getState().setMaxHeartRate(record.getPadding());
                app.getState().setNote(dateStr);

                // A font size of 3 sets the duration to Integer.MAX_VALUE and skips counting plan
                // times.
                if (record.getFontSize() == 3) {
                    app.getState().setDurationSeconds(Integer.MAX_VALUE);
                } else {
                    int remain = 0;
                    SmokePlanTimeDao dao = new SmokePlanTimeDao(context);
                    // With the encrypt setting on, all stored plan times are counted; otherwise
                    // only those matching dateStr.
                    if (app.getSettings().getEncrypt())
                        remain = dao.countPlanTimes(null);
                    else
                        remain = dao.countPlanTimes(dateStr);
                    // When no rows match, the remaining count is estimated from the record and two
                    // settings instead.
                    if (remain == 0) {
                        remain = ReminderScheduler.estimateRemaining(record.getStartTime(),
                                record.getFontSize(),
                                record.getLineCount(),
                                record.getHeight(),
                                record.getPadding(),
                                app.getSettings().getDescription(),
                                app.getSettings().getLabel());
                    }
                    // A negative estimate is stored as 0.
                    if (remain > 0)
                        app.getState().setDurationSeconds(remain);
                    else
                        app.getState().setDurationSeconds(0);
                }
            } else {
                // A raw code is first converted to a level and written back into the record's
                // offsets, so the tier checks below see converted values.
                if (TierUtils.isRawCode(record.getOffsetX())){
                    Size level = TierUtils.toLevel(record.getOffsetX(),record.getOffsetY());
                    record.setOffsetX(level.getWidth());
                    record.setOffsetY(level.getHeight());
                }
                // Schemas 4 and 5 need all three: a tier that is neither standard nor basic, a
                // non-zero offsetY and a non-empty text. Width 12 then picks schema 5; otherwise
                // schema 4 with the tier as step count. Failing any check gives schema 1.
                if (!TierUtils.isStandardTier(record.getOffsetX())
                        && !TierUtils.isBasicTier(record.getOffsetX())
                        && record.getOffsetY() != 0
                        && !TextUtils.isEmpty(record.getText())) {
                    if (record.getWidth() == 12) {
                        app.getState().setSchemaVersion(5);
                        app.getState().setStepCount(200);
                    } else {
                        app.getState().setSchemaVersion(4);
                        app.getState().setStepCount(record.getOffsetX());
                    }
                } else {
                    app.getState().setSchemaVersion(1);
                    app.getState().setStepCount(0);
                }
                app.getState().setEndTime(record.getEndTime());
                app.getState().setCalories(record.getOffsetY());
                app.getState().setDistance(record.getAlpha());
                app.getState().setDeviceId(record.getText());
            }
        }
    }

    private void registerScreenReceiver() {
        // Returns early so a second call cannot register a second receiver.
        if (screenReceiver != null)
            return;

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action))
                    app.setScreenOff(false);
                else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // On screen off the user and settings are written out before the screen-off
                    // flag is set.
                    PreferenceStore.saveUser(MainActivity.this.context, app.getMeasurement());
                    PreferenceStore.saveSettings(MainActivity.this.context, app.getSettings());
                    app.setScreenOff(true);
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                }
            }
        };
        registerReceiver(screenReceiver, screenFilter);
    }

    @Override
    public void onTabSelected(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (position) {
            case 0:
                // Tab 0 shows a different fragment per schema version: 2, 4 and 5 have their own
                // fragments, and every other value gets QuickActionFragment.
                switch (app.getState().getSchemaVersion()) {
                    case 2:
                        if (secondTabFragment == null) {
                            secondTabFragment = (SmokingHomeFragment) fragmentManager.findFragmentByTag(SmokingHomeFragment.class.getName());
                            if (secondTabFragment == null)
                                secondTabFragment = new SmokingHomeFragment();
                        } else {
                            // An already created fragment is refreshed only when needsRefresh is
                            // set; a newly made one is not.
                            if (needsRefresh)
                                secondTabFragment.refreshContent();
                        }
                        switchFragment(fragmentManager, secondTabFragment);
                        break;
                    case 4:
                        if (fourthTabFragment == null) {
                            fourthTabFragment = (JieyanTrainingFragment) fragmentManager.findFragmentByTag(JieyanTrainingFragment.class.getName());
                            if (fourthTabFragment == null)
                                fourthTabFragment = new JieyanTrainingFragment();
                        } else {
                            if (needsRefresh)
                                fourthTabFragment.refresh();
                        }
                        switchFragment(fragmentManager, fourthTabFragment);
                        break;
                    case 5:
                        if (fifthTabFragment == null) {
                            fifthTabFragment = (JieyanSummaryFragment) fragmentManager.findFragmentByTag(JieyanSummaryFragment.class.getName());
                            if (fifthTabFragment == null)
                                fifthTabFragment = new JieyanSummaryFragment();
                        } else {
                            if (needsRefresh)
                                fifthTabFragment.refresh();
                        }
                        switchFragment(fragmentManager, fifthTabFragment);
                        break;
                    default:
                        if (firstTabFragment == null) {
                            firstTabFragment = (QuickActionFragment) fragmentManager.findFragmentByTag(QuickActionFragment.class.getName());
                            if (firstTabFragment == null)
                                firstTabFragment = new QuickActionFragment();
                        }
                        switchFragment(fragmentManager, firstTabFragment);
                        break;
                }
                break;
            // Positions 1 to 3 follow the order items are added in onCreate: community, buy, then
            // mine.
            case 1:
                if (secondaryTabFragment == null) {
                    secondaryTabFragment = (CommunityFragment) fragmentManager.findFragmentByTag(CommunityFragment.class.getName());
                    if (secondaryTabFragment == null)
                        secondaryTabFragment = new CommunityFragment();
                }
                switchFragment(fragmentManager, secondaryTabFragment);
                break;
            case 3:
                if (thirdTabFragment == null) {
                    thirdTabFragment = (MineFragment) fragmentManager.findFragmentByTag(MineFragment.class.getName());
                    if (thirdTabFragment == null)
                        thirdTabFragment = new MineFragment();
                }
                switchFragment(fragmentManager, thirdTabFragment);
                break;
            case 2:
                if (fourthTabAltFragment == null) {
                    fourthTabAltFragment = (ShopFragment) fragmentManager.findFragmentByTag(ShopFragment.class.getName());
                    if (fourthTabAltFragment == null)
                        fourthTabAltFragment = new ShopFragment();
                }
                switchFragment(fragmentManager, fourthTabAltFragment);
                break;
        }
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH:
                // paused comes from the base activity; ticks are skipped while paused and on any
                // tab other than home.
                if (!paused) {
                    if (bottomNavigationBar.getCurrentSelectedPosition() == 0) {
                        if (app.getState().getSchemaVersion() == 2 && secondTabFragment != null)
                            secondTabFragment.refreshCountdown();
                        else if (app.getState().getSchemaVersion() == 4 && fourthTabFragment != null)
                            fourthTabFragment.tickCountdown();
                    }
                }
                break;
            case MSG_UPDATE_TAB:
                // The flag is cleared even while paused, so a tab update requested in the
                // background is dropped rather than reposted every second.
                app.setTabUpdatePending(false);
                if (!paused) {
                    // Home updates the message icon of the fragment for the current schema,
                    // positions 1 and 2 update their own icons, and any other position, which with
                    // four tabs means mine, updates the avatar.
                    if (bottomNavigationBar.getCurrentSelectedPosition() == 0) {
                        if (app.getState().getSchemaVersion() == 2 && secondTabFragment != null)
                            secondTabFragment.updateMessageIcon();
                        else if (app.getState().getSchemaVersion() == 4 && fourthTabFragment != null)
                            fourthTabFragment.updateMessageIcon();
                        else if (app.getState().getSchemaVersion() == 5 && fifthTabFragment != null)
                            fifthTabFragment.updateMessageIcon();
                    } else if (bottomNavigationBar.getCurrentSelectedPosition() == 1 && secondaryTabFragment != null)
                        secondaryTabFragment.refreshMessageIcon();
                    else if (bottomNavigationBar.getCurrentSelectedPosition() == 2 && fourthTabAltFragment != null)
                        fourthTabAltFragment.updateMessageIcon();
                    else if (thirdTabFragment != null)
                        thirdTabFragment.updateAvatar();
                }
                break;
            case MSG_RESET_10:
            case MSG_RESET_11:
            case MSG_RESET_12:
            case MSG_RESET_13:
            case MSG_RESET_14:
                resetStatus(msg.what);
                break;
            case MSG_FORCE_LOGIN:
                // Cleared so the next poll does not open the login page again.
                app.setReloginRequired(false);
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, LoginPage.class);
                startActivity(intent);
                Toast.makeText(context, R.string.relogin, Toast.LENGTH_LONG).show();
                break;
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a back press counts; repeats from holding the key are
        // ignored.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // First back press only shows a hint; a second one within two seconds exits
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                // A press at 10000 ms shows the hint; a second at 11500 ms, 1500 ms later, exits,
                // while one at 12500 ms shows the hint again.
                Toast.makeText(context, R.string.exit_app, Toast.LENGTH_LONG).show();
                lastBackPressTime = System.currentTimeMillis();
                // Returning before super keeps this press from reaching the default back handling.
                return false;
            }
            // Exit path: data is saved and the polling loop told to stop before the receiver is
            // removed, the database closed and the activity finished.
            PreferenceStore.saveUser(MainActivity.this.context, app.getMeasurement());
            PreferenceStore.saveSettings(MainActivity.this.context, app.getSettings());
            pollingRunning = false;
            new Thread() {
                public void run() {
                    FileUtils.deleteExpiredInDir(context, 9, 172800000L, 500);
                }
            }.start();
            unregisterScreenReceiver();
            SmokingDbHelper.getInstance(context).close();
            finish();
        }
        return super. dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(1);
        setContentView(R.layout.activity_main);

        messageHandler = new Handler(this);
        // State must be refreshed before the tabs are built, because the home tab's fragment
        // depends on the schema version.
        refreshAppState();
        // Baseline so refreshIfNeeded only syncs records after the step count actually changes.
        lastSyncValue = app.getState().getStepCount();

        registerScreenReceiver();

        bottomNavigationBar = (BottomNavigationBar)findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomNavigationBar.setBarBackgroundColor(R.color.commonBackground);
        bottomNavigationBar.setInActiveColor(R.color.gray);
        bottomNavigationBar.setTabSelectedListener(this);
        // The start position comes from getThreadCount of the settings and is passed to
        // onTabSelected below as well.
        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_home, R.string.home)).
                addItem(new BottomNavigationItem(R.drawable.ic_community, R.string.community)).
                addItem(new BottomNavigationItem(R.drawable.ic_buy, R.string.buy)).
                addItem(new BottomNavigationItem(R.drawable.ic_user, R.string.mine)).
                setFirstSelectedPosition(app.getSettings().getThreadCount());
        bottomNavigationBar.initialise();
        if (savedInstanceState != null) {
            // Hide fragments restored by the system so only the selected one is shown
            FragmentManager ft = getSupportFragmentManager();
            FragmentTransaction transaction = ft.beginTransaction();
            List<Fragment> fragmentList = ft.getFragments();
            for (Fragment fragment : fragmentList)
                if (fragment != null && !fragment.isHidden())
                    transaction.hide(fragment);
            transaction.commit();
        }
        // Called directly so the fragment for the start position is shown; after recreation
        // currentFragment is null, which is why restored fragments were hidden above.
        onTabSelected(app.getSettings().getThreadCount());

        // The flag keeps a second polling thread from starting while one is already running.
        if (!pollingRunning) {
            pollingRunning = true;
            startPollingThread();
        }
    }

    private void switchFragment(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding is skipped when the fragment to show is already the current one.
        if (currentFragment != null && currentFragment != fragment)
            transaction.hide(currentFragment);
        // Fragments are added once, tagged by class name for the lookups in onTabSelected, and
        // only shown or hidden after that.
        if (fragment.isAdded())
            transaction.show(fragment);
        else
            transaction.add(R.id.fl_container, fragment, fragment.getClass().getName());
        currentFragment = fragment;
        // commitAllowingStateLoss lets the switch go through even after the instance state has
        // been saved, where commit would throw.
        transaction.commitAllowingStateLoss();
    }

    private void startPollingThread() {
        new Thread() {
            @Override
            public void run() {
                // Once per second, post a message for every pending app event
                while (pollingRunning) {
                    try {
                        // An interrupt only logs and the loop carries on; it ends once
                        // pollingRunning is false.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // For schemas 2 and 4 the end time advances by one each second under the
                    // activity's lock, then the countdown message is posted.
                    if (app.getState().getSchemaVersion() == 4 || app.getState().getSchemaVersion() == 2) {
                        synchronized (MainActivity.this) {
                            app.getState().setEndTime(app.getState().getEndTime() + 1);
                        }
                        messageHandler.sendEmptyMessage(MSG_REFRESH);
                    }
                    // Each flag posts its message every second until handleMessage or resetStatus
                    // clears it.
                    if (app.isTabUpdatePending())
                        messageHandler.sendEmptyMessage(MSG_UPDATE_TAB);
                    if (app.isFullSyncPending())
                        messageHandler.sendEmptyMessage(MSG_RESET_10);
                    if (app.isNotificationSyncPending())
                        messageHandler.sendEmptyMessage(MSG_RESET_11);
                    if (app.isScheduleRefreshPending())
                        messageHandler.sendEmptyMessage(MSG_RESET_12);
                    if (app.isReminderSyncPending())
                        messageHandler.sendEmptyMessage(MSG_RESET_13);
                    if (app.isPlanSyncPending())
                        messageHandler.sendEmptyMessage(MSG_RESET_14);
                    if (app.isReloginRequired())
                        messageHandler.sendEmptyMessage(MSG_FORCE_LOGIN);
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshIfNeeded();
        // A stored depth that differs from the measurement sequence means the push alias is out of
        // date or an earlier update was rolled back; nothing is tried without a device token.
        if (app.getMeasurement().getSequence() != app.getSettings().getDepth() && !TextUtils.isEmpty(app.getDeviceToken()))
            updatePushAlias(app.getMeasurement().getSequence(), app.getSettings().getDepth());
    }

    public void refreshIfNeeded() {
        // Besides an explicit request, schema 2 state is refreshed when daysSinceString of its
        // stored note is non-zero.
        if (app.isStateRefreshPending() || (app.getState().getSchemaVersion() == 2 && AppUtils.daysSinceString(app.getState().getNote()) != 0)) {
            refreshAppState();

            // needsRefresh is cleared only after the home tab has been redrawn; on other tabs it
            // stays set until home is next selected.
            if (bottomNavigationBar.getCurrentSelectedPosition() == 0) {
                onTabSelected(0);
                needsRefresh = false;
            }
        }
        if (lastSyncValue != app.getState().getStepCount()) {
            lastSyncValue = app.getState().getStepCount();
            // Records are synced on a background thread with the current measurement and state.
            new Thread() {
                @Override
                public void run() {
                    ReminderScheduler.syncRecords(context, app.getMeasurement(), app.getState(), true);
                }
            }.start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent whose boolean extra exit is true closes this activity.
        if (intent != null && intent.getBooleanExtra("exit", false))
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop after its current sleep, then drops any messages it already
        // queued.
        pollingRunning = false;
        messageHandler.removeCallbacksAndMessages(null);
        unregisterScreenReceiver();
    }
}
