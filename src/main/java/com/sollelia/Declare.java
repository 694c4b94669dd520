package com.sollelia;

import android.app.Application;

import com.sollelia.model.CatalogEntry;
import com.sollelia.model.Measurement;
import com.sollelia.model.Session;
import com.sollelia.model.SyncSettings;

import java.util.List;
import java.util.TimeZone;

import app.db.SmokingDbHelper;
import picker.PhonePicker;
import util.AppUtils;
import util.PreferenceStore;
import util.VersionUpgrader;

/**
 * The application object. It holds what the screens share while the app runs: the signed-in user
 * ("currentuser", a Measurement), the settings ("currentsetting", a SyncSettings), the training
 * state (a Session that MainActivity rebuilds from the current record), the lists the last sync
 * brought, the WeChat helper and the flags one screen raises for another. Several getter names
 * hand out the same object; the callers use them interchangeably.
 */
public class Declare extends Application {
    /** Version as "major.minor"; VersionUpgrader and AppUtils compare it times 1000 (5.03 is 5030). */
    public static final String VERSION_NAME = "5.03";
    public static final String versionName = VERSION_NAME;
    /** DES keys: desKey for the login account, encryptKey for the user id (the server uses the same). */
    public static String desKey = "sollelia";
    public static String encryptKey = "sollelia";
    /** Sent as access_token by ApiRequest; set from the stored user and by each sign-on. */
    public static String accessToken = "";
    public static String currentUserName = "";
    /** True when this device keeps China time, so server dates need no conversion. */
    public static boolean E;

    private Measurement user;
    private SyncSettings settings;
    private Session state = new Session();
    private List<CatalogEntry> catalogEntries;
    private List activities;
    private PhonePicker wechat;

    /** Device token sent as device_token; stays empty while no push service registers one. */
    private String deviceToken = "";
    /** Channel sent as act_from. */
    private int actFrom = 0;

    private boolean forbidFlag;
    private boolean syncing;
    private boolean screenOff;
    private boolean needReschedule;
    private boolean uploadFailed;
    private boolean orderChanged;
    private boolean busy;
    private boolean signPageShown;
    private boolean tabUpdatePending;
    private boolean stateRefreshPending;
    private boolean reloginRequired;
    private boolean fullSyncPending;
    private boolean notificationSyncPending;
    private boolean scheduleRefreshPending;
    private boolean reminderSyncPending;
    private boolean planSyncPending;
    private boolean newMessages;
    private boolean pendingRefresh;
    private boolean messagePending;
    private boolean synced;
    private int newsignShopKey;
    private int newsignActivityKey;
    private int newsignNewsKey;

    @Override
    public void onCreate() {
        super.onCreate();
        // The shared helper keeps the context of its first call: the application's.
        SmokingDbHelper.getInstance(this);
        // Migrations rewrite stored preferences, so they run before the settings are read.
        VersionUpgrader.upgradeIfNeeded(this);
        settings = PreferenceStore.loadSettings(this);
        if (settings == null) {
            settings = new SyncSettings();
        }
        user = PreferenceStore.loadUser(this);
        if (user == null) {
            user = PreferenceStore.createDefaultUser(this);
        }
        accessToken = user.getFormula();
        currentUserName = user.getName();
        E = TimeZone.getDefault().getRawOffset() == TimeZone.getTimeZone("Asia/Shanghai").getRawOffset();
        wechat = new PhonePicker(this);
    }

    // The signed-in user.
    public Measurement getMeasurement() { return user; }
    public Measurement getUserInfo() { return user; }
    public Measurement getCurrentUser() { return user; }
    public Measurement getLoginUser() { return user; }
    public Measurement getProfile() { return user; }
    public Measurement getUserProfile() { return user; }
    public Measurement getSmokeProfile() { return user; }
    public Measurement getStats() { return user; }
    public void setUser(Measurement user) { this.user = user; }

    /** Shop pages ask for sign-in when the user has no bound account. */
    public boolean needsLogin() { return !AppUtils.hasAnyContact(user); }

    // The settings.
    public SyncSettings getSettings() { return settings; }
    public SyncSettings getSyncSettings() { return settings; }
    public SyncSettings getConfig() { return settings; }
    public SyncSettings getAppState() { return settings; }
    public SyncSettings getWsrInfo() { return settings; }
    public SyncSettings getMessages() { return settings; }
    public SyncSettings getUserSettings() { return settings; }
    public void saveSettings() { PreferenceStore.saveSettings(this, settings); }

    // The training state.
    public Session getState() { return state; }
    public Session getRecordState() { return state; }
    public Session getAccount() { return state; }
    public Session getSession() { return state; }
    public Session getPlan() { return state; }
    public Session getPreferences() { return state; }
    public Session getCurrentRecord() { return state; }
    public Session getQuitRecord() { return state; }
    public Session getJieyanInfo() { return state; }
    public Session getTraining() { return state; }
    public Session getTrainingInfo() { return state; }
    public Session getUserStats() { return state; }
    public Session getCigaretteRecords() { return state; }
    public Session getPlanSettings() { return state; }

    // What the last sync brought: open survey questions and events.
    public List<CatalogEntry> getCatalogEntries() { return catalogEntries; }
    public void setCatalogEntries(List list) { catalogEntries = list; }
    public List getFilterSettings() { return activities; }
    public void setActivities(List list) { activities = list; }

    // The WeChat helper (sign-in, pay, share).
    public PhonePicker getPhonePicker() { return wechat; }
    public PhonePicker getWxManager() { return wechat; }
    public PhonePicker getNetwork() { return wechat; }
    public PhonePicker getWechatHelper() { return wechat; }
    public PhonePicker getShareManager() { return wechat; }
    public PhonePicker l() { return wechat; }

    // Device token and channel sent with requests.
    public String getDeviceToken() { return deviceToken; }
    public String e() { return deviceToken; }
    public String getClientId() { return deviceToken; }
    public String getNickname() { return deviceToken; }
    public String getSessionId() { return deviceToken; }
    public String getSessionKey() { return deviceToken; }
    public String getSessionToken() { return deviceToken; }
    public String getToken() { return deviceToken; }
    public int getClientSecret() { return actFrom; }
    public int getClientVersion() { return actFrom; }
    public String getNewVersion() { return VERSION_NAME; }

    // Set from the server's forbid flag, and when it answers that this user may not post or send
    // (result code 2).
    public void setForbidFlag(boolean value) { forbidFlag = value; }
    public void setAutoUpdate(boolean value) { forbidFlag = value; }
    public void setBanned(boolean value) { forbidFlag = value; }
    public void setChatBanned(boolean value) { forbidFlag = value; }
    public void setAccountLocked(boolean value) { forbidFlag = value; }
    public void setPostLocked(boolean value) { forbidFlag = value; }
    public void setLoginRequired(boolean value) { forbidFlag = value; }
    public void setBlocked(boolean value) { forbidFlag = value; }
    public void setRestricted(boolean value) { forbidFlag = value; }
    public boolean isBanned() { return forbidFlag; }
    public boolean isChatBanned() { return forbidFlag; }
    public boolean isAccountLocked() { return forbidFlag; }
    public boolean isPostLocked() { return forbidFlag; }
    public boolean isLoginRequired() { return forbidFlag; }

    // New data arrived: MainActivity refreshes the shown tab.
    public void setDataChanged(boolean value) { tabUpdatePending = value; }
    public void setTabUpdatePending(boolean value) { tabUpdatePending = value; }
    public boolean isTabUpdatePending() { return tabUpdatePending; }

    // The plan, the records or the day changed: MainActivity rebuilds the training state.
    public void setStateRefreshPending(boolean value) { stateRefreshPending = value; }
    public void setNeedsRefresh(boolean value) { stateRefreshPending = value; }
    public void setPlanChanged(boolean value) { stateRefreshPending = value; }
    public void setRefreshFlag(boolean value) { stateRefreshPending = value; }
    public void setDayElapsed(boolean value) { stateRefreshPending = value; }
    public boolean isStateRefreshPending() { return stateRefreshPending; }

    // The server holds newer records than this device: MainActivity asks to sign in again.
    public void setRefreshRequired(boolean value) { reloginRequired = value; }
    public void setReloginRequired(boolean value) { reloginRequired = value; }
    public boolean isReloginRequired() { return reloginRequired; }

    // Messages fetched at sign-in: the message centre reloads.
    public void setHasNewMessages(boolean value) { newMessages = value; }
    public void setNeedRefreshMessages(boolean value) { newMessages = value; }
    public boolean needRefreshMessages() { return newMessages; }

    // The user's shop orders changed (an order placed, or the user changed).
    public void setOrderChanged(boolean value) { orderChanged = value; }
    public void setShopOrderUpdated(boolean value) { orderChanged = value; }
    public void setLoggedIn(boolean value) { orderChanged = value; }
    public boolean hasNewOrder() { return orderChanged; }

    // Syncs MainActivity's polling loop runs while their flag is set.
    public void setFullSyncPending(boolean value) { fullSyncPending = value; }
    public boolean isFullSyncPending() { return fullSyncPending; }
    public void setNotificationSyncPending(boolean value) { notificationSyncPending = value; }
    public boolean isNotificationSyncPending() { return notificationSyncPending; }
    public void setScheduleRefreshPending(boolean value) { scheduleRefreshPending = value; }
    public boolean isScheduleRefreshPending() { return scheduleRefreshPending; }
    public void setReminderSyncPending(boolean value) { reminderSyncPending = value; }
    public boolean isReminderSyncPending() { return reminderSyncPending; }
    public void setPlanSyncPending(boolean value) { planSyncPending = value; }
    public boolean isPlanSyncPending() { return planSyncPending; }

    // New chat messages waiting for the open chat screens to poll them.
    public void setPendingRefresh(boolean value) { pendingRefresh = value; }
    public boolean hasPendingRefresh() { return pendingRefresh; }
    public void setMessagePending(boolean value) { messagePending = value; }
    public boolean isMessagePending() { return messagePending; }
    public void setSynced(boolean value) { synced = value; }
    public boolean isSynced() { return synced; }

    public void setSyncing(boolean value) { syncing = value; }
    public boolean isSyncing() { return syncing; }
    public void setUploadFailed(boolean value) { uploadFailed = value; }
    public boolean isUploadFailed() { return uploadFailed; }
    public boolean isBusy() { return busy; }
    public boolean isSignPageShown() { return signPageShown; }
    public void setScreenOff(boolean value) { screenOff = value; }
    public void setNeedReschedule(boolean value) { needReschedule = value; }

    // The newest shop, event and news ids the server reported; the settings keep the ones read.
    public void setNewsignShopKey(int value) { newsignShopKey = value; }
    public void setNewsignActivityKey(int value) { newsignActivityKey = value; }
    public void setNewsignNewsKey(int value) { newsignNewsKey = value; }
    public int getLatestEventId() { return newsignActivityKey; }
    public int getLatestNewsId() { return newsignNewsKey; }
}
