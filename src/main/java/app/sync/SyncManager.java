/*
 * Synchronizes local data with the server through the Declare application object.
 * startBackgroundSync, gated by the retry setting and the syncing flag, starts a thread that
 * either registers a user (when the sequence is 0) or reports the user online. After that it pulls
 * system data and new messages once enough time has passed since the createdAt stamp. The sync
 * methods return false on any exception. Otherwise they store fetched items through DAOs, drop ids
 * already in IdCache, and raise counters in the settings along with the data-changed flag.
 * onAppBackgrounded clears the syncing flag, saves user and settings, and may start a record sync.
 */
package app.sync;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import app.api.ImageDownloader;
import app.api.MessageListRequest;
import app.api.NewMessageRequest;
import app.api.SystemDataRequest;
import app.api.UserOnlineRequest;
import app.db.CollectStore;
import app.db.ForbiddenKeywordDao;
import app.db.FriendMessageDao;
import app.db.NoticeDao;
import app.db.ReplyDao;
import app.db.RtGroupStatusDao;
import app.db.UserMessageDao;
import app.message.request.GetFriendMessagesRequest;
import app.rt.CollectRtRequest;
import app.user.AddUser;
import app.user.GetUserInfo;

import com.sollelia.Declare;
import com.sollelia.model.Alert;
import com.sollelia.model.Measurement;
import com.sollelia.model.Message2;
import com.sollelia.model.PlayerProfile;
import com.sollelia.model.TrainingLog;

import util.AppUtils;
import util.FileUtils;
import util.IdCache;
import util.ItemListHelper;
import util.PreferenceStore;
import util.PromotionHelper;
import util.RecordHelper;
import util.ReminderScheduler;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncManager {
    /**
     * Sends the measurement statistics, step count, last reminder timestamp and stored notice id.
     * A nonzero result code skips all saving but still returns true, so the return value reports
     * only whether an exception was thrown.
     */
    public static boolean syncUpdates(Context context, Declare declare) {
        try {
            Measurement measurement = declare.getMeasurement();
            long lastTimestamp = ReminderScheduler.getLastTimestamp(declare.getAccount());
            NewMessageRequest newMessageRequest = new NewMessageRequest(context);
            if (newMessageRequest.requestAllNewMessage(measurement.getMinimum(), measurement.getMax(), measurement.getQuality(), measurement.getSampleSize(), measurement.getAverage(), measurement.getDeviation(), declare.getAccount().getStepCount(), lastTimestamp, declare.getSettings().getPriority()) == 0) {
                if (newMessageRequest.getFriendMessageTotal() > 0) {
                    saveEntries(context, declare, newMessageRequest.getFriendMessages());
                }
                if (newMessageRequest.getMessageCount() > 0) {
                    saveMessages(context, declare, newMessageRequest.getMessages());
                }
                if (newMessageRequest.getNoticeTotal() > 0) {
                    new NoticeDao(context).saveAll(newMessageRequest.getNotices());
                    // The cache-size counter grows by the notice total only when a notice id was
                    // already stored; while priority is still 0, notices are saved without being
                    // counted.
                    if (declare.getSettings().getPriority() > 0) {
                        declare.getSettings().setCacheSize(newMessageRequest.getNoticeTotal() + declare.getSettings().getCacheSize());
                        declare.setDataChanged(true);
                    }
                }
                // Stored after saving, so the next call passes the server's highest notice id to
                // requestAllNewMessage.
                declare.getSettings().setPriority(newMessageRequest.getServerMaxNoticeId());
            }
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean syncProfile(Context context, Declare declare) {
        // Written before the request and even when it fails, so startBackgroundSync measures its
        // 20-second spacing from this attempt.
        declare.getSettings().setCreatedAt(System.currentTimeMillis());
        try {
            Measurement measurement = declare.getMeasurement();
            long lastUpdatedAt = declare.getSettings().getLastSync();
            long lastTimestamp = ReminderScheduler.getLastTimestamp(declare.getAccount());
            SystemDataRequest systemDataRequest = new SystemDataRequest();
            if (systemDataRequest.requestAllNewSystemData(measurement.getMinimum(), measurement.getMax(), measurement.getQuality(), measurement.getSampleSize(), measurement.getAverage(), measurement.getDeviation(), declare.getAccount().getStepCount(), lastTimestamp, lastUpdatedAt) == 0) {
                // A zero activity total clears the stored activities. A zero survey total clears
                // the catalog entries instead. Ads are left untouched when none arrive.
                if (systemDataRequest.getActivityTotal() > 0) {
                    declare.setActivities(systemDataRequest.getActivities());
                } else {
                    declare.setActivities(null);
                }
                if (systemDataRequest.getSurveyQuestionTotal() > 0) {
                    ItemListHelper.refreshList(context, systemDataRequest.getSurveyQuestions());
                } else {
                    declare.setCatalogEntries(null);
                }
                if (systemDataRequest.getAdTotal() > 0) {
                    PromotionHelper.syncSelection(context, systemDataRequest.getAds());
                }
                if (systemDataRequest.getForbidKeyTotal() > 0) {
                    new ForbiddenKeywordDao(context).saveKeywords(systemDataRequest.getForbidKeys());
                    // lastSync moves only forward, to the latest expiry among the received
                    // keywords; it is sent as lastUpdatedAt on the next call.
                    for (Alert alert : (List<Alert>) systemDataRequest.getForbidKeys()) {
                        if (alert.getExpiresAt() > declare.getSettings().getLastSync()) {
                            declare.getSettings().setLastSync(alert.getExpiresAt());
                        }
                    }
                }
                RtGroupStatusDao rtGroupStatusDao = new RtGroupStatusDao(context);
                if (systemDataRequest.getRtGroupStatusTotal() > 0) {
                    rtGroupStatusDao.saveAll(systemDataRequest.getRtGroupStatuses());
                } else {
                    // Called with null when the total is zero, so the status store is written on
                    // every successful response.
                    rtGroupStatusDao.saveAll(null);
                }
            }
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean syncNotifications(Context context, Declare declare) {
        try {
            MessageListRequest messageListRequest = new MessageListRequest(context);
            // Saves only when the fetch returned 0 and at least one message.
            if (messageListRequest.fetchNewMessages() == 0 && messageListRequest.getMessageCount() > 0) {
                saveMessages(context, declare, messageListRequest.getMessages());
            }
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public static void refreshSchedule(Context context, Declare declare) {
        int sequence = declare.getMeasurement().getSequence();
        GetFriendMessagesRequest getFriendMessagesRequest = new GetFriendMessagesRequest(sequence);
        // Unlike the sync methods, this has no try block, so any exception from the request or the
        // save reaches the caller.
        if (getFriendMessagesRequest.getFriendMessages(-1, -1, -1, sequence, 0, 200) == 0 && getFriendMessagesRequest.getTotalResult() > 0) {
            saveEntries(context, declare, getFriendMessagesRequest.getMessages());
        }
    }

    private static void saveEntries(Context context, Declare declare, List<TrainingLog> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // Walks backwards so that removing an item does not shift the indexes still to be visited;
        // the caller's list is changed in place.
        for (int size = list.size() - 1; size >= 0; size--) {
            if (IdCache.containsId(context, list.get(size).getReps())) {
                list.remove(size);
            }
        }
        if (list.size() == 0) {
            return;
        }
        FriendMessageDao friendMessageDao = new FriendMessageDao(context);
        for (int i = 0; i < list.size(); i++) {
            TrainingLog trainingLog = list.get(i);
            // Inserts only entries whose plan id has no stored row, so repeated syncs do not
            // duplicate them. Each insert first sets rest seconds to 0 and raises the state
            // counter by one.
            if (friendMessageDao.countMessages(-1, trainingLog.getPlanId(), -1, -1, -1, false) == 0) {
                trainingLog.setRestSeconds(0);
                friendMessageDao.insertMessage(trainingLog);
                declare.getSettings().setState(declare.getSettings().getState() + 1);
            }
        }
        // Set even when every remaining entry already existed and nothing was inserted.
        declare.setDataChanged(true);
    }

    private static void saveMessages(Context context, Declare declare, List<Message2> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (int size = list.size() - 1; size >= 0; size--) {
            if (IdCache.containsId(context, list.get(size).getSequenceNo())) {
                list.remove(size);
            }
        }
        if (list.size() == 0) {
            return;
        }
        UserMessageDao userMessageDao = new UserMessageDao(context);
        userMessageDao.saveMessages(list);
        // The batch-size counter grows by the number of messages left after id filtering; for
        // example, 5 fetched with 2 known ids adds 3.
        declare.getSettings().setBatchSize(declare.getSettings().getBatchSize() + list.size());
        declare.setDataChanged(true);
    }

    private static void uploadPendingRecords(Context context) {
        ReplyDao replyDao = new ReplyDao(context);
        // Queries up to 200 records of type 3; their ids are collected in reverse query order.
        List<PlayerProfile> queryRts = replyDao.queryRts(3, 0, false, true, 0, 200);
        if (queryRts.size() > 0) {
            ArrayList arrayList = new ArrayList();
            for (int size = queryRts.size() - 1; size >= 0; size--) {
                arrayList.add(Integer.valueOf(queryRts.get(size).getId()));
            }
            // Ids go into the collect store and local records are deleted only after the upload
            // returns 0, so a failed request leaves them for the next run.
            if (new CollectRtRequest().requestCollectRt(0, arrayList, true) == 0) {
                new CollectStore(context).addAllContentIds(arrayList);
                replyDao.deleteRtsByType(3, 0);
            }
        }
    }

    private static void ensureRemoteImages(Context context, Measurement measurement) {
        boolean isNonEmptyFile;
        boolean unitFileExists;
        // An empty stored name counts as present, so only a named file that is missing or empty
        // triggers a fetch.
        if (!TextUtils.isEmpty(measurement.getCategory())) {
            isNonEmptyFile = FileUtils.isNonEmptyFile(FileUtils.getFilePath(context, 0, measurement.getCategory()));
        } else {
            isNonEmptyFile = true;
        }
        if (!TextUtils.isEmpty(measurement.getUnit())) {
            unitFileExists = FileUtils.isNonEmptyFile(FileUtils.getFilePath(context, 0, measurement.getUnit()));
        } else {
            unitFileExists = true;
        }
        if (isNonEmptyFile && unitFileExists) {
            return;
        }
        GetUserInfo getUserInfo = new GetUserInfo();
        // One user-info request serves both images; if it returns nonzero, neither name is
        // changed.
        if (getUserInfo.requestUserInfo(measurement.getSequence()) == 0) {
            if (!isNonEmptyFile) {
                String avatarUrl = getUserInfo.getUserInfo().getProxyHost();
                // With no remote URL, the name is cleared, so the next check treats it as present
                // and stops fetching.
                if (TextUtils.isEmpty(avatarUrl)) {
                    measurement.setCategory("");
                } else {
                    String fileName = FileUtils.getFileName(avatarUrl, true);
                    String filePath = FileUtils.getFilePath(context, 0, fileName);
                    // A non-empty file already on disk under the name derived from the URL is
                    // reused without downloading.
                    if (FileUtils.isNonEmptyFile(filePath)) {
                        measurement.setCategory(fileName);
                    } else {
                        ImageDownloader imageDownloader = new ImageDownloader();
                        if (imageDownloader.download(avatarUrl) == 0 && imageDownloader.getBitmap() != null) {
                            FileUtils.saveBitmapAsPng(imageDownloader.getBitmap(), filePath);
                            measurement.setCategory(fileName);
                        }
                    }
                }
            }
            if (unitFileExists) {
                return;
            }
            String coverUrl = getUserInfo.getUserInfo().getDescription();
            if (TextUtils.isEmpty(coverUrl)) {
                measurement.setUnit("");
                return;
            }
            String fileName2 = FileUtils.getFileName(coverUrl, true);
            String filePath2 = FileUtils.getFilePath(context, 0, fileName2);
            if (FileUtils.isNonEmptyFile(filePath2)) {
                measurement.setUnit(fileName2);
                return;
            }
            ImageDownloader imageDownloader2 = new ImageDownloader();
            // A failed download or a null bitmap leaves the stored name unchanged, so the next run
            // tries again.
            if (imageDownloader2.download(coverUrl) != 0 || imageDownloader2.getBitmap() == null) {
                return;
            }
            FileUtils.saveBitmapAsPng(imageDownloader2.getBitmap(), filePath2);
            measurement.setUnit(fileName2);
        }
    }

    public static void startBackgroundSync(Context context) {
        final Declare declare = (Declare) context.getApplicationContext();
        // Setting the syncing flag keeps later calls from starting another thread until
        // onAppBackgrounded clears it.
        if (declare.getSettings().getRetryOnFailure() && !declare.isSyncing()) {
            declare.setSyncing(true);
            new Thread() {
                @Override
                public void run() {
                    // A sequence of 0 means no server user id yet, so the thread registers one and
                    // stores the returned id and access token.
                    if (declare.getMeasurement().getSequence() == 0) {
                        AddUser addUser = new AddUser();
                        if (addUser.addUser(declare.getMeasurement().getName(), declare.getClientId(), declare.getClientSecret()) == 0) {
                            declare.getMeasurement().setSequence(addUser.getUserId());
                            declare.getMeasurement().setFormula(addUser.getAccessToken());
                            declare.setForbidFlag(addUser.isForbidFlag());
                            Declare.accessToken = addUser.getAccessToken();
                        }
                    } else {
                        String encryptDes = AppUtils.encryptDes(String.valueOf(declare.getMeasurement().getSequence()), Declare.encryptKey);
                        String str = "";
                        int i = -1;
                        // Picks one value to report, and the first match wins. If title or note is
                        // set, it sends the title with type 1. Otherwise description with type 2
                        // if description or owner is set, then remark with type 3 if remark or tag
                        // is set, then subject with type 0. If none apply, it sends an empty
                        // string with type -1. For example, when only note is set, an empty title
                        // is sent with type 1.
                        if (TextUtils.isEmpty(declare.getMeasurement().getTitle()) && TextUtils.isEmpty(declare.getMeasurement().getNote())) {
                            if (TextUtils.isEmpty(declare.getMeasurement().getDescription()) && TextUtils.isEmpty(declare.getMeasurement().getOwner())) {
                                if (TextUtils.isEmpty(declare.getMeasurement().getRemark()) && TextUtils.isEmpty(declare.getMeasurement().getTag())) {
                                    if (!TextUtils.isEmpty(declare.getMeasurement().getSubject())) {
                                        str = declare.getMeasurement().getSubject();
                                        i = 0;
                                    }
                                } else {
                                    str = declare.getMeasurement().getRemark();
                                    i = 3;
                                }
                            } else {
                                str = declare.getMeasurement().getDescription();
                                i = 2;
                            }
                        } else {
                            str = declare.getMeasurement().getTitle();
                            i = 1;
                        }
                        UserOnlineRequest userOnlineRequest = new UserOnlineRequest();
                        if (userOnlineRequest.processOnline(encryptDes, declare.getClientId(), declare.getMeasurement().getSequence(), i, str, declare.getClientSecret()) == 0) {
                            Declare.accessToken = userOnlineRequest.getAccessToken();
                            declare.getMeasurement().setFormula(userOnlineRequest.getAccessToken());
                            declare.getMeasurement().setValid(userOnlineRequest.isMemberFlg());
                            declare.setForbidFlag(userOnlineRequest.isForbidFlg());
                            declare.setNewsignShopKey(userOnlineRequest.getNewsignShopKey());
                            declare.setNewsignActivityKey(userOnlineRequest.getNewsignActivityKey());
                            declare.setNewsignNewsKey(userOnlineRequest.getNewsignNewsKey());
                            // Requests a refresh only when the server reports a positive timeline
                            // time that is newer than the local record timestamp.
                            if (userOnlineRequest.getMaxTimelineTimeMs() > 0 && RecordHelper.getLastTimestamp(context) < userOnlineRequest.getMaxTimelineTimeMs()) {
                                declare.setRefreshRequired(true);
                            }
                            ensureRemoteImages(context, declare.getMeasurement());
                            uploadPendingRecords(context);
                        } else {
                            // A failed online call clears the shared access token.
                            Declare.accessToken = "";
                        }
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    // Milliseconds since the createdAt stamp; a negative gap, as after the clock
                    // moves back, resets the stamp instead of syncing.
                    long lastSyncTime = currentTimeMillis - declare.getSettings().getCreatedAt();
                    if (lastSyncTime < 0) {
                        declare.getSettings().setCreatedAt(currentTimeMillis);
                    } else if (lastSyncTime > 20000) {
                        // Past 20 seconds, profile sync runs before message sync. syncProfile
                        // resets createdAt, but lastSyncTime was already computed, so the 3-minute
                        // check below still uses the old gap.
                        SyncManager.syncProfile(context, declare);
                        SyncManager.syncUpdates(context, declare);
                    }
                    if (lastSyncTime > 180000) {
                        // Runs independently of the branch above; for example, a gap of 200000 ms
                        // runs both syncs and also marks all records synced.
                        RecordHelper.markAllSynced(context);
                    }
                }
            }.start();
        }
    }

    public static void onAppBackgrounded(Context context) {
        final Declare declare = (Declare) context.getApplicationContext();
        if (declare.getSettings().getRetryOnFailure()) {
            // "activity" is the system service name for ActivityManager.
            ActivityManager activityManager = (ActivityManager) declare.getSystemService("activity");
            String packageName = declare.getPackageName();
            boolean isForeground = false;
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                    // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    if (runningAppProcessInfo.processName.equals(packageName) && runningAppProcessInfo.importance == 100) {
                        isForeground = true;
                    }
                }
            }
            // A process still in the foreground is not really backgrounded, so nothing is saved or
            // reset.
            if (isForeground) {
                return;
            }
            declare.setSyncing(false);
            PreferenceStore.saveUser(context, declare.getMeasurement());
            PreferenceStore.saveSettings(context, declare.getSettings());
            // A valid dimension code stops here after saving, which skips the record sync.
            if (AppUtils.isValidCode(declare.getMeasurement().getDimension())) {
                return;
            }
            // The record sync runs on its own thread, and only when the measurement has a contact
            // or the record interval has elapsed.
            if (AppUtils.hasAnyContact(declare.getMeasurement()) || RecordHelper.isIntervalExceeded(context)) {
                new Thread() {
                    @Override
                    public void run() {
                        ReminderScheduler.syncRecords(context, declare.getMeasurement(), declare.getAccount(), false);
                    }
                }.start();
            }
        }
    }
}
