/*
 * Keeps the current user and the app settings in two private SharedPreferences files,
 * "currentuser" and "currentsetting", and maps each stored key to one property of a Measurement or
 * SyncSettings object. loadUser and loadSettings read each key with a fallback default, so a first
 * launch still yields a filled object; saveUser and saveSettings write the same keys back through
 * one editor and apply. The key-to-property pairs in each load method must match those in its save
 * method, or a value is read into a different field than it was written from. createDefaultUser
 * builds a blank user without touching storage, and resetAllData wipes the local tables and zeroes
 * counters on the shared settings and on the given user.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollelia.Declare;
import com.sollelia.model.Measurement;
import com.sollelia.model.SyncSettings;

import app.db.CollectStore;
import app.db.CravingDao;
import app.db.FriendListDao;
import app.db.FriendMessageDao;
import app.db.NoticeDao;
import app.db.ReceiverAddressDao;
import app.db.RemarkUserDao;
import app.db.ReplyDao;
import app.db.RtPhotoDao;
import app.db.SmokePlanTimeDao;
import app.db.SmokeQtyDao;
import app.db.TribeDao;
import app.db.UserListStore;
import app.db.UserMessageDao;

public abstract class PreferenceStore {
    /**
     * Builds an in-memory user with zeros, empty strings and false, apart from a name from
     * AppUtils.getRandomName; no preferences are read or written. It does not call setTitle,
     * setDescription or setRemark, which loadUser fills from weiboUID, tencentOpenId and
     * weixinOpenId, so those keep whatever the Measurement constructor gives them.
     */
    public static Measurement createDefaultUser(Context context) {
        Measurement user = new Measurement();
        user.setSequence(0);
        user.setName(AppUtils.getRandomName(context));
        user.setQuality(0);
        user.setSampleSize(0);
        user.setAverage(0);
        user.setDeviation(0);
        user.setMinimum(0);
        user.setMax(0);
        user.setUnitSymbol("");
        user.setCount(0);
        user.setStatus("");
        user.setVersion(0);
        user.setLabel("");
        user.setChecksum(0);
        user.setComment("");
        user.setErrorCode(0);
        user.setSource("");
        user.setCategory("");
        user.setSubject("");
        user.setNote("");
        user.setOwner("");  // tencentUserName
        user.setTag("");     // weixinUserName
        user.setZone("");
        user.setUnit("");
        user.setBaseline(0);
        user.setCycle(0);
        user.setDimension(0);
        user.setScale(0);
        user.setFormula("");
        user.setNote("");
        user.setOwner("");
        user.setTag("");
        user.setValid(false);
        user.setTimestamp(0);
        user.setLocked(false);
        return user;
    }

    /**
     * Each getter's second argument applies only while the key has never been written; e.g. a
     * fresh install gets sleep times "23:00" to "07:00", selectedWsr -1 and the four
     * survivorListColor values 1, 2, 3 and 0.
     */
    public static SyncSettings loadSettings(Context context) {
        try {
            // saveSettings opens the same file name, so a rename must be made in both places or
            // saved settings stop being found.
            SharedPreferences prefs = context.getSharedPreferences("currentsetting", Context.MODE_PRIVATE);
            SyncSettings settings = new SyncSettings();
            settings.setCreatedAt(prefs.getLong("preProgramStartMs", 0));
            // The fallback here is -1 rather than the 0 used by most int keys, so a never-written
            // value reads differently from a stored 0.
            settings.setOwner(prefs.getInt("selectedWsr", -1));
            settings.setLabel(prefs.getString("sleepBeginTime", "23:00"));
            settings.setDescription(prefs.getString("sleepEndTime", "07:00"));
            settings.setMode(prefs.getInt("trainingButtonSound", 1));
            // sendFailMessageTimeMs goes to fileId and sendSuccessMessageTimeMs to offset;
            // saveSettings writes these two in the other order but with the same pairing, and only
            // the pairing matters.
            settings.setFileId(prefs.getLong("sendFailMessageTimeMs", 0));
            settings.setOffset(prefs.getLong("sendSuccessMessageTimeMs", 0));
            settings.setStartTime(prefs.getLong("clickAdsWallTimems", 0));
            settings.setEndTime(prefs.getLong("clickTaobaoShopTimeMs", 0));
            settings.setActive(prefs.getBoolean("sleepTimeIsOk", false));
            settings.setState(prefs.getInt("waitViewFriendMessageQty", 0));
            settings.setPaused(prefs.getBoolean("viewReplyRtSortAsc", true));
            settings.setFilter(prefs.getString("guideShow", ""));
            settings.setDepth(prefs.getInt("pushAliasUserId", 0));
            // The five acceptNotification flags default to true, so they read as on until a false
            // value has been saved.
            settings.setCompress(prefs.getBoolean("acceptNotificationMessageFriend", true));
            settings.setFollowLinks(prefs.getBoolean("acceptNotificationMessageStranger", true));
            settings.setRecursive(prefs.getBoolean("acceptNotificationRtReply", true));
            settings.setVerifyChecksum(prefs.getBoolean("acceptNotificationRtAtUser", true));
            settings.setOverwrite(prefs.getBoolean("acceptNotificationRtAtAllfriends", true));
            settings.setNotify(prefs.getBoolean("isNotShowImageInRt", false));
            settings.setVerbose(prefs.getBoolean("shieldShareRt", false));
            settings.setLevel(prefs.getInt("survivorUserMenuType", 0));
            settings.setTemplate(prefs.getString("trainingJieyanBackImageFileName", ""));
            settings.setIgnoreErrors(prefs.getBoolean("trainingJieyanTextCustomizePosition", false));
            settings.setWidth(prefs.getInt("trainingJieyanTextCustomizePositionTop", 0));
            settings.setHeight(prefs.getInt("trainingJieyanTextCustomizePositionLeft", 0));
            settings.setTag(prefs.getString("trainingKongyanBackImageFileName", ""));
            settings.setAutoSave(prefs.getBoolean("trainingKongyanTextCustomizePosition", false));
            settings.setRetryLimit(prefs.getInt("trainingKongyanTextCustomizePositionTop", 0));
            settings.setTimeout(prefs.getInt("trainingKongyanTextCustomizePositionLeft", 0));
            settings.setMaxConnections(prefs.getInt("newsignShopKey", 0));
            settings.setBufferSize(prefs.getInt("newsignActivityKey", 0));
            settings.setPollInterval(prefs.getInt("newsignNewsKey", 0));
            settings.setLastSync(prefs.getLong("forbidkeyUpdateTimeMs", 0));
            settings.setCacheSize(prefs.getInt("waitViewNoticeQty", 0));
            settings.setPriority(prefs.getInt("lastServerNoticeMaxId", 0));
            settings.setThreadCount(prefs.getInt("mainformFirstSelectedPosition", 0));
            settings.setQuota(prefs.getLong("nextAdSplashMs", 0));
            // acceptedAgreement defaults to false, so it reads as not accepted until a saved true
            // exists.
            settings.setRetryOnFailure(prefs.getBoolean("acceptedAgreement", false));
            settings.setBatchSize(prefs.getInt("newUserMessageQty", 0));
            settings.setDryRun(prefs.getBoolean("recalculateNextSmokeingTime", false));
            settings.setEncrypt(prefs.getBoolean("constantCustomizePlanSmokingTime", false));
            settings.setSkipHidden(prefs.getBoolean("draftSentAutoDelete", true));
            settings.setSourceUrl(prefs.getString("friendMessageBackImageFileName", ""));
            settings.setServerName(prefs.getString("survivorMessageBackImageFileName", ""));
            settings.setDestinationPath(prefs.getString("tribeMessageBackImageFileName", ""));
            settings.setProxyHost(prefs.getString("mgroupMessageBackImageFileName", ""));
            settings.setStrictMode(prefs.getBoolean("trainingShareFormatUsed", false));
            settings.setShowProgress(prefs.getBoolean("trainingJieyanCDHealthShowTotal", true));
            settings.setPort(prefs.getInt("survivorListColorCurrent", 1));
            settings.setMaxRetries(prefs.getInt("survivorListColorFail", 2));
            settings.setAttributes(prefs.getInt("survivorListColorCloseSuccess", 3));
            settings.setChunkSize(prefs.getInt("survivorListColorCloseFail", 0));
            // Unlike most int keys this one falls back to 2, not 0.
            settings.setPermissions(prefs.getInt("trainingJieyanCDSaveDataType", 2));
            return settings;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern as loadSettings over the "currentuser" file: each key fills one Measurement
     * setter, mostly with 0, an empty string or false as fallback.
     */
    public static Measurement loadUser(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("currentuser", Context.MODE_PRIVATE);
            Measurement user = new Measurement();
            user.setFormula(prefs.getString("accessToken", ""));
            user.setSequence(prefs.getInt("userId", 0));
            // With no stored userName a fresh random name is generated on every call, so two loads
            // before the first saveUser can return different names.
            user.setName(prefs.getString("userName", AppUtils.getRandomName(context)));
            user.setQuality(prefs.getInt("skYear", 0));
            user.setSampleSize(prefs.getInt("skQty", 0));
            // skPrice and skTarContent are read with getFloat to match the putFloat in saveUser;
            // reading them with another getter would throw and make the whole load return null.
            user.setAverage(prefs.getFloat("skPrice", 0));
            user.setDeviation(prefs.getFloat("skTarContent", 0));
            user.setMinimum(prefs.getInt("userSex", 0));
            user.setMax(prefs.getInt("age", 0));
            user.setUnitSymbol(prefs.getString("birthDate", ""));
            user.setCount(prefs.getInt("countryId", 0));
            user.setStatus(prefs.getString("countryName", ""));
            user.setVersion(prefs.getInt("provinceId", 0));
            user.setLabel(prefs.getString("provinceName", ""));
            user.setChecksum(prefs.getInt("cityId", 0));
            user.setComment(prefs.getString("cityName", ""));
            user.setErrorCode(prefs.getInt("townId", 0));
            user.setSource(prefs.getString("townName", ""));
            user.setCategory(prefs.getString("headPhotoFileName", ""));
            user.setSubject(prefs.getString("userCd", ""));
            user.setTitle(prefs.getString("weiboUID", ""));
            user.setNote(prefs.getString("weiboUserName", ""));
            user.setDescription(prefs.getString("tencentOpenId", ""));  // tencentOpenId
            user.setOwner(prefs.getString("tencentUserName", ""));  // tencentUserName
            user.setRemark(prefs.getString("weixinOpenId", ""));    // weixinOpenId
            user.setTag(prefs.getString("weixinUserName", ""));     // weixinUserName
            user.setZone(prefs.getString("userDescription", ""));
            user.setUnit(prefs.getString("viewUserBackPhotoFileName", ""));
            user.setBaseline(prefs.getInt("strangerMessageRejectFlg", 0));
            user.setCycle(prefs.getInt("atAllfriendsRejectFlg", 0));
            user.setDimension(prefs.getInt("userType", 0));
            user.setScale(prefs.getInt("survivorId", 0));
            user.setValid(prefs.getBoolean("memberUser", false));
            user.setTimestamp(prefs.getLong("syncSmokeQtyDataTimeMs", 0));
            user.setLocked(prefs.getBoolean("openHiddenTrainingLevel", false));
            return user;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes each SyncSettings property under the key loadSettings reads it from, all through one
     * editor so the changes are applied together.
     */
    public static boolean saveSettings(Context context, SyncSettings settings) {
        try {
            // The puts are only staged on the editor; readers of the file see none of them until
            // apply runs.
            SharedPreferences.Editor editor = context.getSharedPreferences("currentsetting", Context.MODE_PRIVATE).edit();
            editor.putLong("preProgramStartMs", settings.getCreatedAt());
            editor.putInt("selectedWsr", settings.getOwner());
            editor.putString("sleepBeginTime", settings.getLabel());
            editor.putString("sleepEndTime", settings.getDescription());
            editor.putInt("trainingButtonSound", settings.getMode());
            editor.putLong("sendSuccessMessageTimeMs", settings.getOffset());
            editor.putLong("sendFailMessageTimeMs", settings.getFileId());
            editor.putLong("clickAdsWallTimems", settings.getStartTime());
            editor.putLong("clickTaobaoShopTimeMs", settings.getEndTime());
            editor.putBoolean("sleepTimeIsOk", settings.getActive());
            editor.putInt("waitViewFriendMessageQty", settings.getState());
            editor.putBoolean("viewReplyRtSortAsc", settings.getPaused());
            editor.putString("guideShow", settings.getFilter());
            editor.putInt("pushAliasUserId", settings.getDepth());
            editor.putBoolean("acceptNotificationMessageFriend", settings.getCompress());
            editor.putBoolean("acceptNotificationMessageStranger", settings.getFollowLinks());
            editor.putBoolean("acceptNotificationRtReply", settings.getRecursive());
            editor.putBoolean("acceptNotificationRtAtUser", settings.getVerifyChecksum());
            editor.putBoolean("acceptNotificationRtAtAllfriends", settings.getOverwrite());
            editor.putBoolean("isNotShowImageInRt", settings.getNotify());
            editor.putBoolean("shieldShareRt", settings.getVerbose());
            editor.putInt("survivorUserMenuType", settings.getLevel());
            editor.putString("trainingJieyanBackImageFileName", settings.getTemplate());
            editor.putBoolean("trainingJieyanTextCustomizePosition", settings.getIgnoreErrors());
            editor.putInt("trainingJieyanTextCustomizePositionTop", settings.getWidth());
            editor.putInt("trainingJieyanTextCustomizePositionLeft", settings.getHeight());
            editor.putString("trainingKongyanBackImageFileName", settings.getTag());
            editor.putBoolean("trainingKongyanTextCustomizePosition", settings.getAutoSave());
            editor.putInt("trainingKongyanTextCustomizePositionTop", settings.getRetryLimit());
            editor.putInt("trainingKongyanTextCustomizePositionLeft", settings.getTimeout());
            editor.putInt("newsignShopKey", settings.getMaxConnections());
            editor.putInt("newsignActivityKey", settings.getBufferSize());
            editor.putInt("newsignNewsKey", settings.getPollInterval());
            editor.putLong("forbidkeyUpdateTimeMs", settings.getLastSync());
            editor.putInt("waitViewNoticeQty", settings.getCacheSize());
            editor.putInt("lastServerNoticeMaxId", settings.getPriority());
            editor.putInt("mainformFirstSelectedPosition", settings.getThreadCount());
            editor.putLong("nextAdSplashMs", settings.getQuota());
            editor.putBoolean("acceptedAgreement", settings.getRetryOnFailure());
            editor.putInt("newUserMessageQty", settings.getBatchSize());
            editor.putBoolean("recalculateNextSmokeingTime", settings.getDryRun());
            editor.putBoolean("constantCustomizePlanSmokingTime", settings.getEncrypt());
            editor.putBoolean("draftSentAutoDelete", settings.getSkipHidden());
            editor.putString("friendMessageBackImageFileName", settings.getSourceUrl());
            editor.putString("survivorMessageBackImageFileName", settings.getServerName());
            editor.putString("tribeMessageBackImageFileName", settings.getDestinationPath());
            editor.putString("mgroupMessageBackImageFileName", settings.getProxyHost());
            editor.putBoolean("trainingShareFormatUsed", settings.getStrictMode());
            editor.putBoolean("trainingJieyanCDHealthShowTotal", settings.getShowProgress());
            editor.putInt("survivorListColorCurrent", settings.getPort());
            editor.putInt("survivorListColorFail", settings.getMaxRetries());
            editor.putInt("survivorListColorCloseSuccess", settings.getAttributes());
            editor.putInt("survivorListColorCloseFail", settings.getChunkSize());
            editor.putInt("trainingJieyanCDSaveDataType", settings.getPermissions());
            // apply updates the in-memory preferences at once and writes the file in the
            // background, so a true result means the edit was queued, not that the disk write
            // finished.
            editor.apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes each Measurement property under the key loadUser reads it from; e.g. the access token
     * comes from getFormula and the user id from getSequence.
     */
    public static boolean saveUser(Context context, Measurement user) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("currentuser", Context.MODE_PRIVATE).edit();
            editor.putString("accessToken", user.getFormula());
            editor.putInt("userId", user.getSequence());
            editor.putString("userName", user.getName());
            editor.putInt("skYear", user.getQuality());
            editor.putInt("skQty", user.getSampleSize());
            editor.putFloat("skPrice", user.getAverage());
            editor.putFloat("skTarContent", user.getDeviation());
            // Keys are put in a different order than loadUser reads them (age before userSex, the
            // tencent keys before the weibo keys); order inside one editor has no effect, only the
            // key-to-getter pairing does.
            editor.putInt("age", user.getMax());
            editor.putString("birthDate", user.getUnitSymbol());
            editor.putInt("countryId", user.getCount());
            editor.putString("countryName", user.getStatus());
            editor.putInt("provinceId", user.getVersion());
            editor.putString("provinceName", user.getLabel());
            editor.putInt("cityId", user.getChecksum());
            editor.putString("cityName", user.getComment());
            editor.putInt("townId", user.getErrorCode());
            editor.putString("townName", user.getSource());
            editor.putString("headPhotoFileName", user.getCategory());
            editor.putString("userCd", user.getSubject());
            editor.putString("tencentOpenId", user.getDescription());      // tencentOpenId
            editor.putString("tencentUserName", user.getOwner());      // tencentUserName
            editor.putString("weiboUID", user.getTitle());
            editor.putString("weiboUserName", user.getNote());
            editor.putString("weixinOpenId", user.getRemark());        // weixinOpenId
            editor.putString("weixinUserName", user.getTag());       // weixinUserName
            editor.putInt("userSex", user.getMinimum());
            editor.putString("userDescription", user.getZone());
            editor.putString("viewUserBackPhotoFileName", user.getUnit());
            editor.putInt("strangerMessageRejectFlg", user.getBaseline());
            editor.putInt("atAllfriendsRejectFlg", user.getCycle());
            editor.putInt("userType", user.getDimension());
            editor.putInt("survivorId", user.getScale());
            // memberUser and syncSmokeQtyDataTimeMs are the two fields resetAllData clears on the
            // user, so they reach storage only when this method is called afterwards.
            editor.putBoolean("memberUser", user.getValid());
            editor.putLong("syncSmokeQtyDataTimeMs", user.getTimestamp());
            editor.putBoolean("openHiddenTrainingLevel", user.getLocked());
            editor.apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Clears the locally stored data of the current user and resets the related counters.
    public static void resetAllData(Context context, Measurement user) {
        // The cast requires the application object to be a Declare; any other application type
        // throws ClassCastException, which this method does not catch.
        SyncSettings settings = ((Declare)context.getApplicationContext()).getSettings();
        ((Declare)context.getApplicationContext()).setLoggedIn(false);
        // There is no try/catch in this method, so if any clear step throws, every step after it
        // is skipped and those tables keep their rows.
        ReplyDao replyDao = new ReplyDao(context);
        replyDao.deleteRtsByType(2, -1);
        replyDao.deleteRtsByType(1, -1);
        RtPhotoDao rtPhotoDao = new RtPhotoDao(context);
        rtPhotoDao.clear();
        RecordHelper.clearAllRecords(context);
        CravingDao cravingDao = new CravingDao(context);
        cravingDao.clearCravings();
        FriendListDao friendsDao = new FriendListDao(context);
        friendsDao.clearFriends();
        FriendMessageDao messagesDao = new FriendMessageDao(context);
        messagesDao.clearAll();
        // setState pairs with the waitViewFriendMessageQty key, so zeroing it right after the
        // friend messages are cleared keeps that count matching the emptied table; the change is
        // made only on the settings object, and this method does not call saveSettings.
        settings.setState(0);
        IdCache.clearAll(context, false, 0, null, null);
        RemarkUserDao remarkUserDao = new RemarkUserDao(context);
        remarkUserDao.clear();
        UserListStore usersReplyDao = new UserListStore(context);
        usersReplyDao.clearUsers();
        ReceiverAddressDao receiverAddressDao = new ReceiverAddressDao(context);
        receiverAddressDao.clear();
        CollectStore collectDao = new CollectStore(context);
        collectDao.deleteAll();
        FileUtils.clearDir(context, 0);
        NoticeDao noticeDao = new NoticeDao(context);
        noticeDao.clear();
        // cacheSize and priority pair with waitViewNoticeQty and lastServerNoticeMaxId, so both
        // notice values go to 0 together with the notice table clear just above.
        settings.setCacheSize(0);
        settings.setPriority(0);
        UserMessageDao userMessagesDao = new UserMessageDao(context);
        userMessagesDao.clearMessages();
        // batchSize pairs with newUserMessageQty and is zeroed right after the user messages are
        // cleared.
        settings.setBatchSize(0);
        TribeDao groupsDao = new TribeDao(context);
        groupsDao.clearTribes();
        // These fields map to memberUser and syncSmokeQtyDataTimeMs; only the passed object
        // changes, as this method does not call saveUser.
        user.setValid(false);
        user.setTimestamp(0);
        SmokeQtyDao smokeQtyDao = new SmokeQtyDao(context);
        smokeQtyDao.clearSmokeQtys();
        SmokePlanTimeDao smokePlanTimeDao = new SmokePlanTimeDao(context);
        smokePlanTimeDao.clearPlanTimes();
        // Schedules are reset last, after the smoke quantity and plan time tables have been
        // emptied.
        ReminderScheduler.resetSchedules(context);
    }
}
