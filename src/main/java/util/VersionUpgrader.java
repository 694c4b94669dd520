/*
 * Brings stored data up to date after an app upgrade. It reads the version saved in preferences,
 * runs each migration step whose threshold lies above that version, then saves the current version
 * name. upgradeIfNeeded is the entry point, and its steps run in ascending threshold order, so a
 * device several versions behind runs every step it missed, oldest first. The steps work on the
 * "currentuser" and "currentsetting" preference files, on several DAOs and on files in storage. A
 * first launch stores the current version before comparing, so it runs only the steps whose
 * thresholds lie above that version.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import app.db.AdDao;
import app.db.AttentionDao;
import app.db.AttitudeDao;
import app.db.AttitudeDao2;
import app.db.AttitudeStore;
import app.db.FriendListDao;
import app.db.LegacyTimelineDao;
import app.db.LegacyTimelinePostStore;
import app.db.FriendMessageDao;
import app.db.SmokeQtyDao;
import app.db.TimelineDao;
import app.db.TimelinePostStore;
import app.db.UserContentStore;
import app.db.UserListStore;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.model.TextStyle;
import com.sollelia.model.TimedValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class VersionUpgrader {

    private static Context appContext;

    public static void upgradeIfNeeded(Context context) {
        appContext = context;
        String oldVersion = readProgrammeVersion(context);
        // A stored version such as "5.03" is compared as 5030
        int currentVersion = Math.round(Float.parseFloat(oldVersion) * 1000);

        // Thresholds are strict: a device at exactly 3000 skips this step but runs every later
        // one.
        if (currentVersion < 3000) {
            fixNoSmokingDays(context);
        }
        if (currentVersion < 3010) {
            initGuideSetting(context);
        }
        if (currentVersion < 3020) {
            clearLegacyPrefs(context);
        }
        if (currentVersion < 3050) {
            purgeStaleData(context);
        }
        if (currentVersion < 3090) {
            migrateMessages(context);
        }
        if (currentVersion < 3140) {
            ensureLeftInfoFolder();
        }
        if (currentVersion < 4000) {
            skipStep(context);
        }
        if (currentVersion < 4010) {
            migratePhotoFiles(context);
        }
        if (currentVersion < 4130) {
            clearPromotions(context);
        }
        if (currentVersion < 4160) {
            clearCaches(context);
        }
        if (currentVersion < 5000) {
            migrateDiaryStats(context);
        }
        if (currentVersion < 5030) {
            finishCleanup(context);
        }

        // The version is written only when it differs, so later launches skip the commit.
        if (!oldVersion.equals(Declare.VERSION_NAME))
            saveVersion(context, Declare.VERSION_NAME);
    }

    /**
     * If the read itself throws, "1.30" is returned and every step runs. If only the save throws,
     * the method returns the current VERSION_NAME.
     */
    private static String readProgrammeVersion(Context context) {
        String version = "1.30";
        try {
            version = context.getSharedPreferences("currentsetting", 0).getString("programe_version", "");
            if (TextUtils.isEmpty(version)) {
                version = Declare.VERSION_NAME;
                saveVersion(context, version);
            }
            return version;
        }
        catch (Exception e) {
            e.printStackTrace();
            return version;
        }
    }

    private static void saveVersion(Context context, String version) {
        SharedPreferences.Editor editor = context.getSharedPreferences("currentsetting", 0).edit();
        editor.putString("programe_version", version);
        // commit writes synchronously, so the version is stored before upgradeIfNeeded returns.
        editor.commit();
    }

    /**
     * Fills successNosmokingDaynumber only when it is unset or 0 and level lies in 2 to 15. The
     * value is the whole number of days since lastSmokingDateTime; for example, 200000 seconds
     * gives 200000 / 86400 = 2 days.
     */
    private static boolean fixNoSmokingDays(Context context) {
        SharedPreferences config = context.getSharedPreferences("currentuser", 0);
        int successNoSmokingDays = config.getInt("successNosmokingDaynumber", -1);
        if (successNoSmokingDays > 0) return true;

        int level = config.getInt("level", 0);
        if (level <= 1 || level > 15) return true;

        String lastSmokingDateTime = config.getString("lastSmokingDateTime", "");
        long secs = DateUtils.secondsSince(lastSmokingDateTime);
        int successDays = (int) (secs / 86400);
        SharedPreferences.Editor editor = config.edit();
        editor.putInt("successNosmokingDaynumber", successDays);
        editor.commit();
        return true;
    }

    private static boolean initGuideSetting(Context context) {
        SharedPreferences config = context.getSharedPreferences("currentsetting", 0);
        String guideValue = config.getString("guideShow", "");
        // Only a missing or empty guideShow is written, so an existing value survives.
        if (TextUtils.isEmpty(guideValue)) {
            SharedPreferences.Editor editor = config.edit();
            editor.putString("guideShow", SuffixUtils.appendIndexSuffix(0, null));
            editor.commit();
        }
        return true;
    }

    private static boolean clearLegacyPrefs(Context context) {
        SharedPreferences userConfig = context.getSharedPreferences("currentuser", 0);
        SharedPreferences.Editor userEditor = userConfig.edit();
        // For loginType 1 or 2 with a stored userCd, this clears userCd and sets the matching name
        // field to the no-friend label. Other login types keep their userCd. loginType and
        // userCdPassword are removed in every case.
        if (!TextUtils.isEmpty(userConfig.getString("userCd", ""))) {
            int oldLoginType = userConfig.getInt("loginType", 0);
            if (oldLoginType == 1) {
                userEditor.putString("userCd", "");
                userEditor.putString("weiboUserName", context.getString(R.string.label_no_friend_select));
            }
            else if (oldLoginType == 2) {
                userEditor.putString("userCd", "");
                userEditor.putString("tencentUserName", context.getString(R.string.label_no_friend_select));
            }
        }
        userEditor.remove("loginType");
        userEditor.remove("userCdPassword");
        userEditor.commit();

        SharedPreferences.Editor appEditor = context.getSharedPreferences("currentsetting", 0).edit();
        appEditor.remove("lastMyRtId");
        appEditor.remove("preLoadMyRtMs");
        appEditor.remove("lastFriendMessageId");
        appEditor.commit();
        return true;
    }

    private static boolean purgeStaleData(Context context) {
        FriendMessageDao msgService = new FriendMessageDao(context);
        msgService.fillServerMessageIds();
        return true;
    }

    private static boolean migrateMessages(Context context) {
        UserListStore userService = new UserListStore(context);
        AttentionDao friendService = new AttentionDao(context);
        // getAttentions is called for type 0 and type 1 with the same 0 and 500 arguments. Type 0
        // results are saved with false and also passed to FriendListDao; type 1 results are saved
        // with true.
        List followerList = friendService.getAttentions(0, 0, 500);
        if (followerList.size() > 0) {
            userService.saveUsers(followerList, false);
            FriendListDao friendIdService = new FriendListDao(context);
            friendIdService.addFriends(followerList);
        }
        List followList = friendService.getAttentions(1, 0, 500);
        if (followList.size() > 0) {
            userService.saveUsers(followList, true);
        }
        return true;
    }

    /**
     * Each of four image files named in preferences is copied from the path FileUtils gives for
     * kind 9 to the path for kind 0. The copy happens only when the old file is non-empty and the
     * new one is not, so a non-empty new file is never overwritten.
     */
    private static boolean migratePhotoFiles(Context context) {
        SharedPreferences userConfig = context.getSharedPreferences("currentuser", 0);
        String photoFileName = userConfig.getString("headPhotoFileName", "");
        String newFileName;
        String oldFileName;
        if (!TextUtils.isEmpty(photoFileName)) {
            newFileName = FileUtils.getFilePath(context, 0, photoFileName);
            oldFileName = FileUtils.getFilePath(context, 9, photoFileName);
            if (FileUtils.isNonEmptyFile(oldFileName) && !FileUtils.isNonEmptyFile(newFileName)) {
                FileUtils.copyFileByPath(oldFileName, newFileName);
            }
        }

        photoFileName = userConfig.getString("viewUserBackPhotoFileName", "");
        if (!TextUtils.isEmpty(photoFileName)) {
            newFileName = FileUtils.getFilePath(context, 0, photoFileName);
            oldFileName = FileUtils.getFilePath(context, 9, photoFileName);
            if (FileUtils.isNonEmptyFile(oldFileName) && !FileUtils.isNonEmptyFile(newFileName)) {
                FileUtils.copyFileByPath(oldFileName, newFileName);
            }
        }

        SharedPreferences appConfig = context.getSharedPreferences("currentsetting", 0);
        photoFileName = appConfig.getString("trainingJieyanBackImageFileName", "");
        if (!TextUtils.isEmpty(photoFileName)) {
            newFileName = FileUtils.getFilePath(context, 0, photoFileName);
            oldFileName = FileUtils.getFilePath(context, 9, photoFileName);
            if (FileUtils.isNonEmptyFile(oldFileName) && !FileUtils.isNonEmptyFile(newFileName)) {
                FileUtils.copyFileByPath(oldFileName, newFileName);
            }
        }

        photoFileName = appConfig.getString("trainingKongyanBackImageFileName", "");
        if (!TextUtils.isEmpty(photoFileName)) {
            newFileName = FileUtils.getFilePath(context, 0, photoFileName);
            oldFileName = FileUtils.getFilePath(context, 9, photoFileName);
            if (FileUtils.isNonEmptyFile(oldFileName) && !FileUtils.isNonEmptyFile(newFileName)) {
                FileUtils.copyFileByPath(oldFileName, newFileName);
            }
        }
        return true;
    }

    /**
     * Deletes the leftinfo path under external storage. Any exception is printed and ignored so
     * that the later steps still run.
     */
    private static void ensureLeftInfoFolder() {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "leftinfo";
            FileUtils.deletePath(path);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static boolean skipStep(Context context) {
        return true;
    }

    /**
     * Passes -1 to deleteAd, the same call syncSelection makes for an empty server list.
     */
    private static boolean clearPromotions(Context context) {
        AdDao promotionStore = new AdDao(context);
        promotionStore.deleteAd(-1);
        return true;
    }

    /**
     * AttitudeStore's legacy-type migration runs first, then the insertAttitudes of both DAOs.
     */
    private static boolean clearCaches(Context context) {
        AttitudeStore attitudeTable = new AttitudeStore(context);
        attitudeTable.migrateLegacyTypes();
        AttitudeDao attitudeService = new AttitudeDao(context);
        attitudeService.insertAttitudes();
        AttitudeDao2 attitudeService2 = new AttitudeDao2(context);
        attitudeService2.insertAttitudes();
        return true;
    }

    /**
     * Legacy timelines are copied to TimelineDao and the legacy table is cleared before counting.
     * The counts work from the in-memory list lefts.
     */
    private static boolean migrateDiaryStats(Context context) {
        LegacyTimelineDao legacyService = new LegacyTimelineDao(context);
        java.util.List<TextStyle> lefts = legacyService.getAllTimelines();
        if (lefts.size() > 0) {
            TimelineDao timelineService = new TimelineDao(context);
            timelineService.insertTimelines(lefts);
            legacyService.clearTimelines();

            java.util.List<TimedValue> countList = new ArrayList<>();
            for (int j = 0; j < lefts.size(); j++) {
                TextStyle ll = lefts.get(j);
                // Only rows with width 21 are counted, grouped by the first 10 characters of their
                // label; null or shorter labels are skipped. For example, three such rows whose
                // labels share their first 10 characters give one entry with sequence 3.
                if (ll.getWidth() != 21) continue;
                if (ll.getLabel() != null && ll.getLabel().length() >= 10) {
                    String timeStr = ll.getLabel().substring(0, 10);
                    boolean timeExist = false;
                    // The search starts from the newest entry, so consecutive rows with the same
                    // prefix find their entry on the first check.
                    for (int k = countList.size() - 1; k >= 0; k--) {
                        TimedValue item = countList.get(k);
                        if (item.getLabel().equals(timeStr)) {
                            int qty = item.getSequence();
                            item.setSequence(qty + 1);
                            timeExist = true;
                            break;
                        }
                    }
                    if (!timeExist) {
                        TimedValue qty = new TimedValue();
                        qty.setLabel(timeStr);
                        qty.setSequence(1);
                        countList.add(qty);
                    }
                }
            }
            if (countList.size() > 0) {
                SmokeQtyDao qtyService = new SmokeQtyDao(context);
                for (int j = 0; j < countList.size(); j++) {
                    TimedValue item = countList.get(j);
                    // Each prefix is passed to upsertSmokeQty with its count and 0L.
                    qtyService.upsertSmokeQty(item.getLabel(), item.getSequence(), 0L);
                }
            }
        }

        // Legacy posts are copied and then deleted in the same way, whether or not any timelines
        // existed.
        LegacyTimelinePostStore legacyPostService = new LegacyTimelinePostStore(context);
        List postList = legacyPostService.findAll();
        if (postList.size() > 0) {
            TimelinePostStore postService = new TimelinePostStore(context);
            postService.insertAll(postList);
            legacyPostService.deleteAll();
        }
        return true;
    }

    private static boolean finishCleanup(Context context) {
        UserContentStore actionTable = new UserContentStore(context);
        actionTable.migratePhotosToTable();
        return true;
    }

}
