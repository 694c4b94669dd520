/*
 * Shows a blacklist stored on the device, page by page, and lets the user open a listed user's
 * profile or remove that user. loadPage reads 25 rows from BlacklistDao, starting at the current
 * list size, and appends them to the blacklist field that the adapter draws; the load-more
 * callback repeats it. Removing a row calls IdCache.removeById and drops the row from the list in
 * memory. onCreate also starts IdCache.syncWithServer.
 */
package com.sollelia.activitys.myuser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.myuser.view.BlackListCellView;
import com.sollelia.activitys.rt.ViewUserActivity;
import com.sollelia.model.SyncTask;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

import app.db.BlacklistDao;
import util.IdCache;

public class BlackListActivity extends baseActivityWithTitlebar implements AdapterView.OnItemClickListener {
    PullRefreshListView listView;
    BlackListAdapter adapter;
    /**
     * Holds SyncTask rows. getRetryCount is passed as the user id, getUrl as the name and
     * getProgress as the sex extra.
     */
    List blacklist;
    final int pageStart = 1;

    /**
     * The offset is the number of rows already loaded, so each call reads the next 25. A full page
     * keeps load-more on and a shorter page turns it off, so 60 rows load as 25, 25 and 10.
     */
    private void loadPage() {
        BlacklistDao dao = new BlacklistDao(context);
        List list = dao.queryBlacklistUsers(blacklist.size(), 25);
        if (list.size() == 25) {
            listView.setLoadMoreEnabled(true);
        } else {
            listView.setLoadMoreEnabled(false);
        }
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                SyncTask task = (SyncTask) list.get(i);
                blacklist.add(task);
            }
            adapter.notifyDataSetChanged();
        }
        // This runs even when nothing was read, so the list always leaves its loading state.
        listView.stopLoadingMore();

        // The empty view appears only when no row has been loaded at all.
        if (blacklist == null || blacklist.size() == 0) {
            SKLoadingView loadingView = (SKLoadingView) findViewById(R.id.loading);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(R.mipmap.ic_action_user, R.string.msg_no_data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.common_list_with_toolbar);
        toolbar.setTitle(R.string.title_my_blacklist);
        listView = (PullRefreshListView) findViewById(R.id.listView);
        listView.setPullToRefreshEnabled(false);
        listView.setSelected(true);
        listView.getRefreshableView().setOnItemClickListener(this);
        listView.setFastScrollEnabled(false);
        listView.setBackgroundColor(ContextCompat.getColor(context, R.color.content_background));
        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }
        });
        // Both must exist before the first loadPage, which reads blacklist.size() and notifies the
        // adapter.
        blacklist = new ArrayList();
        adapter = new BlackListAdapter();
        listView.getRefreshableView().setAdapter(adapter);
        loadPage();
        IdCache.syncWithServer(context);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Click positions run one past the blacklist index, so row i maps to entry i - 1.
        SyncTask task = (SyncTask) this.blacklist.get(i - 1);
        Intent intent = new Intent();
        intent.putExtra(ViewUserActivity.EXTRA_USER_ID, task.getRetryCount());
        intent.putExtra(ViewUserActivity.EXTRA_USER_NAME, task.getUrl());
        intent.putExtra(ViewUserActivity.EXTRA_SEX, task.getProgress());
        intent.setClass(this, ViewUserActivity.class);
        this.startActivityForResult(intent, 1);
    }


    class BlackListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return BlackListActivity.this.blacklist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = new BlackListCellView(BlackListActivity.this.context);
                ((BlackListCellView) convertView).actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag();
                        // Taps whose tagged index no longer fits the list are ignored.
                        if (position >= 0 && position < blacklist.size()) {
                            IdCache.removeById(context, ((SyncTask) blacklist.get(position)).getRetryCount(), true);
                            blacklist.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            ((BlackListCellView) convertView).setData((SyncTask) blacklist.get(i));
            ((BlackListCellView) convertView).actionButton.setTag(i);
            return convertView;
        }
    }
}
