/*
 * Clears the locally stored data groups the user ticks, shows a record count or size beside each,
 * and reports back with RESULT_OK. The wipe runs on a worker thread. Each ticked group is deleted
 * and its matching settings counter is reset to 0. Then a fixed pruning pass always runs:
 * unrelated cached users are dropped and older stored content is trimmed. The worker then posts to
 * the main-thread Handler, which saves the settings and closes the page. Favourites that were
 * removed are reported to the server last, still on that worker thread.
 */
package com.sollelia.activitys.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import util.FileUtils;
import util.PreferenceStore;

import com.luck.picture.lib.tools.PictureFileUtils;
import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.SyncTask;
import com.sollelia.view.SKTextCheckboxCell2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.db.BlacklistDao;
import app.db.CollectStore;
import app.db.FriendListDao;
import app.db.FriendMessageDao;
import app.db.JieyanStatisticsDao;
import app.db.NoticeDao;
import app.db.UserContentStore;
import app.db.UserListStore;
import app.db.UserMessageDao;
import app.rt.CollectRtRequest;

public class ClearCachePage extends baseActivityWithTitlebar implements View.OnClickListener, Handler.Callback {

    SKTextCheckboxCell2 imageCacheBox;
    SKTextCheckboxCell2 tempCacheBox;
    SKTextCheckboxCell2 dataCacheBox;
    SKTextCheckboxCell2 extraCacheBox;
    SKTextCheckboxCell2 pictureCacheBox;

    /**
     * Fills each checkbox subtitle from its own store: favourites, friend messages, user messages,
     * notices, and the size of the temp-file directory.
     */
    private void showStatistics() {

        CollectStore collectStore = new CollectStore(context);

        String strSize = collectStore.countCollected() + " " + getString(R.string.pieces);
        tempCacheBox.subtitleText.setText(strSize);

        FriendMessageDao messageDao = new FriendMessageDao(context);
        strSize = messageDao.countMessages(-1, -1, -1, -1, -1, true) + " " + getString(R.string.pieces);
        dataCacheBox.subtitleText.setText(strSize);

        UserMessageDao userMessageDao=new UserMessageDao(context);
        strSize = userMessageDao.countMessages()+ " " + getString(R.string.pieces);
        imageCacheBox.subtitleText.setText(strSize);

        NoticeDao noticeDao = new NoticeDao(context);
        strSize = noticeDao.count2() + " " + getString(R.string.pieces);
        extraCacheBox.subtitleText.setText(strSize);

        long size_file = FileUtils.getDirSize(context, 9);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Converts bytes to megabytes with two decimals; for example, 5,242,880 bytes gives 5.00
        // MB.
        double strSize_1 = size_file / (1024.0 * 1024);
        strSize = decimalFormat.format(strSize_1) + " MB";
        pictureCacheBox.subtitleText.setText(strSize);
        // The file cache is the only group ticked by default.
        pictureCacheBox.setChecked(true);

    }

    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clearcache);
        this.toolbar.setTitle(R.string.title_clearcache);
        actionButton.setOnClickListener(this);
        actionButton.setVisibility(View.VISIBLE);
        imageCacheBox = (SKTextCheckboxCell2) findViewById(R.id.imagecache);
        tempCacheBox = (SKTextCheckboxCell2) findViewById(R.id.upfile);
        dataCacheBox = (SKTextCheckboxCell2) findViewById(R.id.recordcache);
        extraCacheBox = (SKTextCheckboxCell2) findViewById(R.id.servercache);
        pictureCacheBox = (SKTextCheckboxCell2) findViewById(R.id.downlcache);
        handler = new Handler(ClearCachePage.this);
        showStatistics();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == actionButton.getId()) {
            // With nothing ticked, the button just closes the page and changes nothing.
            if (imageCacheBox.isChecked() || tempCacheBox.isChecked() || dataCacheBox.isChecked() || extraCacheBox.isChecked() || pictureCacheBox.isChecked()) {
                // Disabled so a second tap can't start another wipe thread.
                actionButton.setEnabled(false);
                showLoading();
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Stays empty unless favourites are cleared, and then the server request
                        // at the end is skipped.
                        List<Integer> collectRtIds=new ArrayList<>();
                        if (tempCacheBox.isChecked()) {
                            //用户收藏内容
                            CollectStore collectStore = new CollectStore(context);
                            //获取收藏内容，取消收藏
                            collectRtIds = collectStore.listContentIds(0);
                            // The ids are read before deleteAll so they can still be sent to the
                            // server once the local rows are gone.
                            collectStore.deleteAll();
                        }

                        if (dataCacheBox.isChecked()) {
                            //用户对话
                            FriendMessageDao messageDao = new FriendMessageDao(context);
                            messageDao.clearAll();
                            // Every cleared group resets its own settings counter. Those counters
                            // are written to storage only in handleMessage, on the main thread.
                            app.getSettings().setState(0);
                        }
                        if(imageCacheBox.isChecked()){
                            new UserMessageDao(context).clearMessages();
                            app.getSettings().setBatchSize(0);
                        }
                        if (extraCacheBox.isChecked()) {
                            //通知列表
                            NoticeDao noticeDao = new NoticeDao(context);
                            noticeDao.clear();
                            app.getSettings().setCacheSize(0);
                        }

                        if (pictureCacheBox.isChecked()) {
                            //清空临时文件
                            FileUtils.clearTempData(context);
                            //清空PictureSelector文件
                            PictureFileUtils.deleteAllCacheDirFile(context);
                        }
                            // Runs whether or not any box was ticked. It takes the users returned
                            // by loadUsers(300) and keeps only those the code finds tied to a
                            // friend, the blacklist or messages.
                            UserListStore userListStore = new UserListStore(ClearCachePage.this.context);
                            List<SyncTask> recommends = userListStore.loadUsers(300);
                            if (recommends.size() > 0) {
                                FriendListDao friendListDao = new FriendListDao(ClearCachePage.this.context);
                                BlacklistDao blacklistDao = new BlacklistDao(ClearCachePage.this.context);
                                FriendMessageDao friendMessageDao = new FriendMessageDao(ClearCachePage.this.context);
                                // Walks backwards so that remove(i) shifts only entries already
                                // checked.
                                for (int i = recommends.size() - 1; i >= 0; i--) {
                                    // The user id is taken from getRetryCount, and the same value
                                    // is used for the friend, blacklist, message and delete calls.
                                    int id = recommends.get(i).getRetryCount();
                                    // A user is kept if any one of three lookups finds them: the
                                    // friend list, the blacklist, or at least one message.
                                    if (friendListDao.countFriends(id) > 0 || blacklistDao.countBlacklist(id) > 0 || friendMessageDao.countMessages(id, -1, -1, 1, -1, false) > 0) {
                                        recommends.remove(i);
                                    }
                                }
                                for (SyncTask user : recommends) {
                                    userListStore.deleteUser(user.getRetryCount());
                                }

                            }
                        //删除记录，保留300条内

                        new UserContentStore(ClearCachePage.this.context).deleteOlderThanPosition(300);
                        new JieyanStatisticsDao(ClearCachePage.this.context).clearJieyanStatistics();

                        // Posted before the favourites request below. The page can therefore
                        // finish while this worker thread is still sending that request.
                        handler.sendEmptyMessage(0);
                        if(collectRtIds.size()>0){
                            CollectRtRequest request=new CollectRtRequest();
                            request.requestCollectRt(0,collectRtIds,false);
                        }
                    }
                };
                thread.start();

            } else {
                finish();
            }

        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Runs on the main thread once the worker is done. It closes the progress dialog, saves
        // the counters the worker reset, and returns RESULT_OK to the caller.
        dismissProgress();
        Toast.makeText(context.getApplicationContext(), R.string.clearcache_success, Toast.LENGTH_SHORT).show();
        PreferenceStore.saveSettings(context,app.getSettings());
        setResult(Activity.RESULT_OK);
        finish();
        return false;
    }
}
