/*
 * Shows the friend list stored on the device, refreshes stale user details from the server, and
 * lets each row be unfollowed and followed again. loadFriends reads pages of 25 from FriendListDao
 * into friends and passes each new page to fetchStaleUsers. Its worker thread posts fresh details
 * to handleMessage on the UI thread and writes them to UserListStore. The selected list holds row
 * positions, not user ids, of rows drawn as not followed. toggleSelection, onActivityResult and
 * getView all use it, so it stays correct only while friends keeps its order.
 */
package com.sollelia.activitys.myuser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import util.FileUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.myuser.view.MyFriendCellView;
import com.sollelia.activitys.rt.ViewUserActivity;
import com.sollelia.model.DeviceConfig;
import com.sollelia.model.SyncTask;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

import app.db.FriendListDao;
import app.db.UserListStore;
import app.user.AddUserAttention;
import app.user.DeleteUserAttention;
import app.user.GetUsers;

public class MyFriendListActivity extends baseActivityWithTitlebar implements AdapterView.OnItemClickListener, Handler.Callback {
    PullRefreshListView listView;
    MyFriendListAdapter adapter;
    Handler handler;
    List friends;
    /**
     * Assigned on the worker thread in fetchStaleUsers but not read here; handleMessage takes the
     * users from the message instead.
     */
    List staleUsers;
    /**
     * Integer positions into friends. A row whose position is here is drawn as not a friend.
     */
    List selected;
    /**
     * Message code for refreshed user details. The two request codes tell the profile and search
     * results apart in onActivityResult.
     */
    int userInfoUpdateMsg = 2;
    int viewUserRequest = 0;
    int searchRequest = 1;

    /**
     * A position not yet in selected is added, and the user's attention is deleted on the server.
     * A position already there is removed, and the attention is added again. The row redraws at
     * once, before the server answers, and is not changed back if the request fails.
     */
    private void toggleSelection(final int position) {
        boolean requesting = true;
        for (int i = 0; i < selected.size(); i++) {
            if ((Integer) selected.get(i) == position) {
                selected.remove(i);
                requesting = false;
                break;
            }
        }
        if (requesting) {
            selected.add(position);
        }

        adapter.notifyDataSetChanged();

        if (requesting) {
            new Thread() {
                @Override
                public void run() {
                    int userId = ((SyncTask)friends.get(position)).getRetryCount();
                    DeleteUserAttention req = new DeleteUserAttention();
                    int status = req.deleteUserAttention(userId, 0);
                    if (status == 0) {
                        FriendListDao dao = new FriendListDao(context);
                        // The local friend row is dropped only after the server returns status 0.
                        dao.removeFriend(userId);
                    }
                }
            }.start();
        } else {
            new Thread() {
                @Override
                public void run() {
                    SyncTask friend = (SyncTask) friends.get(position);
                    AddUserAttention req = new AddUserAttention();
                    int status = req.addUserAttention(friend.getRetryCount());
                    // Status 0 and 2 both count as success here. The friend row and the stored
                    // user are written only if missing, so a repeated follow adds no duplicates.
                    if (status == 0 || status == 2) {
                        FriendListDao dao = new FriendListDao(context);
                        if (dao.countFriends(friend.getRetryCount()) == 0) {
                            dao.addFriend(friend.getRetryCount());
                        }
                        UserListStore db = new UserListStore(context);
                        if (!db.hasUser(friend.getRetryCount())) {
                            db.insertUser(friend.getRetryCount(),
                                    friend.getUrl(),
                                    friend.getProgress(),
                                    friend.getPriority(),
                                    friend.getChecksum(),
                                    friend.getFilePath(),
                                    friend.getTimestamp(),
                                    friend.getStatus());
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Reads the local database on the calling thread. The offset is the number of rows already
     * loaded, so each call reads the next 25. Exactly 25 rows keeps load-more on, and fewer turns
     * it off.
     */
    private void loadFriends() {
        FriendListDao dao = new FriendListDao(context);
        List list = dao.queryFriends(friends.size(), 25);
        if (list.size() == 25) {
            listView.setLoadMoreEnabled(true);
        } else {
            listView.setLoadMoreEnabled(false);
        }
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                SyncTask task = (SyncTask) list.get(i);
                friends.add(task);
            }
            adapter.notifyDataSetChanged();
            //更新用户信息
            fetchStaleUsers(list);
        }
        listView.stopLoadingMore();

        if (friends == null || friends.size() == 0) {
            //没有任何好友
            SKLoadingView loadingView = (SKLoadingView) findViewById(R.id.loading);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(R.mipmap.ic_action_user, R.string.msg_no_data);
        }
    }

    private void fetchStaleUsers(List list) {
        if (list == null || list.size() == 0) {
            return;
        }
        //检查一下，如果用户的数据超过保质期的、就需要更新
        long now = System.currentTimeMillis();
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            SyncTask task = (SyncTask) list.get(i);
            // A row is stale when its timestamp is more than 14400000 ms (four hours) old or lies
            // in the future. For a timestamp of 1000, it is stale once now is past 14401000.
            if (now > (task.getTimestamp() + 14400000L) || now < task.getTimestamp()) {
                // Ids are joined with commas and no spaces, so stale ids 7 and 12 give "7,12".
                if (builder.length() == 0) {
                    builder.append(task.getRetryCount());
                } else {
                    builder.append(",");
                    builder.append(task.getRetryCount());
                }
            }
        }

        if (builder.length() > 0) {
            final String ids = builder.toString();
            new Thread() {
                @Override
                public void run() {
                    GetUsers req = new GetUsers();
                    int status = req.getUsersByUserId(ids);
                    if (status == 0) {
                        if (req.getTotalResult() > 0) {
                            staleUsers = req.getUsers();
                            // The list travels with the message, so handleMessage sees this batch.
                            // The database writes run after the post, with the
                            // same time stamped on every user.
                            handler.sendMessage(handler.obtainMessage(userInfoUpdateMsg, req.getUsers()));
                            // The time is read once, so every user in a batch is stored with the
                            // same value.
                            long time = System.currentTimeMillis();
                            UserListStore db = new UserListStore(context);
                            for (int i = 0; i < req.getUsers().size(); i++) {
                                DeviceConfig session = (DeviceConfig) req.getUsers().get(i);
                                // The fifth value is the file name that FileUtils.getFileName
                                // derives from getProxyHost, the same value handleMessage stores
                                // as the row's checksum.
                                db.updateUser(
                                        session.getVersion(),
                                        session.getLabel(),
                                        session.getVolume(),
                                        session.getRetryDelay(),
                                        FileUtils.getFileName(session.getProxyHost(), true),
                                        session.getProxyHost(),
                                        time,
                                        session.getDelayMs()
                                );
                            }
                        }
                    }
                }
            }.start();
        }


    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == userInfoUpdateMsg) {
            // Each returned user is matched to the first friend whose getRetryCount equals its
            // getVersion. Unmatched users are skipped, and the row's timestamp in memory is not
            // changed.
            List users = (List) message.obj;
            for (int i = 0; i < users.size(); i++) {
                DeviceConfig config = (DeviceConfig) users.get(i);
                //查找预有的朋友列表
                for (int k = 0; k < friends.size(); k++) {
                    SyncTask task = (SyncTask) friends.get(k);
                    if (task.getRetryCount() == config.getVersion()) {
                        task.setUrl(config.getLabel());
                        task.setProgress(config.getVolume());
                        task.setPriority(config.getRetryDelay());
                        task.setFilePath(config.getProxyHost());
                        task.setChecksum(FileUtils.getFileName(config.getProxyHost(), true));
                        break;
                    }
                }
            }
            // A single notify after all matches redraws the list once.
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.common_list_with_toolbar);
        FriendListDao dao = new FriendListDao(context);
        // The title count is read once, from countFriends(0), at creation. Later follows,
        // unfollows and loads do not change it.
        int count = dao.countFriends(0);
        String title = getString(R.string.title_my_friends) + "(" + count + ")";
        toolbar.setTitle(title);
        toolbar.inflateMenu(R.menu.menu_contact);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_search) {
                    Intent intent = new Intent();
                    intent.setClass(MyFriendListActivity.this, SearchUserActivity.class);
                    startActivityForResult(intent, searchRequest);
                    // Opens the search screen with no transition animation.
                    MyFriendListActivity.this.overridePendingTransition(0, 0);
                }
                return false;
            }
        });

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
                loadFriends();
            }
        });

        // Both lists exist before loadFriends, which reads friends.size() and notifies the
        // adapter.
        selected = new ArrayList();
        friends = new ArrayList();
        adapter = new MyFriendListAdapter();
        listView.getRefreshableView().setAdapter(adapter);

        loadFriends();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == viewUserRequest && resultCode == Activity.RESULT_OK) {
            // A missing extra gives 0, and the userId > 0 check then leaves everything unchanged.
            int userId = intent.getIntExtra(ViewUserActivity.EXTRA_USER_ID_KEY, 0);
            boolean isAddAttention = intent.getBooleanExtra(ViewUserActivity.EXTRA_ADD_ATTENTION, false);
            if (userId > 0) {
                for (int i = 0; i < friends.size(); i++) {
                    SyncTask task = (SyncTask) friends.get(i);
                    if (task.getRetryCount() == userId) {
                        // Only the first matching row changes. A follow removes its position from
                        // selected, and any other result adds it, so the row is drawn as not a
                        // friend.
                        if (isAddAttention) {
                            for (int k = 0; k < selected.size(); k++) {
                                if (((Integer) selected.get(k)).intValue() == i) {
                                    selected.remove(k);
                                    break;
                                }
                            }
                        } else {
                            selected.add(i);
                        }
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        } else if (requestCode == searchRequest && resultCode == Activity.RESULT_OK) {
            // selected is cleared together with friends, because its positions would point at
            // different rows after the reload.
            selected.clear();
            friends.clear();
            adapter.notifyDataSetChanged();
            loadFriends();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Click positions run one past the friends index, so row i maps to entry i - 1.
        SyncTask task = (SyncTask) this.friends.get(i - 1);
        Intent intent = new Intent();
        intent.putExtra(ViewUserActivity.EXTRA_USER_ID, task.getRetryCount());
        intent.putExtra(ViewUserActivity.EXTRA_USER_NAME, task.getUrl());
        intent.putExtra(ViewUserActivity.EXTRA_SEX, task.getProgress());
        intent.setClass(this, ViewUserActivity.class);
        this.startActivityForResult(intent, viewUserRequest);
    }

    class MyFriendListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return friends.size();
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
                view = new MyFriendCellView(context);
                ((MyFriendCellView) view).actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is attached once and the cell is reused for other rows, so
                        // the position comes from the tag that getView sets.
                        int position = (Integer) view.getTag();
                        toggleSelection(position);
                    }
                });
            }
            ((MyFriendCellView) view).setData((SyncTask) friends.get(i));
            ((MyFriendCellView) view).actionButton.setTag(i);
            // A row is drawn as a friend unless its position is in selected.
            boolean isFriend = true;
            for (int k = 0; k < selected.size(); k++) {
                if ((Integer) selected.get(k) == i) {
                    isFriend = false;
                    break;
                }
            }
            ((MyFriendCellView) view).setFriend(isFriend);
            return view;
        }
    }
}
