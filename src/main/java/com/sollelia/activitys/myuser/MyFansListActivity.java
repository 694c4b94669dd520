/*
 * Lists the current user's fans from the server, keeps a count in the title, and lets each fan be
 * removed or have a flag switched. loadFans and refreshFansCount send their requests on background
 * threads and post the results to handler, whose callback is this activity's handleMessage.
 * loadFans passes each page through the shared newFans field, which handleMessage reads only on
 * msgLoaded. Removals and flag changes update the fans list in memory first and then send a
 * request whose answer is not read.
 */
package com.sollelia.activitys.myuser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.myuser.view.MyFansCellView;
import com.sollelia.activitys.rt.ViewUserActivity;
import com.sollelia.model.SyncTask;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

import app.user.AllFriendsRejectRequest;
import app.user.DeleteUserAttention;
import app.user.GetAttentionUserCount;
import app.user.GetAttentionUsers;

public class MyFansListActivity extends baseActivityWithTitlebar implements AdapterView.OnItemClickListener, Handler.Callback {
    PullRefreshListView listView;
    MyFansListAdapter adapter;
    /**
     * Created in onCreate before any loader starts, because the worker threads post to it.
     */
    Handler handler;
    List fans;
    List newFans;
    int fansCount;
    /**
     * Set once the shown count differs from the fans_count the caller passed in. isBackAllowed
     * returns a result only when it is set.
     */
    boolean countChanged = false;
    final int msgLoaded = 0;
    final int msgFailed = 1;
    final int msgCountChanged = 3;

    /**
     * A true b maps to flag 0 and false to 1. For the first fan whose getRetryCount equals userId,
     * a flag already equal to getLastErrorCode ends the call without a request. A different flag
     * is stored, and the request follows. If no fan matches, the loop finishes and the request is
     * still sent.
     */
    private void updateUserFlag(final int userId, boolean b) {
        int flag = 1;
        if (b)
            flag = 0;
        for (int i = 0; i < fans.size(); i++) {
            SyncTask task = (SyncTask) fans.get(i);
            if (task.getRetryCount() == userId) {
                if (task.getLastErrorCode() != flag) {
                    task.setLastErrorCode(flag);
                    break;
                } else {
                    return;
                }
            }
        }
        final int finalFlag = flag;
        new Thread() {
            @Override
            public void run() {
                AllFriendsRejectRequest request = new AllFriendsRejectRequest();
                request.updateAllFriendsRejectFlg(userId, finalFlag);
            }
        }.start();
    }

    /**
     * Only the first matching row is removed. The count is decremented only while it is positive,
     * so 1 becomes 0 and the title drops its "(n)". The server delete is sent even when no row
     * matched.
     */
    private void removeFan(final int userId) {
        for (int i = 0; i < fans.size(); i++) {
            SyncTask task = (SyncTask) fans.get(i);
            if (task.getRetryCount() == userId) {
                fans.remove(i);
                adapter.notifyDataSetChanged();
                if (fansCount > 0) {
                    fansCount--;
                    updateTitle(fansCount);
                }
                countChanged = true;
                break;
            }
        }

        new Thread() {
            @Override
            public void run() {
                DeleteUserAttention req = new DeleteUserAttention();
                req.deleteUserAttention(userId, 1);
            }
        }.start();
    }

    /**
     * A positive count is added in brackets, so 12 gives the fans title followed by "(12)". Zero
     * shows the bare title.
     */
    private void updateTitle(int count) {
        if (count > 0) {
            String title = getString(R.string.title_my_fans) + "(" + count + ")";
            toolbar.setTitle(title);
        } else {
            toolbar.setTitle(R.string.title_my_fans);
        }
    }

    private void loadFans() {
        // The offset is the number of fans already shown, so pages of 25 follow each other; the
        // first call uses 0.
        int offset = 0;
        if (fans != null) {
            offset = fans.size();
        }
        final int start = offset;
        new Thread() {
            @Override
            public void run() {
                GetAttentionUsers req = new GetAttentionUsers();
                int status = req.getAttentionUsersByType1(start, 25);
                if (status == 0) {
                    // A total of zero yields a fresh empty list, so handleMessage can call size()
                    // on newFans.
                    if (req.getTotalResult() == 0) {
                        newFans = new ArrayList();
                    } else {
                        newFans = req.getUsers();
                    }
                    handler.sendEmptyMessage(msgLoaded);
                } else {
                    handler.sendEmptyMessage(msgFailed);
                }
            }
        }.start();
    }

    /**
     * Posts the server count to the UI thread, which takes it only when it differs from the shown
     * one. It also sets countChanged then so the new count is returned on back.
     */
    private void refreshFansCount() {
        new Thread() {
            @Override
            public void run() {
                GetAttentionUserCount req = new GetAttentionUserCount();
                int status = req.getAttentionUserCount(1);
                if (status == 0) {
                    handler.obtainMessage(msgCountChanged, req.getCount(), 0).sendToTarget();
                }
            }
        }.start();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case msgLoaded:
            // Both outcomes first stop the load-more spinner. They differ in how an empty or
            // failed state is shown.
            case msgFailed: {
                listView.stopLoadingMore();
                if (message.what == msgLoaded) {
                    if (newFans.size() > 0) {
                        for (int i = 0; i < newFans.size(); i++) {
                            SyncTask task = (SyncTask) newFans.get(i);
                            fans.add(task);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // A page shorter than 25 means there are no more pages. A full page leaves
                    // load-more as it was.
                    if (newFans.size() < 25) {
                        listView.setLoadMoreEnabled(false);
                    }
                    if (fans == null || fans.size() == 0) {
                        //没有任何粉丝
                        SKLoadingView loadingView = (SKLoadingView) findViewById(R.id.loading);
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.showError(R.mipmap.ic_action_favorite, R.string.msg_no_data);
                    }
                } else {
                    // After a failure load-more is switched off. If rows are already shown, only a
                    // short toast appears, and only while the activity is not paused.
                    listView.setLoadMoreEnabled(false);
                    if (fans == null || fans.size() == 0) {
                        SKLoadingView loadingView = (SKLoadingView) findViewById(R.id.loading);
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.showError(R.mipmap.ic_action_browser, R.string.msg_loading_error);
                    } else {
                        if (!paused)
                            Toast.makeText(getApplicationContext(), R.string.error_no_network, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case msgCountChanged: {
                if (fansCount != message.arg1) {
                    fansCount = message.arg1;
                    countChanged = true;
                    updateTitle(fansCount);
                }
                break;
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.common_list_with_toolbar);

        // The starting count comes from the caller, so the title shows it before the server count
        // arrives.
        fansCount = getIntent().getIntExtra("fans_count", 0);
        updateTitle(fansCount);

        handler = new Handler(this);
        listView = (PullRefreshListView) findViewById(R.id.listView);
        listView.setPullToRefreshEnabled(false);
        listView.setSelected(true);
        listView.getRefreshableView().setOnItemClickListener(this);
        listView.setFastScrollEnabled(false);
        listView.setBackgroundColor(ContextCompat.getColor(context, R.color.content_background));
        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadFans();
            }
        });

        fans = new ArrayList();
        adapter = new MyFansListAdapter();
        listView.getRefreshableView().setAdapter(adapter);

        // Loading starts only when the current user's getSequence() is positive. Otherwise the
        // list stays empty and no request is made.
        if (app.getCurrentUser().getSequence() > 0) {
            listView.setLoadMoreEnabled(true);
            // Shows the spinner for the first page; handleMessage stops it.
            listView.setLoadingMore(true);
            loadFans();
            refreshFansCount();
        }
    }

    @Override
    protected boolean isBackAllowed() {
        if (countChanged) {
            Intent intent = new Intent();
            intent.putExtra("fans_count", fansCount);
            setResult(Activity.RESULT_OK, intent);
        }
        return super.isBackAllowed();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SyncTask task = (SyncTask) this.fans.get(i - 1);
        Intent intent = new Intent();
        intent.putExtra(ViewUserActivity.EXTRA_USER_ID, task.getRetryCount());
        intent.putExtra(ViewUserActivity.EXTRA_USER_NAME, task.getUrl());
        intent.putExtra(ViewUserActivity.EXTRA_SEX, task.getProgress());
        intent.setClass(this, ViewUserActivity.class);
        this.startActivity(intent);
    }

    class MyFansListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fans.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = new MyFansCellView(context);
                ((MyFansCellView) view).setOnCheckedChangeListener(new MyFansCellView.FansActionListener() {
                    @Override
                    public void onRemoveFan(int userId) {
                        removeFan(userId);
                    }

                    @Override
                    public void onFollowChanged(int userId, boolean value) {
                        updateUserFlag(userId, value);
                    }
                });
            }
            SyncTask task = (SyncTask) fans.get(i);
            ((MyFansCellView) view).bindData(task, app.getCurrentUser().getValid());
            return view;
        }
    }
}
