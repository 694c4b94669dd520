/*
 * Signs a user in, either with an account and an MD5-hashed password or through one of three
 * pickers that return an id and a nickname, and then loads that user's data onto the device.
 * Network work runs on background threads, which report by posting a message code to handler;
 * handleMessage, on the UI thread, shows a toast and picks the next step. A successful account
 * login, or a third-party reply with code 1, leads to applyLoggedInUser, sometimes after a confirm
 * dialog. That method wipes the previous user's stored data, copies the reply into
 * app.getMeasurement(), and starts a thread that downloads images and runs the sync methods. The
 * page finishes through finishWithResult once the notice sync posts MSG_SYNC_DONE or a third-party
 * login posts 0, while the remaining syncs keep running on the background thread.
 */
package com.sollelia.activitys.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import util.AppUtils;
import util.FileUtils;
import util.IdCache;
import util.ImageUtils;
import util.PermissionUtils;
import util.PreferenceStore;
import util.RecordHelper;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.MyChrome;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.myinfo.MyInfoActivity;
import com.sollelia.model.DeviceConfig;
import com.sollelia.model.SyncTask;
import com.sollelia.model.TrainingLog;

import app.address.api.GetReceiveAddressListRequest;
import app.api.ImageDownloader;
import app.db.CollectStore;
import app.db.FriendListDao;
import app.db.FriendMessageDao;
import app.db.ReceiverAddressDao;
import app.db.RemarkUserDao;
import app.db.SmokeQtyDao;
import app.db.UserListStore;
import app.message.request.GetFriendMessagesRequest;
import app.network.requests.GetSmokingRecordsRequest;
import app.network.requests.GetTimelineRequest;
import picker.EmailEditor;
import share.NamePicker;
import picker.PhonePicker;
import app.rt.GetUserCollectRtIdRequest;
import app.sync.SyncManager;
import app.user.GetAttentionUsers;
import app.user.GetUserBlacklist;
import app.user.GetUserRemarkUsers;
import app.user.HeadPhotoUpdateRequest;
import app.user.LoginCommonUser;
import app.user.LoginRequest;

import java.util.List;

/**
 * Acts as its own click listener for the login views and as the Handler.Callback for handler, so
 * every worker thread's result lands in handleMessage.
 */
public class LoginPage extends baseActivityWithTitlebar implements View.OnClickListener, Handler.Callback {

    /**
     * Read from the "gotomyinfo" intent extra in onCreate; when true, finishWithResult opens
     * MyInfoActivity before finishing.
     */
    boolean gotomyinfo;
    /**
     * Created in onCreate on the UI thread, so messages posted from the login and sync threads are
     * handled there; onDestroy drops any still queued.
     */
    Handler handler;
    EditText accountinput, passwordinput;
    Button loginbtn;
    RelativeLayout wayoneLayout, waytwoLayout, waythreeLayout;
    NamePicker helper;
    EmailEditor helper2;
    /**
     * Profile from the last account login or third-party code-1 reply; the worker thread sets it
     * before posting the message that makes handleMessage read it.
     */
    DeviceConfig loggedinuser;

    /**
     * Filled by the second and third pickers' onHeadPhoto; after a third-party login with code 0,
     * a non-empty path is uploaded and copied into app storage.
     */
    String headphotopath; //第三方登录的用户头像


    /**
     * STATE_OFF (0) is passed as a request argument by syncFeedItems and syncNotices.
     */
    final int STATE_OFF = 0;
    final int STATE_ON = 1;

    /**
     * Arguments to setFormEnabled; any other value changes nothing.
     */
    final int ACTION_DISABLE = 0;
    final int ACTION_ENABLE = 1;


    /**
     * Codes posted to handler; handleMessage also treats a bare 0 as third-party success and a
     * bare 1 like MSG_ACCOUNT_LOCKED.
     */
    final int MSG_SERVER_ERROR = 3;
    final int MSG_UPDATE_REQUIRED = 4;
    final int MSG_ACCOUNT_LOCKED = 5;
    final int MSG_ACCOUNT_INVALID = 7;
    final int MSG_SYNC_DONE = 8;

    /**
     * Posted when a third-party login returns code 1; loginWithThirdParty picks one of these three
     * from its way argument, and handleMessage turns it into that way's name in the dialog text.
     */
    final int MSG_CONFLICT_PHONE = 10;
    final int MSG_CONFLICT_QQ = 11;
    final int MSG_CONFLICT_WECHAT = 12;

    final int MSG_NETWORK_ERROR = 20;

    /**
     * Sizes sent to the server: the first notice page asks for 100, fetchMoreNotices and the
     * message syncs use up to 500, and SYNC_BATCH * 3 / 2 gives 300 for the blacklist and
     * remark-user requests.
     */
    final int PAGE_SIZE_LARGE = 100;
    final int SYNC_LIMIT = 500;
    final int SYNC_BATCH = 200;

    /**
     * Set by syncNotices when the first notice page comes back full (100 or more);
     * fetchMoreNotices clears it, so the extra page is fetched at most once per applyLoggedInUser
     * run.
     */
    private boolean m_reqFurtherBookmark;

    /**
     * Set when saving the first notice page returns 1, a case that already set the refresh flag,
     * so fetchMoreNotices does not set it again.
     */
    private boolean _reqBookmarkRefresh;

    /**
     * Way number sent for the first picker; the second and third pickers pass 2 and 3 as literals.
     */
    final int LOGIN_TYPE_ACCOUNT = 1;


    /**
     * Runs the account login on a new thread. The account text is sent twice, once DES-encrypted
     * with Declare.desKey and once as typed, and the password only as its MD5 hex digest.
     */
    private void login() {

        //禁用界面上的元素
        setFormEnabled(ACTION_DISABLE);
        final Thread thread = new Thread() {

            public void run() {
                LoginRequest req = new LoginRequest();
                int iresult = req.login(AppUtils.encryptDes(accountinput.getText().toString(), Declare.desKey),
                        app.getClientId(), app.getClientVersion(),
                        accountinput.getText().toString(), AppUtils.md5Hex(passwordinput.getText().toString()));

                // Reply codes: 0 stores the profile and posts MSG_UPDATE_REQUIRED so handleMessage
                // can confirm or apply it; 1 maps to locked, 3 to invalid, and anything else to a
                // network error, and handleMessage re-enables the form for each of these.
                if (iresult == 0) {

                    loggedinuser = req.getUser();

                    handler.sendEmptyMessage(MSG_UPDATE_REQUIRED);

                } else if (iresult == 1) {
                    handler.sendEmptyMessage(MSG_ACCOUNT_LOCKED);
                } else if (iresult == 3) {
                    handler.sendEmptyMessage(MSG_ACCOUNT_INVALID);
                } else {
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            }
        };

        thread.start();
    }

    /**
     * 启用或禁用界面上的元素
     */
    private void setFormEnabled(int action) {
        // Disabling also shows the base class's loading indicator and enabling dismisses it, so
        // the indicator is up exactly while the inputs and the three picker views are disabled.
        if (action == ACTION_DISABLE) {
            super.showLoading();
            accountinput.setEnabled(false);
            passwordinput.setEnabled(false);
            loginbtn.setEnabled(false);
            wayoneLayout.setEnabled(false);
            waytwoLayout.setEnabled(false);
            waythreeLayout.setEnabled(false);



        } else if (action == ACTION_ENABLE) {
            super.dismissProgress();
            accountinput.setEnabled(true);
            passwordinput.setEnabled(true);
            loginbtn.setEnabled(true);
            wayoneLayout.setEnabled(true);
            waytwoLayout.setEnabled(true);
            waythreeLayout.setEnabled(true);
        }

    }


    /**
     * Replaces the local user with the one from a login reply: it clears the previous user's
     * stored data, starts from a default user, and copies each reply field into
     * app.getMeasurement() and Declare. It then hands image downloads and data syncs to a
     * background thread.
     */
    private void applyLoggedInUser(DeviceConfig user) {


        // The indicator stays up until finishWithResult dismisses it after MSG_SYNC_DONE.
        showLoading();
        // 清除之前用户的数据
        PreferenceStore.resetAllData(context, app.getMeasurement());


        // The reset and the default user come first so that the reply values copied below are not
        // overwritten by them.
        app.setUser(PreferenceStore.createDefaultUser(context));
        app.getMeasurement().setFormula(user.getNetworkName());
        Declare.accessToken = user.getNetworkName();


        app.getMeasurement().setName(user.getLabel());
        Declare.currentUserName = user.getLabel();
        app.setAutoUpdate(user.isAutoUpdate());
        app.setNeedsRefresh(true);
        app.getMeasurement().setValid(user.isLocked());


        // The sequence holds the reply's version; handleMessage compares a later reply's version
        // with it to decide whether to ask before switching users.
        app.getMeasurement().setSequence(user.getVersion());
        // the session of the signed-in user: the token the login reply carries
        Declare.accessToken = user.getNetworkName();
        app.getMeasurement().setFormula(user.getNetworkName());
        app.getMeasurement().setName(user.getLabel());
        app.getMeasurement().setMinimum(user.getVolume());
        app.getMeasurement().setMax(user.getTimeout());
        app.getMeasurement().setUnitSymbol(user.getHostName());
        app.getMeasurement().setCount(user.getPort());
        app.getMeasurement().setStatus(user.getToken());
        app.getMeasurement().setVersion(user.getRetryCount());
        app.getMeasurement().setLabel(user.getCertificate());
        app.getMeasurement().setChecksum(user.getMaxSize());
        app.getMeasurement().setComment(user.getPath());
        app.getMeasurement().setErrorCode(user.getSortOrder());
        app.getMeasurement().setSource(user.getEncoding());
        app.getMeasurement().setQuality(user.getMode());


        app.getMeasurement().setSampleSize(user.getPollInterval());

        app.getMeasurement().setAverage(user.getScale());
        app.getMeasurement().setDeviation(user.getGain());
        app.getMeasurement().setZone(user.getServerName());
        app.getMeasurement().setBaseline(user.getMaxRetries2());
        app.getMeasurement().setCycle(user.getSessionId());
        app.getMeasurement().setDimension(user.getDelayMs());
        app.getMeasurement().setScale(user.getBatteryLevel());
        app.getMeasurement().setSubject(user.getMaxRetries());
        app.getMeasurement().setTitle(user.getSerialNumber());
        app.getMeasurement().setNote(user.getFirmwareVersion());
        app.getMeasurement().setOwner(user.getIpAddress());
        app.getMeasurement().setDescription(user.getMacAddress());
        app.getMeasurement().setTag(user.getManufacturer());
        app.getMeasurement().setRemark(user.getModel());


        // Copied into finals so the worker thread below can read them.
        final String imgurl = user.getProxyHost();
        final String bannerurl = user.getDescription();

        // Downloads run before any sync, so the avatar and banner names are set on the measurement
        // before finishWithResult saves it after MSG_SYNC_DONE.
        new Thread() {
            public void run() {
                // 保存用户头像
                if (!TextUtils.isEmpty(imgurl)) {
                    // The local file name comes from the URL, so an image already on disk and
                    // non-empty is not fetched again; only a download that returns 0 is saved as
                    // PNG and recorded on the measurement.
                    String newphotopath = FileUtils.getFileName(imgurl, true);
                    String newphotopathfull = FileUtils.getFilePath(context, 0, newphotopath);
                    if (!FileUtils.isNonEmptyFile(newphotopathfull)) {

                        ImageDownloader downloader = new ImageDownloader();
                        if (downloader.download(imgurl) == 0) {
                            FileUtils.saveBitmapAsPng(downloader.getBitmap(), newphotopathfull);
                            app.getMeasurement().setCategory(newphotopath);
                        }
                    }

                }

                // 保存横幅
                if (!TextUtils.isEmpty(bannerurl)) {
                    // Same steps for the banner, whose saved name goes to setUnit instead of
                    // setCategory.
                    String newphotopath = FileUtils.getFileName(bannerurl, true);
                    String newphotopathfull = FileUtils.getFilePath(context, 0, newphotopath);
                    if (!FileUtils.isNonEmptyFile(newphotopathfull)) {

                        ImageDownloader downloader = new ImageDownloader();
                        if (downloader.download(bannerurl) == 0) {
                            FileUtils.saveBitmapAsPng(downloader.getBitmap(), newphotopathfull);
                            app.getMeasurement().setUnit(newphotopath);
                        }
                    }

                }

                // message 同步，并返回才登录成功
                syncNotices();

                // Posted right after the notice sync; handleMessage then saves and finishes the
                // page while this thread carries on with the remaining syncs, which use only
                // context and app.
                handler.sendEmptyMessage(MSG_SYNC_DONE);


                // The remaining syncs run one after another on this thread; each sync method here
                // skips its store step when its request does not return 0 or reports no results,
                // and the next one still runs.
                syncFavorites();


                syncHistory();


                syncMessages();


                syncContacts();


                // Uses the sequence just copied from the reply as the version for the message
                // requests.
                syncCollection(app.getMeasurement().getSequence());


                SyncManager.syncNotifications(context, app);


                syncFollows();


                syncFeedItems();


                // Still true only when syncNotices saw a full first page and its save returned 1;
                // in the other full-page case fetchMoreNotices already ran and cleared the flag.
                if (m_reqFurtherBookmark) {
                    fetchMoreNotices();
                }


            }
        }.start();

    }

    /**
     * Persists the measurement and settings, dismisses the loading indicator, optionally opens
     * MyInfoActivity, and finishes with RESULT_OK so the caller can see that a login happened.
     */
    private void finishWithResult() {

        //保存
        PreferenceStore.saveUser(this.context, app.getMeasurement());
        PreferenceStore.saveSettings(this.context, app.getSettings());

        dismissProgress();

        // MyInfoActivity opens only while the base class's paused flag is false and the caller
        // asked for it through the gotomyinfo extra.
        if (!paused && gotomyinfo) {
            Intent intent = new Intent();
            intent.setClass(context, MyInfoActivity.class);
            context.startActivity(intent);
        }


        setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Fetches the first page of up to 300 blacklist entries (200 * 3 / 2) and passes each entry's
     * fields to IdCache.saveAndUpload with a false last argument.
     */
    private void syncMessages() {

        GetUserBlacklist req = new GetUserBlacklist();
        int iresult = req.getUserBlacklist(1, SYNC_BATCH * 3 / 2);

        if (iresult == 0 && req.getTotalResult() > 0) {
            List<SyncTask> list = req.getUsers();

            for (SyncTask run : list) {
                IdCache.saveAndUpload(context, run.getRetryCount(), run.getUrl(), run.getProgress(), run.getPriority(), run.getFilePath(), run.getStatus(), false);
            }

        }

    }

    /**
     * Requests up to 200 ids with STATE_OFF as the first argument and adds them all to
     * CollectStore in one call.
     */
    private void syncFeedItems() {
        GetUserCollectRtIdRequest request = new GetUserCollectRtIdRequest();
        int req_status = request.getUserCollectRtIds(STATE_OFF, SYNC_BATCH);
        if (req_status == 0 && request.getResCount() > 0) {
            CollectStore volCollect = new CollectStore(context);
            volCollect.addAllContentIds(request.getResIds());

        }
    }

    /**
     * Makes three requests on the same request object, each capped at 500, with theVersion in
     * different argument positions, and stores every batch through one FriendMessageDao. Messages
     * in the first two batches get restSeconds 1 and those in the last get 0.
     */
    private void syncCollection(int theVersion) {

        FriendMessageDao m_messageDBHandler = new FriendMessageDao(context);
        GetFriendMessagesRequest request = new GetFriendMessagesRequest(theVersion);

        int req_status = request.getFriendMessages(-1, -1, theVersion, -1, -1, SYNC_LIMIT);
        if (req_status == 0 && request.getTotalResult() > 0) {

            UserListStore m_userDBHandler = new UserListStore(context);

            // Tracks the previous message's getReps value so a run with the same value checks
            // hasUser once; for values 7, 7, 9 it checks 7 once and 9 once. Starting at 0 means a
            // first value of 0 skips the check.
            int pre_owner_id = 0;
            for (int i = 0; i < request.getMessages().size(); i++) {

                TrainingLog temp = (TrainingLog) request.getMessages().get(i);

                temp.setRestSeconds(1);

                if (pre_owner_id != temp.getReps()) {
                    if (!m_userDBHandler.hasUser(temp.getReps())) {
                        // insertUser receives the notes value twice, once through
                        // FileUtils.getFileName and once as is, along with the current time.
                        m_userDBHandler.insertUser(temp.getReps(), temp.getExerciseName(), temp.getWeightKg(), 0, FileUtils.getFileName(temp.getNotes(), true), temp.getNotes(), System.currentTimeMillis(), 0);
                    }
                }
                pre_owner_id = temp.getReps();
            }

            // Inserted after the loop so the restSeconds marks set above are stored with the
            // messages.
            m_messageDBHandler.insertMessages(request.getMessages());


        }


        // Second batch: theVersion moves to the fourth argument and the fifth is 1; entries whose
        // getReps value is in IdCache are dropped before the insert.
        req_status = request.getFriendMessages(-1, -1, -1, theVersion, 1, SYNC_LIMIT);
        if (req_status == 0 && request.getTotalResult() > 0) {

            // Walks backwards so removing index i leaves the indices still to visit unchanged;
            // removing index 3 of 5 shifts only index 4, which was already seen.
            for (int i = request.getMessages().size() - 1; i >= 0; i--) {
                TrainingLog temp = (TrainingLog) request.getMessages().get(i);
                if (IdCache.containsId(context, temp.getReps())) {
                    request.getMessages().remove(i);
                } else {

                    temp.setRestSeconds(1);
                }
            }

            m_messageDBHandler.insertMessages(request.getMessages());


        }


        // Third batch, with a fifth argument of 0: the same filter applies, but kept messages get
        // restSeconds 0, their count after filtering becomes the settings batch size, and the
        // new-messages flag is set.
        req_status = request.getFriendMessages(-1, -1, -1, theVersion, 0, SYNC_LIMIT);
        if (req_status == 0 && request.getTotalResult() > 0) {


            for (int i = request.getMessages().size() - 1; i >= 0; i--) {
                TrainingLog temp = (TrainingLog) request.getMessages().get(i);
                if (IdCache.containsId(context, temp.getReps())) {
                    request.getMessages().remove(i);
                } else {

                    temp.setRestSeconds(0);
                }
            }

            m_messageDBHandler.insertMessages(request.getMessages());
            app.getSettings().setBatchSize(request.getMessages().size());
            app.setHasNewMessages(true);
        }
    }

    /**
     * Requests up to 500 records with two empty string arguments; when results come back it saves
     * them and stamps the measurement with the current time, which stays unchanged otherwise.
     */
    private void syncFavorites() {

        GetSmokingRecordsRequest request = new GetSmokingRecordsRequest();
        int req_status = request.getKongyanSmoking("", "", SYNC_LIMIT);
        if (req_status == 0 && request.getResCount() > 0) {

            SmokeQtyDao bookmarkDBHandler = new SmokeQtyDao(context);
            bookmarkDBHandler.saveSmokeQtys(request.getRecords());
            app.getMeasurement().setTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Fetches up to 200 users for page 0 and stamps each with one time taken before the loop, so
     * the whole batch carries the same timestamp.
     */
    private void syncHistory() {
        GetAttentionUsers request = new GetAttentionUsers();
        int req_status = request.getAttentionUsersByType0(0, SYNC_BATCH);
        if (req_status == 0 && request.getTotalResult() > 0) {


            long now = System.currentTimeMillis();
            for (int i = 0; i < request.getUsers().size(); i++) {
                SyncTask user = (SyncTask) request.getUsers().get(i);
                // Users without a file path keep the checksum they came with; the others get the
                // file name derived from the path.
                if (!TextUtils.isEmpty(user.getFilePath()))
                    user.setChecksum(FileUtils.getFileName(user.getFilePath(), true));
                user.setTimestamp(now);
            }


            // The same list is written to UserListStore (with true) and to FriendListDao.
            UserListStore userdbhandler = new UserListStore(context);
            userdbhandler.saveUsers(request.getUsers(), true);


            FriendListDao db = new FriendListDao(context);
            db.addFriends(request.getUsers());
        }
    }


    /**
     * Stores the address list from the server in one saveAll when the request returns 0 and
     * reports results.
     */
    private void syncFollows() {

        GetReceiveAddressListRequest request = new GetReceiveAddressListRequest();
        int req_status = request.fetchReceiveAddresses();
        if (req_status == 0 && request.getTotalResult() > 0) {

            ReceiverAddressDao db = new ReceiverAddressDao(context);
            db.saveAll(request.getAddresses());


        }
    }

    /**
     * Loads the first page of up to 300 remark users into RemarkUserDao.
     */
    private void syncContacts() {
        GetUserRemarkUsers request = new GetUserRemarkUsers();

        int req_status = request.getUserRemarkUsers(1, SYNC_BATCH * 3 / 2);
        if (req_status == 0 && request.getTotalResult() > 0) {

            RemarkUserDao remarkuserdbhandler = new RemarkUserDao(context);
            remarkuserdbhandler.saveAll(request.getUsers());
        }
    }

    /**
     * Fetches the first notice page with a size of 100 and saves it through RecordHelper; a null
     * or empty list skips everything, including the follow-up page.
     */
    private void syncNotices() {
        GetTimelineRequest request = new GetTimelineRequest();
        int req_status = request.getTimelineData(0, 0, STATE_OFF, PAGE_SIZE_LARGE);
        if (req_status == 0 && request.getTimelines() != null && request.getTimelines().size() > 0) {


            // A full page, such as exactly 100 items, flags the follow-up fetch.
            if (request.getTimelines().size() >= PAGE_SIZE_LARGE) {

                m_reqFurtherBookmark = true;
            }

            // When saveRecords returns 1, the refresh flags are set here and the follow-up fetch
            // waits for the check at the end of applyLoggedInUser's thread; any other return value
            // fetches the next page right away.
            if (RecordHelper.saveRecords(context, request.getTimelines()) == 1) {


                _reqBookmarkRefresh = true;
                app.setNeedsRefresh(true);

            } else {
                if (m_reqFurtherBookmark) {
                    fetchMoreNotices();
                }

            }
        }
    }

    /**
     * Clears the flag before the request, so even a failed fetch is not repeated by the later
     * check.
     */
    private void fetchMoreNotices() {
        m_reqFurtherBookmark = false;
        GetTimelineRequest getTimelineRequest = new GetTimelineRequest();
        // Passes 100 in the third position, where syncNotices passed 0, and a size of 500.
        int req_status = getTimelineRequest.getTimelineData(0, 0, PAGE_SIZE_LARGE, SYNC_LIMIT);
        if (req_status == 0 && getTimelineRequest.getTimelines() != null && getTimelineRequest.getTimelines().size() > 0) {

            RecordHelper.saveRecords(context, getTimelineRequest.getTimelines());


            // Skips the refresh flag when syncNotices already set it.
            if (!_reqBookmarkRefresh) {
                app.setNeedsRefresh(true);
            }
        }
    }

    /**
     * Signs in with the id and nickname a picker returned, sending the id both DES-encrypted and
     * plain, together with the current sequence, name and way number. Code 0 switches to that
     * account in place and posts 0, which finishes the page without applyLoggedInUser; code 1
     * keeps the returned profile and posts a conflict code so handleMessage can confirm the
     * switch.
     */
    private void loginWithThirdParty(final int theWay, final String openid, final String name) {
        setFormEnabled(ACTION_DISABLE);
        final Thread thread = new Thread() {
            public void run() {
                LoginCommonUser req = new LoginCommonUser();
                int iresult = req.loginCommonUser(AppUtils.encryptDes(openid, Declare.desKey),
                        app.getMeasurement().getSequence(), app.getMeasurement().getName(),
                        app.getClientId(), app.getClientVersion(),
                        theWay, openid, name);

                if (iresult == 0) {

                    app.getMeasurement().setSequence(req.getUser().getVersion());
                    app.getMeasurement().setName(name);
                    // code 0 carries no profile, only the session's token
                    app.getMeasurement().setFormula(req.getUser().getNetworkName());
                    Declare.accessToken = req.getUser().getNetworkName();
                    Declare.currentUserName = name;
                    app.getMeasurement().setValid(false);
                    // 按登录方式保存第三方账号和昵称
                    if (theWay == 1) {
                        // Each way keeps its id and nickname in its own pair of measurement
                        // fields, so signing in another way leaves the other pairs as they were.
                        app.getMeasurement().setTitle(openid);
                        app.getMeasurement().setNote(name);
                    } else if (theWay == 2) {
                        app.getMeasurement().setDescription(openid);
                        app.getMeasurement().setOwner(name);
                    } else if (theWay == 3) {
                        app.getMeasurement().setRemark(openid);
                        app.getMeasurement().setTag(name);
                    }


                    // Waits half a second on this worker thread before the avatar upload.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // When the path is non-empty, the image is encoded to base64 at 200 by 200 and
                    // uploaded; on success it is copied into app storage with the current time in
                    // milliseconds as its file name, which is recorded on the measurement.
                    if (!TextUtils.isEmpty(headphotopath)) {

                        final String fullcontent = ImageUtils.fileToBase64(headphotopath, 200, 200);
                        HeadPhotoUpdateRequest request = new HeadPhotoUpdateRequest();
                        final int iresult2 = request.updateHeadPhoto(fullcontent, true);
                        if (iresult2 == 0) {
                            String temp_filename = String.valueOf(System.currentTimeMillis());
                            FileUtils.copyFileByPath(headphotopath, FileUtils.getFilePath(context, 0, temp_filename));
                            app.getMeasurement().setCategory(temp_filename);
                        }
                    }

                    // Posted whether or not the avatar upload worked.
                    handler.sendEmptyMessage(0);

                } else if (iresult == 1) {

                    // Kept for handleMessage, which passes it to applyLoggedInUser once the switch
                    // is confirmed or needs no confirmation.
                    loggedinuser = req.getUser();

                    if (theWay == 1) {
                        handler.sendEmptyMessage(MSG_CONFLICT_PHONE);
                    } else if (theWay == 2) {
                        handler.sendEmptyMessage(MSG_CONFLICT_WECHAT);
                    } else if (theWay == 3) {
                        handler.sendEmptyMessage(MSG_CONFLICT_QQ);
                    }

                } else if (iresult == 3) {
                    // Here code 3 maps to the locked message, while in login() code 1 does.
                    handler.sendEmptyMessage(MSG_ACCOUNT_LOCKED);
                } else {
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            }
        };

        thread.start();
    }

    /**
     * Runs on the UI thread for every posted code: the first block picks a toast, and the second
     * picks the next step.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // A login that answers after the page was left shows nothing.
        if (isFinishing() || isDestroyed()) return false;

        // This local shadows the base class's context field for the toasts; the record count below
        // still uses this.context.
        Context context = LoginPage.this;

        if (msg.what == 0)
            Toast.makeText(context, R.string.loginsuccess, Toast.LENGTH_SHORT).show();
        else if (msg.what == MSG_SERVER_ERROR)
            Toast.makeText(context, R.string.servernull, Toast.LENGTH_SHORT).show();
        else if (msg.what == MSG_ACCOUNT_INVALID)
            Toast.makeText(context, R.string.illegaluser, Toast.LENGTH_SHORT).show();
        else if (msg.what == 1 || msg.what == MSG_ACCOUNT_LOCKED) {
            Toast.makeText(context, R.string.inputjiesuo, Toast.LENGTH_SHORT).show();
        } else if (msg.what == MSG_NETWORK_ERROR) {

            Toast.makeText(context, R.string.serverdisconnect, Toast.LENGTH_SHORT).show();
        } else if (msg.what == MSG_SYNC_DONE) {


            Toast.makeText(context, R.string.sync_complete_two, Toast.LENGTH_SHORT).show();
        }
        // Codes 0 and MSG_SYNC_DONE end the login; the update and conflict codes carry a profile
        // in loggedinuser; every other code re-enables the form.
        if (msg.what == 0 || msg.what == MSG_SYNC_DONE) {
            finishWithResult();
        } else if (msg.what == MSG_UPDATE_REQUIRED || msg.what == MSG_CONFLICT_WECHAT || msg.what == MSG_CONFLICT_PHONE || msg.what == MSG_CONFLICT_QQ) {


            // Asks first only when the new profile's version differs from the current sequence and
            // at least 5 records are stored; with versions 12 and 0, 5 records brings up the
            // dialog while 4 records applies straight away.
            if (loggedinuser.getVersion() != app.getMeasurement().getSequence() && RecordHelper.countRecords(this.context) >= 5) {
                // Account logins get the generic confirm text; conflict codes fill the cross-user
                // text with their way's name.
                String infotext = getString(R.string.login_confirm);
                if (msg.what == MSG_CONFLICT_WECHAT) {
                    String str = this.getString(R.string.register_type_wechat);
                    infotext = String.format(getString(R.string.cross_user_login), str);
                } else if (msg.what == MSG_CONFLICT_PHONE) {
                    String str = this.getString(R.string.register_type_phone);
                    infotext = String.format(getString(R.string.cross_user_login), str);
                } else if (msg.what == MSG_CONFLICT_QQ) {
                    String str = this.getString(R.string.register_type_qq);
                    infotext = String.format(getString(R.string.cross_user_login), str);

                }


                AlertDialog.Builder builder = new AlertDialog.Builder(LoginPage.this);

                builder.setMessage(infotext);

                builder.setTitle(R.string.title_tips);

                // Confirm switches to the new profile; cancel only re-enables the form and keeps
                // the current user.
                builder.setPositiveButton(getResources().getString(R.string.command_sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        applyLoggedInUser(loggedinuser);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.command_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        setFormEnabled(ACTION_ENABLE);

                    }
                });
                builder.create().show();
            } else {
                applyLoggedInUser(loggedinuser);
            }
        } else {
            setFormEnabled(ACTION_ENABLE);
        }


        return false;
    }

    // 将返回结果转交给第三方登录助手
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);


        // Request code 11101 goes to the second picker when it exists; any other code, or 11101
        // before that picker is created, goes to the first picker if it exists. The third picker
        // is not reached from here.
        if (requestCode == 11101 && helper2 != null) {
            helper2.handleActivityResult(requestCode, resultCode, imageReturnIntent);
        } else {
            if (helper != null) {
                helper.handleActivityResult(requestCode, resultCode, imageReturnIntent);
            }
        }
    }

    /**
     * Routes clicks from the three picker views, the submit button and the two document links.
     */
    @Override
    public void onClick(View v) {

        // The three picker views and the submit button only show a toast until the agreement box
        // is ticked; the document links work either way.
        if (!((CheckBox) findViewById(R.id.agreebutton)).isChecked() && (v.getId() == R.id.wayoneLayout || v.getId() == R.id.waytwoLayout || v.getId() == R.id.waythreeLayout || v.getId() == R.id.activity_main_login_submit)) {
            Toast.makeText(getApplicationContext(), R.string.confirm_third_party, Toast.LENGTH_SHORT).show();
            return;
        }

        if (v.getId() == R.id.wayoneLayout) {
            setFormEnabled(ACTION_DISABLE);

            // The listener keeps the id from onOpenId and starts the login from onNickname, so the
            // id has to arrive before the nickname; an empty nickname is replaced by the unnamed
            // string.
            NamePicker.NamePickerListener listener = new NamePicker.NamePickerListener() {
                String openid;

                @Override
                public void onOpenId(String theName) {
                    openid = theName;
                }

                @Override
                public void onNickname(String headPhotoUrl) {

                    String nicknamefinal = headPhotoUrl;
                    if (TextUtils.isEmpty(nicknamefinal)) {
                        nicknamefinal = context.getString(R.string.unnamed);
                    }
                    loginWithThirdParty(LOGIN_TYPE_ACCOUNT, openid, nicknamefinal);
                }

                @Override
                public void onError() {
                    Toast.makeText(getApplicationContext(), R.string.login_way_one_failed, Toast.LENGTH_SHORT).show();
                    setFormEnabled(ACTION_ENABLE);
                }

                @Override
                public void onCancel() {
                    setFormEnabled(ACTION_ENABLE);
                }

            };


            // Created once and reused for later clicks and by onActivityResult.
            if (helper == null) {
                helper = new NamePicker(this);
            }

            helper.start(2, listener);

            // This listener has no onHeadPhoto, so clearing the path means no avatar upload
            // follows a login this way.
            headphotopath = "";

        } else if (v.getId() == R.id.waytwoLayout) {

            setFormEnabled(ACTION_DISABLE);

            // Same pattern, with onHeadPhoto storing the photo path for the upload after a code-0
            // login.
            EmailEditor.EmailEditorListener listener = new EmailEditor.EmailEditorListener() {
                String openid;

                @Override
                public void onOpenId(String theName) {
                    openid = theName;
                }

                @Override
                public void onHeadPhoto(String theUserPhotoUrl) {
                    headphotopath = theUserPhotoUrl;
                }

                @Override
                public void onNickname(String theName) {
                    String nicknamefinal = theName;
                    if (TextUtils.isEmpty(nicknamefinal)) {
                        nicknamefinal = context.getString(R.string.unnamed);
                    }
                    loginWithThirdParty(2, openid, nicknamefinal);

                }

                @Override
                public void onError() {
                    Toast.makeText(getApplicationContext(), R.string.login_way_two_failed, Toast.LENGTH_SHORT).show();
                    setFormEnabled(ACTION_ENABLE);
                }

                @Override
                public void onCancel() {
                    setFormEnabled(ACTION_ENABLE);
                }
            };
            // Created once and reused; onActivityResult forwards results for request code 11101 to
            // it.
            if (helper2 == null) {
                helper2 = new EmailEditor(this, 2, listener);
            }

            helper2.start();

            headphotopath = "";


        } else if (v.getId() == R.id.waythreeLayout) {

            setFormEnabled(ACTION_DISABLE);


            PhonePicker.PhonePickerListener myListener = new PhonePicker.PhonePickerListener() {

                String openid;

                @Override
                public void onOpenId(String theName) {
                    openid = theName;
                }

                @Override
                public void onHeadPhoto(String theUserPhotoUrl) {
                    headphotopath = theUserPhotoUrl;
                }

                @Override
                public void onNickname(String theName) {

                    String nicknamefinal = theName;
                    if (TextUtils.isEmpty(nicknamefinal)) {
                        nicknamefinal = context.getString(R.string.unnamed);
                    }
                    loginWithThirdParty(3, openid, nicknamefinal);
                }

                @Override
                public void onError() {
                    Toast.makeText(getApplicationContext(), R.string.login_way_three_failed, Toast.LENGTH_SHORT).show();
                    setFormEnabled(ACTION_ENABLE);
                }

                @Override
                public void onCancel() {
                    setFormEnabled(ACTION_ENABLE);
                }
            };

            // Unlike the other two pickers, this one is owned by app and gets its listener through
            // prepare before start.
            app.getPhonePicker().prepare(2, myListener);

            app.getPhonePicker().start();
            //接口返回后会调用setFormEnabled(ACTION_ENABLE);
            headphotopath = "";

        } else if (v.getId() == R.id.activity_main_login_submit) {

            // An empty account or password stops here with a toast, and the form stays enabled.
            if (accountinput.getText().toString().length() == 0 || passwordinput.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), R.string.inputempty, Toast.LENGTH_SHORT).show();
                return;
            }
            login();
        } else if (v.getId() == R.id.agreement) {
            // Both links open the in-app MyChrome page with its toolbar hidden.
            Intent intent = new Intent();
            intent.putExtra("url", "http://portal.example/chs/agreement.htm");

            intent.putExtra("toolbarhidden", true);
            intent.setClass(this, MyChrome.class);
            startActivity(intent);
        } else if (v.getId() == R.id.privacy) {

            Intent intent = new Intent();
            intent.putExtra("url", "http://portal.example/chs/privacy.htm");
            intent.putExtra("toolbarhidden", true);
            intent.setClass(this, MyChrome.class);
            startActivity(intent);
        }

    }

    /**
     * Binds the form views and creates handler; when storage permission is missing, it asks the
     * user before requesting it with request code 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setNavigationBarColorStyle(5);


        setContentView(R.layout.activity_login);
        this.toolbar.setTitle(R.string.mainpage_login);

        // Defaults to false, so without the extra the page just finishes after login.
        gotomyinfo = getIntent().getBooleanExtra("gotomyinfo", false);

        accountinput = (EditText) findViewById(R.id.activity_main_login_id);
        passwordinput = (EditText) findViewById(R.id.activity_main_login_password);

        wayoneLayout = (RelativeLayout) findViewById(R.id.wayoneLayout);
        waytwoLayout = (RelativeLayout) findViewById(R.id.waytwoLayout);
        waythreeLayout = (RelativeLayout) findViewById(R.id.waythreeLayout);
        loginbtn = (Button) findViewById(R.id.activity_main_login_submit);

        wayoneLayout.setOnClickListener(this);
        waytwoLayout.setOnClickListener(this);
        waythreeLayout.setOnClickListener(this);
        loginbtn.setOnClickListener(this);

        // Has to exist before any login starts, since every worker thread posts to it.
        this.handler = new Handler(this);


        findViewById(R.id.agreement).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);


        // Declining only dismisses the dialog; the page stays usable without the permission.
        if (!PermissionUtils.hasStoragePermission(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.request_for_storage_permission);

            builder.setTitle(R.string.text_permission_title);

            builder.setPositiveButton(getResources().getString(R.string.command_sure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PermissionUtils.requestStoragePermission(LoginPage.this, 1);
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.command_cancel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        }

    }

    /**
     * Passing null removes every queued message; a worker still running can post later, and
     * handleMessage ignores that once the page is finishing or destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Request code 1 matches the one used in onCreate; a grant leads to no further action here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // do nothing
            }

        }
    }

}
